/**
 * A sample entry: haplotype name and count.
 */
class SampleInArlequin
{

    public SampleInArlequin(String s, int i)
    {
        hapName = s;
        count = i;
    }

    public String getName()
    {
        return hapName;
    }

    public int getCount()
    {
        return count;
    }

    String hapName;
    int count;
}
