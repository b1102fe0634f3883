import java.io.Serializable;

/**
 * Designed to represent sequences <br>
 *
 */

public class Haplotype extends Nucleotide
		implements Cloneable,Serializable {

	///// Fields
	
    public String locus ="";

    public String name = "";

    public String seq;

    public int count =0;

	/**
	 * Shared across all instances and never reset; each default name takes the next number.
	 */
	protected static int indexCount=0;

	protected final static int DEFAULT_COUNT=1;

	protected final static String DEFAULT_NAME_OF_LOCUS="locus1";

    //// Public Methods

	public Haplotype(){

		locus=DEFAULT_NAME_OF_LOCUS;
		count=DEFAULT_COUNT;
		indexCount++;
		name = "seq" + Integer.toString(indexCount);
		this.setSeq("");
	}

	public Haplotype(String str){
		this();
		this.setSeq(str);
	}

	public Haplotype(String str, String name){
		this();
		this.setName(name);
		this.setSeq(str);

	}

	/**
	 * Append a nucleotide of this sequence. Does nothing about
	 * ambiguous nucleotide.
	 */
	public void appendSeq(String s) {

		String seq = filter(s);
		// Inserting after position length-1 appends at the end. Filtering happens twice, here and
		// in setSeq.
		this.insert(this.length()-1,seq);
	}

	/**
	 * Insert a string after position i
	 * @param i start position
	 * @param s the inserted string
	 */
	public void insert(int i,String s){
		// Inserts after index i, not before it; i = -1 prepends.
		setSeq(seq.substring (0,i+1)+s+seq.substring(i+1));
	}

	/**
	 * deletes the nucleotide at position <i>i</i>
	 */
	public void delNucleotide(int i){

		this.delete(i,i+1 );
 	}

	/**
	 * deletes the nucleotides from position <i>i</i> inclusive to <i>j</i> exclusive
	 */
	public void delete(int i, int j){
		setSeq(seq.substring(0,i)+seq.substring(j));
	}
 	/**
	 * Returns the length of the sequence.
	 */
	 public int length() {

		return seq.length();
	}// end of length()

	/**
	 * Equality and hashCode use only the filtered sequence, so name, locus and count do not affect
	 * set or map membership.
	 */
	public boolean equals(Object o) {
		if(o instanceof Haplotype) {
			Haplotype hap = (Haplotype)o;
			return this.getSeq().equals(hap.getSeq());
		}
		else
			return false;
	}
	public String getSeq(){
		return seq;
	}
	public int getLength(){
		return getSeq().length();
	}
	public String getName(){
		return name;
	}
	public String getNameOfLocus(){
		return locus;
	}
	public char getNucleotide(int index){
		return seq.charAt(index);
	}
	public int hashCode() {
		return this.getSeq().hashCode();
	}
	public void insertNucleotide(int index, char c){
		char[]  ca = new char[1];
		ca[0]=c;
		insert(index,new String(ca));
	}
	public void setCount(int count) throws IllegalArgumentException{
		if (count<0) throw new IllegalArgumentException();
		this.count=count;
	}
	public void setName(String s){
		name=s.trim();
	}
	public void setNameOfLocus(String s){
		locus=s.trim();
	}
	public void setNucleotide(int index, char c){
		setSeq(seq.substring(0,index)+c+seq.substring(index+1));
	}
	public void setSeq(String str){
		seq=filter(str);
	}
   public Object clone(){
		// The constructor gives the copy a new default name before setName replaces it, so
		// indexCount still goes up.
		Haplotype newH = new Haplotype(getSeq(),name);
		newH.setNameOfLocus(locus);
		newH.setCount(count);
		return newH;
	}
	public String reverseSeq() {
		String seqO = "";
		String seq = this.getSeq();

		for (int index = seq.length()-1; index >= 0; index--){
			seqO = seqO + seq.charAt(index);
		}
		return seqO;
	}  // end reverseSeq()

	public String reverseComplement() {
		String seqO = "";
		String seq = this.getSeq();

		for (int index = seq.length()-1; index >= 0; index--){
			// Every code that filter keeps has its complement at the same place.
			int code = "agctAGCTnNmrwsykMRWSYK-.vhdbVHDB".indexOf(seq.charAt(index));
		    seqO = seqO + "tcgaTCGAnNkywsrmKYWSRM-.bdhvBDHV".charAt(code);
		}
		return seqO;
	} // end reverseComplement()

    public int getCount(){
		return count;
	}


    /**
     * Returns null when nothing is left after filtering. The name reuses the index that the
     * constructor has just taken.
     */
    public static Haplotype parseSeq(String sIn) {
      Haplotype seqO = null;

      String seq = sIn;
      
	seq = filter(seq);
 
      if (seq.length() > 0) {
        seqO = new Haplotype(seq);
		seqO.setNameOfLocus(DEFAULT_NAME_OF_LOCUS);
        seqO.setName("seq"+Integer.toString(indexCount));
        seqO.setCount(DEFAULT_COUNT);
      }

      return seqO;
    }

	/**
	 * Returns the given string with every character that is not a
	 * nucleotide code removed.
	 */
	public static String filter(String str){


		for (int i = 0; i <= str.length()-1; i++) {
			// Characters not in this list are removed. i is decremented after a removal so the
			// character that shifts into place i is checked.
			boolean isNucleotide = code.indexOf(str.charAt(i))==-1 ?
								   false : true;
			if (isNucleotide == false){
				if (i != str.length()-1)
					str = str.substring(0,i)+str.substring(i+1);
				else
					str = str.substring(0,i);
				i=i-1;
			}
		}
		return str;

	}

    public String toString() {

    	String strO;

		strO = this.getName();

		strO = strO + " " + this.getCount();

		strO = strO + " " + this.getNameOfLocus();

		strO = strO + " " + this.getSeq() ;

    	return strO;
	}

	public void replaceNucleotide(int position, char c){
			String hs = this.getSeq();
			setSeq(hs.substring(0 ,position) + c + hs.substring(position +1));

	}// end replaceNucleotide()
}
