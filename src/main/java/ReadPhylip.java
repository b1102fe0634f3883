/*
 * Reads a PHYLIP alignment whose first line gives the number of sequences and their length. The
 * remaining lines form either one line per sequence or several interleaved blocks; blocks are
 * joined so each of the first numOfSeqs lines holds a whole record. Each record is then split from
 * the right into exactly seqLength sequence characters and a name. Every result gets a count of
 * one and has '.' filled in from the first sequence.
 */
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

    public List<Haplotype> readSeq(String fileName)
        throws IOException
    {
        // # and // comments are stripped, so a name containing either marker is cut there.
        List oneLines = readLineToLine(fileName, commentNotations);
        if(oneLines.size() < 2)
            throw new IOException("An empty file.");
        String header = (String)oneLines.get(0);
        StringTokenizer stringtokenizer = new StringTokenizer(header);
        if(stringtokenizer.countTokens() != 2)
            throw new IOException("Wrong format! You must show the number and length of sequences.");
        int numOfSeqs;
        int seqLength;
        try
        {
            numOfSeqs = (new Integer(stringtokenizer.nextToken())).intValue();
            seqLength = (new Integer(stringtokenizer.nextToken())).intValue();
        }
        catch(NumberFormatException numberformatexception)
        {
            throw new IOException("Wrong format! You must show the number and length of sequences.");
        }
        oneLines.remove(0);
        boolean interleaved = false;
        // The line count must be a whole multiple of numOfSeqs: exactly numOfSeqs means sequential
        // layout, more means interleaved.
        if(oneLines.size() < numOfSeqs)
            throw new IOException("Wrong format!");
        if(oneLines.size() % numOfSeqs != 0)
            throw new IOException("Wrong format!");
        if(oneLines.size() > numOfSeqs)
            interleaved = true;
        if(interleaved)
        {
            int numOfBlocks = oneLines.size() / numOfSeqs;
            for(int i1 = 1; i1 < numOfBlocks; i1++)
            {
                for(int j1 = 0; j1 < numOfSeqs; j1++)
                    oneLines.set(j1, (String)oneLines.get(j1) + (String)oneLines.get(i1 * numOfSeqs + j1));

            }

            oneLines.subList(numOfSeqs, oneLines.size()).clear();
        }
        Vector allHaplotype = new Vector(numOfSeqs);
        for(int k1 = 0; k1 < oneLines.size(); k1++)
        {
            String line = (String)oneLines.get(k1);
            String seq = "";
            int numOfNucs = 0;
            String name = "";
            // Reads from the end, collecting exactly seqLength sequence characters; whatever
            // precedes them is the name. This lets names contain spaces, but a name ending in a
            // sequence letter may be cut short if the sequence is short.
            for(int l1 = line.length() - 1; l1 >= 0; l1--)
            {
                if(Nucleotide.code.indexOf(line.charAt(l1)) != -1)
                {
                    seq = line.charAt(l1) + seq;
                    numOfNucs++;
                    if(numOfNucs == seqLength)
                    {
                        // The name is everything left of the last counted character, untrimmed:
                        // with seqLength 4, and if A, C, G and T are in Nucleotide.code, s1 AC GT
                        // yields the name "s1 ".
                        name = line.substring(0, l1);
                        break;
                    }
                    continue;
                }
                if(line.charAt(l1) == ' ' || line.charAt(l1) == '\t')
                    continue;
                throw new IOException("At least one illegal character in your sequences.");
            }

            // A line with fewer than seqLength sequence characters fails the read.
            if(numOfNucs == seqLength)
            {
                Haplotype haplotype = new Haplotype();
                haplotype.setName(name);
                haplotype.setSeq(seq);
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
