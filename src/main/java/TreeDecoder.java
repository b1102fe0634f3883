/**
 * Reads Newick text, as TreeCoder writes it, back into DefaultNodes.
 */
public class TreeDecoder {

	/**
	 * Returns the root; branch lengths are read where a ':' gives one.
	 */
	public static Node decode(String newick) {
		// A one-element array is used so that every recursive call shares one cursor and advances
		// it through the text.
		int[] position = {0};
		return decode(newick, position);
	}

	protected static Node decode(String newick, int[] position) {
		Node node = new DefaultNode();
		skipSpace(newick, position);
		// After a '(' the children are read one by one, and the loop continues while the next
		// non-space character is a ','. The closing ')' is then stepped over without being
		// checked.
		if (newick.charAt(position[0]) == '(') {
			do {
				position[0]++;
				node.addChild(decode(newick, position));
				skipSpace(newick, position);
			} while (newick.charAt(position[0]) == ',');
			position[0]++; // the closing ')'
		}
		// A name may follow the children, so inner nodes can carry labels too.
		String name = token(newick, position);
		if (name.length() > 0)
			node.setName(name);
		skipSpace(newick, position);
		if (position[0] < newick.length() && newick.charAt(position[0]) == ':') {
			position[0]++;
			// Double.parseDouble throws NumberFormatException if no number follows the ':'.
			node.getBranch().setLength(Double.parseDouble(token(newick, position)));
		}
		return node;
	}

	protected static String token(String newick, int[] position) {
		skipSpace(newick, position);
		int start = position[0];
		// A token stops at the end of the text, at whitespace, or at any of "(),:;".
		while (position[0] < newick.length() && "(),:;".indexOf(newick.charAt(position[0])) == -1
				&& !Character.isWhitespace(newick.charAt(position[0])))
			position[0]++;
		return newick.substring(start, position[0]);
	}

	protected static void skipSpace(String newick, int[] position) {
		while (position[0] < newick.length() && Character.isWhitespace(newick.charAt(position[0])))
			position[0]++;
	}
}
