/*
 * Reads the matrix block of a NEXUS file into Haplotype objects, one per taxon name. The first
 * line is dropped without a check and lines starting with '#' are removed. Scanning then waits for
 * a line whose first token is matrix and passes every later data line to addOneSequence until the
 * block ends. Repeated names, as in interleaved matrices, have their pieces appended to the first
 * entry, and '.' characters are then filled in from the first sequence.
 */
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReadNexus
    extends ReadSeqFile
{

    public ReadNexus()
    {
        dataBegin = false;
        dataEnd = false;
    }

    public List<Haplotype> readSeq(String fileName)
        throws IOException
    {
        // Reset on each call because the flags are instance fields and one reader can be used for
        // several files.
        dataBegin = false;
        dataEnd = false;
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
        oneLines.remove(0);
        for(int j = 0; j < oneLines.size(); j++)
        {
            String line = (String)oneLines.get(j);
            if(line.indexOf("#") == 0)
            {
                oneLines.remove(j);
                j--;
            }
        }

        if(oneLines.isEmpty())
            throw new IOException("An empty file.");
        Vector allHaplotype = new Vector(500);
        for(int k = 0; k < oneLines.size(); k++)
        {
            String line = (String)oneLines.get(k);
            // Only the first token is inspected: matrix starts data, a lone ';' ends it, and lines
            // starting with '[' are skipped as comments; a ';' after the last sequence ends it too.
            String firstToken = (new StringTokenizer(line)).nextToken();
            // Data on the same line as matrix is not read; sequences must start on the following
            // lines.
            if(firstToken.equalsIgnoreCase("matrix"))
                dataBegin = true;
            else
            if(dataBegin)
            {
                if(firstToken.equals(";"))
                {
                    dataEnd = true;
                    break;
                }
                if(!firstToken.startsWith("["))
                {
                    addOneSequence(allHaplotype, line);
                    if(line.endsWith(";"))
                    {
                        dataEnd = true;
                        break;
                    }
                }
            }
        }

        changePointToNucl(allHaplotype, 0);
        return allHaplotype;
    }

    /**
     * Only the first two tokens are used, so taxon1 ACGT ACGT adds just ACGT, and a line with a
     * single token makes the second nextToken throw NoSuchElementException.
     */
    protected void addOneSequence(List list, String line)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(line);
        String name = stringtokenizer.nextToken();
        String seq = stringtokenizer.nextToken();
        boolean find = false;
        for(int i = 0; i < list.size(); i++)
        {
            Haplotype haplotype = (Haplotype)list.get(i);
            if(name.equals(haplotype.getName()))
            {
                haplotype.setSeq(haplotype.getSeq() + seq);
                find = true;
                break;
            }
        }

        if(!find)
        {
            Haplotype haplotype1 = new Haplotype();
            haplotype1.setName(name);
            haplotype1.setSeq(seq);
            list.add(haplotype1);
        }
    }

    protected boolean dataBegin;
    protected boolean dataEnd;
}
