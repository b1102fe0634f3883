import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Marks and re-roots trees of Nodes.
 */
public class TreeUtility {

	/**
	 * Sets the mark of root and of every node below it.
	 */
	public static void markSubtree(int mark, Node root) {
		if (root == null)
			return;
		root.setMark(mark);
		for (int i = 0; i < root.getChildCount(); i++)
			markSubtree(mark, root.getChildAt(i));
	}

	/**
	 * Roots g on the branch above node, at distance from node. The parent links on the path up to
	 * the old root are turned round, each edge keeping its length, and an old root left with one
	 * child is replaced by that child.
	 */
	public static void setRootAt(Genealogy g, Node node, double distance) {
		// node must have a parent; a root node makes parent null and throws. distance must lie
		// within node's edge.
		Node oldRoot = g.getRoot();
		Node parent = node.getParent();
		// This is what remains of node's edge, for example 2 - 0.5 = 1.5 for b in the tests. It
		// becomes the edge from the new root to node's old parent.
		double length = node.getBranch().getLength() - distance;
		Node newRoot = new DefaultNode();
		parent.removeChild(node);
		newRoot.addChild(node);
		node.getBranch().setLength(distance);

		Node below = newRoot;
		// Each pass saves parent's old edge length before overwriting it. That length moves one
		// step down, to the edge of the node above, which becomes parent's child.
		while (parent != null) {
			Node above = parent.getParentCount() > 0 ? parent.getParent() : null;
			double aboveLength = parent.getBranch().getLength();
			if (above != null)
				above.removeChild(parent);
			below.addChild(parent);
			parent.getBranch().setLength(length);
			length = aboveLength;
			below = parent;
			parent = above;
		}

		// The old root is now an inner node. Left with one child, it is spliced out and its two
		// edges are joined, for example 4 + 1 = 5 for c.
		if (oldRoot.getChildCount() == 1) {
			Node child = oldRoot.getChildAt(0);
			// The loop always reaches the old root, so it has a parent here.
			Node above = oldRoot.getParent();
			double joined = child.getBranch().getLength() + oldRoot.getBranch().getLength();
			above.removeChild(oldRoot);
			oldRoot.removeChild(child);
			above.addChild(child);
			child.getBranch().setLength(joined);
		}
		// setRoot comes last, so sizes are counted on the final shape.
		g.setRoot(newRoot);
	}

	/**
	 * Roots g in the middle of the path between the two leaves farthest apart.
	 */
	public static void rootAtMidPoint(Genealogy g) {
		// The leaf farthest from the root, then the leaf farthest from that leaf, gives the two
		// ends of the longest path.
		Node a = farthestLeaf(g.getRoot());
		Node b = farthestLeaf(a);

		Set<Node> aboveA = new HashSet<Node>();
		// The walk stops at the root, so getParent is called only where a parent exists.
		for (Node x = a; x != null; x = x.getParentCount() > 0 ? x.getParent() : null)
			aboveA.add(x);
		Node ancestor = b;
		while (!aboveA.contains(ancestor))
			ancestor = ancestor.getParent();
		double toA = 0, toB = 0;
		for (Node x = a; x != ancestor; x = x.getParent())
			toA += x.getBranch().getLength();
		for (Node x = b; x != ancestor; x = x.getParent())
			toB += x.getBranch().getLength();

		// the middle lies on the longer side, below the common ancestor
		Node node = toA >= toB ? a : b;
		double middle = (toA + toB) / 2;
		double walked = 0;
		// Walk up from the far leaf until the middle falls on the current edge. For c:4 with a
		// middle of 3.5, it stops on c at 3.5.
		while (walked + node.getBranch().getLength() < middle) {
			walked += node.getBranch().getLength();
			node = node.getParent();
		}
		setRootAt(g, node, middle - walked);
	}

	/**
	 * The leaf farthest from start by summed branch lengths, walking both up and down the tree.
	 */
	protected static Node farthestLeaf(Node start) {
		// In a tree each node is reached by one path only, so the first distance stored is final.
		// On ties the first leaf found is kept.
		Map<Node, Double> distances = new HashMap<Node, Double>();
		Stack<Node> open = new Stack<Node>();
		distances.put(start, 0.0);
		open.push(start);
		Node farthest = null;
		while (!open.isEmpty()) {
			Node node = open.pop();
			double distance = distances.get(node);
			if (node.getChildCount() == 0 && (farthest == null || distance > distances.get(farthest)))
				farthest = node;
			for (int i = 0; i < node.getChildCount(); i++) {
				Node child = node.getChildAt(i);
				if (!distances.containsKey(child)) {
					distances.put(child, distance + child.getBranch().getLength());
					open.push(child);
				}
			}
			if (node.getParentCount() > 0 && !distances.containsKey(node.getParent())) {
				distances.put(node.getParent(), distance + node.getBranch().getLength());
				open.push(node.getParent());
			}
		}
		return farthest;
	}
}
