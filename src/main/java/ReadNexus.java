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

    public List<Haplotype> readSeq(String s)
        throws IOException
    {
        // Reset on every call so that a reused reader does not carry state over.
        dataBegin = false;
        dataEnd = false;
        List oneLines = readLineToLine(s, null);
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
        // The first line, normally #NEXUS, is removed without being checked.
        oneLines.remove(0);
        for(int j = 0; j < oneLines.size(); j++)
        {
            String s2 = (String)oneLines.get(j);
            if(s2.indexOf("#") == 0)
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
            String s5 = (String)oneLines.get(k);
            // Only the first token is inspected: matrix starts data, a lone ';' ends it, and lines
            // starting with '[' are skipped as comments; a ';' after the last sequence ends it too.
            String s7 = (new StringTokenizer(s5)).nextToken();
            if(s7.equalsIgnoreCase("matrix"))
                dataBegin = true;
            else
            if(dataBegin)
            {
                if(s7.equals(";"))
                {
                    dataEnd = true;
                    break;
                }
                if(!s7.startsWith("["))
                {
                    addOneSequence(allHaplotype, s5);
                    if(s5.endsWith(";"))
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
     * Expects name and sequence as the first two tokens, so spaces inside the sequence cut it
     * short. Repeated names append, which joins interleaved blocks.
     */
    protected void addOneSequence(List list, String s)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(s);
        String s1 = stringtokenizer.nextToken();
        String s2 = stringtokenizer.nextToken();
        boolean find = false;
        for(int i = 0; i < list.size(); i++)
        {
            Haplotype haplotype = (Haplotype)list.get(i);
            if(s1.equals(haplotype.getName()))
            {
                haplotype.setSeq(haplotype.getSeq() + s2);
                find = true;
                break;
            }
        }

        if(!find)
        {
            Haplotype haplotype1 = new Haplotype();
            haplotype1.setName(s1);
            haplotype1.setSeq(s2);
            // Count stays at the default set by Haplotype's no-argument constructor.
            list.add(haplotype1);
        }
    }

    protected boolean dataBegin;
    protected boolean dataEnd;
}
