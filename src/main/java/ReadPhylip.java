import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReadPhylip
    extends ReadSeqFile
{

    public ReadPhylip()
    {
    }

    public List<Haplotype> readSeq(String s)
        throws IOException
    {
        List oneLines = readLineToLine(s, commentNotations);
        if(oneLines.size() < 2)
            throw new IOException("An empty file.");
        String s1 = (String)oneLines.get(0);
        StringTokenizer stringtokenizer = new StringTokenizer(s1);
        if(stringtokenizer.countTokens() != 2)
            throw new IOException("Wrong format! You must show the number and length of sequences.");
        int j;
        int l;
        try
        {
            // Header line: number of sequences, then sequence length.
            j = (new Integer(stringtokenizer.nextToken())).intValue();
            l = (new Integer(stringtokenizer.nextToken())).intValue();
        }
        catch(NumberFormatException numberformatexception)
        {
            throw new IOException("Wrong format! You must show the number and length of sequences.");
        }
        oneLines.remove(0);
        boolean interleaved = false;
        if(oneLines.size() < j)
            throw new IOException("Wrong format!");
        // Interleaved input needs a whole number of blocks; 10 sequences in 30 lines gives 3
        // blocks.
        if(oneLines.size() % j != 0)
            throw new IOException("Wrong format!");
        if(oneLines.size() > j)
            interleaved = true;
        if(interleaved)
        {
            int k = oneLines.size() / j;
            for(int i1 = 1; i1 < k; i1++)
            {
                for(int j1 = 0; j1 < j; j1++)
                    oneLines.set(j1, (String)oneLines.get(j1) + (String)oneLines.get(i1 * j + j1));

            }

            oneLines.subList(j, oneLines.size()).clear();
        }
        Vector allHaplotype = new Vector(j);
        for(int k1 = 0; k1 < oneLines.size(); k1++)
        {
            String s2 = (String)oneLines.get(k1);
            String s3 = "";
            int i3 = 0;
            String s4 = "";
            // Reads from the end, collecting exactly l sequence characters; whatever precedes them
            // is the name. This lets names contain spaces, but a name ending in a sequence letter
            // may be cut short if the sequence is short.
            for(int l1 = s2.length() - 1; l1 >= 0; l1--)
            {
                if(Nucleotide.code.indexOf(s2.charAt(l1)) != -1)
                {
                    s3 = s2.charAt(l1) + s3;
                    i3++;
                    if(i3 == l)
                    {
                        s4 = s2.substring(0, l1);
                        break;
                    }
                    continue;
                }
                if(s2.charAt(l1) == ' ' || s2.charAt(l1) == '\t')
                    continue;
                // A character that is neither a sequence letter nor whitespace inside the sequence
                // part aborts the whole read.
                throw new IOException("At least one illegal character in your sequences.");
            }

            if(i3 == l)
            {
                Haplotype haplotype = new Haplotype();
                haplotype.setName(s4);
                haplotype.setSeq(s3);
                haplotype.setCount(1);
                allHaplotype.add(haplotype);
            } else
            {
                throw new IOException("Wrong format!");
            }
        }

        changePointToNucl(allHaplotype, 0);
        return allHaplotype;
    }
}
