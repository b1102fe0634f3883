/**
 * Declares get and set pairs for a branch's length, weight, mutation count, size, attached object
 * and name, plus a clear operation.
 */
public interface Branch {
	void clear();
	void setLength(double length);
	double getLength();
	void setWeight(double weight);
	double getWeight();
	void setMutation(int mutation);
	int getMutation();
	void setSize(int size);
	int getSize();
	void setUserObject(Object o);
	Object getUserObject();
	void setName(String name);
	String getName();	
}
