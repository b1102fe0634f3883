import java.io.Serializable;

/**
 * Times of coalescent events, indexed by event number.
 */

public interface CoalescentTime extends Serializable {
	int number();
	
	/**
	 * Returns the time of event n; branch lengths are differences of these times.
	 */
	double event(int n);
}
