/*
 * Simulates a neutral coalescent genealogy for sampleSize leaves and then scatters
 * Poisson-distributed mutations on its branches. Set the sample size and theta first, then call
 * generateGenealogy; generateMutation and getBranchLength need the root it sets. Random draws come
 * from the shared generators in RandomUtil unless setRandom replaces the uniform one.
 */
import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Panmixia implements Serializable, Cloneable {
	protected double theta;
	protected int sampleSize;//the size of the sample is the leaf size on which panmixia works on.

	/**
	 * Holds the lineages not yet merged; each coalescent event shrinks it by one, and the last
	 * entry becomes the root.
	 */
	protected List currentLeaves = new ArrayList(1000);
	protected DefaultNode root;
	protected MersenneTwister64 random = RandomUtil.getMersenneTwister64();
	protected Poisson poisson = RandomUtil.getPoisson();

	/**
	 * With a sample size of 0 the list stays empty, so setRoot throws; the exception is printed
	 * and root keeps its previous value.
	 */
	public void generateGenealogy() {
		initialLeaves();
		try {
			neutPhase(0.0);
			setRoot();
			root.getBranch().setLength(0.0);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void coalescent(double father_node_time, List currentLeaves) {
		if (currentLeaves.size() < 2) {
			return;
		}

		int nc = currentLeaves.size();
		// Draws two distinct indices uniformly by taking the second from nc-1 slots and shifting
		// it past the first. For example, with nc=4 and child1_i=2, a draw of 2 becomes 3 and a
		// draw of 1 stays 1.
		int child1_i = (int) (this.random.nextDouble() * nc);
		int child2_i = (int) (this.random.nextDouble() * (nc - 1));
		if (child2_i >= child1_i)
			child2_i++;
		DefaultNode child1 = (DefaultNode) currentLeaves.get(child1_i);
		DefaultNode child2 = (DefaultNode) currentLeaves.get(child2_i);

		DefaultNode anc = new DefaultNode();
		// A node's size is the number of leaves below it.
		anc.setSize(child1.getSize() + child2.getSize());
		anc.setTime(father_node_time);
		anc.addChild(child1);
		anc.addChild(child2);
		//write coalescent event para to node
		double branch_length = father_node_time - child1.getTime();
		child1.getBranch().setLength(branch_length);
		branch_length = father_node_time - child2.getTime();
		child2.getBranch().setLength(branch_length);
		// The slot is overwritten before the removal, so child1_i still points to the right
		// element when child2_i is smaller and the list shifts.
		currentLeaves.set(child1_i, anc);
		currentLeaves.remove(child2_i);
	}

	protected void initialLeaves() {
		currentLeaves.clear();
		for (int i = 0; i < this.sampleSize; i++) {

			DefaultNode leaf = new DefaultNode();
			leaf.setNameID(i + 1);
			leaf.setName(Integer.toString(i + 1));
			leaf.setSize(1);
			leaf.setTime(0.0);
			currentLeaves.add(leaf);
		}
	}

	public void generateMutation() {
		generateMutation(this.root, this.theta);
	}

	/**
	 * Each branch gets a Poisson count with mean length*theta/2, and the method recurses through
	 * all children. The root's branch is set to length 0, so it gets mean 0.
	 */
	protected void generateMutation(Node root_1, double theta) {
		Branch branch = root_1.getBranch();
		double length = root_1.getBranch().getLength();
		double ran = length * theta / 2;
		branch.setMutation(poisson.nextInt(ran)); //show the number of mutations

		int childCount = root_1.getChildCount();
		for (int i = 0; i < childCount; i++) {
			Node child = root_1.getChildAt(i);
			generateMutation(child, theta);
		}
	}

	public double getBranchLength(int nodeSize) {
		return getBranchLength(this.root, nodeSize);
	}

	/**
	 * Sums the branch lengths of every node in the subtree, subroot included, whose size equals
	 * nodeSize. For example, nodeSize 1 gives the total length of the leaf branches.
	 */
	protected double getBranchLength(Node subroot, int nodeSize) {
		double total_branch_length = 0;
		double branch_length = 0;
		int children = subroot.getChildCount();

		for (int k = 0; k < children; k++) {
			Node child = subroot.getChildAt(k);
			branch_length = getBranchLength(child, nodeSize);
			total_branch_length = total_branch_length + branch_length;
		}
		if (subroot.getSize() == nodeSize) {
			branch_length = subroot.getBranch().getLength();
			total_branch_length = total_branch_length + branch_length;
		}
		else {
			branch_length = 0;
		}
		return total_branch_length;
	}


	public Node getRoot() {
		return root;
	}

	public int getSampleSize() {
		return this.sampleSize;
	}

	protected void neutPhase(double earliest_time) {
		neutPhase(earliest_time, Double.MAX_VALUE);
	}

	/**
	 * The merge rate with k lineages is k(k-1)/2; for k=4 it is 6. If the time reaches time_limit,
	 * the method returns early and leaves several lineages.
	 */
	protected void neutPhase(double earliest_time, double time_limit) {
		int k = currentLeaves.size();
		double time = earliest_time;
		while (k > 1) {
			time += waitTime(0.5 * k * (k - 1)); //1/E(t)=n(n-1)/2/POP/2
			if (time >= time_limit) {
				return;
			}
			coalescent(time, currentLeaves);
			k = currentLeaves.size();
		}
	}

	public void setRandom(MersenneTwister64 random) {
		this.random = random;
	}

	/**
	 * Assumes neutPhase has reduced the lineages to one.
	 */
	protected void setRoot() {
		this.root = (DefaultNode) currentLeaves.get(0);
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	/**
	 * Inverse-transform sampling gives an exponential wait with mean 1/curCoale, for example 1/6
	 * at rate 6.
	 */
	protected double waitTime(double curCoale) {
		//curCoale is the rate of the coalescent process
		return -Math.log(1 - this.random.nextDouble()) / curCoale;
	}

}
