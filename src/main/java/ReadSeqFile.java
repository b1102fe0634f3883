import java.io.IOException;
import java.util.List;

public abstract class ReadSeqFile
    extends ReadTextFile
{

    public ReadSeqFile()
    {
    }

    public abstract List readSeq(String s)
        throws IOException;

    /**
     * Replaces each '.' with the character at the same index in reference sequence i. Assumes
     * every sequence is no longer than the reference; the reference itself is never changed,
     * although the loop starting at 1 skips index 0, not index i.
     */
    protected static void changePointToNucl(List list, int i)
    {
        if(list == null)
            return;
        if(list.size() < 2)
            return;
        String s = ((Haplotype)list.get(i)).getSeq();
        for(int j = 1; j < list.size(); j++)
        {
            Haplotype haplotype = (Haplotype)list.get(j);
            String s1 = haplotype.getSeq();
            if(s1.indexOf(".") != -1)
            {
                for(int k = s1.indexOf("."); k < s1.length(); k++)
                    if(s1.charAt(k) == '.')
                        s1 = s1.substring(0, k) + s.charAt(k) + s1.substring(k + 1);

                haplotype.setSeq(s1);
            }
        }

    }
}
