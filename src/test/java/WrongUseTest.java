/*
 * Checks the messages that DuTest and InitialTablesForSubtreeProperties print when run with no
 * arguments, a missing file, no table yet, unaligned sequences or a tree that does not match the
 * data. TestFiles.output captures in-process runs, and TestFiles.outputOfProcess starts a named
 * class with its arguments in its own JVM.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Job 8: the messages on wrong use. The runs that end with System.exit get a JVM of their own.
 */
class WrongUseTest {

	@Test
	void noArgumentsPrintTheUsage() {
		String printed = TestFiles.output(() -> DuTest.main(new String[0]));
		assertTrue(printed.contains("./duTest inputFile treeFile"), printed);
		printed = TestFiles.output(() -> InitialTablesForSubtreeProperties.main(new String[0]));
		assertTrue(printed.contains("initialTable n x"), printed);
	}

	@Test
	void missingDataFileIsReported() {
		// For the same missing name, DuTest reports that the file doesn't exist, while the table
		// builder reports an unsupported data format.
		String printed = TestFiles.output(() -> DuTest.main(new String[] {"absent.phy"}));
		assertTrue(printed.contains("Error! The file doesn't exist: "), printed);
		printed = TestFiles.output(() -> InitialTablesForSubtreeProperties.main(new String[] {"absent.phy"}));
		assertTrue(printed.contains("Error! Unsupported data format!"), printed);
	}

	@Test
	void testBeforeItsTableAsksForTheTable() throws Exception {
		// Only a table for n = 3 is built, and the test expects the seven-sequence run below to
		// still ask for one.
		TestFiles.output(() -> InitialTablesForSubtreeProperties.main(new String[] {"3"}));
		TestFiles.write("seven.phy", "7 3\nq1 aaa\nq2 aac\nq3 aag\nq4 aat\nq5 aca\nq6 aga\nq7 ata\n");
		String printed = TestFiles.outputOfProcess("DuTest", "seven.phy");
		assertTrue(printed.contains("Please try this command first: initialTable n."), printed);
	}

	@Test
	void unalignedSequencesStopTheTest() throws Exception {
		// u2 has three characters against four for u1, which gives the 4 and 3 in the expected
		// message.
		TestFiles.write("unaligned.meg", "#mega\n#u1 acgt\n#u2 acg\n#u3 acgt\n");
		String printed = TestFiles.outputOfProcess("DuTest", "unaligned.meg");
		assertTrue(printed.contains("The length of the first sequence (u1) is 4, but the sequence of u2 is 3."), printed);
	}

	@Test
	void treeThatIsNotTheDataStopsTheTest() throws Exception {
		TestFiles.write("three.phy", "3 2\nt1 aa\nt2 ac\nt3 ag\n");
		// The tree names two of the three lineages, which gives a leaf count of 2.
		TestFiles.write("missing.txt", "(t1,t2);");
		String printed = TestFiles.outputOfProcess("DuTest", "three.phy", "missing.txt");
		assertTrue(printed.contains("The number of leaves is 2 in the user defined tree."), printed);

		// x9 is not one of t1 to t3 in the data.
		TestFiles.write("other.txt", "(t1,(t2,x9));");
		printed = TestFiles.outputOfProcess("DuTest", "three.phy", "other.txt");
		assertTrue(printed.contains("The lineage x9 in the tree cannot be found in the data."), printed);
	}
}
