/*
 * Implements a graph node with any number of parents and children, holding one Branch per parent
 * slot. Links are kept on both sides: addChild, setChildAt, the remove methods and clear also
 * update the neighbour, and the mutual calls stop once a side finds the link already gone. Node
 * arrays grow one slot at a time, and static helpers shift entries down on removal. Nodes also
 * carry an event number, a mark, sizes, content, a time and an ID from a static counter.
 */
import java.io.Serializable;

public class DefaultNode implements Node, Cloneable, Serializable {
	
	private Node[] child;
 	private Node[] parent;
	private Object userObject;
	private int nextChild = 0;
	private int nextParent = 0;
	private String name;
	private Branch[] branch;
	private int size;
	private int[] sizes;
	private Object content;
	private int eventNumber;
	private static int nextID = 0;
	private final int ID;
 	private int mark = 0;
    protected int nameID ;
    private double time;
    

    /**
     * Copies field values and the first branch's values into a new node with no links; content,
     * sizes and user objects are shared references.
     */
    public Node getClone(){

		DefaultNode clone = new DefaultNode();

    	clone.getBranch().setLength(this.getBranch().getLength());
		clone.getBranch().setMutation(this.getBranch().getMutation());
		clone.getBranch().setName(this.getBranch().getName());
		clone.getBranch().setSize(this.getBranch().getSize());
		clone.getBranch().setWeight(this.getBranch().getWeight());
		clone.getBranch().setUserObject(this.getBranch().getUserObject());
		clone.setContent(this.getContent());
		clone.setEventNumber(this.getEventNumber());
 		clone.setMark(this.getMark());
 		clone.setName(this.getName());
 		clone.setNameID(this.getNameID());
 		clone.setSize(this.getSize());
 		clone.setSizes(this.getSizes());
 		clone.setTime(this.getTime());
 		clone.setUserObject(this.getUserObject());

 		return clone;
    }
    public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public DefaultNode() {
		child = new Node[2];
		parent = new Node[1];
		// branch[i] belongs to the link to parent[i], so the two arrays keep the same length.
		branch = new Branch[1];
		branch[0] = new DefaultBranch();
		ID = nextID++;
		nameID = -1;
		time = 0.0;
	}
	
	public DefaultNode(String name) {
		this();
		this.setName(name);
	}
	
	public void addChild(Node node) {
		if(nextChild == child.length) child = growNodeArray(child);
		child[nextChild++] = node;
		// Completes the link on the child's side; addParent does not call back, so the child is
		// not added twice.
		node.addParent(this);
	}
	
	public boolean setChildAt(int index, Node child) {
		// An index equal to the count appends, and a child already present anywhere is refused.
		if(index == nextChild) {
			addChild(child);
			return true;
		} else if(indexOf(this.child, child)>= 0) {
			return false;
		}
		Node removed = this.child[index];
		// Stored before removed.removeParent runs, so that call's reciprocal removeChild finds
		// nothing and the count stays the same.
		this.child[index] = child;
		removed.removeParent(this);
		child.addParent(this);
		return true;
	}	
	
	public int getChildCount() {
		return nextChild;
	}
	
	public boolean removeChild(Node child) {
		if(remove(this.child, child)) {
			--nextChild;
			// The child's removeParent calls back into removeChild, which now finds nothing and
			// returns false, so the count drops once.
			child.removeParent(this);
			return true;
		}
		return false;
	}
	
	public Node removeChild(int index) {
		int i = getChildCount();
		if((index>=0) && (index < i)) {
			Node child = this.child[index];
			for(int j=index; j<i-1; ++j) this.child[j] = this.child[j+1];
			this.child[i-1] = null;
			--nextChild;
			child.removeParent(this);
			return child;
		}
		return null;
	}
	
	public void removeAllChild() {
		for(int i=nextChild-1; i>=0; --i)
        {
            if(child[i] != null) {
				// The callback removeChild still finds this child in the last used slot and drops
				// it; working from the end shifts no earlier slot, and the count is forced to 0
				// afterwards.
				child[i].removeParent(this);
				child[i] = null;
            }
        }
        nextChild = 0;
	}
	
	public int indexOfChild(Node child) {
		return indexOf(this.child, child);
	}
	
	public Node getChildAt(int index) {
		return child[index];
	}
	
	public int getParentCount() {
		return nextParent;
	}
	
	public int indexOfParent(Node node) {
		return indexOf(parent, node);
	}
	
	public void removeAllParent() {
		for(int i=nextParent-1; i>=0; --i)
		{
			Node parent = this.parent[i];
			// Cleared before the callback, so the parent's call back into removeParent finds
			// nothing here and the branches stay in place.
			this.parent[i] = null;
			--nextParent;
			parent.removeChild(this);
		}
	}
	
	public void addParent(Node parent) {
		if(nextParent == this.parent.length) {
			this.parent = growNodeArray(this.parent);
			Branch[] old = this.branch;
			// Only a new slot gets a fresh branch; otherwise the branch already in the slot is
			// reused with whatever values it holds.
			this.branch = new DefaultBranch[this.parent.length];
			System.arraycopy(old, 0, this.branch, 0, old.length);
			this.branch[this.parent.length-1] = new DefaultBranch();
		}
		// Links only this side; the caller must add this node as a child of the parent, as
		// addChild does.
		this.parent[nextParent++] = parent;
	}
	
