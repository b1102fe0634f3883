/*
 * Holds a named DNA sequence in a mutable StringBuffer together with a count, which starts at 1,
 * and two flags. Identity, hashing and ordering depend only on the sequence text, so objects with
 * different names or counts are equal when their characters match. Static helpers compare or
 * combine sequences position by position through Nucleotide: pack merges two strings into one,
 * while getSequence(int) and difference() read one side or both sides of each unpacked character.
 */
import java.io.Serializable;

public class Sequence
    implements DNASequence, Cloneable, Comparable, Serializable
{

    /**
     * The no-argument and name-only constructors leave seq null, so the length and sequence
     * methods fail until setSequence is called.
     */
    public Sequence()
    {
        count = 1;
        isIndividual = false;
        knownHaplotype = false;
    }

    public Sequence(String name)
    {
        count = 1;
        isIndividual = false;
        knownHaplotype = false;
        setName(name);
    }

    public Sequence(String name, String seq)
    {
        count = 1;
        isIndividual = false;
        knownHaplotype = false;
        setName(name);
        setSequence(seq);
    }

    public Sequence(String name, StringBuffer seq)
    {
        count = 1;
        isIndividual = false;
        knownHaplotype = false;
        setName(name);
        setSequence(seq);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Both setters copy the text into a new buffer, so later edits to a caller's StringBuffer do
     * not reach this object.
     */
    public void setSequence(String seq)
    {
        this.seq = new StringBuffer(seq);
    }

    public void setSequence(StringBuffer stringbuffer)
    {
        seq = new StringBuffer(stringbuffer.toString());
    }

    /**
     * Setter overload of isIndividual; the form without arguments reads the flag.
     */
    public void isIndividual(boolean flag)
    {
        isIndividual = flag;
    }

    public boolean isIndividual()
    {
        return isIndividual;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void oneMore()
    {
        count++;
    }

    public int getCount()
    {
        return count;
    }

    public void appendSeq(String s)
    {
        seq.append(s);
    }

    public String getSequence()
    {
        return seq.toString();
    }

    public String getName()
    {
        return name;
    }

    public int getLength()
    {
        return seq.length();
    }

    public int length()
    {
        return seq.length();
    }

    public char getNucleotideAt(int pos)
    {
        return seq.charAt(pos);
    }

    public void setNucleotideAt(int pos, char base)
    {
        seq.setCharAt(pos, base);
    }

    public void print()
    {
        System.out.println(" Ind=" + isIndividual() + " Count=" + getCount() + "\n" + this);
    }

    /**
     * A header with name, length and count, then the sequence in rows of 80 characters: a 170-base
     * sequence gives rows of 80, 80 and 10.
     */
    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(getName() + " " + getLength() + " count=" + getCount() + "\n");
        int i = getLength();
        for(int j = 0; j < i; j += 80)
        {
            stringbuffer.append(seq.substring(j, j + 80 <= seq.length() ? j + 80 : seq.length()));
            stringbuffer.append("\n");
        }

        return stringbuffer.toString();
    }

    public int hashCode()
    {
        return getSequence().hashCode();
    }

    /**
     * Compares the sequence text only, in line with hashCode and compareTo, so sequences with
     * equal text count as one in a HashSet regardless of name or count.
     */
    public boolean equals(Object obj)
    {
        return getSequence().equals(((Sequence)obj).getSequence());
    }

    public int compareTo(Object obj)
    {
        return getSequence().compareTo(((Sequence)obj).getSequence());
    }

    public static double difference(Sequence s1, Sequence s2)
    {
        return difference(s1.getSequence(), s2.getSequence());
    }

    /**
     * Counts mismatches over the length of s1, which s2 must at least match; case is ignored, and
     * a column with n, - or x on either side adds nothing.
     */
    public static double difference(String s1, String s2)
    {
        if(s1 == null || s2 == null)
            return 0.0D;
        char ac[];
        double d = 0.0D;
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();
        int i = s1.length();
        for(int j = 0; j < i; j++)
        {
            char c = s1.charAt(j);
            char c1 = s2.charAt(j);
            if(c == 'n' || c1 == 'n' || c == '-' || c1 == '-' || c == 'x' || c1 == 'x')
                continue;
            // An ambiguous column scores the share of differing pairs among the 2 by 2
            // combinations of the two unpacked characters, so it adds 0, 0.25, 0.5, 0.75 or 1.
            if(Nucleotide.isAmbiguous(c) || Nucleotide.isAmbiguous(c1))
            {
                ac = Nucleotide.unpack(c);
                char ac1[] = Nucleotide.unpack(c1);
                double d1 = 0.0D;
                for(int l = 0; l < 2; l++)
                {
                    for(int j1 = 0; j1 < 2; j1++)
                        d1 += ac[l] != ac1[j1] ? 1.0D : 0.0D;

                }

                d += d1 / 4D;
                continue;
            }
            d += s1.charAt(j) == s2.charAt(j) ? 0.0D : 1.0D;
        }

        return d;
    }

    /**
     * True as soon as any position unpacks to two different characters or has n on either side;
     * the scan starts at the end.
     */
    public static boolean hasAmbiguity(String s)
    {
        for(int i = s.length() - 1; i >= 0; i--)
        {
            char ac[] = Nucleotide.unpack(s.charAt(i));
            if(ac[0] == 'n' || ac[1] == 'n' || ac[0] != ac[1])
                return true;
        }

        return false;
    }

    public void change(int i, int j)
    {
        if(i > j)
            return;
        StringBuffer stringbuffer = new StringBuffer();
        for(int k = i; k <= j; k++)
            stringbuffer.append('1');

        seq = seq.replace(i, j, stringbuffer.toString());
    }

    /**
     * super.clone copies the fields shallowly, so the buffer is replaced with a fresh copy;
     * without that the clone and the original would share and edit one StringBuffer.
     */
    public Object clone()
    {
        try
        {
            Sequence sequence = (Sequence)super.clone();
            sequence.setSequence(getSequence());
            return sequence;
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            throw new InternalError(clonenotsupportedexception.toString());
        }
    }

    public boolean isHaplotypeKnown()
    {
        return knownHaplotype;
    }

    public void isHaplotypeKnown(boolean flag)
    {
        knownHaplotype = flag;
    }

    public static String pack(Sequence s1, Sequence s2)
    {
        return pack(s1.getSequence(), s2.getSequence());
    }

    /**
     * Combines characters at equal positions over the length of s1, so s2 must be at least as
     * long.
     */
    public static String pack(String s1, String s2)
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < s1.length(); i++)
            stringbuffer.append(Nucleotide.pack(s1.charAt(i), s2.charAt(i)));

        return stringbuffer.toString();
    }

    /**
     * i is 1-based: 1 takes element 0 of each unpacked character and 2 takes element 1.
     */
    public String getSequence(int i)
    {
        char ac[] = new char[getLength()];
        for(int j = 0; j < getLength(); j++)
            ac[j] = Nucleotide.unpack(getNucleotideAt(j))[i - 1];

        return new String(ac);
    }

    /**
     * Distance between the two sides of this packed sequence, computed by the static difference.
     */
    public double difference()
    {
        return difference(getSequence(1), getSequence(2));
    }

    public void delete(int start, int end)
    {
        seq.delete(start, end);
    }

    public void insert(int start, String segment)
    {
        seq.insert(start, segment);
    }

    public String getSegment(int start, int end)
    {
        return seq.substring(start, end);
    }

    protected String name;
    protected StringBuffer seq;
    protected int count;
    protected boolean isIndividual;
    protected boolean knownHaplotype;
}
