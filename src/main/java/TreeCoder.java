/**
 * Writes a tree as Newick text: leaf names, children in parentheses, branch lengths after ':'.
 */
public class TreeCoder {

	public static String code(Node root) {
		StringBuffer newick = new StringBuffer();
		code(root, newick);
		return newick.append(';').toString();
	}

	protected static void code(Node node, StringBuffer newick) {
		if (node.getChildCount() == 0) {
			// A leaf with no name is written as the text null, since StringBuffer appends null
			// that way.
			newick.append(node.getName());
			return;
		}
		newick.append('(');
		for (int i = 0; i < node.getChildCount(); i++) {
			Node child = node.getChildAt(i);
			if (i > 0)
				newick.append(',');
			code(child, newick);
			// Only children get a length, so the root has none. Lengths print as Java doubles, for
			// example 1.0 for 1.
			newick.append(':').append(child.getBranch().getLength());
		}
		newick.append(')');
	}
}
