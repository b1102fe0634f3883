import cern.jet.random.engine.MersenneTwister64;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class D_Distribution {
	final public static int maxSampleSize = 10000;// support sample size up to
													// 10000, large computer
													// memory needed
	final public static double maxX_percentage = DuTest.maxX_percentage;
	static public int numOfIterations = 1000000;
	protected int n = 100;
	protected final boolean establishedTable = true;
	protected GenealogyAnalyzer ga = new GenealogyAnalyzer();
	protected DecimalFormat decimal = new DecimalFormat("#.#####");
	protected double[] logFactorial;
	protected StringBuffer[] sbs = new StringBuffer[maxSampleSize];
	protected static char[] lineBreak = { (char) 13, (char) 10 };
	protected static String nl = new String(lineBreak);

	protected boolean preTableReady = false;// flag indicates whether the table
											// for storing the statistics is
											// ready
	protected boolean preTableReady_VarL_majors[];
	protected boolean preTableReady_VarL_minors[];
	protected boolean preTableReady_ExpL_majors[];
	protected boolean preTableReady_ExpL_minors[];
	protected double preStoredVarL_majors[];
	protected double preStoredVarL_minors[];
	protected double preStoredExpL_majors[];
	protected double preStoredExpL_minors[];

	protected DecimalFormat threeDecimal = new DecimalFormat("#.###");
	protected MersenneTwister64 random;

	public D_Distribution() {
		// for storing values of factorials
		logFactorial = new double[maxSampleSize];
		for (int i = 0; i < logFactorial.length; i++) {
			// Up to 140 the exact factorial fits in a double; above that, Gosper's log
			// approximation is used because the direct value would overflow.
			if (i <= 140)
				logFactorial[i] = Math.log(Factorial.doubleValue(i));
			else
				logFactorial[i] = Factorial.gosperLog(i);
		}

		// Seeded from the current time, so Monte Carlo runs differ between instances.
		random = new MersenneTwister64(Calendar.getInstance().getTime());

		// x is defined as the number of samples from the minority group, so
		// x is always less than (n-x) and bounded by maxX(maxSampleSize)
		int maxX = maxX(maxSampleSize);
		preTableReady_VarL_majors = new boolean[maxX];
		preTableReady_VarL_minors = new boolean[maxX];
		preTableReady_ExpL_majors = new boolean[maxX];
		preTableReady_ExpL_minors = new boolean[maxX];
		preStoredVarL_majors = new double[maxX];
		preStoredVarL_minors = new double[maxX];
		preStoredExpL_majors = new double[maxX];
		preStoredExpL_minors = new double[maxX];
	}

	public static int maxX(int maxSampleSize) {
		// Example: a percentage p with size 10000 gives (int)(p*9999/2). The result is clamped to
		// at least 1, so the cache arrays are never empty.
		int maxX = (int) (maxX_percentage * (maxSampleSize - 1) / 2);
		if (maxX == 0)
			maxX = 1;
		return maxX;
	}

	public void clear() {
		int maxX = maxX(maxSampleSize);
		// Only the ready flags are reset; stale stored values are then overwritten on the next
		// lookup.
		preTableReady_VarL_majors = new boolean[maxX];
		preTableReady_VarL_minors = new boolean[maxX];
		preTableReady_ExpL_majors = new boolean[maxX];
		preTableReady_ExpL_minors = new boolean[maxX];
	}

	/**
	 * Computes the TMRCA of the given node recursively
	 */
	protected double getTMRCA(Node node) {
		double tmrca = 0;
		if (node.getChildCount() != 0) {
			Node child = node.getChildAt(0);
			// Follows only the first child down to a leaf, which assumes an ultrametric tree where
			// every path to a leaf has the same length.
			tmrca = child.getBranch().getLength() + getTMRCA(child);
		}
		return tmrca;
	}

	/**
	 * Computes the cumulative depth of the nodes from the node recursively
	 */
	protected double cuvDepthOfNodes(Node node) {
		double tmrca;
		int childCount = node.getChildCount();
		tmrca = getTMRCA(node);
		for (int i = 0; i < childCount; i++) {
			tmrca += cuvDepthOfNodes(node.getChildAt(i));
		}
		return tmrca;
	}

	/**
	 * Computes the average depth of the nodes from the node
	 */
	protected double avgDepthOfNodes(Node node) {
		double depth = cuvDepthOfNodes(node);
		int size = node.getSize();
		if (size > 1)
			depth /= (double) (size - 1);
		return depth;
	}

	/**
	 * Computes the median of the given data
	 */
	public double median(double[] x) {
		int l = x.length;
		QSort.sort(x);
		// For an even length the lower of the two middle values is returned, not their average.
		// The sort reorders the caller's array in place.
		double median = x[l / 2];
		if (l % 2 == 0)
			median = x[l / 2 - 1];
		return median;
	}

	/**
	 * Computes the qth quantile of the depth of nodes
	 */
	public double quantileDepthOfNodes(Node node, double q) {
		// A tree with n leaves has n-1 internal nodes in a binary genealogy, which is what
		// getDepthOfNodes fills.
		double[] depth = new double[node.getSize() - 1];
		getDepthOfNodes(node, new int[1], depth);
		int l = depth.length;
		QSort.sort(depth);
		// q must be below 1, or the index reaches l and overflows the array.
		return depth[(int) (l * q)];
	}

	/** Computes the median depth of the nodes from the node recursively */
	public double medianDepthOfNodes(Node node) {
		double[] depth = new double[node.getSize() - 1];
		getDepthOfNodes(node, new int[1], depth);
		return median(depth);
	}

	/**
	 * Computes the depth of each node from the node recursively and constructs
	 * an array of depth data
	 * 
	 * @param node
	 *            the node from which all samples are downfalling from
	 * @param counter
	 *            counter to keep track of the order nodes are visited
	 * 
	 * @param depth
	 *            an array of depth values whose size is equal to n-1 if there
	 *            are n leaves in the geneaology
	 */
	protected void getDepthOfNodes(Node node, int[] counter, double[] depth) {
		int childCount = node.getChildCount();
		if (childCount > 0) {
			// first get depth of current node
			double d = getTMRCA(node);
			depth[counter[0]] = d;
			// counter[0] is the write slot for the next internal node: it is advanced before each
			// child is visited, and a leaf gives the slot back, so only nodes with
			// children fill depth. A tree with n leaves and binary nodes fills exactly n-1 slots
			// in preorder.
			for (int i = 0; i < childCount; i++) {
				Node child = node.getChildAt(i);
				counter[0]++;
				getDepthOfNodes(child, counter, depth);
			}
		} else {
			// A leaf stores nothing, so the slot claimed for it before the call is released;
			// without this the depth array would have gaps and overrun its n-1 length.
			counter[0]--;
		}
	}

	/**
	 * Gets the expectation of L_major, computed once per x and then cached
	 */
	public double getExpL_major(int n, int x) {
		// The cache is indexed by x alone, so mixing different n without calling clear() returns
		// values computed for the earlier n. x ranges from 1 to maxX.
		if (!preTableReady_ExpL_majors[x - 1]) {
			preStoredExpL_majors[x - 1] = calculateExpectedL_major(n, x);
			preTableReady_ExpL_majors[x - 1] = true;
		}
		return preStoredExpL_majors[x - 1];
	}

	/**
	 * Gets the expectation of L_minor, computed once per x and then cached
	 */
	public double getExpL_minor(int n, int x) {
		if (!preTableReady_ExpL_minors[x - 1]) {
			preStoredExpL_minors[x - 1] = calculateExpectedL_minor(n, x);
			preTableReady_ExpL_minors[x - 1] = true;
		}
		return preStoredExpL_minors[x - 1];
	}

	/**
	 * Gets the variance of L_major, computed once per x and then cached
	 */
	public double getVarL_major(int n, int x) {
		if (!preTableReady_VarL_majors[x - 1]) {
			preStoredVarL_majors[x - 1] = calculateVarL_major(n, x);
			preTableReady_VarL_majors[x - 1] = true;
		}
		return preStoredVarL_majors[x - 1];
	}

	/**
	 * Gets the variance of L_minor, computed once per x and then cached
	 */
	public double getVarL_minor(int n, int x) {
		if (!preTableReady_VarL_minors[x - 1]) {
			preStoredVarL_minors[x - 1] = calculateVarL_minor(n, x);
			preTableReady_VarL_minors[x - 1] = true;
		}
		return preStoredVarL_minors[x - 1];
	}

	/**
	 * Computes a_1 = \sum_{k=1}^{n-1}{1/k}
	 */
	protected double an(int n) {
		double an = 0.0d;
		for (int k = 1; k < n; k++) {
			an += 1.0 / ((double) k);
		}
		return an;
	}

	/**
	 * Computes a_2 = \sum_{k=1}^{n-1}{1/k^2}
	 */
	protected double a2(int n) {
		double a2 = 0.0d;
		for (int k = 1; k < n; k++) {
			a2 += 1.0 / ((double) k * k);
		}
		return a2;
	}

	/**
	 * Builds the distance matrix for the given sequence alignment
	 * 
	 * @param ss
	 *            aligned sequences including the outgroup
	 * @return distance matrix
	 */
	protected double[][] buildDistanceMatrix(String[] ss) {
		int n = ss.length;
		// Lower-triangular storage: row i-1 holds the distances from sequence i to sequences
		// 0..i-1.
		double[][] dMatrix = new double[n - 1][];
		for (int i = 0; i < n - 1; i++) {
			dMatrix[i] = new double[i + 1];
		}
		for (int i = 1; i < n; i++) {
			String s1 = ss[i];
			for (int j = 0; j < i; j++) {
				String s2 = ss[j];
				dMatrix[i - 1][j] = numOfNucDiff(s1, s2);
			}
		}
		return dMatrix;
	}

	/**
	 * Computes the covariance between theta_minor and theta_major
	 */
	public double calculateCovTheta_minor_major(int n, int x, double a1,
			double mutationRate) {
		double expL_minor = getExpL_minor(n, x);
		double expL_major = getExpL_major(n, x);
		double E_Lmajor_Lminor = calculateExpected_Lmajor_Lminor(n, x);
		return mutationRate * (E_Lmajor_Lminor / (expL_major * expL_minor) - 1);
	}

	/**
	 * Computes the variance of theta_major
	 */
	public double calculateVarTheta_major(int n, int x, double a1, double a2) {
		double expL_major = getExpL_major(n, x);
		double a12 = expL_major * expL_major;
		double b1 = expL_major * a1 / 2.0;
		double b2 = getVarL_major(n, x) / 4.0;
		return (4.0 * (b1 + b2 * a2) / a12);
	}

	/**
	 * Computes the variance of theta_minor
	 */
	public double calculateVarTheta_minor(int n, int x, double a1, double a2) {
		double expL_minor = getExpL_minor(n, x);
		double a12 = expL_minor * expL_minor;
		double b1 = expL_minor * a1 / 2.0;
		double b2 = getVarL_minor(n, x) / 4.0;
		return (4.0 * (b1 + b2 * a2) / a12);
	}

	/**
	 * Computes E[L_major]
	 */
	public double calculateExpectedL_major(int n, int x) {
		double E_L_major = 0.0d, temp_var;
		for (int k = 3; k <= n; k++) {
			temp_var = Dk_dividedBy_nT(n, x, k) / ((double) k * (k - 1));
			E_L_major += 2.0 * temp_var;
		}
		return E_L_major;
	}

	/**
	 * Computes E[L_minor]
	 */
	public double calculateExpectedL_minor(int n, int x) {
		double a1 = 0, expLm, expL_minor;
		for (int k = 2; k <= n; k++) {
			a1 += 2.0 / ((double) (k - 1));
		}
		expLm = getExpL_major(n, x);
		// a1 here is 2*sum 1/(k-1), the expected total length, so L_minor takes whatever part of
		// it is not in L_major.
		expL_minor = a1 - expLm;
		return expL_minor;
	}

	/**
	 * Computes E[L_major * L_minor]
	 */
	public double calculateExpected_Lmajor_Lminor(int n, int x) {
		double expL_major = getExpL_major(n, x);
		double expL_minor = getExpL_minor(n, x);
		double var_major = getVarL_major(n, x);
		double var_minor = getVarL_minor(n, x);

		double a2 = 0;
		for (double i = 2; i <= n; i++) {
			a2 += 2.0 / ((i - 1) * (i - 1));
		}
		// Derived from Var(L_major+L_minor) = 4*a2, where the total tree length has that variance
		// under this model.
		return a2 - (var_major + var_minor) / 2.0 + expL_major * expL_minor;
	}

	/**
	 * Computes the variance of L_major
	 */
	public double calculateVarL_major(int n, int x) {
		// es[1]=2 and es[n-x+1]=n+1 are fixed ends; slots 2..n-x are filled by the recursion
		// starting at r=2. The array needs length n+1 so that es[n-x+1] is in range.
		int[] es = new int[n + 1];
		es[1] = 2;
		es[n - x + 1] = n + 1;
		int r = 2;

		double expL_major = getExpL_major(n, x);
		double result = calculateVarL_major(n, x, es, r);

		// Mean of the second moment over all nT boundary sets, minus E[L_major]^2, gives the
		// variance.
		return result / nT(n, x) - expL_major * expL_major;
	}

	/**
	 * Monte Carlo simulation to compute the variances of N-S variables.
	 */
	public double[] calculateVarLs_MonteCarlo(int n, int x) {
		int[] es = new int[n + 1];
		// Only the positions 3..n can be boundaries, giving n-2 slots. x-1 of them are marked, and
		// the n-x-1 unmarked ones become es[2..n-x] in ascending order.
		int lengthOfBooleanArray = n - 2;
		boolean[] itemSelected = new boolean[lengthOfBooleanArray];
		long T1 = System.currentTimeMillis();
		int IterationPrinted = numOfIterations / 10;
		double[] result = new double[2];
		for (int iterNum = 0; iterNum < numOfIterations; iterNum++) {
			// 1. Randomly mark x - 1 of the positions 3..n; the unmarked
			// positions, in ascending order, become the block boundaries.
			for (int i = 0; i < lengthOfBooleanArray; i++) {
				itemSelected[i] = false;
			}

			for (int i = 0; i < x - 1; i++) {
				int item = -1;
				// Rejection sampling draws distinct slots. It needs x-1 <= n-2, or the loop never
				// ends.
				do {
					item = (int) (random.nextDouble() * lengthOfBooleanArray);
				} while (itemSelected[item]);
				itemSelected[item] = true;
			}

			es[1] = 2;
			es[n - x + 1] = n + 1;
			int counter = 1;
			for (int i = 0; i < lengthOfBooleanArray; i++) {
				if (!itemSelected[i]) {
					counter++;
					es[counter] = i + 3;
				}
			}

			// 2. Accumulate the second moments of L_minor and L_major.
			int i, j;
			double b1, b2, a1, a2;
			for (i = 2; i <= n; i++) {
				b1 = get_bi_QuickVer(n, x, es, i);
				for (j = i; j <= n; j++) {
					b2 = get_bi_QuickVer(n, x, es, j);
					result[0] += (8.0 * b1 * b2)
							/ ((double) i * j * (i - 1) * (j - 1));
				}
			}

			for (i = es[2]; i <= n; i++) {
				a1 = get_ai_QuickVer(n, x, es, i);
				for (j = i; j <= n; j++) {
					a2 = get_ai_QuickVer(n, x, es, j);
					result[1] += (8.0 * a1 * a2)
							/ ((double) i * j * (i - 1) * (j - 1));
				}
			}

			// Progress is printed every tenth of the run. numOfIterations below 10 makes
			// IterationPrinted zero and the modulo throws.
			if (iterNum % IterationPrinted == 0 && iterNum != 0) {
				long T2 = System.currentTimeMillis();
				// Estimates the total runtime by linear extrapolation from the time per iteration
				// so far; integer division truncates to whole milliseconds.
				long T3 = (T2 - T1) / iterNum * numOfIterations;
				System.out.println("For the calculating section of n=" + n
						+ " x=" + x + ": Spent=" + (T2 - T1) / (60 * 1000)
						+ " mins, remaining=" + (T3 - (T2 - T1))
						/ (60 * 60 * 1000) + " hours.");
			}
		}

		// Sample means of the second moments. The squared expectations are subtracted to turn them
		// into variances: index 0 holds L_minor and index 1 holds L_major.
		result[0] /= numOfIterations;
		result[1] /= numOfIterations;
		double expL_minor = getExpL_minor(n, x);
		double expL_major = getExpL_major(n, x);
		result[0] -= expL_minor * expL_minor;
		result[1] -= expL_major * expL_major;
		return result;
	}

	/**
	 * Computes the variance of L_major recursively
	 */
	protected double calculateVarL_major(int n, int x, int[] es, int r) {
		int i, j, k;
		double result = 0.0d;
		// All n-x-1 interior boundaries es[2..n-x] are placed, so the sum for this configuration
		// can be added.
		if (r > n - x) {
			for (i = es[2]; i <= n; i++) {
				double a1 = get_ai_QuickVer(n, x, es, i);
				for (j = i; j <= n; j++) {
					double a2 = get_ai_QuickVer(n, x, es, j);
					result += (8.0 * a1 * a2)
							/ ((double) i * j * (i - 1) * (j - 1));
				}
			}
		} else {
			// Enumerates every strictly increasing boundary set: es[r] starts one past es[r-1] and
			// stops at x+r, so the remaining boundaries still fit below the sentinel n+1. The leaf
			// sum is later divided by nT, which counts these sets.
			for (k = es[r - 1] + 1; k <= x + r; k++) {
				es[r] = k;
				result += calculateVarL_major(n, x, es, r + 1);
			}
		}
		return result;
	}

	/**
	 * Computes the variance of L_minor
	 */
	public double calculateVarL_minor(int n, int x) {
		int[] es = new int[n + 1];
		es[1] = 2;
		es[n - x + 1] = n + 1;
		int r = 2;
		double expL_minor = getExpL_minor(n, x);
		double result = calculateVarL_minor(n, x, es, r);
		return result / this.nT(n, x) - expL_minor * expL_minor;
	}

	/**
	 * Computes the variance of L_minor recursively
	 */
	protected double calculateVarL_minor(int n, int x, int[] es, int r) {
		int i, j, k;
		double result = 0.0d;
		if (r > n - x) {
			for (i = 2; i <= n; i++) {
				double b1 = get_bi_QuickVer(n, x, es, i);
				for (j = i; j <= n; j++) {
					double b2 = get_bi_QuickVer(n, x, es, j);
					result += (8.0 * b1 * b2)
							/ ((double) i * j * (i - 1) * (j - 1));
				}
			}
		} else {
			// Same enumeration as calculateVarL_major. The leaf loop runs i from 2, not from
			// es[2], because b_i is defined on the leading region too.
			for (k = es[r - 1] + 1; k <= x + r; k++) {
				es[r] = k;
				result += calculateVarL_minor(n, x, es, r + 1);
			}
		}
		return result;
	}

	/**
	 * Computes the total number of doubly labeled strings
	 */
	protected double nT(int n, int x) {
		// Binomial C(n-2, x-1) computed through logs to avoid overflow, then rounded to an
		// integer. Example: n=5, x=2 gives C(3,1)=3. x must be at least 1 and at most n-1, or the
		// index goes negative.
		return Math.round(Math.exp(logFactorial(n - 2) - logFactorial(x - 1)
				- logFactorial(n - x - 1)));
	}

	/**
	 * Computes the total number of doubly labeled strings of length k
	 */
	protected double Dk(int n, int x, int k) {
		double s = 0.0d;
		int j, m;
		int start1;
		double temp1, temp2, start = k - x - 1, end;
		// j: the number of x's to the left of m
		for (j = 3; j <= x + 2; j++) {
			end = k - j + 1;
			for (m = 1; m <= n - x - 1; m++) {
				// s: the number of y's to the right of m
				if (start <= m && m <= end) {
					// definition of D_k_m(j,s)
					start1 = k - j - m + 1;
					temp1 = logFactorial(k - j) - logFactorial(start1)
							- logFactorial(m - 1);
					temp2 = logFactorial(n - k)
							- logFactorial(x + m + 1 - k)
							- logFactorial(n - x - m - 1);
					// Each term is rounded to an integer count before it is summed. Large n can
					// overflow to infinity, which the check below reports.
					s += Math.round(Math.exp(temp1 + temp2)) * (m + 1);
				}
			}
		}
		if (Double.isInfinite(s) || Double.isNaN(s))
			System.out.println("dk = " + s + " x = " + x + " k = " + k);
		return s;
	}

	/**
	 * Computes the total number of doubly labeled strings of length k divided
	 * by the total number of doubly labeled strings
	 */
	protected double Dk_dividedBy_nT(int n, int x, int k) {
		double logNT, logExpMem;

		// logNT is subtracted inside each term so the ratio is formed in log space;
		// this avoids the large intermediate counts that Dk rounds through.
		logNT = logFactorial(n - 2) - logFactorial(x - 1)
				- logFactorial(n - x - 1);
		// The result of this call is discarded; the ratio relies on logNT alone.
		nT(n, x);

		double s = 0.0d;
		int j, m;
		int start1;
		double temp1, temp2, start = k - x - 1, end;
		// j: the number of x's to the left of m
		for (j = 3; j <= x + 2; j++) {
			end = k - j + 1;
			for (m = 1; m <= n - x - 1; m++) {
				// s: the number of y's to the right of m
				if (start <= m && m <= end) {
					// definition of D_k_m(j,s)
					start1 = k - j - m + 1;
					temp1 = logFactorial(k - j) - logFactorial(start1)
							- logFactorial(m - 1);
					temp2 = logFactorial(n - k)
							- logFactorial(x + m + 1 - k)
							- logFactorial(n - x - m - 1);
					logExpMem = temp1 + (temp2 - logNT);
					s += Math.exp(logExpMem) * (m + 1);
				}
			}
		}
		return s;
	}

	/**
	 * Counts the samples from the smaller of the two subtrees of the given
	 * root
	 * 
	 * @param root
	 *            root of the genealogy under analysis
	 * 
	 * @return an array of indices of samples counted in the minority group of
	 *         the two subtrees of the root
	 */
	protected int[] getMinorIndex(Node root) {
		Node subRoot1 = root.getChildAt(0);
		Node subRoot2 = root.getChildAt(1);
		Node subRoot = subRoot1;
		if (subRoot2.getSize() < subRoot1.getSize()) {
			subRoot = subRoot2;
		}

		List leaves = ga.getLeavesOfDescendants(subRoot);
		int minorIndices[] = new int[leaves.size()];
		for (int i = 0; i < minorIndices.length; i++) {
			try {
				Node x = (Node) leaves.get(i);
				String y = x.getName();
				// Leaf names must be the integers 1..n. Any parse failure ends the program.
				minorIndices[i] = Integer.parseInt(y) - 1;
				// samples are numbered as 1-n, index will be 0-(n-1)
			} catch (Exception e) {
				System.out.println("Error in getMinorIndex(Node root)! "
						+ e.getMessage());
				System.exit(0);
			}
		}
		return minorIndices;
	}

	/**
	 * Counts the samples from the smaller of the two subtrees of the given
	 * root
	 * 
	 * @param root
	 *            root of the genealogy under analysis
	 * @param ss
	 *            sample names in which the leaf names are looked up
	 * @return an array of indices of samples counted in the minority group of
	 *         the two subtrees of the root
	 */
	protected int[] getMinorIndex(Node root, String[] ss) {
		Node subRoot1 = root.getChildAt(0);
		Node subRoot2 = root.getChildAt(1);
		Node subRoot = subRoot1;
		if (subRoot2.getSize() < subRoot1.getSize()) {
			subRoot = subRoot2;
		}

		List leaves = ga.getLeavesOfDescendants(subRoot);
		int minorIndices[] = new int[leaves.size()];
		for (int i = 0; i < minorIndices.length; i++) {
			try {
				Node x = (Node) leaves.get(i);
				String y = x.getName();
				minorIndices[i] = indexOf(ss, y);
			} catch (Exception e) {
				System.out.println("Error in getMinorIndex(Node root)! "
						+ e.getMessage());
				System.exit(0);
			}
		}
		return minorIndices;
	}

	/**
	 * When we simulate aligned sequences, for sample size less than or equal to
	 * 40, we set numOfInterMuts to 20bp. For sample size larger than 40, we set
	 * numOfInterMuts to its sample size.
	 */
	protected int getNumOfInterMuts(int n) {
		int numOfInterMuts = 20;
		if (n > 40)
			numOfInterMuts = n;
		return numOfInterMuts;
	}

	/** Counts the number of segregating sites */
	protected int[] getSegregatingSites(Node[] trees, int n) {
		int[] sorts = new int[n - 1];
		Node tree;
		for (int i = 0; i < trees.length; i++) {
			tree = trees[i];
			ga.setGenealogy(tree);
			for (int j = 1; j < n; j++) {
				sorts[j - 1] += ga.getNumOfMutations(j);
			}
		}
		return sorts;
	}

	/**
	 * Gets the sequences of sampled haplotypes without an outgroup
	 * 
	 * @param ss
	 *            aligned sequences
	 * @param trees
	 *            an array of nodes with each representing a genealogy
	 */
	protected void getSequencesNoOutgoup(String[] ss, Node[] trees) {
		Node tree;
		boolean[] haps = new boolean[n];
		for (int i = 0; i < n; i++) {
			sbs[i] = new StringBuffer(maxSampleSize);
		}
		for (int i = 0; i < trees.length; i++) {
			tree = trees[i];
			ga.setGenealogy(tree);
			List nodes = ga.getNodes();
			int size = nodes.size();
			for (int j = 0; j < size; j++) {
				Node node = (Node) nodes.get(j);
				int mut = node.getBranch().getMutation();
				if (mut > 0) {
					List leaves = ga.getLeavesOfDescendants(node);
					for (int k = 0; k < n; k++) {
						haps[k] = false;
					}
					for (int k = 0; k < leaves.size(); k++) {
						// Leaf names are numbered from 1, so the ID minus 1 gives the row. Each
						// mutation writes mut identical columns.
						int index = ((Node) (leaves.get(k))).getNameID() - 1;
						for (int t = 0; t < mut; t++) {
							sbs[index].append("1");
						}
						haps[index] = true;
					}
					for (int k = 0; k < n; k++) {
						if (!haps[k]) {
							for (int t = 0; t < mut; t++) {
								sbs[k].append("0");
							}
						}
					}
				}
			}
		}
		for (int i = 0; i < n; i++) {
			ss[i] = sbs[i].toString();
		}
	}

	/**
	 * Gets the sequences of sampled haplotypes including an outgroup
	 * 
	 * @param ss
	 *            aligned sequences
	 * @param trees
	 *            an array of nodes with each representing a genealogy
	 * @param numOfSamples
	 *            sample size used to choose the number of outgroup mutations
	 */
	protected void getSequencesWithOutgroup(String[] ss, Node[] trees,
			int numOfSamples) {
		Node tree;
		boolean[] haps = new boolean[n];
		// Requires n+1 <= maxSampleSize because the outgroup uses slot n.
		for (int i = 0; i < n + 1; i++) {
			sbs[i] = new StringBuffer(maxSampleSize);
		}
		for (int i = 0; i < trees.length; i++) {
			tree = trees[i];
			ga.setGenealogy(tree);
			List nodes = ga.getNodes();
			for (int j = 0; j < nodes.size(); j++) {
				Node node = (Node) nodes.get(j);
				int mut = node.getBranch().getMutation();
				if (mut > 0) {
					List leaves = ga.getLeavesOfDescendants(node);
					for (int k = 0; k < n; k++) {
						haps[k] = false;
					}
					for (int k = 0; k < leaves.size(); k++) {
						int index = ((Node) (leaves.get(k))).getNameID() - 1;
						for (int t = 0; t < mut; t++) {
							sbs[index].append("1");
						}
						haps[index] = true;
					}
					for (int k = 0; k < n; k++) {
						if (!haps[k]) {
							for (int t = 0; t < mut; t++) {
								sbs[k].append("0");
							}
						}
					}
				}
			}
		}
		// The outgroup slot n gets all zeros across the simulated sites. It then gets
		// numOfInterMuts ones, while the samples get zeros, so the outgroup branch carries that
		// many fixed differences.
		for (int i = 0; i < sbs[0].length(); i++) {
			sbs[n].append("0");
		}

		int numOfInterMuts = getNumOfInterMuts(numOfSamples);
		String s0 = "";
		String s1 = "";
		for (int i = 0; i < numOfInterMuts; i++) {
			s0 += "0";
			s1 += "1";
		}
		for (int i = 0; i < n; i++) {
			sbs[i].append(s0);
		}
		sbs[n].append(s1);

		for (int i = 0; i < n + 1; i++) {
			ss[i] = sbs[i].toString();
		}
	}

	/**
	 * The total number of mutations occurred to get sampled haplotypes
	 * 
	 * @param trees
	 *            an array of nodes with each representing a genealogy
	 * @return total number of mutations occurred
	 */
	protected int getK(Node[] trees) {
		int k = 0;
		Node tree;
		for (int i = 0; i < trees.length; i++) {
			tree = trees[i];
			ga.setGenealogy(tree);
			k += ga.getNumOfMutations();
		}
		return k;
	}

	/**
	 * Calculates k_minor, the number of mutations occurred on the minority
	 * group branches
	 * 
	 * @param minorIndex
	 *            index of samples from the smaller of the two subtrees
	 * @return total number of mutations occurred on the minority group
	 *         branches, viz. the branches within minor group and the branch
	 *         leads to minor group
	 */
	protected int getK_minor(String[] ss, int[] minorIndex) {
		int k_minor = 0;
		int seqLen = ss[0].length();
		for (int i = 0; i < seqLen; i++) {
			if (isSegregating(ss, i)) {
				// A site is counted for the minority group when the samples outside it are
				// monomorphic, so the variation lies within or on the branch to the minority
				// group.
				if (!isSegregatingInSubgroup(ss, i, minorIndex, false)) {
					k_minor++;
				}
			}
		}
		return k_minor;
	}

	/**
	 * Calculates k_major, the number of mutations occurred on the majority
	 * group branches
	 * 
	 * @param minorIndex
	 *            index of samples from the smaller of the two subtrees
	 * @return total number of mutations occurred on the majority group branches
	 *         calls getK(String[] ss) and getK_minor(String[] ss,int[]
	 *         minorIndex)
	 */
	protected int getK_major(String[] ss, int[] minorIndex) {
		return getK(ss) - getK_minor(ss, minorIndex);
	}

	/**
	 * Calculates k, the number of mutations occurred for the sampled
	 * haplotypes
	 * 
	 * @param ss
	 *            an array of sequence strings, the length of the array must be
	 *            the sample size
	 * @return total number of mutations occurred (= segregating sites)
	 */
	protected int getK(String[] ss) {
		int k = 0;
		int seqLen = ss[0].length();
		for (int i = 0; i < seqLen; i++) {
			if (isSegregating(ss, i)) {
				k++;
			}
		}
		return k;
	}

	/**
	 * Calculates x, the size of the minority group
	 * 
	 * @param root
	 *            root of the genealogy
	 * @return number of samples from the smaller of the two subtrees from the
	 *         root
	 */
	protected int getX(Node root) {
		Node left = root.getChildAt(0);
		int x = left.getSize();
		// Keeps x as the smaller side of the root split. It uses the field n, not the argument
		// tree's size.
		if (x > n / 2)
			x = n - x;
		return x;
	}

	protected Node getX_Node(Node root) {
		Node left, right, x_node;
		left = root.getChildAt(0);
		right = root.getChildAt(1);
		x_node = right;
		if (left.getSize() < right.getSize())
			x_node = left;
		return x_node;
	}

	/**
	 * Identifies the index of an int array at which the given value is held
	 * 
	 * @param values
	 *            an int array
	 * @param v
	 *            integer value
	 * 
	 * @return integer value of the index of the array at which the given value
	 *         is held. -1 if the value is not in the given array.
	 */
	protected int indexOf(int[] values, int v) {
		int index = -1;
		for (int i = 0, l = values.length; i < l; i++) {
			if (values[i] == v) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Identifies the index of an String array at which the given value is held
	 * 
	 * @param values
	 *            an String array
	 * @param v
	 *            String
	 * 
	 * @return integer value of the index of the array at which the given value
	 *         is held. -1 if the value is not in the given array.
	 */
	protected int indexOf(String[] values, String v) {
		int index = -1;
		for (int i = 0, l = values.length; i < l; i++) {
			if (values[i].equalsIgnoreCase(v)) {
				index = i;
				break;
			}
		}
		return index;
	}

	protected boolean isSegregating(String[] ss, int pos) {
		boolean b = false;
		char c0 = ss[0].charAt(pos);
		for (int i = 1; i < ss.length; i++) {
			if (c0 != ss[i].charAt(pos)) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Identifies if a site is segregating among the samples of the group
	 * specified by minorIndex, or among the samples outside that group
	 * 
	 * @param ss
	 *            an array of sequence strings, the length of the array must be
	 *            the sample size
	 * @param pos
	 *            site position
	 * @param minorIndex
	 *            index of the samples in the group
	 * @param includeAllSamples
	 *            if true the samples within the group are compared with the
	 *            first sample of the group, otherwise the samples outside the
	 *            group are compared with the first sample outside the group
	 * 
	 * @return boolean true if the site is segregating among the compared
	 *         samples
	 */
	protected boolean isSegregatingInSubgroup(String[] ss, int pos,
			int[] minorIndex, boolean includeAllSamples) {
		boolean isSegregating = false;
		char c0 = ' ';
		if (includeAllSamples) {
			if (minorIndex.length > 0)
				c0 = ss[minorIndex[0]].charAt(pos);
			for (int i = 1, l = minorIndex.length; i < l; i++) {
				if (c0 != ss[minorIndex[i]].charAt(pos)) {
					isSegregating = true;
					break;
				}
			}
		} else {
			int l = ss.length;
			// Finds the first sample outside the group as the reference. If every sample is in the
			// group, i stays -1 and the site reads as not segregating.
			int i = -1;
			for (int x = 0; x < l; x++) {
				if (indexOf(minorIndex, x) == -1) {
					c0 = ss[x].charAt(pos);
					i = x;
					break;
				}
			}
			for (int j = i + 1; j < l; j++) {
				if (indexOf(minorIndex, j) == -1) {
					if (c0 != ss[j].charAt(pos)) {
						isSegregating = true;
						break;
					}
				}
			}
		}
		return isSegregating;
	}

	/**
	 * Retrieves a log of the factorial
	 * 
	 * @param d
	 *            int
	 * @return a log for the given factorial
	 */
	protected double logFactorial(int d) {
		return logFactorial[d];
	}

	/**
	 * Computes the number of nucleotide differences between two sequences
	 */
	protected int numOfNucDiff(String s1, String s2) {
		int diff = 0;
		int length = s1.length();
		for (int k = 0; k < length; k++) {
			if (s1.charAt(k) != s2.charAt(k))
				diff++;
		}
		return diff;
	}

	/**
	 * Re-roots the tree on the branch leading to the outgroup
	 */
	protected void rootTree(Genealogy g, String[] ss) {
		Node root = g.getRoot();
		Node root1 = null;
		List leaves = ga.getLeavesOfDescendants(root);
		for (int i = 0; i < leaves.size(); i++) {
			Node x = (Node) leaves.get(i);
			String name = x.getName();
			if (name.equalsIgnoreCase(ss[n])) {
				root1 = x;
				break;
			}
		}
		// Roots the tree at the midpoint of the outgroup's branch. If no leaf name matches, root1
		// stays null and the call throws.
		TreeUtility.setRootAt(g, root1, root1.getBranch().getLength() / 2);
	}

	/**
	 * Re-roots the tree on the branch leading to the outgroup
	 */
	protected void rootTree(Genealogy g, String outgroupName) {
		Node root = g.getRoot();
		Node root1 = null;
		List leaves = ga.getLeavesOfDescendants(root);
		for (int i = 0; i < leaves.size(); i++) {
			Node x = (Node) leaves.get(i);
			String name = x.getName();
			if (name.equalsIgnoreCase(outgroupName)) {
				root1 = x;
				break;
			}
		}
		TreeUtility.setRootAt(g, root1, root1.getBranch().getLength() / 2);
	}

	/**
	 * Retrieves a_i of a site when the given site is in the minor region
	 * 
	 * @param n
	 *            sample size
	 * @param x
	 *            size of the minor group
	 * @param es
	 *            an array of integers, es[i] is the left-most site of the i'th
	 *            block using 1-string boundary positions
	 * @param i
	 *            site position
	 */
	protected double get_ai(int n, int x, int[] es, int i) {
		double ai = Double.NaN;
		for (int j = 2, l = n - x; j <= l; j++) {
			if (es[j] <= i && i < es[j + 1]) {
				ai = j;
				break;
			}
		}
		// The linear scan serves as a cross-check on the binary search and exits on any mismatch.
		if (ai != get_ai_QuickVer(n, x, es, i)) {
			System.out
					.println("Error!!! ai != get_ai_QuickVer(n, x, es, i)!! Exit...");
			System.exit(0);
		}
		return ai;
	}

	/**
	 * Like get_ai(int n, int x, int[] es, int i), but with faster speed
	 */
	protected double get_ai_QuickVer(int n, int x, int[] es, int i) {
		// end is n-x+1 because es[n-x+1] holds the sentinel n+1, so every site 2..n falls in a
		// block from 2 to n-x.
		return get_ai_QuickVer(es, i, 2, n - x + 1);
	}

	/**
	 * Like get_ai(int n, int x, int[] es, int i), but with faster speed,
	 * recursive
	 */
	protected double get_ai_QuickVer(int[] es, int x, int start, int end) {
		// Binary search over the block boundaries es[start..end-1]: the answer is the block j with
		// es[j] <= x < es[j+1]. Example: es = {_,2,4,7,n+1} with x = 5 returns 3.
		if (start == end - 1)
			return start;
		int mid = (start + end) / 2;
		if (x < es[mid]) {
			return get_ai_QuickVer(es, x, start, mid);
		} else {
			return get_ai_QuickVer(es, x, mid, end);
		}
	}

	/**
	 * Retrieves b_i of a site when the given site is in the minor region
	 * 
	 * @param n
	 *            sample size
	 * @param x
	 *            size of the minor group
	 * @param es
	 *            an array of integers, es[i] is the left-most site of the i'th
	 *            block using 1-string boundary positions
	 * @param i
	 *            site position
	 */
	protected double get_bi(int n, int x, int[] es, int i) {
		double bi = Double.NaN;
		if (2 <= i && i < es[2]) {
			bi = i;
		} else {
			for (int j = 2, l = n - x; j <= l; j++) {
				if (es[j] <= i && i < es[j + 1]) {
					bi = i - j;
					break;
				}
			}
		}
		if (bi != get_bi_QuickVer(n, x, es, i)) {
			System.out
					.println("Error!!! bi != get_bi_QuickVer(n, x, es, i)!! Exit...");
			System.exit(0);
		}
		return bi;
	}

	/**
	 * Like get_bi(int n, int x, int[] es, int i), but with faster speed
	 */
	protected double get_bi_QuickVer(int n, int x, int[] es, int i) {
		double bi = Double.NaN;
		// Sites before the first interior boundary es[2] belong to the leading region, and there
		// b_i is the site itself rather than site minus block.
		if (2 <= i && i < es[2]) {
			bi = i;
		} else {
			bi = get_bi_QuickVer(es, i, 2, n - x + 1);
		}
		return bi;
	}

	/**
	 * Like get_bi(int n, int x, int[] es, int i), but with faster speed,
	 * recursive
	 */
	protected double get_bi_QuickVer(int[] es, int x, int start, int end) {
		// Same search as get_ai_QuickVer, but returns the site minus its block number. Example:
		// site 5 in block 3 gives 2.
		if (start == end - 1)
			return x - start;
		int mid = (start + end) / 2;
		if (x < es[mid]) {
			return get_bi_QuickVer(es, x, start, mid);
		} else {
			return get_bi_QuickVer(es, x, mid, end);
		}
	}
}
