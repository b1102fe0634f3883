/*
 * Recycles objects through a synchronized stack: borrow returns the most recently released object,
 * or calls construct only when the stack is empty.
 */
import java.io.Serializable;
import java.util.Stack;

public abstract class ObjectPoolAdapter implements Serializable {

	private Stack pool = new Stack();

	public synchronized Object borrow() {
		Object borrowed;
		if (pool.size() > 0) {
			borrowed = pool.pop();
		}
		else {
			borrowed = construct();
		}
		return borrowed;
	}

	public synchronized void release(Object object) {
		pool.push(object);
	}

	public abstract Object construct();
}
