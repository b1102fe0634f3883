/**
 * Describes a tree or network node with a time, any number of parents and children, one or more
 * branches, a name and numeric id, a size and a size array, a mark, a user object and content,
 * plus clear and getClone. Panmixia builds genealogies from DefaultNode through this type and
 * relies on getTime, getBranch, getChildCount, getChildAt and getSize.
 */
public interface Node
{
    public double getTime();
    public void setTime(double time);

    public int getParentCount();
    public Node getParentAt(int index);
    public void addParent(Node parent);
    public boolean removeParent(Node parent);
    public Node removeParent(int index);
    public boolean setParentAt(int i, Node parent);
    public int indexOfParent(Node parent);
    public void removeAllParent();
    public void setParent(Node parent);
    public Node getParent();

    public Branch getBranch();
    public int getChildCount();
    public Node getChildAt(int index);
    public Node removeChild(int index);
    public boolean removeChild(Node parent);
    public int indexOfChild(Node parent);
    public boolean setChildAt(int i, Node parent);
    public void addChild(Node parent);
    public void removeAllChild();

    public void setName(String name);
    public String getName();
    public int getNameID();
    public void setNameID(int nameid);

    public Branch getBranch(int i);
    public int getSize();
    public void setSize(int size);
    public int[] getSizes();
    public void setSizes(int[] sizes);
    public void setUserObject(Object obj);
    public Object getUserObject();
    public void setMark(int mark);
    public int getMark();
    public void setContent(Object content);
    public Object getContent();
    public int getEventNumber();
    public void clear();
    public Node getClone();
}
