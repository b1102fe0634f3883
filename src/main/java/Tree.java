/**
 * A rooted tree of Nodes; setRoot counts every node's size again.
 */
public interface Tree {
	public Node getRoot();
	/**
	 * Call this again after editing links, so that sizes match the new shape.
	 */
	public void setRoot(Node root);
}
