/**
 * Pairs a haplotype name with its sequence string; both are read-only after construction.
 */
class HapListInArlequin{

	String hapName;
	String seq;

	public HapListInArlequin(String hapName, String seq){
		this.hapName = hapName;
		this.seq = seq;
	}

	public String getName(){
		return hapName;
	}
	public String getSeq(){
		return seq;
	}
}
