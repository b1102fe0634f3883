import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 10: the parts a caller's own code uses.
 */
class LibraryTest {

	@AfterEach
	void oneLocusAgain() {
		// These Chromosome settings are static. They are reset so the next test starts with one
		// locus and no sample-size limit.
		Chromosome.setLength(1);
		Chromosome.setSampleSize(Integer.MAX_VALUE);
	}

	@Test
	void panmixiaJoinsTheSampleAndMutatesItsBranches() {
		Panmixia coalescent = new Panmixia();
		coalescent.setSampleSize(8);
		coalescent.setTheta(50);
		coalescent.generateGenealogy();
		coalescent.generateMutation();

		Node root = coalescent.getRoot();
		// No size update is asked for here, so the root's size of 8 must come from
		// generateGenealogy.
		assertEquals(8, root.getSize());
		GenealogyAnalyzer ga = new GenealogyAnalyzer();
		ga.setGenealogy(root);
		assertEquals(8, ga.getLeaves().size());
		for (Node node : ga.getNodes())
			if (node != root)
				assertEquals(node.getParent().getTime() - node.getTime(), node.getBranch().getLength(), 1e-12);
		// The root's branch gets no mutations. With theta 50 the other branches are expected to
		// get some.
		assertEquals(0, root.getBranch().getMutation());
		assertTrue(ga.getNumOfMutations() > 0);
	}

	static Node node(int event, Chromosome content, Node... children) {
		Node node = new DefaultNode();
		node.setContent(content);
		((DefaultNode) node).setEventNumber(event);
		for (Node child : children)
			node.addChild(child);
		return node;
	}

	static Chromosome coalesced(Node left, Node right) {
		Chromosome parent = new Chromosome();
		Chromosome.coalesce((Chromosome) left.getContent(), (Chromosome) right.getContent(), parent);
		return parent;
	}

	/**
	 * ((l1, l2) p, l3) root over two loci, with events at times 0, 0.5 and 1.5: each branch's length
	 * goes half to each locus, into the bin of the number of samples that carry it.
	 */
	@Test
	void genealogyTalliesLengthsAndMutationsBySizeAndLocus() {
		Chromosome.setLength(2);
		Node l1 = node(0, new Chromosome()), l2 = node(0, new Chromosome()), l3 = node(0, new Chromosome());
		Node p = node(1, coalesced(l1, l2), l1, l2);
		Node root = node(2, coalesced(p, l3), p, l3);
		DefaultGenealogy g = new DefaultGenealogy();
		g.setRoot(root);
		assertEquals(2, g.getLociCount());

		// Events 0, 1 and 2 take these times, so the root sits at 1.5.
		double[] times = {0, 0.5, 1.5};
		g.setBranchLength(new CoalescentTime() {
			public int number() {
				return 2;
			}
			public double event(int n) {
				return times[n];
			}
		});
		assertEquals(1.5, g.height());
		// The total is 3.5 = 0.5 + 0.5 + 1.5 + 1. Then by size: 2.5 on the leaves, 1.0 on p, and 0
		// on branches carrying all three.
		assertArrayEquals(new double[] {3.5, 2.5, 1.0, 0}, g.branch, 1e-12);
		// more times than events are enough; fewer are not
		g.setBranchLength(new CoalescentTime() {
			public int number() {
				return 3;
			}
			public double event(int n) {
				return n;
			}
		});
		// With event(n) = n, the root's event number 2 gives a height of 2.0.
		assertEquals(2.0, g.height());
		assertThrows(Error.class, () -> g.setBranchLength(new CoalescentTime() {
			public int number() {
				return 1;
			}
			public double event(int n) {
				return times[n];
			}
		}));

		// freq[0] counts all mutations and freq[k] those on branches carrying k samples. mutLoci
		// splits the same total by locus.
		g.mutate(20);
		int all = 0, singletons = 0;
		for (Node node : new Node[] {l1, l2, l3, p}) {
			// The branch's user object holds one mutation count per locus.
			int[] byLocus = (int[]) node.getBranch().getUserObject();
			assertEquals(node.getBranch().getMutation(), byLocus[0] + byLocus[1]);
			all += node.getBranch().getMutation();
			if (node != p)
				singletons += node.getBranch().getMutation();
		}
		assertTrue(all > 0);
		assertEquals(all, g.freq[0]);
		assertEquals(singletons, g.freq[1]);
		assertEquals(p.getBranch().getMutation(), g.freq[2]);
		assertEquals(all, g.mutLoci[0] + g.mutLoci[1]);

		// a subtree that does not carry locus 1 is cut off
		Chromosome[] halves = {new Chromosome(), new Chromosome()};
		// Breaking after locus 0 of two loci leaves halves[0] with locus 0 only, so firstOnly
		// lacks locus 1.
		Chromosome.breakAfterLocus(0, new Chromosome(), halves);
		Node firstOnly = node(0, halves[0]), both = node(0, new Chromosome());
		Node top = node(1, coalesced(firstOnly, both), firstOnly, both);
		g.retain(top, 1);
		assertEquals(1, top.getChildCount());
		assertSame(both, top.getChildAt(0));
	}

