/*
 * Abstract base for the format readers, each of which turns a file into a list of Haplotype
 * objects through readSeq. changePointToNucl is their shared last step, copying the reference
 * sequence's character into each '.' of the sequences after position 0.
 */
import java.io.IOException;
import java.util.List;

public abstract class ReadSeqFile
    extends ReadTextFile
{

    public ReadSeqFile()
    {
    }

    public abstract List readSeq(String fileName)
        throws IOException;

    /**
     * With reference ACGT, A.G. becomes ACGT; a null list or one with fewer than two entries is
     * left as it is.
     */
    protected static void changePointToNucl(List list, int i)
    {
        if(list == null)
            return;
        if(list.size() < 2)
            return;
        String reference = ((Haplotype)list.get(i)).getSeq();
        for(int j = 1; j < list.size(); j++)
        {
            Haplotype haplotype = (Haplotype)list.get(j);
            String seq = haplotype.getSeq();
            if(seq.indexOf(".") != -1)
            {
                // Every '.' column must exist in the reference, or charAt throws
                // StringIndexOutOfBoundsException.
                for(int k = seq.indexOf("."); k < seq.length(); k++)
                    if(seq.charAt(k) == '.')
                        seq = seq.substring(0, k) + reference.charAt(k) + seq.substring(k + 1);

                haplotype.setSeq(seq);
            }
        }

    }
}