	public void setParent(Node parent) {
		this.setParentAt(0, parent);
	}
	
	public Node getParent() {
		return this.parent[0];
	}
	
	public boolean setParentAt(int index, Node parent) {
		if (index < this.nextParent) {
			
			if(indexOf(this.parent, parent)>= 0) {
				return false;
			}
			// Replaced before the reciprocal removal, which then finds nothing here to shift.
			Node removed = this.parent[index];
			this.parent[index] = parent;
			removed.removeChild(this);
		} else {
			// Beyond the count the parent is appended; in both cases the new parent's child list
			// is not updated here.
			addParent(parent);
		}
		return true;
	}

	public boolean removeParent(Node parent) {
		// The index is taken before removal, so the matching branch can be shifted out.
		int i = indexOf(this.parent, parent);
		if(remove(this.parent, parent)) {
			--nextParent;
			removeBranch(i);
			return parent.removeChild(this);
		} else {
			return false;
		}
	}
	
 	public Node removeParent(int i) {
 		if(i<0 || i>=getParentCount()) return null;

 		Node parent = remove(this.parent, i);
 		if(parent != null) {
 			--nextParent;
 			removeBranch(i);
 			parent.removeChild(this);
 		}
		return parent;
	}


	/**
	 * Shifts the branches like the parents; the removed branch goes to the end, for a later parent.
	 */
	private void removeBranch(int i) {
		// With branches A,B,C and i 0, the order becomes B,C,A.
		Branch removed = branch[i];
		System.arraycopy(branch, i+1, branch, i, branch.length-1-i);
		branch[branch.length-1] = removed;
	}

	public Node getParentAt(int index) {
		return this.parent[index];
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	public String toString() {
		return "DefaultNode";
	}
	
	public void clear() {
		// Unlinks both sides and resets name, user object, mark and event number; size, content
		// and time are kept.
		removeAllChild();
		removeAllParent();
		setName(null);
		setUserObject(null);
		setMark(0);
		setEventNumber(0);
	}

	public void fastClear() {
		
		// Drops links on this side only, without telling the neighbours, and keeps branches, mark,
		// content and user object.
		int l = getChildCount();
		while(l-->0) child[l] = null;
		l = getParentCount();
		while(l-->0) parent[l] = null;
		nextChild = 0;
		nextParent = 0;
		setEventNumber(0);
		setName(null);
		setSize(0);
	}
	
	public void setUserObject(Object object) {
		userObject = object;
	}

	public Object getUserObject() {
		return userObject;
	}
	
	public void setContent(Object ct) {
		content = ct;
	}
	
	public Object getContent() {
		return content;
	}

	public void setEventNumber(int en) {
		eventNumber = en;
	}
	
	public int getEventNumber() {
		return eventNumber;
	}
	
	public int getID() {
		return ID;
	}
	
	public void setMark(int mark) {
		this.mark = mark;
	}
	
	public int getMark() {
		return mark;
	}

	/**
	 * Follows first parents upwards from node looking for this node.
	 */
	public boolean isAncestorOf(Node node) {
		if(node == null) return false;
		
		// A node is its own ancestor; a path through any parent slot other than the first gives
		// false.
		if(node == this) return true;
		while(node.getParentCount()>0) {
			if(node.getParentAt(0) == this) return true;
			node = node.getParentAt(0);
		}
		return false;
	}

	public Branch getBranch(int i) {
		return this.branch[i];
	}
	
	public Branch getBranch() {
		return this.branch[0];
	}
	
	public int getSize() {
		return size;
	}
	public int[] getSizes() {
		return sizes;
	}		
	public void setSize(int size) {
		this.size = size;
	}
	public void setSizes(int[] size) {
		this.sizes = size;		
	}

	/**
	 * 
	 * NODE ARRAY
	 */
	public static Node[] growNodeArray(Node[] array) {
		int len = array.length;
		// Grows by one slot, so every overflow copies the array.
		Node[] newarray = new Node[len+1];
		System.arraycopy(array, 0, newarray, 0, len);
		return newarray;
	}
	
	public static boolean remove(Node[] array, Node node) {
		if(node == null) return false;
		// Scans the whole array, not just the used count, and removes only the first match,
		// shifting later entries down.
		for(int i = 0; i<array.length; i++) {
            if(array[i] == node) {
				for(int j = i; j<array.length-1; ++j)
					array[j] = array[j+1];
				array[array.length-1] = null;
                return true;
            }
        }
        return false;
	}
	
 	public static Node remove(Node[] array, int index) {
		if(index <0 || index>=array.length) return null;
 		
 		Node removed = array[index];
		
		// An empty slot returns null and shifts nothing.
		if(removed!=null) {
			for(int j = index; j<array.length-1; ++j)
				array[j] = array[j+1];
			array[array.length-1] = null;
		}
		return removed;
    }
	
	public static int indexOf(Node[] array, Node node) {
		int i = array.length;
		while(i-->0) if(array[i] == node) return i;
		return -1;
	}


	public int getNameID() {
		return nameID;
	}
	public void setNameID(int nameID) {
		this.nameID = nameID;
	}
	
}
