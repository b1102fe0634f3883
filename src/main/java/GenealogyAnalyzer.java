import java.util.ArrayList;
import java.util.List;

/**
 * Reads a genealogy below its root: its nodes, leaves, branches of a given size and their
 * mutations. Every call returns a list of its own.
 */
public class GenealogyAnalyzer {

	protected Node root;

	public void setGenealogy(Node root) {
		this.root = root;
	}

	/**
	 * With updateSize, every node's size is first set to its number of leaves.
	 */
	public void setGenealogy(Node root, boolean updateSize) {
		// The DefaultTree is built only for what its constructor does to the nodes below root. The
		// object itself is not kept.
		if (updateSize)
			new DefaultTree(root);
		setGenealogy(root);
	}

	/**
	 * Every node of the genealogy, the root first.
	 */
	public List<Node> getNodes() {
		List<Node> nodes = new ArrayList<Node>();
		addNodes(root, nodes, false);
		return nodes;
	}

	public List<Node> getLeaves() {
		return getLeavesOfDescendants(root);
	}

	/**
	 * The leaves below node, or node itself when it is a leaf.
	 */
	public List<Node> getLeavesOfDescendants(Node node) {
		List<Node> leaves = new ArrayList<Node>();
		addNodes(node, leaves, true);
		return leaves;
	}

	/**
	 * The nodes whose size is size, the root aside; DuTest.X_SIZE takes the nodes of size 3 or more.
	 */
	public List<Node> getBranchsWithSize(int size) {
		List<Node> branches = new ArrayList<Node>();
		for (Node node : getNodes()) {
			// The root is never returned, whatever its size.
			if (node == root)
				continue;
			// X_SIZE is tested by value, so it gathers every non-root node of size 3 or more.
			if (node.getSize() == size || (size == DuTest.X_SIZE && node.getSize() >= 3))
				branches.add(node);
		}
		return branches;
	}

	public int getNumOfMutations() {
		int mutations = 0;
		// Unlike getBranchsWithSize, the root's own branch is counted here too.
		for (Node node : getNodes())
			mutations += node.getBranch().getMutation();
		return mutations;
	}

	public int getNumOfMutations(int size) {
		int mutations = 0;
		for (Node node : getNodes()) {
			// Here X_SIZE has no special meaning, and the root is not skipped.
			if (node.getSize() == size)
				mutations += node.getBranch().getMutation();
		}
		return mutations;
	}

	/**
	 * Preorder: a node goes in before its children, and children go in index order. A null node
	 * throws NullPointerException, so setGenealogy must come first.
	 */
	protected void addNodes(Node node, List<Node> nodes, boolean leavesOnly) {
		if (!leavesOnly || node.getChildCount() == 0)
			nodes.add(node);
		for (int i = 0; i < node.getChildCount(); i++)
			addNodes(node.getChildAt(i), nodes, leavesOnly);
	}
}
