import java.io.Serializable;

/**
 * A Tree that also carries sequences across one or more loci.
 */
public interface Genealogy extends Tree,Serializable {

	public Sequence[] getSequences();	
	/**
	 * The meaning of r depends on the implementing class.
	 */
	public void mutate(double r);

	/**
	 * @return tre number for the tree whose index is given (0, 1,., n) should be
	 * returned (possibly with m<n trees).
	 */	
	public Genealogy getGenealogy(int i); 
	
	public int getLociCount();
}
