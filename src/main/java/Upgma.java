/**
 * UPGMA clustering: joins the two closest clusters until one is left.
 */
public class Upgma {

	/**
	 * matrix is lower-triangular: matrix[i-1][j] is the distance between taxa i and j (j < i), and
	 * names[i] names taxon i. Each join is a node at half the pair's distance.
	 */
	public static Genealogy tree(double[][] matrix, String[] names) {
		// n taxa need n - 1 rows. An empty matrix gives one leaf and no join.
		int n = matrix.length + 1;
		double[][] d = new double[n][n];
		for (int i = 1; i < n; i++) {
			for (int j = 0; j < i; j++) {
				d[i][j] = matrix[i - 1][j];
				d[j][i] = matrix[i - 1][j];
			}
		}
		Node[] clusters = new Node[n];
		int[] sizes = new int[n];
		double[] heights = new double[n];
		for (int i = 0; i < n; i++) {
			clusters[i] = new DefaultNode(names[i]);
			sizes[i] = 1;
		}

		for (int join = 1; join < n; join++) {
			// the closest pair, the first in scan order on a tie; it joins into slot a (a < b)
			int a = -1, b = -1;
			for (int i = 1; i < n; i++) {
				if (clusters[i] == null)
					continue;
				for (int j = 0; j < i; j++) {
					if (clusters[j] != null && (a == -1 || d[i][j] < d[b][a])) {
						a = j;
						b = i;
					}
				}
			}
			double height = d[b][a] / 2;
			Node node = new DefaultNode();
			node.addChild(clusters[a]);
			node.addChild(clusters[b]);
			// Edge = join height minus the child's height, so every leaf ends at the same depth.
			// For example, the A-B node gets 2.5 - 1 = 1.5.
			clusters[a].getBranch().setLength(height - heights[a]);
			clusters[b].getBranch().setLength(height - heights[b]);
			for (int k = 0; k < n; k++) {
				if (clusters[k] == null || k == a || k == b)
					continue;
				// Weighted by leaf counts: D against {A,B} and C gives (10 * 2 + 16 * 1) / 3 = 12,
				// so the join is at height 6. Row b is never read again.
				double mean = (d[a][k] * sizes[a] + d[b][k] * sizes[b]) / (sizes[a] + sizes[b]);
				d[a][k] = mean;
				d[k][a] = mean;
			}
			// Since a < b, slot 0 is never emptied and ends holding the root.
			clusters[a] = node;
			sizes[a] += sizes[b];
			heights[a] = height;
			clusters[b] = null;
		}

		DefaultGenealogy tree = new DefaultGenealogy();
		tree.setRoot(clusters[0]);
		return tree;
	}
}
