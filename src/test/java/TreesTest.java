import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The tree parts of jobs 4 and 5: UPGMA, re-rooting, and the spectra the P-value simulations assign.
 */
class TreesTest {

	/**
	 * A-B join at 1, then C at (4 + 6) / 2 / 2 = 2.5, then D at the leaf-weighted mean
	 * (10 + 10 + 16) / 3 / 2 = 6.
	 */
	@Test
	void upgmaJoinsClosestClustersAtHalfTheirWeightedDistance() {
		// Lower-triangular: d(B,A) = 2, then C's 4 and 6, then D's 10, 10 and 16.
		double[][] matrix = {{2}, {4, 6}, {10, 10, 16}};
		Node root = Upgma.tree(matrix, new String[] {"A", "B", "C", "D"}).getRoot();

		// Edges are height differences: 2.5 - 1 = 1.5 above A-B, and 6 - 2.5 = 3.5 above the C
		// join.
		assertEquals("(((A:1.0,B:1.0):1.5,C:2.5):3.5,D:6.0);", TreeCoder.code(root));
		assertEquals(4, root.getSize());
		// The joined cluster stays in the lower slot, so it is child 0.
		assertEquals(3, root.getChildAt(0).getSize());

		Node same = Upgma.tree(new double[][] {{0}, {0, 0}}, new String[] {"x", "y", "z"}).getRoot();
		// All distances tie, so the first pair in scan order, x and y, joins first.
		assertEquals("((x:0.0,y:0.0):0.0,z:0.0);", TreeCoder.code(same));
	}

	static Genealogy tree(String newick) {
		DefaultGenealogy tree = new DefaultGenealogy();
		tree.setRoot(TreeDecoder.decode(newick));
		return tree;
	}

	static Node leaf(Genealogy tree, String name) {
		for (Node leaf : new GenealogyAnalyzer().getLeavesOfDescendants(tree.getRoot()))
			if (leaf.getName().equals(name))
				return leaf;
		return null;
	}

	@Test
	void rerootingKeepsEdgeLengthsAndRemovesTheOldRoot() {
		Genealogy tree = tree("((a:1,b:2):1,c:4);");
		TreeUtility.setRootAt(tree, leaf(tree, "b"), 0.5);
		// b's 2 splits into 0.5 and 1.5, while c's 4 and the old root's 1 join into 5.
		assertEquals("(b:0.5,(a:1.0,c:5.0):1.5);", TreeCoder.code(tree.getRoot()));
		assertEquals(3, tree.getRoot().getSize());
		assertEquals(2, tree.getRoot().getChildAt(1).getSize());

		// b to c is the longest path, 7: its middle lies 3.5 above c
		tree = tree("((a:1,b:2):1,c:4);");
		TreeUtility.rootAtMidPoint(tree);
		assertEquals("(c:3.5,(a:1.0,b:2.0):1.5);", TreeCoder.code(tree.getRoot()));

		// deeper down, every link on the way up is turned round
		tree = tree("(((a:1,b:1):2,c:3):1,(d:2,e:2):2);");
		TreeUtility.setRootAt(tree, leaf(tree, "a"), 0.25);
		// Lengths move down one step along the path: 0.75, then 2 from (a,b), then 1, which joins
		// (d,e)'s 2 into 3.
		assertEquals("(a:0.25,(b:1.0,(c:3.0,(d:2.0,e:2.0):3.0):2.0):0.75);", TreeCoder.code(tree.getRoot()));
		assertEquals(4, tree.getRoot().getChildAt(1).getSize());
	}

	static String[] sequences(DuTest du, Node root) {
		String[] sequences = new String[du.n];
		du.getSequences_noOutgroup(sequences, root);
		return sequences;
	}

	/**
	 * The simulations place each class of the observed spectrum on branches of matching size, so
	 * the sequences built from the genealogy give that spectrum back.
	 */
	@Test
	void simulatedMutationsGiveBackTheSpectrum() {
		DuTest du = new DuTest();
		du.n = 12;
		du.coalescent.setSampleSize(12);
		int[] spectrum = {4, 3, 5};

		du.coalescent.generateGenealogy();
		Node root = du.coalescent.getRoot();
		// X_SIZE gathers the branches of size 3 and more into the third class.
		int[] sizes = {1, 2, DuTest.X_SIZE};
		for (int i = 0; i < 3; i++) {
			List<Node> nodes = new ArrayList<Node>();
			du.getBranchsWithSize_Folded(root, nodes, sizes[i]);
			du.assignMutations(nodes, spectrum[i]);
		}
		assertArrayEquals(spectrum, du.getFoldedCompactSiteFreqSpectrum(sequences(du, root)));

		du.coalescent.generateGenealogy();
		root = du.coalescent.getRoot();
		du.ga.setGenealogy(root);
		du.assignMutations(du.ga.getLeaves(), spectrum[0]);
		du.assignMutations(du.ga.getBranchsWithSize(2), spectrum[1]);
		du.assignMutations(du.ga.getBranchsWithSize(DuTest.X_SIZE), spectrum[2]);
		// 4 + 3 + 5 = 12 mutations, one per site.
		assertEquals(12, du.ga.getNumOfMutations());
		assertArrayEquals(spectrum, du.getUnfoldedCompactSiteFreqSpectrum(sequences(du, root), "000000000000"));
	}
}
