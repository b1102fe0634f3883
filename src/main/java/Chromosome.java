/*
 * Models a chromosome as a bit set of active loci plus a per-locus count array, and splits and
 * merges these for recombination and coalescence. The locus count is a static setting read when
 * each instance is built, and count arrays come from a static pool. Every break made by
 * breakAfterLocus is recorded in a static set shared by all instances. coalesce unions two
 * children into a parent, sums their counts, and drops a locus once its count reaches the static
 * sample size.
 */
import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;

public class Chromosome implements Cloneable, Serializable {
	private static BitSet RCsites = new BitSet();
	private static int numberRC = 0;
	private static int length = 1;
	/**
	 * Left at its maximum, coalesce in practice never drops a locus until setSampleSize is called.
	 */
	private static int sampleSize = Integer.MAX_VALUE;
	/**
	 * Captures the static length at construction, so setLength affects only chromosomes created
	 * afterwards.
	 */
	private final int nSites = length;
	private BitSet segment = new BitSet(nSites);
	private int[] size;
	private Sequence sequence;
	
	public Chromosome() {
		getSize();
		reset();
	}
	
	public int getSize(int i){
		return this.size[i];
	}
	
	private int[] getSize(){
		if(this.size==null) {
			// A borrowed array gets every entry set to 1 before use.
			this.size = (int[])pool.borrow();
			for(int i=size.length-1; i>=0; --i) this.size[i] = 1;
		}
		return this.size;
	}
	
	public void releaseSize() {
		for(int i=size.length-1; i>=0; --i) this.size[i] = 0;
		pool.release(size);
		// After this the size array is null, so getSize(int), reset, copyTo and the static split
		// and merge methods cannot be used on this instance.
		size = null;
	}

	public void setSequence(Sequence s){
		this.sequence = s;
	}

	public Sequence getSequence(){
		return this.sequence;
	}
	
	public int getLength() {
		return nSites;
	}
	
	public int nLinks() {
		// Distance from the first to the last active locus: with loci 2 to 5 set, length() is 6
		// and nextSetBit(0) is 2, giving 3; an empty set gives 0.
		return segment.length()-1 - segment.nextSetBit(0);
	}
	
	public int firstLocus() {
		return segment.nextSetBit(0);
	}
	
	public int lastLocus() {
		return segment.length()-1;
	}
	
	public double cardinalProportion() {
		return (double)segment.cardinality()/(double)length();
	}
	
	public int cardinality() {
		return segment.cardinality();
	}
	
	/**
	 * Returns the index of the n-th active (set) locus.
	 */
	public int getActiveLoci(int n) {
		// n counts from 1: with loci {1,4,7} set and n=2, the loop visits 1 then 4 and returns 4;
		// n=0 returns -1.
		int l = -1;
		while(n-->0) l = segment.nextSetBit(l+1);
		return l;
	}
	
	public void reset() {
		segment.clear();
		segment.set(0, length());		
		Arrays.fill(size, 1);
	}

	public void clear() {
		segment.clear();
	}
	
	public Object clone() {
		try {
			Chromosome clone = (Chromosome) super.clone();
			clone.segment = (BitSet)this.segment.clone();
			if(size!=null) clone.size = size.clone();
			return clone; 
		} catch (Exception e) { 
			return null;
		}
	}
	
	public void copyTo(Chromosome clone){
	
		clone.segment.clear();
		clone.segment.or(this.segment);
		
		// Requires clone's size array to exist and be at least as long as this one.
		System.arraycopy(this.size, 0, clone.size, 0, size.length);
	}

	/**
	 * global static methods for chromosome
	 */
	public static void resetRecombinationSites() {
		RCsites.clear(0, RCsites.size());
		numberRC = 0;
	}
	
	public static String recombinationSites(){
		int max = length();
		for (int i = 0; i < max; i++) {
			System.out.print((RCsites.get(i)?1:0) + " ");
		}
		System.out.println(" RCsites="+numberRC+" card="+RCsites.cardinality());
		return null;
	}
	
	public String toString() {
		int max = Math.max(getLength(), segment.length());
		for (int i = 0; i < max; i++) {
			System.out.print((segment.get(i)?1:0) + " ");
		}
		System.out.println(" Length="+getLength()+" Cardinal="+cardinalProportion());
		
		max = Math.max(getLength(), segment.length());
		for (int i = 0; i < max; i++) {
			System.out.print(size[i] + " ");
		}
		System.out.println(" Size");
		return null;
	}
	
	public static void setSampleSize(int s) {
		Chromosome.sampleSize = s;
	}

	public static void setLength(int length) {
		Chromosome.length  = length;
	}
	
	public static int length() {
		return length;
	}
	
	public static BitSet getRCsites() {
		return (BitSet)RCsites.clone();
	}

	/**
	 * childs[0].segment = parent.segment[0, breakpoint]
	 * childs[1].segment = parent.segment[breakpoint+1, max)  
	 */
	public static void breakAfterLocus(int breakpoint, Chromosome parent, 
									   Chromosome[] childs) {
		for (int i = 0; i < 2; i++) {
			childs[i].segment.clear();
			childs[i].segment.or(parent.segment);
			System.arraycopy(parent.size, 0,childs[i].size, 0, length());
		}
		// With breakpoint 3 and length 8, child 0 keeps loci 0 to 3 and child 1 keeps 4 to 7, each
		// zeroing the counts outside its range.
		childs[0].segment.clear(breakpoint + 1, length());
		Arrays.fill(childs[0].size, breakpoint+1, length(), 0);

		childs[1].segment.clear(0, breakpoint + 1);
		Arrays.fill(childs[1].size, 0, breakpoint+1, 0);	
		
		RCsites.set(breakpoint);
		// numberRC counts every break, while RCsites holds each site once, so the two differ when
		// a site breaks twice.
		++numberRC;
	}
	
	public static void coalesce(Chromosome childL, 
										 Chromosome childR, 
										 Chromosome parent) {
		
		parent.segment.clear();
		parent.segment.or(childL.segment);
		parent.segment.or(childR.segment);
		
		for (int locus = length()-1; locus>=0; --locus) {
			// Counts add up per locus; with sample size 10, counts 4 and 6 give 10, and that locus
			// leaves the parent's active set while its count stays.
			if((parent.size[locus] = childL.size[locus] + childR.size[locus])==sampleSize) 
				parent.segment.clear(locus);
		}
	}
	
	private static SizePool pool = new SizePool();
	
	private static class SizePool extends ObjectPoolAdapter {

		public Object construct() {
			// Reads the static length at build time, so arrays built before a setLength call keep
			// the old size.
			return new int[Chromosome.length()];
		}
	}
} // end of class Chromosome
