/**
 * Pairs a haplotype name with the count read from one Arlequin sample row for ReadArlequin.
 */
class SampleInArlequin
{

    public SampleInArlequin(String hapName, int count)
    {
        this.hapName = hapName;
        this.count = count;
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
