/*
 * Parses a MEGA sequence file into a list of Haplotype objects, each with a count of one. After
 * checking the #mega header it drops lines up to the first one starting with '#', then treats each
 * line containing '#' as the start of a named sequence and any other line as a continuation of it.
 * Blocks repeating a name are merged in order afterwards, and '.' characters are filled in from
 * the first sequence through changePointToNucl.
 */
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReadMega
    extends ReadSeqFile
{

    public ReadMega()
    {
    }

    public List<Haplotype> readSeq(String fileName)
        throws IOException
    {
        // No comment markers are stripped, since '#' starts each sequence name in this format.
        List oneLines = readLineToLine(fileName, null);
        for(int i = 0; i < oneLines.size(); i++)
        {
            if(((String)oneLines.get(i)).trim().length() == 0)
            {
                oneLines.remove(i);
                i--;
            }
        }

        if(oneLines.size() < 2)
            throw new IOException("An empty file.");
        // After trimming, the header must be exactly #mega in any letter case; extra text on that
        // line fails the check.
        if(!((String)oneLines.get(0)).toLowerCase().equals("#mega"))
            throw new IOException("Not a mega format.");
        oneLines.remove(0);
        // Lines before the first line starting with '#', such as title or format lines, are
        // cleared; if no line starts with '#', nothing is cleared.
        for(int j = 0; j < oneLines.size(); j++)
        {
            String line = (String)oneLines.get(j);
            if(line.indexOf("#") == 0)
            {
                oneLines.subList(0, j).clear();
                break;
            }
        }

        if(oneLines.isEmpty())
            throw new IOException("An empty file.");
        Vector allHaplotype = new Vector(500);
        boolean first = true;
        String lastSeq = "";
        String lastName = "";
        for(int k = 0; k < oneLines.size(); k++)
        {
            String line = (String)oneLines.get(k);
            // A '#' anywhere in the line, not only at its start, begins a new sequence and flushes
            // the previous one.
            if(line.indexOf("#") != -1)
            {
                if(!first)
                {
                    // The name loses everything up to and including its first '#', so #seq1
                    // becomes seq1.
                    if(lastName.indexOf("#") != -1)
                        lastName = lastName.substring(lastName.indexOf("#") + 1);
                    Haplotype haplotype = new Haplotype(lastSeq, lastName);
                    haplotype.setCount(1);
                    allHaplotype.add(haplotype);
                    lastSeq = "";
                }
                StringTokenizer stringtokenizer = new StringTokenizer(line);
                lastName = stringtokenizer.nextToken();
                // Text after the name on the same line starts the sequence; otherwise it starts
                // empty, because lastSeq was reset on the flush.
                if(stringtokenizer.countTokens() > 0)
                    lastSeq = line.substring(lastName.length(), line.length()).trim();
                first = false;
            } else
            {
                lastSeq = lastSeq + line;
            }
        }

        if(lastName.indexOf("#") != -1)
            lastName = lastName.substring(lastName.indexOf("#") + 1);
        Haplotype haplotype1 = new Haplotype(lastSeq, lastName);
        haplotype1.setCount(1);
        allHaplotype.add(haplotype1);
        // Walks from the end, folding each entry into the nearest earlier one with the same name;
        // with seq1 at 0, 2 and 4, entry 4 goes onto 2 and then 2 onto 0, keeping block order.
        for(int l = allHaplotype.size() - 1; l > 0; l--)
        {
            Haplotype haplotype2 = (Haplotype)allHaplotype.get(l);
            String name = haplotype2.getName();
            boolean find = false;
            for(int i1 = l - 1; i1 > -1; i1--)
            {
                Haplotype haplotype3 = (Haplotype)allHaplotype.get(i1);
                if(name.equals(haplotype3.getName()))
                {
                    haplotype3.setSeq(haplotype3.getSeq() + haplotype2.getSeq());
                    find = true;
                    break;
                }
            }

            if(find)
                allHaplotype.remove(l);
        }

        changePointToNucl(allHaplotype, 0);
        return allHaplotype;
    }
}
