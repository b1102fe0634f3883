/*
 * Writes small files in each supported format and reads them back through DuTest.autoDetectFormat.
 * Each haplotype is compared as name, count and sequence, in the order they are returned. The
 * checks cover interleaved blocks, dots that copy the first sequence's base, repeated names whose
 * pieces are joined, NEXUS comments and a trailing ';', and Arlequin counts and relative
 * frequencies expanded into numbered single copies.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 7: each format, told apart by DuTest.autoDetectFormat trying the readers in turn.
 */
class ReadersTest {

	static List<String> read(String name, String text) throws Exception {
		// The reader is given an absolute path, so the result does not depend on the working
		// directory.
		String path = TestFiles.write(name, text).getAbsolutePath();
		List<String> read = new ArrayList<String>();
		for (Haplotype h : new DuTest().autoDetectFormat(path))
			read.add(h.getName() + " " + h.getCount() + " " + h.getSeq());
		return read;
	}

	@Test
	void phylipJoinsInterleavedBlocksAndTakesDotsFromTheFirstSequence() throws Exception {
		// The name "first one" keeps its space. The second block's lines carry no names and are
		// appended in order. Each dot copies the first sequence's base at the same site: "a.gt"
		// becomes "acgt" and "..cc" becomes "aacc".
		List<String> read = read("read.phy", "3 8\nfirst one acgt\nsecond    a.gt\nthird     tc-t\n"
				+ "aacc\n..cc\nggcc\n");
		assertEquals(List.of("first one 1 acgtaacc", "second 1 acgtaacc", "third 1 tc-tggcc"), read);

		// A single block, where "a.g" takes its c from the first sequence.
		assertEquals(List.of("a 1 acg", "b 1 acg"), read("sequential.phy", "2 3\na  acg\nb  a.g\n"));
	}

	@Test
	void megaJoinsRepeatedNames() throws Exception {
		// s2's "ac.a" becomes "acga", and its later ".a" becomes "ta" from s1's "tt", which gives
		// "acgata".
		List<String> read = read("read.meg", "#MEGA\n!Title a test;\n\n#s1 acgt\n#s2 ac.a\n#s1 tt\n#s2 .a\n");
		assertEquals(List.of("s1 1 acgttt", "s2 1 acgata"), read);
	}

	@Test
	void nexusReadsTheMatrixBlocks() throws Exception {
		List<String> read = read("read.nex", "#NEXUS\nbegin data;\n dimensions ntax=2 nchar=6;\n"
				+ " format datatype=dna interleave;\nmatrix\nx1 acgt\nx2 a.ga\nx1 gg\nx2 .c\n;\nend;\n");
		assertEquals(List.of("x1 1 acgtgg", "x2 1 acgagc"), read);

		// a comment line, and the matrix's ';' at the end of its last line
		read = read("semicolon.nex", "#NEXUS\nbegin data;\nmatrix\nx1 acgt\n[x1 is the first]\nx2 a.ga;\nend;\n");
		assertEquals(List.of("x1 1 acgt", "x2 1 acga"), read);
	}

	@Test
	void arlequinScalesRelativeFrequenciesAndExpandsCounts() throws Exception {
		List<String> read = read("relative.arp", "[Profile]\n  DataType=DNA\n  Frequency=REL\n"
				+ "[Data]\n[[HaplotypeDefinition]]\n  HaplList={\n   h1 ACGT\n   h2 AC GA\n  }\n"
				+ "[[Samples]]\n  SampleSize=5\n  SampleData={\n   h1 0.6\n   h2 0.2\n   h3 0.2 TCGA\n  }\n");
		// REL frequencies are scaled by SampleSize 5, so 0.6 gives three copies of h1 and 0.2
		// gives one each of h2 and h3. The three copies are named h1_0 to h1_2. The space inside
		// "AC GA" is dropped, and h3 takes its sequence from its own line.
		assertEquals(List.of("h1_0 1 ACGT", "h2 1 ACGA", "h3 1 TCGA", "h1_1 1 ACGT", "h1_2 1 ACGT"), read);

		String haplotypes = TestFiles.write("haplotypes.txt", "e1 AAAA\ne2 AAAT\n").getAbsolutePath();
		// The haplotype list is read from a separate file. The samples give counts 2 and 1, and
		// e2's two copies are numbered.
		read = read("extern.arp", "[Profile]\n DataType=DNA\n[[HaplotypeDefinition]]\n"
				+ " HaplList = EXTERN \"" + haplotypes + "\"\n[[Samples]]\n SampleData={\n  e2 2\n  e1 1\n }\n");
		assertEquals(List.of("e2_0 1 AAAT", "e1 1 AAAA", "e2_1 1 AAAT"), read);
	}
}