	@Test
	void chromosomesBreakAndCoalesceByLocus() {
		Chromosome.setLength(4);
		Chromosome[] halves = {new Chromosome(), new Chromosome()};
		Chromosome.breakAfterLocus(1, new Chromosome(), halves);
		// Loci 0 and 1 go to the first half, and loci 2 and 3 to the second.
		assertEquals(2, halves[0].cardinality());
		assertEquals(1, halves[0].lastLocus());
		assertEquals(2, halves[1].firstLocus());
		assertEquals(3, halves[1].getActiveLoci(2));
		assertEquals(0, halves[1].getSize(1));

		Chromosome joined = new Chromosome();
		Chromosome.coalesce(halves[0], halves[1], joined);
		assertEquals(4, joined.cardinality());
		assertEquals(1, joined.getSize(3));

		// a locus that reaches the whole sample has found its common ancestor and leaves the set
		Chromosome.setSampleSize(2);
		// Loci 2 and 3 reach size 2 in this join and leave, so loci 0 and 1 remain.
		Chromosome.coalesce(new Chromosome(), halves[1], joined);
		assertEquals(2, joined.cardinality());
		assertEquals(0, joined.firstLocus());

		// a chromosome made before the length grew gives back its shorter sizes
		Chromosome.setLength(6);
		// Passes as long as releaseSize does not throw under the longer length.
		joined.releaseSize();
	}

	/**
	 * Links kept on both sides, with the branch to each parent, and the counts of a tree as it is
	 * edited or emptied.
	 */
	@Test
	void nodesAndTreesKeepTheirLinksAndCounts() {
		Node child = new DefaultNode(), first = new DefaultNode(), second = new DefaultNode();
		first.addChild(child);
		second.addChild(child);
		// getBranch(1) is the edge to second. It stays when first is removed, and becomes
		// getBranch().
		child.getBranch(1).setLength(2);
		first.removeChild(child);
		assertSame(second, child.getParent());
		assertEquals(2, child.getBranch().getLength());

		first.addChild(child);
		Node third = new DefaultNode();
		// third replaces second at index 0, second loses the child, and first stays at index 1.
		child.setParentAt(0, third);
		assertEquals(2, child.getParentCount());
		assertSame(third, child.getParentAt(0));
		assertSame(first, child.getParentAt(1));
		assertEquals(0, second.getChildCount());

		Node root = new DefaultNode(), leaf = new DefaultNode();
		root.addChild(leaf);
		DefaultTree tree = new DefaultTree(root);
		assertEquals(2, tree.size());
		root.addChild(new DefaultNode());
		tree.setUpdateSize(true);
		assertEquals(2, tree.leafSize());
		assertEquals(2, tree.leafCount());
		tree.clear();
		assertEquals(0, tree.getLeafs().size());
		assertTrue(tree.toString().contains("0 nodes and 0 leafs"));
	}

	@Test
	void sequenceHelpers() {
		assertEquals(0, Sequence.difference("acgt", "ACGT"));
		// Only the a-t pair counts; the n and '-' positions add nothing.
		assertEquals(1, Sequence.difference("an-t", "tggt"), 1e-12);
		// m is a or c: two of its four pairings with a differ
		assertEquals(0.5, Sequence.difference(new Sequence("x", "ma"), new Sequence("y", "aa")), 1e-12);

		// Space, digit and x are dropped; nucleotide letters, n and '-' stay.
		assertEquals("acgt-n", Haplotype.filter("ac g1t-xn"));
		Haplotype h = new Haplotype("aacgT-", "h");
		// Each letter keeps its case: aacgT- becomes -Acgtt.
		assertEquals("-Acgtt", h.reverseComplement());
		// Ambiguity codes swap with their complements (y-r, m-k, b-v, d-h), and '.' stays.
		assertEquals("BD.hvkr", new Haplotype("ymbd.HV").reverseComplement());
	}
}
