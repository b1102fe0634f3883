/*
 * Checks Factorial's exact values and the point past which each result type refuses its argument.
 * It also checks the Stirling and Gosper approximations against the exact double, and QSort on int
 * and double arrays, a list of Doubles, and a range given by inclusive ends.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 9: Factorial and QSort.
 */
class SmallProgramsTest {

	@Test
	void factorialsHoldTheirRangesAndTheApproximationsStayClose() {
		assertEquals(1, Factorial.intValue(0));
		assertEquals(479001600, Factorial.intValue(12));
		// 13! = 6227020800 exceeds Integer.MAX_VALUE, so 12 is the largest argument that intValue
		// accepts.
		assertThrows(IllegalArgumentException.class, () -> Factorial.intValue(13));
		assertThrows(IllegalArgumentException.class, () -> Factorial.intValue(-1));
		assertEquals(2432902008176640000L, Factorial.longValue(20));
		// 21! exceeds Long.MAX_VALUE, as 20! = 2432902008176640000 is the largest factorial that
		// fits.
		assertThrows(IllegalArgumentException.class, () -> Factorial.longValue(21));
		// The tolerance of 1e4 is needed because 20!, about 2.4e18, is beyond 2^53, where a double
		// no longer holds every integer.
		assertEquals(Factorial.longValue(20), Factorial.doubleValue(20), 1e4);
		assertThrows(IllegalArgumentException.class, () -> Factorial.doubleValue(143));

		double exact = Factorial.doubleValue(10);
		assertEquals(exact, Factorial.stirling(10), 0.01 * exact);
		// Gosper's form must come within 0.01% of 10!, a bound a hundred times tighter than the 1%
		// allowed for Stirling.
		assertEquals(exact, Factorial.gosper(10), 0.0001 * exact);
		assertEquals(Math.log(exact), Factorial.stirlingLog(10), 0.01);
		assertEquals(Math.log(exact), Factorial.gosperLog(10), 0.0001);
	}

	@Test
	void quickSortsSortWholeArraysListsAndInclusiveRanges() {
		int[] ints = {5, 3, 9, 1, 3};
		QSort.sort(ints);
		assertArrayEquals(new int[] {1, 3, 3, 5, 9}, ints);

		double[] doubles = {0.5, -2, 7.25, 0};
		QSort.sort(doubles);
		assertArrayEquals(new double[] {-2, 0, 0.5, 7.25}, doubles);

		List<Double> list = new ArrayList<Double>(List.of(3.0, 1.0, 2.0));
		QSort.sort(list);
		assertEquals(List.of(1.0, 2.0, 3.0), list);

		int[] range = {9, 8, 7, 6, 5};
		// Both ends are inclusive: indices 1 to 3 hold 8, 7, 6 and become 6, 7, 8, while 9 and 5
		// stay where they are.
		QSort.sort(range, 1, 3);
		assertArrayEquals(new int[] {9, 6, 7, 8, 5}, range);
	}
}
