/*
 * Runs DuTest.main in this JVM on small alignments and on a given tree, then checks the statistics
 * it prints, the tree it prints and the site frequency spectra taken from the sequences read back.
 * The table for n = 10 is built once before any test runs. Three helpers capture a run's output,
 * read a data file back as plain sequences and cut the Newick tree out of the printed text.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 4 to 6: ./duTest on a data file, with or without an outgroup, and on a given tree.
 * s10 stands apart at four sites; s1 alone differs at one, s1 and s2 at one, s3 to s5 at one, and
 * s6 has a gap that ignoreIndels leaves out.
 */
class DuTestJobsTest {

	/**
	 * Ten sequences of twelve sites. The differences give K = 7: four sites for s10 and one site
	 * each for s1, the pair s1 and s2, and s3 to s5, with the gap column left out. Folded, that is
	 * five singletons, one pair and one triple, the {5, 1, 1} checked below.
	 */
	static final String PHYLIP = "10 12\ns1   acgtgagtacgt\ns2   acgtaagtacgt\ns3   acgtacctacgt\n"
			+ "s4   acgtacctacgt\ns5   acgtacctacgt\ns6   acgtacg-acgt\ns7   acgtacgtacgt\n"
			+ "s8   acgtacgtacgt\ns9   acgtacgtacgt\ns10  ttaaacgtacgt\n";

	@BeforeAll
	static void tableForTen() {
		// Built once for the whole class, before any test runs. The output is captured only to
		// keep it off the console.
		TestFiles.output(() -> InitialTablesForSubtreeProperties.main(new String[] {"10"}));
	}

	static String duTest(String... args) {
		// Both streams are captured together, so error text also shows in the assertion messages.
		return TestFiles.output(() -> DuTest.main(args));
	}

	static String[] sequences(String file) throws Exception {
		// The haplotypes come back in file order, which the outgroup test relies on when it takes
		// index 2.
		List<Haplotype> haplotypes = new DuTest().autoDetectFormat(TestFiles.DIR + "/" + file);
		String[] sequences = new String[haplotypes.size()];
		for (int i = 0; i < sequences.length; i++)
			sequences[i] = haplotypes.get(i).getSeq();
		return sequences;
	}

	static String tree(String printed) {
		// Group 2 runs from the first '(' after a line break to the last ';' on that line, because
		// '.' does not match a line break. The optional prefix lets one pattern match both the
		// midpoint-rooted tree and the user-defined tree.
		Matcher tree = Pattern.compile("\\n(User defined tree: )?(\\(.*;)").matcher(printed);
		assertTrue(tree.find(), printed);
		return tree.group(2);
	}

	@Test
	void midpointRootedTestOnDataWithoutOutgroup() throws Exception {
		TestFiles.write("job4.phy", PHYLIP);
		String printed = duTest("job4.phy");

		assertTrue(printed.contains("n = 10; the number of segregating sites (K) = 7"), printed);
		// The P line may read either "P = " or "P > ", followed by a number that can be in E
		// notation.
		assertTrue(Pattern.compile("\\nP [=>] [0-9.E-]+\\n").matcher(printed).find(), printed);
		assertTrue(printed.contains("gamma = 9 gamma_min = 9 observed Du = "), printed);
		assertTrue(printed.contains("K_minor = 4 K_major = 3"), printed);
		// s10 lies four sites from every other sequence, and midpoint rooting puts it as the
		// root's first child.
		assertTrue(tree(printed).startsWith("(s10:"), printed);
		assertArrayEquals(new int[] {5, 1, 1}, new DuTest().getFoldedCompactSiteFreqSpectrum(sequences("job4.phy")));

		// Two groups of five are split at every site. Their root split gives gamma = 5, which is
		// below gamma_min = 9, and the output then calls the tree balanced.
		TestFiles.write("balanced.phy", "10 6\na1 aaaaaa\na2 aaaaaa\na3 aaaaaa\na4 aaaaac\na5 aaaaag\n"
				+ "b1 tttttt\nb2 tttttt\nb3 tttttt\nb4 ttttta\nb5 tttttg\n");
		printed = duTest("balanced.phy");
		assertTrue(printed.contains("gamma = 5 gamma_min = 9. gamma < gamma_min"), printed);
		assertTrue(printed.contains("It is a balanced tree"), printed);
	}

	/**
	 * The outgroup carries the majority allele everywhere but at the ninth site, where it shares s10's:
	 * that site is a derived allele on nine sequences, and counts for K_minor.
	 */
	@Test
	void outgroupRootedTestUsesTheUnfoldedSpectrum() throws Exception {
		TestFiles.write("job5.meg", "#mega\n!Title outgroup;\n#s1 acgtgagtgcgt\n#s2 acgtaagtgcgt\n"
				+ "#outgroup acgtacgtaaag\n#s3 acgtacctgcgt\n#s4 acgtacctgcgt\n#s5 acgtacctgcgt\n"
				+ "#s6 acgtacg-gcgt\n#s7 acgtacgtgcgt\n#s8 acgtacgtgcgt\n#s9 acgtacgtgcgt\n#s10 ttaaacgtacgt\n");
		String printed = duTest("job5.meg");

		// The ninth site now counts as well, because the outgroup differs from the other sequences
		// there, so K rises from 7 to 8.
		assertTrue(printed.contains("n = 10; the number of segregating sites (K) = 8"), printed);
		assertTrue(printed.contains("K_minor = 5 K_major = 3"), printed);
		assertTrue(tree(printed).startsWith("(outgroup:"), printed);

		String[] sequences = sequences("job5.meg");
		String[] ingroup = new String[10];
		// The outgroup is third in the file, so index 2 is skipped to build the ten-sequence
		// ingroup.
		for (int i = 0, j = 0; i < sequences.length; i++)
			if (i != 2)
				ingroup[j++] = sequences[i];
		// Against the outgroup, s10's four sites and s1's site are derived singletons, which makes
		// 5. The s1 and s2 site is the one pair. The s3 to s5 site and the ninth site make 2 in
		// the class of size 3 or more.
		assertArrayEquals(new int[] {5, 1, 2}, new DuTest().getUnfoldedCompactSiteFreqSpectrum(ingroup, sequences[2]));
	}

	@Test
	void testOnTheGivenTreeFollowsItsRootSplit() throws Exception {
		TestFiles.write("job6.phy", PHYLIP);
		// Spaces, leaves with no length and text after the ';' are all accepted. The expected
		// print shows missing lengths as 0.0. With s1 alone on one side of the root, K_minor = 1.
		TestFiles.write("tree.txt", " ( s1:1.5 ,(s2,s3,s4,s5,s6,s7,s8,s9,s10:0.25):1) ;\nignored\n");
		String printed = duTest("job6.phy", "tree.txt");
		assertTrue(printed.contains("gamma = 9 gamma_min = 9 observed Du = "), printed);
		assertTrue(printed.contains("K_minor = 1 K_major = 6"), printed);
		assertTrue(printed.contains("User defined tree: (s1:1.5,(s2:0.0,s3:0.0,s4:0.0,s5:0.0,s6:0.0,s7:0.0,"
				+ "s8:0.0,s9:0.0,s10:0.25):1.0);"), printed);

		// Splitting the root into a pair and the other eight gives gamma = 8, below gamma_min = 9.
		TestFiles.write("pair.txt", "((s1,s2),(s3,s4,s5,s6,s7,s8,s9,s10));");
		printed = duTest("job6.phy", "pair.txt");
		assertTrue(printed.contains("gamma = 8 gamma_min = 9. gamma < gamma_min"), printed);
	}
}
