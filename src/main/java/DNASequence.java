/**
 * Declares a named nucleotide sequence with a count and a haplotype-known flag, read and edited by
 * position, by segment, or whole as a string.
 */
public interface DNASequence {
	
	public void setName(String name);
	public String getName();
	public void setCount(int c);
	public int getCount();
	public void setSequence(String seq);
	public String getSequence();
	public int length();
	public char getNucleotideAt(int pos);
	public void setNucleotideAt(int pos, char base);
	public boolean isHaplotypeKnown();
	public void isHaplotypeKnown(boolean k);
	public void delete(int start, int end);
	public void insert(int start, String segment);
	public String getSegment(int start,int end);
}
