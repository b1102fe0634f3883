import java.io.Serializable;
import java.util.List;

/**
 * <p>Description: Quick Sort Method </p>
 */
public class QSort implements Serializable
{

	/**
	 * Sorts a[lo0..hi0] inclusive, in place, around the middle value. It is not stable, and nearly
	 * every call recurses on both sides.
	 */
	static void QuickSort(int[] a, int lo0, int hi0)
	{
		int lo = lo0;
		int hi = hi0;

		// Ranges of zero or one element are already sorted.
		if (hi0 > lo0)
		{
			// Arbitrarily establishing partition element as the midpoint of
			// the
			// array.
			int mid = a[(lo0 + hi0) / 2];
			// loop through the array until indices cross
			while (lo <= hi)
			{
				// find the first element that is greater than or equal to
				// the partition element starting from the left Index.
				while ((lo < hi0) && (a[lo] < mid))
					++lo;
				// find an element that is smaller than or equal to
				// the partition element starting from the right Index.
				while ((hi > lo0) && (a[hi] > mid))
					--hi;
				// if the indexes have not crossed, swap
				if (lo <= hi)
				{
					swap(a, lo, hi);
					++lo;
					--hi;
				}
			}
			// If the right index has not reached the left side of array
			// must now sort the left partition.
			if (lo0 < hi)
				QuickSort(a, lo0, hi);
			// If the left index has not reached the right side of array
			// must now sort the right partition.
			if (lo < hi0)
				QuickSort(a, lo, hi0);
		}
	}

	static void QuickSort(double[] a, int lo0, int hi0)
	{
		int lo = lo0;
		int hi = hi0;

		if (hi0 > lo0)
		{
			// Arbitrarily establishing partition element as the midpoint of
			// the
			// dArray.
			double mid = a[(lo0 + hi0) / 2];
			// loop through the array until indices cross
			while (lo <= hi)
			{
				// find the first element that is greater than or equal to
				// the partition element starting from the left Index.
				while ((lo < hi0) && (a[lo] < mid))
					++lo;
				// find an element that is smaller than or equal to
				// the partition element starting from the right Index.
				while ((hi > lo0) && (a[hi] > mid))
					--hi;
				// if the indexes have not crossed, swap
				if (lo <= hi)
				{
					swap(a, lo, hi);
					++lo;
					--hi;
				}
			}
			// If the right index has not reached the left side of dArray
			// must now sort the left partition.
			if (lo0 < hi)
				QuickSort(a, lo0, hi);
			// If the left index has not reached the right side of dArray
			// must now sort the right partition.
			if (lo < hi0)
				QuickSort(a, lo, hi0);
		}
	}

	static void QuickSort(List<Double> a, int lo0, int hi0)
	{
		int lo = lo0;
		int hi = hi0;

		if (hi0 > lo0)
		{
			// Arbitrarily establishing partition element as the midpoint of
			// the dArray.
			double mid = a.get( (lo0 + hi0) / 2).doubleValue();
			// loop through the array until indices cross
			while (lo <= hi)
			{
				// find the first element that is greater than or equal to
				// the partition element starting from the left Index.
				while ((lo < hi0) && (a.get(lo).doubleValue() < mid))
					++lo;
				// find an element that is smaller than or equal to
				// the partition element starting from the right Index.
				while ((hi > lo0) && (a.get(hi).doubleValue() > mid))
					--hi;
				// if the indexes have not crossed, swap
				if (lo <= hi)
				{
					swap(a, lo, hi);
					++lo;
					--hi;
				}
			}
			// If the right index has not reached the left side of dArray
			// must now sort the left partition.
			if (lo0 < hi)
				QuickSort(a, lo0, hi);
			// If the left index has not reached the right side of dArray
			// must now sort the right partition.
			if (lo < hi0)
				QuickSort(a, lo, hi0);
		}
	}

	private static final void swap(int[] a, int i, int j)
	{
		int T;
		T = a[i];
		a[i] = a[j];
		a[j] = T;
	}

	private static final void swap(List<Double> a, int i, int j)
	{
		Double T;
		T = a.get(i);
		a.set(i, a.get(j));
		a.set(j, T);
	}

	private static final void swap(double[] a, int i, int j)
	{
		double T;
		T = a[i];
		a[i] = a[j];
		a[j] = T;
	}

	public static final void sort(int[] a)
	{
		QSort.QuickSort(a, 0, a.length - 1);
	}

	/**
	 * Both from and to are inclusive indexes.
	 */
	public static final void sort(int[] a, int from, int to)
	{
		QSort.QuickSort(a, from, to);
	}

	public static final void sort(double[] a)
	{
		QSort.QuickSort(a, 0, a.length - 1);
	}

	public static final void sort(double[] a, int from, int to)
	{
		QSort.QuickSort(a, from, to);
	}

	public static final void sort(List<Double> a)
	{
		// An empty input gives hi0 = -1, and the guard turns the call into a no-op.
		QSort.QuickSort(a, 0, a.size() - 1);
	}

	public static final void sort(List<Double> a, int from, int to)
	{
		QSort.QuickSort(a, from, to);
	}

	public static void main(String arg[])
	{
		// testing QSort Method

		int b[] =
		{
				157, 200, 154, 143, 160, 210, 151, 208, 148, 159, 206, 141,
				158, 146, 161, 150, 204, 156, 145, 162, 140, 202, 144, 152,
				155, 164, 142, 147, 153};

		System.out.println("before sorting... ");
		for (int i = 0; i < b.length; i++)
			System.out.print(b[i] + " ");
		System.out.println();

		System.out.println("b.length = " + b.length);

		QSort.sort(b);
		System.out.println("after sorting... ");

		for (int i = 0; i < b.length; i++)
			System.out.print(b[i] + " ");
		System.out.println();

	}
}
