/*
 * Adds branch timing and mutation placement to a tree whose node contents may be Chromosome
 * objects. setBranchLength turns each node's event number into a time, sets each parent branch
 * length to the time gap, and sums lengths by node count into branch. makeMutation draws or reuses
 * per-branch mutation counts and sums them into freq, and per locus into mutLoci. Both walk
 * allNodes when present, otherwise recurse from the root using node marks. updateGenealogy marks
 * these results stale.
 */
import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

public class DefaultGenealogy extends DefaultTree implements Genealogy {
	protected int nLoci = 1;
	/**
	 * freq[s] totals mutations on branches whose count is s and freq[0] totals all of them;
	 * mutLoci holds totals per locus.
	 */
	protected int[] freq = intZero;
	protected int[] mutLoci = intZero;
	/**
	 * branch[s] totals branch length carrying count s; branch[0] totals length times weight over
	 * all branches.
	 */
	protected double[] branch = doubleZero;
	
	protected boolean needUpdateMutation = true;
	protected boolean needUpdateAllele = true;
	protected boolean needUpdateBranch = true;
	protected boolean needUpdateTips = true;
	protected double ageofMRCA = 0.0;
	
	protected CoalescentTime lastCoalTime;
	private boolean debug = false;
	protected Poisson poisson = RandomUtil.getPoisson();
	protected MersenneTwister64 random = RandomUtil.getMersenneTwister64(); 

	
	public void setRnGenerator(MersenneTwister64 rnd) {
		if(rnd!=null) random = rnd;
	}

	public void setDebug(boolean b) {
		debug = b;
	}
	
	public void setRoot(Node root) {
		// Caches are marked stale before the new root is set; the locus count then comes from the
		// root's Chromosome if it holds one, else stays.
		updateGenealogy();
		super.setRoot(root);
		Object content = getRoot().getContent();
		if(content!=null && content instanceof Chromosome) {
			nLoci = ((Chromosome)content).getLength();
		}
	}
	
	public int getLociCount() {
		return nLoci;
	}
	
	public double height() {
		return ageofMRCA;
	}

	private void setHeight(double ageofMRCA){
		this.ageofMRCA = ageofMRCA;
	}
	
	public void updateGenealogy(){
		needUpdateTips = true;
		needUpdateMutation = true;
		needUpdateAllele = true;
		needUpdateBranch = true;
	}
	public Tree getClone() {
		return new DefaultGenealogy();
	}

	public void setBranchLength(CoalescentTime ct) {
		
		if(ct!=null) {
			// ct must have an event for the root's event number, and ageofMRCA is the time of that
			// event.
			if(ct.number() < getRoot().getEventNumber())
				throw new Error("illigal coalescent time, not have enough events");
			lastCoalTime = ct;
			ageofMRCA = ct.event(getRoot().getEventNumber());
		}
		if(leafSize()==0) System.out.println(allNodes.length+" leafSize="+leafSize());
		
		// Entries 0 to leafSize() are needed, one per count plus the weighted total; the array
		// only grows and is zeroed on each call.
		if(branch.length < leafSize()+1) {
			branch = new double[leafSize()+1];
		}
		for(int i=branch.length-1; i>=0; --i) branch[i] = 0;
						
		if(allNodes != null) {
			setTime(allNodes, ct);
		} else {
			markTree(0);
			// The recursive walk handles a node only while its mark is 0 and sets it to 1
			// afterwards, so a node reached through several parents is timed once.
			setTime(getRoot(), ct);
		}
		needUpdateBranch = false;	
	}
	
	protected void setTime(Node[] nodes, CoalescentTime ct) {
		for(int i=nodes.length-1; i>=0; --i) {
			Node node = nodes[i];
			if(node != null)setTimeFor(node, ct);	
		}
	}

	protected void setTime(Node node, CoalescentTime ct) {
		if(node.getMark() != 0) {
			return;
		}
		setTimeFor(node, ct);
		for(int i=node.getChildCount()-1; i>=0; --i) setTime(node.getChildAt(i), ct);
		node.setMark(1);
	}
	
	protected void setTimeFor(Node node, CoalescentTime ct) {

		if(ct==null) return;
		
		double myTime = ct.event(node.getEventNumber());
		for(int i=node.getParentCount()-1; i>=0; --i) {
			Branch b = node.getBranch(i);
			b.setLength(ct.event(node.getParentAt(i).getEventNumber()) - myTime);
			
			if(nLoci>1) {
				Chromosome childCt;
				// A node with several parents takes each parent's Chromosome, so each parent
				// branch is counted with that parent's share of loci.
				if(node.getParentCount()>1) 
					childCt = (Chromosome)node.getParentAt(i).getContent();
				else childCt = (Chromosome)node.getContent();
				
				// Length is split evenly over loci: length 2.0 over 4 loci with counts {1,0,3,3}
				// adds 0.5 to branch[1] and 1.0 to branch[3].
				double l = b.getLength()/childCt.getLength();
				for(int j=nLoci-1; j>=0; --j) {
					int s = childCt.getSize(j);
					if(s>0) branch[s] += l;
				}
				
			} else {
				branch[node.getSize()] += b.getLength();				
			}
			branch[0] += b.getLength()*b.getWeight();
		}
	}

