/**
 * The edge from a node to one parent, held as plain fields.
 */
public class DefaultBranch implements Branch {
	/**
	 * The field initializers and clear() give the same defaults: length 0, weight 1, no mutations,
	 * size 0, and no user object or name.
	 */
	private double length = 0.0;
	private double weight = 1.0;
	private int mutation = 0;
	private int size = 0;
	private Object userObject = null;
	private String name = null;

	/**
	 * A cleared branch ends up equal to a new one, since every field goes back to the value its
	 * initializer gives.
	 */
	public void clear() {
		length = 0.0;
		weight = 1.0;
		mutation = 0;
		size = 0;
		userObject = null;
		name = null;
	}
	public void setLength(double length) {
		this.length = length;
	}
	public double getLength() {
		return length;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public double getWeight() {
		return weight;
	}
	public void setMutation(int mutation) {
		this.mutation = mutation;
	}
	public int getMutation() {
		return mutation;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getSize() {
		return size;
	}
	public void setUserObject(Object o) {
		userObject = o;
	}
	public Object getUserObject() {
		return userObject;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
}
