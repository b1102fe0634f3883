import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1 to 3: the rows that ./initialTable appends to the table file.
 */
class InitialTableTest {

	static double[] values(String row) {
		// Fields must be separated by single spaces. A double space gives an empty field, and
		// parseDouble fails on it.
		String[] fields = row.trim().split(" ");
		double[] values = new double[fields.length];
		for (int i = 0; i < fields.length; i++)
			values[i] = Double.parseDouble(fields[i]);
		return values;
	}

	/**
	 * For n = 3 the root split is one leaf against a pair: L_major = 2 T3 and L_minor = 2 T2 + T3,
	 * with T3 ~ Exp(3) and T2 ~ Exp(1); the means are 2/3 and 7/3, the variances 4/9 and 37/9.
	 */
	@Test
	void tableForSampleSizeHoldsTheExactMomentsAndIsReused() throws Exception {
		TestFiles.output(() -> InitialTablesForSubtreeProperties.main(new String[] {"3"}));
		// Run twice: the second run must find the existing row and append nothing.
		TestFiles.output(() -> InitialTablesForSubtreeProperties.main(new String[] {"3"}));

		List<String> rows = TestFiles.tableRows(3);
		assertEquals(1, rows.size(), "a second run reuses the row");
		double[] row = values(rows.get(0));
		// Column 0 is n and column 1 is x. Columns 2 to 5 hold the means and variances of L_major
		// and L_minor.
		assertEquals(1, row[1]);
		assertEquals(2.0 / 3, row[2], 1e-9);
		assertEquals(7.0 / 3, row[3], 1e-9);
		assertEquals(4.0 / 9, row[4], 1e-9);
		assertEquals(37.0 / 9, row[5], 1e-9);
	}

	/**
	 * C(22, 6) = 74613 exceeds 5 * numOfIterations, so the variances come from Monte Carlo; they must
	 * agree with the exact sums, each in its own column (the estimates scatter by about 4%; the
	 * two variances differ by a factor of 3.6).
	 */
	@Test
	void rowForOneXFallsBackToMonteCarloWithTheVariancesInPlace() throws Exception {
		int iterations = D_Distribution.numOfIterations;
		// 5 * 10000 = 50000 is below C(22, 6) = 74613, so this run takes the Monte Carlo path. The
		// finally restores the count for later tests.
		D_Distribution.numOfIterations = 10000;
		try {
			TestFiles.output(() -> InitialTablesForSubtreeProperties.main(new String[] {"24", "7"}));
		} finally {
			D_Distribution.numOfIterations = iterations;
		}
		double[] row = values(TestFiles.tableRows(24).get(0));
		assertEquals(7, row[1]);

		D_Distribution exact = new D_Distribution();
		assertEquals(exact.calculateExpectedL_major(24, 7), row[2], 1e-9);
		assertEquals(exact.calculateExpectedL_minor(24, 7), row[3], 1e-9);
		// A 20% tolerance is about five times the scatter, yet far below the factor 3.6, so
		// swapped columns still fail.
		assertEquals(exact.calculateVarL_major(24, 7), row[4], 0.2 * row[4]);
		assertEquals(exact.calculateVarL_minor(24, 7), row[5], 0.2 * row[5]);
	}

	@Test
	void tableForDataFileCountsExpandedSequencesWithoutTheOutgroup() throws Exception {
		// 3 + 2 + 1 + 1 = 7 sequences; leaving the outgroup out gives n = 6.
		TestFiles.write("counts.arp", "[Profile]\n DataType=DNA\n Frequency=ABS\n"
				+ "[[Samples]]\n SampleSize=7\n SampleData={\n"
				+ "  A 3 ACGTA\n  B 2 ACGTT\n  C 1 TCGTA\n  outgroup 1 GGGGG\n }\n");

		String printed = TestFiles.output(() -> InitialTablesForSubtreeProperties.main(new String[] {"counts.arp"}));

		// A, with count 3, becomes A_0 to A_2, each with count 1.
		assertTrue(printed.contains("A_2 1 locus1 ACGTA"), printed);
		assertTrue(printed.contains("n = 6 x = 1"), printed);
		assertEquals(1, TestFiles.tableRows(6).size());
	}
}