	public void mutate(double u) {
		makeMutation(u, true);
	}
	
	/**
	 * When resample is true, new mutation counts are drawn for every branch;
	 * otherwise the existing counts are only tallied.
	 */
	protected void makeMutation(double u, boolean resample)  {
		if(mutLoci.length < nLoci) mutLoci = new int[nLoci];
		for(int i=0; i<nLoci; ++i) mutLoci[i] = 0;
		
		if(freq.length < leafSize()+1) freq = new int[leafSize()+1];
		for(int i=freq.length-1; i>=0; --i) freq[i] = 0;
		
		if(allNodes != null) {
			for(int i=allNodes.length-1; i>=0; --i) {
				if(allNodes[i]!= null) mutationFor(allNodes[i], u, resample);
			}			
		} else {
			markTree(0);
			mutation(getRoot(), u, resample);
		}
		needUpdateMutation = false;	
		// With one locus, counts are not split, so the locus total equals the overall total.
		if(nLoci==1) mutLoci[0] = freq[0];
	}

	protected void mutation(Node node, double u, boolean resample) {
		if(node.getMark() != 0) {
			return;
		}
		mutationFor(node, u, resample);
		for(int i=node.getChildCount()-1; i>=0; --i) 
			mutation(node.getChildAt(i), u, resample);
		node.setMark(1);
	}
	
	protected void mutationFor(Node node, double u, boolean resample) {
		
		for(int i=node.getParentCount()-1; i>=0; --i) {
			Branch b = node.getBranch(i);
			if(resample) {
				// The mean is half of length times weight times u: length 2, weight 1 and u 4 give
				// a mean of 4.
				int m = poisson.nextInt(0.5*b.getLength()*b.getWeight()*u);
				b.setMutation(m);
			}
			if(b.getMutation()>0) {
				int nSite = getLociCount();
				if(nSite>1) {
					Object obj = b.getUserObject();
					Chromosome childCt;
					if(node.getParentCount()>1) 
						childCt = (Chromosome)node.getParentAt(i).getContent();
					else childCt = (Chromosome)node.getContent();
					// Each branch keeps an int array of per-locus counts as its user object,
					// replaced when missing or of the wrong size.
					if(obj == null || ((int[])obj).length != nSite) {
						b.setUserObject(new int[nSite]);
					}
					int[] mutation = (int[])b.getUserObject();
					if(resample) {
						for(int j=0; j< nSite; ++j) mutation[j] = 0;
						int card = childCt.cardinality();
						int m = b.getMutation();
						while(m>0) {
							// Picks an active locus uniformly: the draw in [0, card) is floored
							// and shifted to 1..card, matching getActiveLoci; card 3 and draw 0.7
							// give the third active locus.
							int loci = childCt.getActiveLoci((int)(random.nextDouble() * card)+1);					
							++mutation[loci];
							--m;
						}						
					}

					for(int j=nSite-1; j>=0; --j) {
						int s = childCt.getSize(j);
						// Loci with count 0 add to the locus total but not to freq.
						if(s>0) freq[s] += mutation[j];
						mutLoci[j] += mutation[j];
					}
				} else {	
					freq[node.getSize()] += b.getMutation();
				}
				freq[0] += b.getMutation();
			}
		}
	}
	
	public Genealogy getGenealogy(int xy) {
		return null;
	}
		
	protected void retain(Node node, int loci) {
		// A node whose Chromosome has count 0 at this locus is cut off with everything below it;
		// otherwise its children are checked.
		if(((Chromosome)node.getContent()).getSize(loci) == 0) {
			removeDescendents(node);
		} else {
			for(int j=node.getChildCount()-1; j >= 0; --j) {
				retain(node.getChildAt(j), loci);
			}
		}
	}
	
	protected void removeDescendents(Node node) {
		node.removeAllParent();
		for(int i=node.getChildCount()-1; i >= 0; --i) {
			Node childAt = node.getChildAt(i);
			// A child with only this node as parent is removed recursively; one with other parents
			// is kept and only unlinked from this node.
			if(childAt.getParentCount() == 1)
				removeDescendents(childAt);
			else
				node.removeChild(i);
		}
	}
	public Sequence[] getSequences() {
		return null;
	}
}
