/*
 * Runs a tree-based neutrality statistic on an aligned sample and prints the observed value with a
 * simulated p-value. main loads properties.txt, reads sequences in one of four formats and moves
 * any outgroup to the end of the arrays. It then sets n, the sequences and the outgroup flag
 * before calling run. run reads the pre-stored table for n first, because the getExpL/getVarL
 * getters only index those arrays. Next it builds a UPGMA tree, or takes a user tree, and finds x,
 * the size of the smaller side of the root split; when x is at most maxX(n), it contrasts theta
 * estimated from sites on the minor and major sides. The p-value comes from repeatedly simulating
 * genealogies, dropping mutations on branches to reproduce the observed three-class spectrum, and
 * recomputing the same statistic on the resulting binary data.
 */
import cern.jet.random.engine.MersenneTwister64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class DuTest{
    /**
     * Bounds the logFactorial table, the sbs buffer array and their capacity, and sizes the
     * pre-stored tables through maxX(maxSampleSize) = (int)(0.1*9999/2.0) = 499 entries.
     */
    public final static int maxSampleSize = 10000;
    //The type of sequenct files
    public final static int SEQUENCE_PHYLIP=1;
    public final static int SEQUENCE_MEGA=2;
    public final static int SEQUENCE_ARLEQUIN=3;
    public final static int SEQUENCE_NEXUS=4;
    /**
     * Stays -1 until autoDetectFormat sets it to the constant of each reader whose readSeq returns
     * without an IOException.
     */
    protected int dataType = -1;

    /**
     * Sentinel passed as the size argument to mean "the remaining branch sizes" rather than a
     * fixed size; no node can have size -2 or n+2, so only the X_SIZE branch of
     * getBranchsWithSize_Folded can match.
     */
    public final static int X_SIZE = -2;
    // New table files. They will be read to memory
    protected String directory = "";
    protected String tableFileName = "";

    protected Properties properties;

    /**
     * main overwrites this with the number of ingroup sequences (the outgroup excluded), and it
     * must be set before run, getX, maxX-based checks and the simulations.
     */
    protected int n=10; //sample size

    // maxX = int(maxX_percentage*(n-1)/2.0)
    protected static double maxX_percentage = 0.1;
    /**
     * Also the denominator of every reported p-value, including iterations skipped because the
     * simulated tree was too balanced; loadProperties may replace it.
     */
    protected int numOfIterations=100000; //number of iteration to calculate p value
    /**
     * When an outgroup is present, main places its sequence and name at the last index, and run
     * relies on the first n entries being the ingroup.
     */
    protected String[] sequences;
    protected String[] names;
    /**
     * When non-null, run uses this tree instead of building one from the sequences.
     */
    protected Node userDefinedTreeRoot=null;


    protected Panmixia coalescent = new Panmixia();
    protected GenealogyAnalyzer ga = new GenealogyAnalyzer();
    /**
     * One buffer per leaf, indexed by name ID minus one, reused by the sequence builders; a new
     * StringBuffer replaces each slot at the start of every build.
     */
    protected StringBuffer[] sbs =  new StringBuffer[maxSampleSize];

    protected boolean preTableReady=false;
    /**
     * Flags and values are indexed by x-1 for x from 1 to 499; readPreEstablishedTables fills them
     * for one n, and only the ExpL_majors flags are checked afterwards.
     */
    protected boolean [] preTableReady_VarL_majors;
    protected boolean [] preTableReady_VarL_minors;
    protected boolean [] preTableReady_ExpL_majors;
    protected boolean [] preTableReady_ExpL_minors;
    protected double [] preStoredVarL_majors;
    protected double [] preStoredVarL_minors;
    protected double [] preStoredExpL_majors;
    protected double [] preStoredExpL_minors;
    /**
     * Seeded from the current time, so repeated runs on the same data give slightly different
     * p-values.
     */
    protected MersenneTwister64 random;
    /**
     * Holds ln(i!) at index i for i from 0 to maxSampleSize-1.
     */
    protected double [] logFactorial;

    //for incorporating the outgroup
    protected boolean outgroupAvailable = false;
    protected String outgroupKeyword = "outgroup";

    /**
     * When true, any column holding '-' in any sequence is left out of K, K_minor and both
     * spectra.
     */
    protected boolean ignoreIndels = true;

    /**
     * Fills the log-factorial table and allocates the pre-stored arrays at their largest size, so
     * a later table read for any n up to maxSampleSize fits without reallocation.
     */
    public DuTest(){
        logFactorial = new double[maxSampleSize];
        for (int i = 0; i < logFactorial.length; i++){
            // Up to i = 140 the log is taken of Factorial.doubleValue(i) directly; from 141 on
            // Factorial.gosperLog(i) supplies the value.
            if (i<=140)
                logFactorial[i] = Math.log(Factorial.doubleValue(i));
            else
                logFactorial[i] = Factorial.gosperLog(i);
        }
        random = new MersenneTwister64(Calendar.getInstance().getTime());
        // maxX(10000) gives 499, so every x the tests can accept for a sample below maxSampleSize
        // has a slot.
        int maxX = maxX(maxSampleSize);
        preTableReady_VarL_majors = new boolean[maxX];
        preTableReady_VarL_minors= new boolean[maxX];
        preTableReady_ExpL_majors = new boolean[maxX];
        preTableReady_ExpL_minors = new boolean[maxX];
        preStoredVarL_majors = new double[maxX];
        preStoredVarL_minors= new double[maxX];
        preStoredExpL_majors = new double[maxX];
        preStoredExpL_minors = new double[maxX];
    }

    /**
     * Sums 1/i for i from 1 to n-1; for n = 4 this is 1 + 0.5 + 0.3333 = 1.8333, and n of 1 or
     * less gives 0.
     */
    protected double an(int n){
        double value=0;
        for (int i = 1; i < n; i++)
          value += 1.0/(double)i;
        return value;
    }

    /**
     * Sums 1/i² for i from 1 to n-1; for n = 4 this is 1 + 0.25 + 0.1111 = 1.3611.
     */
    protected double a2(int n){
        double value=0;
        for (int i = 1; i < n; i++)
          value += 1.0/((double)i*(double)i);
        return value;
    }

    /**
     * Replaces only the four ready-flag arrays with all-false ones; stored values stay until a
     * table read overwrites them, and the flags are what readPreEstablishedTables checks
     * afterwards.
     */
    public void clear(){
        int maxX = maxX(maxSampleSize);
        preTableReady_VarL_majors = new boolean[maxX];
        preTableReady_VarL_minors= new boolean[maxX];
        preTableReady_ExpL_majors = new boolean[maxX];
        preTableReady_ExpL_minors = new boolean[maxX];
    }

    /**
     * Returns rou times (E[Lmaj·Lmin]/(E[Lmaj]·E[Lmin]) - 1), the covariance term subtracted twice
     * in the denominator of the statistic; the table must already hold entries for x.
     */
    public double calculateCovTheta_minor_major(int n, int x, double theta_w, double rou){
        double expL_minor = getExpL_minor(n,x);
        double expL_major = getExpL_major(n,x);
        double expLmajor_Lminor = calculateExpected_Lmajor_Lminor(n,x);
        double cov_minor_major_total = rou*(expLmajor_Lminor/(expL_major*expL_minor) - 1);
        return cov_minor_major_total;
    }

    /**
     * Computes 4(E·theta_w/2 + Var·rou/4)/E²; with E = 2, theta_w = 1, Var = 1 and rou = 1 this is
     * 4(1 + 0.25)/4 = 1.25.
     */
    public double calculateVarTheta_major(int n, int x, double theta_w, double rou){
        double expL_major = getExpL_major(n,x);
        double varL_major = getVarL_major(n,x);
        return 4*((expL_major*theta_w/2.0 + (varL_major * rou/4.0)))/(expL_major*expL_major);
    }

    /**
     * Same formula as calculateVarTheta_major, fed with the minor-side expectation and variance.
     */
    public double calculateVarTheta_minor(int n, int x, double theta_w, double rou){
        double expL_minor = getExpL_minor(n,x);
        double varL_minor = getVarL_minor(n,x);
        return 4*((expL_minor*theta_w/2.0 + (varL_minor * rou/4.0)))/(expL_minor*expL_minor);
    }

    /**
     * Builds E[Lmaj·Lmin] as E_maj·E_min plus gamma minus the mean of the two variances, where
     * gamma sums 2/(x2-1)² for x2 from 2 to n and so equals 2·a2(n); for n = 3, gamma = 2 + 0.5 =
     * 2.5.
     */
    public double calculateExpected_Lmajor_Lminor(int n, int x){
        double expL_major = getExpL_major(n,x);
        double expL_minor = getExpL_minor(n,x);
        double varL_major = getVarL_major(n,x);
        double varL_minor = getVarL_minor(n,x);
        double gamma = 0;
        for (double x2 = 2; x2<=n; x2=x2+1.0d){
            gamma = gamma + 2/((x2-1)*(x2-1));
        }
        double mul = gamma - (varL_major+varL_minor)/2 + (expL_major * expL_minor);
        return mul;
    }

    /**
     * Plain lookup; x must lie in 0..maxSampleSize-1.
     */
    protected double logFactorial(int x){
        return logFactorial[x];
    }

    /**
     * The n argument does not enter the lookup, so the value is whatever the last table read for
     * the field n stored; x must be at least 1.
     */
    public double getExpL_major(int n, int x){
        return preStoredExpL_majors[x-1];
    }

    public double getExpL_minor(int n, int x){
        return preStoredExpL_minors[x-1];
    }

    public double getVarL_major(int n, int x){
        return preStoredVarL_majors[x-1];
    }

    public double getVarL_minor(int n, int x){
        return preStoredVarL_minors[x-1];
    }

    /**
     * Finds by linear search the k in 2..n-x with es[k] <= i < es[k+1], so es must hold at least
     * n-x+2 ascending entries; if no k fits, ai stays NaN, never equals the binary-search result,
     * and the process exits.
     */
    protected double get_ai(int n, int x, int []es, int i){
        double ai=Double.NaN;
        for (int k=2; k<=n-x; k++){
            if (es[k]<=i && i<es[k+1]){
                ai = k;
                break;
            }
        }

        if (ai!=get_ai_QuickVer(n, x, es, i)){
            System.out.println("Error!!! ai != get_ai_QuickVer(n, x, es, i)!! Exit...");
            System.exit(0);
        }

        return ai;
    }

    /**
     * Binary-search counterpart of get_ai over the half-open index range [2, n-x+1).
     */
    protected double get_ai_QuickVer(int n, int x, int []es, int i){
        return get_ai_QuickVer(es, i, 2, n-x+1);
    }

    /**
     * Narrows [head, tail) to the last index whose es value is <= i; with es[2]=0, es[3]=3,
     * es[4]=7 and i = 5 the range goes (2,5) to (3,5) to (3,4) and returns 3.
     */
    protected double get_ai_QuickVer(int []es, int i, int head, int tail){
        if (head==tail-1) return head;

        int middle = (head+tail)/2;
        if (i<es[middle])
            return get_ai_QuickVer(es, i, head, middle);
        else
            return get_ai_QuickVer(es, i, middle, tail);

    }

    /**
     * Values of i with 2 <= i < es[2] map to i itself; otherwise the result is i minus the k found
     * as in get_ai, and the result is checked against get_bi_QuickVer with the same exit on
     * mismatch.
     */
    protected double get_bi(int n, int x, int []es, int i){
        double bi=Double.NaN;
        if (2<=i && i<es[2]){
            bi = i;
        }else{
            for (int k=2; k<=n-x; k++){
                if (es[k]<=i && i<es[k+1]){
                    bi = i-k;
                    break;
                }
            }
        }

        if (bi!=get_bi_QuickVer(n, x, es, i)){
            System.out.println("Error!!! bi != get_bi_QuickVer(n, x, es, i)!! Exit...");
            System.exit(0);
        }

        return bi;
    }

     protected double get_bi_QuickVer(int n, int x, int []es, int i){
        double bi=Double.NaN;
        if (2<=i && i<es[2]){
            bi = i;
        }else{
            bi = get_bi_QuickVer(es, i, 2, n-x+1);
        }
        return bi;
    }

    /**
     * Same search as the ai version but returns i - head; with the example table in
     * get_ai_QuickVer and i = 5 it returns 5 - 3 = 2.
     */
    protected double get_bi_QuickVer(int []es, int i, int head, int tail){
        if (head==tail-1) return (i-head);

        int middle = (head+tail)/2;
        if (i<es[middle])
            return get_bi_QuickVer(es, i, head, middle);
        else
            return get_bi_QuickVer(es, i, middle, tail);
    }

    /**
     * Builds a lower-triangular matrix in which row i-1 holds the distances from sequence i to
     * sequences 0..i-1; for three sequences that is [d(1,0)] and [d(2,0), d(2,1)].
     */
    protected double[][] buildDistanceMatrix(String [] seqs){
        int n = seqs.length;
        int rows = n-1;
        double [][] matrix = new double[rows][];
        for(int i=0; i<rows;i++){
            matrix[i] = new double[i+1];
        }
        String s1, s2;
        int d;
        for (int i = 1; i < n; i++) {
            s1=seqs[i];
            for (int j = 0; j < i; j++) {
                s2=seqs[j];
                // Counts over every column, including indel columns, regardless of ignoreIndels.
                d=numOfNucDiff(s1,s2);
                matrix[i-1][j]=d;
            }
        }
        return matrix;
    }

    /**
     * Takes the smaller of the root's two children (child0 on a tie) and turns each leaf name
     * below it into an array index by parsing it as an integer and subtracting one, so leaf names
     * must be "1".."n" as in the simulated trees.
     */
    protected int[] getMinorIndex(Node root){
        Node child0 = root.getChildAt(0);
        Node child1 = root.getChildAt(1);

        int size0 = child0.getSize();
        int size1 = child1.getSize();
        Node minor=child0;
        if(size1<size0) minor=child1;

        List leaves = ga.getLeavesOfDescendants(minor);

        int numOfLeaves = leaves.size();
        int [] minor_index = new int[numOfLeaves];
        try{
        for(int i=0;i<minor_index.length;i++){
            Node leaf = (Node)leaves.get(i);
            int nameID = Integer.parseInt(leaf.getName())-1;
            minor_index[i]=nameID;
        }
        } catch(Exception e){
             System.out.println("Error in getMinorIndex(Node root)! "+e.getMessage());
             System.exit(0);
         }

        return minor_index;
    }

    /**
     * Don't use the name ID of each leaf, because the tree may have outgroup
     * and the IDs won't be continuous decimals.
     */
    protected int[] getMinorIndex(Node root, String []names){
        // Looks names up ignoring case through indexOf, so a leaf absent from names puts -1 in the
        // result instead of raising an error.
        Node child0 = root.getChildAt(0);
        Node child1 = root.getChildAt(1);

        int size0 = child0.getSize();
        int size1 = child1.getSize();
        Node minor=child0;
        if(size1<size0) minor=child1;

        List leaves = ga.getLeavesOfDescendants(minor);

        int numOfLeaves = leaves.size();
        int [] minor_index = new int[numOfLeaves];
        try{
        for(int i=0;i<minor_index.length;i++){
            Node leaf = (Node)leaves.get(i);
            minor_index[i]=indexOf(names, leaf.getName());
        }
        } catch(Exception e){
             System.out.println("Error in getMinorIndex(Node root)! "+e.getMessage());
             System.exit(0);
         }

        return minor_index;
    }

    /**
     * Encodes a genealogy as binary sequences in the same way as getSequences_noOutgroup: each
     * mutation on a branch adds one column, with '1' for leaves below that branch and '0' for all
     * others.
     */
    protected void getSequencesNoOutgoup(String [] seqs, Node root){
        int n = seqs.length;
        boolean []appeared = new boolean[n];
        for (int i = 0; i < n; i++) {
            sbs[i]=new StringBuffer(maxSampleSize);
        }

        ga.setGenealogy(root);
        List nodes = ga.getNodes();
        //Note that i is an index not the name id
        for (int i = 0; i < nodes.size(); i++) {
            Node node = (Node)nodes.get(i);
            int branchSize = node.getBranch().getMutation();
            if(branchSize <=0) continue; //branches without mutations add no sites
            List leaves = ga.getLeavesOfDescendants(node);
            for(int j = 0;j<n;j++) appeared[j]=false;
            for (int j = 0; j < leaves.size(); j++) {
                Node leaf = (Node)leaves.get(j);
                //we should get the nameID not the index
                int nameID = leaf.getNameID()-1;
                for (int k = 0; k < branchSize; k++) {
                    sbs[nameID].append("1");
                }
                appeared[nameID]=true;
            }

            for (int j = 0; j < n; j++) {
                if(appeared[j]) continue;
                //Note that j is new a nameID
                for (int k = 0; k < branchSize; k++) {
                    sbs[j].append("0");
                }
            }
        }//for i

        for (int i = 0; i < n; i++) {
            seqs[i]=sbs[i].toString();
        }
    }

    /**
     * Walks the tree depth-first and collects nodes whose clade size is size or n-size, since a
     * mutation there splits off that many leaves in either direction; with X_SIZE it instead
     * collects sizes strictly between 2 and n-2.
     */
    protected void getBranchsWithSize_Folded(Node node, List<Node> nodes, int size){
        int childCount = node.getChildCount();

        int thisSize = node.getSize();
        // For n = 6 and size 2 this accepts clades of 2 or 4 leaves; the root, of size n, never
        // matches for n of 3 or more.
        if(thisSize == size || thisSize==n-size){
            nodes.add(node);
        }else if(2<thisSize && thisSize<n-2 && size == X_SIZE){
            nodes.add(node);
        }

        for (int i = 0; i < childCount; i++) {
            Node child = node.getChildAt(i);
            getBranchsWithSize_Folded(child, nodes, size);
        }

    }


    /**
     * Simulates the statistic under the null for the folded case and ranks du among the simulated
     * values to form the p-value string.
     */
    protected String getP_noOutgroup(double du, int[] SFS){
        // Leaf names "1".."n" let getMinorIndex(Node) turn names straight into sequence indices.
        String []names = new String[n];
        for(int i=0;i<n;i++){
            names[i]=Integer.toString(i+1);
        }
        String [] seqs = new String [n];
        int maxX = maxX(n);
        // Only the first numOfSeqs entries are filled, because iterations with a too balanced tree
        // are skipped.
        double [] dus = new double[numOfIterations];
        int numOfSeqs = 0;
        double an = an(n);
        double a2 = a2(n);
        List nodes = new ArrayList<Node>(2*n);
        coalescent.setSampleSize(n);
        for(int k = 0;k<numOfIterations;k++){
            coalescent.generateGenealogy();
            Node root = coalescent.getRoot();
            ga.setGenealogy(root);

            //assign mutations to the branches
            if(SFS[0]>0){
                nodes.clear();
                getBranchsWithSize_Folded(root, nodes, 1);
                assignMutations(nodes, SFS[0]);
            }

            if(SFS[1]>0){
                nodes.clear();
                getBranchsWithSize_Folded(root, nodes, 2);
                assignMutations(nodes, SFS[1]);
            }

            if(SFS[2]>0){
                nodes.clear();
                getBranchsWithSize_Folded(root, nodes, X_SIZE);
                assignMutations(nodes, SFS[2]);
            }

            int SegregatingSites = ga.getNumOfMutations();

            // The distance matrix comes from mutation counts on the simulated tree, not from
            // character comparison, and the UPGMA tree below is built from it.
            double[][] matrix = initialDistance(false);
            buildDistanceMatrix_noOutgroup(matrix, root);

            Genealogy tree = Upgma.tree(matrix, names);
            Node evolvingRoot = tree.getRoot();
            int x = getX(evolvingRoot);

            // Mirrors run's test: the statistic is only defined when x is at most maxX; skipped
            // iterations still count in the p-value denominator.
            if(x>maxX) continue;
            //complete this big task at first
            getSequences_noOutgroup(seqs, root);
            int minor_index[] = getMinorIndex(evolvingRoot);
            int K_minor = getK_minor(seqs, minor_index);
            int K_major = SegregatingSites - K_minor;
            double expL_major = getExpL_major(n, x);
            double expL_minor = getExpL_minor(n, x);
            double theta_w2 = SegregatingSites/an;
            // 2*K_major is an int but the division by a double expectation makes the quotient
            // fractional.
            double dif = (2*K_major )/expL_major - (2*K_minor )/expL_minor;

            // With S = 10 and n = 4: 90/(1.8333² + 1.3611) = 90/4.7222 ≈ 19.06.
            double rou = SegregatingSites*(SegregatingSites-1)/(an*an+a2);
            double covTheta_minor_major_total = calculateCovTheta_minor_major(n,x, theta_w2,rou);

            // Cov(XY) = E[XY] - E[X]E[Y]

            double varTheta_major = calculateVarTheta_major(n,x,theta_w2,rou);
            double varTheta_minor = calculateVarTheta_minor(n,x,theta_w2,rou);
            // Standard deviation of theta_major - theta_minor as Var_maj + Var_min - 2Cov.
            double total = Math.pow(varTheta_major+varTheta_minor-2*covTheta_minor_major_total, 0.5);
            double dui = dif/total;
            dus[numOfSeqs]=dui;
            numOfSeqs++;
        }//end of repeate
        // The search below needs the kept values in ascending order.
        QSort.sort(dus, 0, numOfSeqs-1);

        // The result is the fraction of iterations whose value is <= du: below the smallest gives
        // 1/numOfIterations, between dus[i] and dus[i+1] gives (i+1)/numOfIterations, e.g. i = 4
        // with 100 iterations gives 0.05, and at or above the largest gives a lower bound.
        String resultString = "-1";
        if(du<dus[0]){
            resultString = "P = " + Double.toString(1.0/numOfIterations);
        }else{
            if(du<dus[numOfSeqs-1]){
                for(int i =0; i<numOfSeqs-1;i++){
                    if(dus[i]<=du && du<dus[i+1]){
                        resultString = "P = " + Double.toString((i+1.0)/numOfIterations);
                        break;
                    }
                }
            }else
                resultString = "P > " + Double.toString(numOfSeqs/(double)numOfIterations);
        }
        return resultString;
    }

    /**
     * Total number of sites over the three spectrum classes.
     */
    public int sum(int[] SFS){
        int sum = 0;
        for(int s:SFS) sum+=s;
        return sum;
    }

    /**
     * Drops numOfMutations mutations on the given branches with probability proportional to branch
     * length, building a cumulative distribution and drawing one uniform value per mutation; nodes
     * must not be empty.
     */
    protected void assignMutations(List<Node> nodes, int numOfMutations){
        int nodeSize = nodes.size();
        double [] prs = new double[nodeSize];
        double sum = 0;
        for(int i =0; i<nodeSize;i++){
            double brLen = nodes.get(i).getBranch().getLength();
            prs[i]=brLen;
            sum+=brLen;
        }
        // Lengths 1 and 3 turn into the cumulative values 0.25 and 1.0, so a draw of 0.6 lands on
        // the second branch.
        prs[0]=prs[0]/sum;
        for(int i = 1; i<nodeSize;i++){
            prs[i]=prs[i]/sum + prs[i-1];
        }

        for(int i = 0; i<numOfMutations;i++){
            double pr = random.nextDouble();
            int nodeIdx = getMutNodeIndex(prs, pr);
            Node node = nodes.get(nodeIdx);

            int mutation = node.getBranch().getMutation();
            node.getBranch().setMutation(mutation+1);
        }
    }

    /**
     * Returns the smallest index whose cumulative value is >= probability.
     */
    protected int getMutNodeIndex(double[] prs, double probability){
        return getMutNodeIndex(prs, probability, 0, prs.length-1);
    }

    /**
     * With prs = [0.2, 0.5, 1.0] and 0.4: mid 1 holds 0.5 >= 0.4 so the range becomes (0,1); mid 0
     * holds 0.2 < 0.4 and mid equals head, so 1 is returned.
     */
    protected int getMutNodeIndex(double[] prs, double probability, int head, int tail){
        int mid;
        if(head<tail){
            mid = (head+tail)/2;
            if(probability<=prs[mid])
                return getMutNodeIndex(prs, probability, head, mid);
            else{
                if(mid==head) return tail;
                else return getMutNodeIndex(prs, probability,  mid, tail);
            }
        }else return tail;
    }

    /**
     * Outgroup counterpart of getP_noOutgroup, using an unfolded spectrum and adding an outgroup
     * taxon to each simulated distance matrix.
     */
    protected String getP_WithOutgroup(double du, int[] SFS){
        // The outgroup name sits at index n, matching the last row of the matrix from
        // initialDistance(true).
        String []names = new String[n+1];
        for(int i=0;i<n;i++){
            names[i]=Integer.toString(i+1);
        }
        names[n]=outgroupKeyword;
        String [] seqs = new String [n];
        int maxX = maxX(n);
        double [] dus = new double[numOfIterations];
        int numOfSeqs = 0;
        // The observed total of segregating sites sets how far the simulated outgroup sits from
        // every leaf, through getNumOfInterMuts.
        int S = sum(SFS);
        double an = an(n);
        double a2 = a2(n);
        coalescent.setSampleSize(n);
        for(int k = 0;k<numOfIterations;k++){
            coalescent.generateGenealogy();
            Node root = coalescent.getRoot();
            ga.setGenealogy(root);

            //assign mutations to the branches
            if(SFS[0]>0){
                assignMutations(ga.getLeaves(), SFS[0]);
            }

            if(SFS[1]>0){
                assignMutations(ga.getBranchsWithSize(2), SFS[1]);
            }

            if(SFS[2]>0){
                assignMutations(ga.getBranchsWithSize(X_SIZE), SFS[2]);
            }

            ga.setGenealogy(root);
            int SegregatingSites = ga.getNumOfMutations();

            double[][] matrix = initialDistance(true);
            buildDistanceMatrix_WithOutgroup(matrix, root, S);//get distance matrix

            Genealogy tree = Upgma.tree(matrix, names);
            Node evolvingRoot = tree.getRoot();

            // In the outgroup-rooted UPGMA tree, a one-leaf child is taken as the outgroup side
            // and the other child as the ingroup, from which x and the minor set are taken.
            Node child1=evolvingRoot.getChildAt(0);
            Node child2=evolvingRoot.getChildAt(1);
            Node child = null;
            if(child1.getSize()==1) child=child2;
            else child=child1;
            int x = getX(child);
            if(x>maxX) continue;

            //complete this big task at first
            getSequences_noOutgroup(seqs, root);
            int minor_index[] = getMinorIndex(child);
            int K_minor = getK_minor(seqs, minor_index);
            int K_major = SegregatingSites - K_minor;
            double expL_major = getExpL_major(n, x);
            double expL_minor = getExpL_minor(n, x);
            double theta_w = SegregatingSites/an;
            double dif = (2*K_major)/expL_major - (2*K_minor)/expL_minor;
            double rou = SegregatingSites*(SegregatingSites-1)/(an*an+a2);
            double covTheta_minor_major_total = calculateCovTheta_minor_major(n,x, theta_w,rou);

            // Cov(XY) = E[XY] - E[X]E[Y]

            double varTheta_major = calculateVarTheta_major(n,x,theta_w,rou);
            double varTheta_minor = calculateVarTheta_minor(n,x,theta_w,rou);
            double total = Math.pow(varTheta_major+varTheta_minor-2*covTheta_minor_major_total, 0.5);
            double dui = dif/total;
            dus[numOfSeqs]=dui;
            numOfSeqs++;
        }//end of repeate
        QSort.sort(dus, 0, numOfSeqs-1);
        String resultString = "-1";

        if(du<dus[0]){
            resultString = "P = " + Double.toString(1.0/numOfIterations);
        }else{
            if(du<dus[numOfSeqs-1]){
                for(int i =0; i<numOfSeqs-1;i++){
                    if(dus[i]<=du && du<dus[i+1]){
                        resultString = "P = " + Double.toString((i+1.0)/numOfIterations);
                        break;
                    }
                }
            }else
                resultString = "P > " + Double.toString(numOfSeqs/(double)numOfIterations);
        }

        return resultString;
    }

    /**
     * True when any sequence has '-' at col; every sequence must be longer than col.
     */
    public boolean isIndel(String []seqs, int col){
        for (int i = 0; i < seqs.length; i++) {
            if(seqs[i].charAt(col)=='-') return true;
        }
        return false;
    }

    /**
     * This method will tell if a column (site) in an alignment is segregating
     * or not.
     */
    protected boolean isSegregating(String []seqs, int col){
        // Takes the first unambiguous character, lowercased, as reference; a column of only
        // ambiguous codes leaves ref at 0 and counts as not segregating.
        boolean isSegregating = false;
        int numOfSeqs = seqs.length;
        char ref = 0;
        for (int i = 0; i < numOfSeqs; i++) {
            char c = seqs[i].charAt(col);
            if(!Nucleotide.isAmbiguous(c)) {
                ref = Character.toLowerCase(c);
                break;
            }
        }

        if(ref!=0){
            for (int i = 0; i < numOfSeqs; i++) {
                char c = seqs[i].charAt(col);
                c = Character.toLowerCase(c);
                // An ambiguous code only marks the column as segregating when none of its unpacked
                // bases equals the reference; each row is compared with the reference only.
                if(ref!=c){
                    if(Nucleotide.isAmbiguous(c)){
                        char [] chars = Nucleotide.unpack(c);
                        boolean equal = false;
                        for (int j = 0; j < chars.length; j++) {
                            if(chars[j]==ref){
                                equal=true;
                                break;
                            }
                        }
                        if(!equal) isSegregating=true;
                    }else
                        isSegregating=true;

                }
                if(isSegregating) break;
            }
        }
        return isSegregating;
    }

    /**
     * With notIncluded true, only rows listed in indices are tested; with false, the test runs on
     * the complement, so for five rows and indices {1,3} it checks rows {0,2,4}.
     */
    protected boolean isSegregatingInSubgroup(String []seqs, int col, int [] indices, boolean notIncluded){
        boolean isSegregating = false;
        if(notIncluded){
            int numOfSeqs = indices.length;
            char ref = 0;
            for (int i = 0; i < numOfSeqs; i++) {
                char c = seqs[indices[i]].charAt(col);
                if(!Nucleotide.isAmbiguous(c)){
                    ref = Character.toLowerCase(c);
                    break;
                }
            }

            if(ref!=0){
                for (int i = 0; i < numOfSeqs; i++) {
                    char c = seqs[indices[i]].charAt(col);
                    c = Character.toLowerCase(c);
                    if(ref!=c){
                        if(Nucleotide.isAmbiguous(c)){
                            char [] chars = Nucleotide.unpack(c);
                            boolean equal = false;
                            for (int j = 0; j < chars.length; j++) {
                                if(chars[j]==ref){
                                    equal=true;
                                    break;
                                }
                            }
                            if(!equal) isSegregating=true;
                        }else
                            isSegregating=true;
                    }
                    if(isSegregating) break;
                }
            }
        }else{
            int numOfSeqs = seqs.length;
            int [] indices2 = new int[numOfSeqs - indices.length];
            for (int i = 0, index=0; i < numOfSeqs; i++) {
                // The complement is filled in ascending row order and never beyond its length,
                // even if indices holds duplicates.
                if(indexOf(indices,i)==-1 && index<indices2.length){
                    indices2[index]=i;
                    index++;
                }
            }
            isSegregating = isSegregatingInSubgroup(seqs, col, indices2, true);
        }

        return isSegregating;
    }

    /**
     * Returns the position of the first match or -1.
     */
    protected int indexOf(int []array, int x){
        int index = -1;
        int n =array.length;
        for (int i = 0; i < n; i++) {
            if(array[i]==x){
                index=i;
                break;
            }
        }
        return index;
    }

    /**
     * Case-insensitive; returns the first match or -1.
     */
    protected int indexOf(String []array, String x){
        int index = -1;
        int n =array.length;
        for (int i = 0; i < n; i++) {
            if(array[i].equalsIgnoreCase(x)){
                index=i;
                break;
            }
        }
        return index;
    }

    /**
     * Allocates the lower-triangular shape the distance builders and UPGMA expect: n-1 rows for n
     * taxa, or n rows when the outgroup adds a taxon whose row is the last one.
     */
    protected double[][] initialDistance(boolean withOutgroup){
        int rows=-1;
        if(withOutgroup) rows=n;
        else rows=n-1;
        double [][] distances = new double[rows][];
        for (int i = 0; i < rows; i++) {
            distances[i] = new double[i+1];
        }
        return distances;
    }

    /**
     * Case-insensitive match against outgroupKeyword.
     */
    public boolean isThereOutgroup(List<Haplotype> haplotypes){
        boolean isThere = false;
        for (int i = 0; i < haplotypes.size(); i++) {
            Haplotype ht = haplotypes.get(i);
            if(ht.name.equalsIgnoreCase(outgroupKeyword)){
                isThere=true;
                break;
            }
        }
        return isThere;
    }

    /**
     * Loads properties.txt from the class path; a missing file or a missing ignoreIndels key ends
     * the process, while an unparsable numOfIterations keeps the current value.
     */
    protected void loadProperties(){
        properties = new Properties();
        try{
            URL url = this.getClass().getClassLoader().getResource("properties.txt");
            URLConnection con = url.openConnection();
            InputStream is = con.getInputStream();
            properties.load(is);
            is.close();

            //table
            directory = (String) properties.get("directory");
            tableFileName = (String) properties.get("preCalculatedTable");

            String ignoreIndels_Str = (String) properties.get("ignoreIndels");
            ignoreIndels = ignoreIndels_Str.equalsIgnoreCase("yes") ||
                           ignoreIndels_Str.equalsIgnoreCase("true");

            String numOfIterString = (String) properties.get("numOfIterations");
            try{
                numOfIterations = Integer.parseInt(numOfIterString);
            }catch(Exception ex){}
        }catch(Exception ex){
            System.out.println("Error when loading properties.txt! "+ex.getMessage());
            System.out.println("Exit...");
            System.exit(0);
        }
    }

    /**
     * For n = 10, 0.1·9/2 = 0.45 truncates to 0 and is raised to 1; for n = 50 the result is 2,
     * for n = 101 it is 5.
     */
    public int maxX(int n){
       int maxX = (int)(maxX_percentage*(n-1)/2.0);
       if(maxX==0) maxX=1;
       return maxX;
    }

    /**
     * Counts positions whose lowercased characters differ and share no base once ambiguous codes
     * are unpacked; the loop runs over s1's length, so s2 must be at least as long.
     */
    protected int numOfNucDiff(String s1, String s2){
        int diff=0;
        int len = s1.length();
        for (int i = 0; i < len; i++) {
            char nuc1 = s1.charAt(i);
            char nuc2 = s2.charAt(i);
            nuc1 = Character.toLowerCase(nuc1);
            nuc2 = Character.toLowerCase(nuc2);
            if(nuc1!=nuc2){
                if(Nucleotide.isAmbiguous(nuc1)){
                    char [] chars1 = Nucleotide.unpack(nuc1);
                    if(Nucleotide.isAmbiguous(nuc2)){
                        char [] chars2 = Nucleotide.unpack(nuc2);
                        boolean equal = false;
                        for (int j = 0; j < chars1.length; j++) {
                            for (int k = 0; k < chars2.length; k++) {
                                if(chars1[j]==chars2[k]){
                                    equal=true;
                                    break;
                                }
                            }
                            if(equal) break;
                        }
                        if(!equal) diff++;
                    }else{
                        boolean equal = false;
                        for (int j = 0; j < chars1.length; j++) {
                            if(chars1[j]==nuc2){
                                equal=true;
                                break;
                            }
                        }
                        if(!equal) diff++;
                    }
                }else{
                    if(Nucleotide.isAmbiguous(nuc2)){
                        char [] chars2 = Nucleotide.unpack(nuc2);
                        boolean equal = false;
                        for (int j = 0; j < chars2.length; j++) {
                            if(nuc1==chars2[j]){
                                equal=true;
                                break;
                            }
                        }
                        if(!equal) diff++;
                    }else
                        diff++;
                }
            }

        }

        return diff;
    }


    protected void readPreEstablishedTables(){
        readPreEstablishedTables(n);
    }

    /**
     * Each table line holds six whitespace-separated fields: n, x, E[L_major], E[L_minor],
     * Var[L_major], Var[L_minor]; lines for other n are skipped after parsing, so a malformed line
     * anywhere aborts the read.
     */
    protected void readPreEstablishedTables(int n){
        clear(); // clear all arries

        try{
            File dir = new File(directory);
            File tableFile = new File(dir, tableFileName);
            List lines = ReadTextFile.readLineToLine(tableFile.getAbsolutePath());
            for (int i = 0; i < lines.size(); i++) {
                String line = (String)lines.get(i);
                StringTokenizer st = new StringTokenizer(line);
                int n_tmp = Integer.parseInt(st.nextToken());
                int x = Integer.parseInt(st.nextToken());
                double expL_major = Double.parseDouble(st.nextToken());
                double expL_minor = Double.parseDouble(st.nextToken());
                double varL_major = Double.parseDouble(st.nextToken());
                double varL_minor = Double.parseDouble(st.nextToken());
                
                if(n_tmp!=n) continue;

                // Entries with x above the array size are ignored; x below 1 raises an index error
                // that ends in the catch below.
                if(x-1<preStoredExpL_majors.length){
                    preStoredExpL_majors[x-1]=expL_major;
                    preStoredExpL_minors[x-1]=expL_minor;
                    preStoredVarL_majors[x-1]=varL_major;
                    preStoredVarL_minors[x-1]=varL_minor;

                    preTableReady_ExpL_majors[x-1]=true;
                    preTableReady_ExpL_minors[x-1]=true;
                    preTableReady_VarL_majors[x-1]=true;
                    preTableReady_VarL_minors[x-1]=true;
                }
            }

            int maxX = maxX(n);
            // Every x from 1 to maxX(n) needs an entry, since the statistic may look up any of
            // them.
            for (int x = 0; x < maxX; x++) {
                if(!preTableReady_ExpL_majors[x]){
                    System.out.println("Error! A pre-established table is needed. " +
                      "Please try this command first: initialTable n.");
                    System.out.println("Exit...");
                    System.exit(0);
                }
            }

        }catch(Exception ex){
            System.out.println("Error when read the pre-calculated table! "+ex.getMessage());
            System.out.println("Exit...");
            System.exit(0);
        }
    }

    /**
     * Stores the arrays themselves; run reads them as given.
     */
    public void setSequences(String [] seqs, String [] names){
        this.sequences = seqs;
        this.names = names;
    }

    public void run(){
        // Must come first: all later expectation and variance lookups read the arrays filled here
        // for the field n.
        readPreEstablishedTables(n);
        String [] sequences2 = sequences;
        String [] names2 = names;
        // main put the outgroup at the end, so the first n entries are exactly the ingroup.
        if(outgroupAvailable){
            //We need to exclude the outgroup sequence
            sequences2 = new String[n];
            names2 = new String[n];
            for (int i = 0; i < n; i++) {
                sequences2[i]=sequences[i];
                names2[i]=names[i];
            }
        }
        int k= getK(sequences2);
        double an = an(n);
        double a2 = a2(n);
        int maxX = maxX(n);
        System.out.println("n = "+this.n+ "; the number of segregating sites (K) = "+k);
        if(outgroupAvailable){
            Node root = null;
            String treeString = null;
            Genealogy tree = null;
            if(userDefinedTreeRoot==null){
                // The tree uses all n+1 sequences so it can be rooted on the outgroup leaf,
                // halfway along its branch.
                double [][] matrix = buildDistanceMatrix(sequences); //use sequences instead of sequences2
                tree = Upgma.tree(matrix, names);//use names instead of names2
                rootTree(tree, outgroupKeyword);
                root = tree.getRoot();
                treeString = TreeCoder.code(root);
            }else{
                root = userDefinedTreeRoot;
                treeString=TreeCoder.code(root);
                treeString="User defined tree: "+treeString;
            }
            Node child1=root.getChildAt(0);
            Node child2=root.getChildAt(1);
            Node child = null;
            // A one-leaf child is taken as the outgroup, and the other child is the ingroup
            // subtree analysed below.
            if(child1.getSize()==1) child=child2;
            else child=child1;
            int x = getX(child);
            // gamma is the size of the larger side; the test runs only when gamma >= gamma_min,
            // which is the same as x <= maxX.
            int gamma=n-x;
            int gamma_min = n-maxX;
            if(x<=maxX){
                int minor_index[] = getMinorIndex(child, names2);
                int K_minor = getK_minor(sequences2, minor_index);
                int K_major = k- K_minor;
                double theta_w = k/an;
                // Dividing by the expected minor length turns the minor-side site count into a
                // theta estimate; the int numerator becomes fractional through the double divisor.
                double theta_minor = 2 * K_minor / getExpL_minor(n, x);
                double theta_major = 2 * K_major / getExpL_major(n, x);
                double rou= k*(k-1)/(an*an+a2);
                double covTheta_minor_major_total = calculateCovTheta_minor_major(n,x, theta_w,rou);
                // Cov(XY) = E[XY] - E[X]E[Y]
                double varTheta_major = calculateVarTheta_major(n,x,theta_w, rou);
                double varTheta_minor = calculateVarTheta_minor(n,x,theta_w, rou);
                double total = Math.pow(varTheta_major+varTheta_minor - 2*covTheta_minor_major_total, 0.5);
                // The last sequence, the outgroup, serves as reference for the unfolded spectrum
                // that the simulations reproduce.
                int [] SFS = getUnfoldedCompactSiteFreqSpectrum(sequences2, sequences[sequences.length-1]);
                // For theta_major = 3, theta_minor = 1 and total = 1.0 this gives du = 2.
                double du = (theta_major - theta_minor)/total;
                String pString = getP_WithOutgroup(du, SFS);
                System.out.println();
                System.out.println(pString);
                System.out.println();
                System.out.println("gamma = "+gamma+" gamma_min = "+gamma_min+" observed Du = "+du);
                System.out.println("K_minor = "+K_minor+" K_major = "+K_major);
                System.out.println("theta_minor = "+theta_minor+" theta_major = "+theta_major);
                System.out.println();
                System.out.println(treeString);
                System.out.println();
            }else{
                System.out.println();
                System.out.println("gamma = "+gamma+" gamma_min = "+gamma_min+". gamma < gamma_min");
                System.out.println("It is a balanced tree, so the Du test will not be performed.");
                System.out.println();
                System.out.println(treeString);
                System.out.println();
            }
        }else{
            // in this situation, K is the total number of segregating sites
            Node root = null;
            Genealogy tree = null;
            String treeString = null;
            if(userDefinedTreeRoot==null){
                double [][] matrix = buildDistanceMatrix(sequences2);
                tree = Upgma.tree(matrix, names2);
                // With no outgroup the UPGMA tree is rooted at its midpoint, and x is read from
                // that root's split.
                TreeUtility.rootAtMidPoint(tree);
                root = tree.getRoot();
                treeString = TreeCoder.code(root);
            }else{
                root = userDefinedTreeRoot;
                treeString=TreeCoder.code(root);
                treeString="User defined tree: "+treeString;
            }
            int x = getX(root);
            int gamma=n-x;
            int gamma_min = n-maxX;
            if(x<=maxX){
                int minor_index[] = getMinorIndex(root, names2);
                int K_minor = getK_minor(sequences2, minor_index);
                int K_major = k- K_minor;
                double theta_w = k/an;
                double theta_minor = 2 * K_minor / getExpL_minor(n, x);
                double theta_major = 2 * K_major / getExpL_major(n, x);
                double rou= k*(k-1)/(an*an+a2);
                double covTheta_minor_major_total = calculateCovTheta_minor_major(n,x, theta_w,rou);
                // Cov(XY) = E[XY] - E[X]E[Y]
                double varTheta_major = calculateVarTheta_major(n,x,theta_w, rou);
                double varTheta_minor = calculateVarTheta_minor(n,x,theta_w, rou);
                double total = Math.pow(varTheta_major+varTheta_minor - 2*covTheta_minor_major_total, 0.5);
                // With no outgroup, sequences and sequences2 are the same array.
                int [] SFS = getFoldedCompactSiteFreqSpectrum(sequences);
                double du = (theta_major - theta_minor)/total;
                String pString = getP_noOutgroup(du, SFS);
                System.out.println();
                System.out.println(pString);
                System.out.println();
                System.out.println("gamma = "+gamma+" gamma_min = "+gamma_min+" observed Du = "+du);
                System.out.println("K_minor = "+K_minor+" K_major = "+K_major);
                System.out.println("theta_minor = "+theta_minor+" theta_major = "+theta_major);
                System.out.println();
                System.out.println(treeString);
                System.out.println();
            }else{
                System.out.println();
                System.out.println("gamma = "+gamma+" gamma_min = "+gamma_min+". gamma < gamma_min");
                System.out.println("It is a balanced tree, so the Du test will not be performed.");
                System.out.println();
                System.out.println(treeString);
                System.out.println();
            }
        }//else
    }

    /**
     * The two site frequency spectrum methods below return the spectra for a
     * sample in which all sequences are unique, but they may include outgroup's
     * sequence. THe returned array will have three components whose values
     * respectively represent singleton, doubleton and others. 
     */

    public int getK(String [] seqs){
       // Column count is taken from seqs[0]; examineAlignedLength has checked that all lengths
       // agree.
       int K=0;
       int numOfSites = seqs[0].length();
       if(this.ignoreIndels){
           for (int i = 0; i < numOfSites; i++) {
               if(isIndel(seqs, i)) continue;
               if(isSegregating(seqs, i)) K++;
           }
       }else{
           for (int i = 0; i < numOfSites; i++) {
               if(isSegregating(seqs, i)) K++;
           }
       }

       return K;
    }

    /**
     * Counts the sites that segregate among all sequences but not among those outside
     * minorIndex, over the same columns as getK.
     */
    protected int getK_minor(String [] seqs, int [] minorIndex){
       int K_minor=0;
       int numOfSites = seqs[0].length();
       for (int i = 0; i < numOfSites; i++) {
           if(this.ignoreIndels && isIndel(seqs, i)) continue;
           // A site counts when it varies in the whole sample but is constant among the sequences
           // outside minorIndex, so its variation lies within the minor side.
           if(isSegregating(seqs, i) && !isSegregatingInSubgroup(seqs, i, minorIndex, false))
               K_minor++;
       }
       return K_minor;
    }

    public int[] getUnfoldedCompactSiteFreqSpectrum(String [] seqs, String reference){
       int numOfSites = seqs[0].length();
       int [] SFS = new int[3];
       for (int i = 0; i < numOfSites; i++) {
           if(this.ignoreIndels && isIndel(seqs, i)) continue;
           if(isSegregating(seqs, i)){
               // Ambiguous codes are compared as plain characters here, so frequencies count any
               // mismatch with the reference.
               int freq = getFreqOfMutAllele(seqs, reference, i);
               // Sites whose frequency is 0 fall into no class.
               if(freq==1) SFS[0]++;
               else if(freq==2) SFS[1]++;
               else if(freq>=3) SFS[2]++;
           }
       }

       return SFS;
    }

    public int[] getFoldedCompactSiteFreqSpectrum(String [] seqs){
       int numOfSites = seqs[0].length();
       int [] SFS = new int[3];
       for (int i = 0; i < numOfSites; i++) {
           if(this.ignoreIndels && isIndel(seqs, i)) continue;
           if(isSegregating(seqs, i)){
               int freq = getFreqOfMinorAllele(seqs, i);
               if(freq==1) SFS[0]++;
               else if(freq==2) SFS[1]++;
               else if(freq>=3) SFS[2]++;
           }
       }

       return SFS;
    }

    //In this time, reference is the outgroup's seq
    public int getFreqOfMutAllele(String [] seqs, String reference, int col){
        // Counts sequences whose lowercased character differs from the reference's at col.
        char ref = reference.charAt(col);
        ref = Character.toLowerCase(ref);

        int freq=0;
        for(String seq : seqs){
            char nuc = Character.toLowerCase(seq.charAt(col));
            if(ref!=nuc) freq++;
        }
        return freq;
    }

     public int getFreqOfMinorAllele(String []seqs,  int col){
        // Row 0 is the reference and is not counted against itself.
        int n = seqs.length;
        char ref = seqs[0].charAt(col);
        ref = Character.toLowerCase(ref);

        int freq=0;
        for (int i = 1; i < n; i++) {
            char nuc = Character.toLowerCase(seqs[i].charAt(col));
            if(ref!=nuc) freq++;
        }

        // Folding: for five sequences with four rows differing from row 0, freq 4 > 2 becomes 5 -
        // 4 = 1.
        if(freq>n/2) freq=n-freq;

        return freq;
    }

    /**
     * Returns the size of the smaller side of the split made by the first
     * child of the given node.
     */
    protected int getX(Node root){
        // Uses the field n, so in the outgroup case the child's size is folded against the ingroup
        // size; for n = 10, a first child of size 8 gives x = 2.
        Node child = root.getChildAt(0);
        int size = child.getSize();
        if(size>n/2) size = n-size;
        return size;
    }

    /**
     * Simulated outgroup distances get at least 20 extra mutations, or the observed site count
     * when that exceeds 40.
     */
    protected int getNumOfInterMuts(int SegregatingSites){
        int numInterMuts = 20;
        if(SegregatingSites>40) numInterMuts=SegregatingSites;
        return numInterMuts;
    }

    /**
     * For each branch carrying m mutations, every pair of leaves split by that branch gains m in
     * the distance; the matrix must start at zero, as initialDistance provides.
     */
    protected void buildDistanceMatrix_noOutgroup(double [][] matrix, Node root){
        ga.setGenealogy(root);
        List nodes = new ArrayList(ga.getNodes());
        boolean [] leaves = new boolean[n];
        int nodeNum=nodes.size();

        for (int i = 0; i < nodeNum; i++) {
            Node node = (Node)nodes.get(i);
            double branchSize = node.getBranch().getMutation();
            if(branchSize <=0) continue;

            List leavesOfDescendants = ga.getLeavesOfDescendants(node);
            for (int j = 0; j < n; j++) leaves[j]=false;
            int numOfLeaves=leavesOfDescendants.size();

            for (int j = 0; j < numOfLeaves; j++) {
                Node leaf = (Node)leavesOfDescendants.get(j);
                // Leaf name IDs must run from 1 to n, because they index the membership array.
                leaves[leaf.getNameID()-1]=true;
            }

            for (int j = 0; j < n; j++) {
                boolean k = leaves[j];
                for (int h = j+1; h < n; h++) {
                    // Fills matrix[h-1][j] for j < h, e.g. two mutations above leaf index 0 with n
                    // = 3 add 2 to matrix[0][0] and matrix[1][0].
                    if(k!=leaves[h])
                        matrix[h-1][j]+=branchSize;
                }
            }

        }//end for

    }

    /**
     *
     * In this method, there are two steps.
     * 1. It will calculate the pair-wise distances in the tree without the
     *    outgroup;
     * 2. It will calculate the distances from the other individuals to the
     *    outgroup taxon, adding a number of intermediate mutations to each.
     * @param matrix
     * @param root
     * @param numOfIntermediateMuts
     */
    protected void buildDistanceMatrix_WithOutgroup(double [][] matrix ,Node root, int numOfIntermediateMuts){
        //Step 1
        ga.setGenealogy(root);
        // Step 1 fills the ingroup rows exactly as buildDistanceMatrix_noOutgroup does.
        List nodes = new ArrayList(ga.getNodes());
        boolean [] leaves = new boolean[n];
        int nodeNum=nodes.size();
        for (int i = 0; i < nodeNum; i++) {
            Node node = (Node)nodes.get(i);
            double branchSize = node.getBranch().getMutation();
            if(branchSize <=0) continue;
            List leavesOfDescendants = ga.getLeavesOfDescendants(node);
            for (int j = 0; j < n; j++) leaves[j]=false;
            int numOfLeaves=leavesOfDescendants.size();
            for (int j = 0; j < numOfLeaves; j++) {
                Node leaf = (Node)leavesOfDescendants.get(j);
                leaves[leaf.getNameID()-1]=true;
            }
            for (int j = 0; j < n; j++) {
                boolean k = leaves[j];
                for (int j2 = j+1; j2 < n; j2++) {
                    if(k!=leaves[j2])
                        matrix[j2-1][j]+=branchSize;
                }
            }

        }//end step 1
             
        //Step 2
        //compute the dissimilarity between each leaf and the outgroup
        int numOfInterMuts = getNumOfInterMuts(numOfIntermediateMuts);
        ga.setGenealogy(root,true);
        List leavesList = ga.getLeaves();
        for (int i = 0; i < n; i++) {
            // Sums mutations on every branch from the leaf up to, but not including, the root, so
            // a leaf with 1 mutation below a parent carrying 2 gets 3 plus the extra count, e.g. 3
            // + 20 = 23.
            Node leaf = (Node)leavesList.get(i);
            double mutSum=0;
            Node tmp = leaf;
            do{
               mutSum += tmp.getBranch().getMutation(); 
               tmp = tmp.getParent();
            }while(tmp!=root);
            // The outgroup's row is the last one, index n-1, and its column is the leaf's name ID
            // minus one.
            matrix[this.n-1][leaf.getNameID()-1]=mutSum+(double)numOfInterMuts; 
        }//end step 2

    }

    /**
     * Each mutation on a branch becomes one column: '1' for every leaf below the branch and '0'
     * for all others, so every sequence's length equals the total mutation count.
     */
    protected void getSequences_noOutgroup(String [] seqs, Node root){
        ga.setGenealogy(root);
        boolean []appeared = new boolean[n];
        for (int i = 0; i < n; i++) {
            sbs[i]=new StringBuffer(maxSampleSize);
        }
        List nodes = ga.getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            Node node = (Node)nodes.get(i);
            int branchSize = node.getBranch().getMutation();
            if(branchSize <=0) continue; //branches without mutations add no sites

            List leaves = ga.getLeavesOfDescendants(node);
            for(int j = 0;j<n;j++) appeared[j]=false;
            for (int j = 0; j < leaves.size(); j++) {
                Node leaf = (Node)leaves.get(j);
                //we should get the nameID not the index
                int nameID = leaf.getNameID()-1;
                for (int k = 0; k < branchSize; k++) {
                    // For n = 3, a clade {1,2} with two mutations appends "11" to sequences 1 and
                    // 2 and "00" to sequence 3.
                    sbs[nameID].append("1");
                }
                appeared[nameID]=true;
            }

            for (int j = 0; j < n; j++) {
                if(appeared[j]) continue;
                //Note that j is new a nameID
                for (int k = 0; k < branchSize; k++) {
                    sbs[j].append("0");
                }
            }
        }//for i

        for (int i = 0; i < n; i++) {
            // seqs must have room for n entries; each is overwritten with this genealogy's binary
            // string.
            seqs[i]=sbs[i].toString();
        }
    }

    /**
     * Re-roots the tree on the branch of the leaf named key, ignoring case, at half that branch's
     * length; such a leaf must exist.
     */
    protected void rootTree(Genealogy tree, String key){
        Node root = tree.getRoot();
        List leaves = ga.getLeavesOfDescendants(root);
        Node anyLeaf = null;
        for (int i = 0; i < leaves.size(); i++) {
            Node leaf = (Node)leaves.get(i);
            if(leaf.getName().equalsIgnoreCase(key)){
                anyLeaf=leaf;
                break;
            }
        }
        Branch br = anyLeaf.getBranch();
        double length = br.getLength();
        TreeUtility.setRootAt(tree, anyLeaf, length/2d);
    }

    protected void setUserDefinedTree(Node userDefinedTreeRoot){
        this.userDefinedTreeRoot = userDefinedTreeRoot;
    }


    /**
     * Tries the four readers in order and stops at the first that returns a non-empty list; an
     * IOException moves on to the next reader.
     */
    protected List<Haplotype> autoDetectFormat(String filename)throws IOException{
        ReadSeqFile [] readSeqFiles = new ReadSeqFile[4];
        readSeqFiles[0] = new ReadArlequin();
        readSeqFiles[1] = new ReadMega();
        readSeqFiles[2] = new ReadPhylip();
        readSeqFiles[3]= new ReadNexus();

        List hts = null;
        for(int i =0; i<readSeqFiles.length;i++){
            try{
                hts = readSeqFiles[i].readSeq(filename);
                if(readSeqFiles[i] instanceof ReadArlequin) dataType = SEQUENCE_ARLEQUIN;
                if(readSeqFiles[i] instanceof ReadMega) dataType = SEQUENCE_MEGA;
                if(readSeqFiles[i] instanceof ReadPhylip) dataType = SEQUENCE_PHYLIP;
                if(readSeqFiles[i] instanceof ReadNexus) dataType = SEQUENCE_NEXUS;

                if(hts!=null && !hts.isEmpty()) break;
            }catch(IOException ex){
                continue;
            }
        }
        // Only a null list raises this error; an empty list from the last reader passes through.
        if(hts==null) throw new IOException("Unsupported data format! The current version only " +
                "supports four formats: ARLEQUIN, MEGA, PHYLIP and NEXUS!");
        for (int i = 0; i < hts.size(); i++) { //remove haplotypes with zero count
            Haplotype hap = (Haplotype)hts.get(i);
            // The index steps back after each removal so the element moved into slot i is still
            // checked.
            if(hap.count==0){
                hts.remove(i);
                i--;
            }
        }

        // The loop bound is fixed before copies are appended, so copies are never expanded again.
        int n = hts.size();

        // in the case that each haplotype has replicate... add them.
        for (int i = 0; i < n; i++) {
             Haplotype hap = (Haplotype)hts.get(i);
             // A haplotype with count 3 named h becomes h_0, h_1 and h_2, each with count 1, so
             // every sequence stands for one sampled lineage.
             if(hap.count>1){
                 int times = hap.count-1;
                 for (int j = 0; j < times; j++) {
                    Haplotype newHaplotype = new Haplotype(hap.getSeq(), hap.getName()+"_"+(j+1));
                    newHaplotype.setCount(1);
                    hts.add(newHaplotype);
                 }
                 hap.setName(hap.getName()+"_0");
                 hap.setCount(1);
             }//j
        } //for i

        return hts;
    }

    /**
     * Exits when any sequence's length differs from the first one's, since column-wise counting
     * needs equal lengths.
     */
    protected void examineAlignedLength(String[] seqs, String[] names){
        int firstLen = seqs[0].length();
        for (int i = 1; i < seqs.length; i++) {
            int tmpLen = seqs[i].length();
            if(firstLen != tmpLen){
                System.out.println("It seems the sequences hasn't been aligned. The length of " +
                  "the first sequence ("+names[0]+") is "+firstLen+", but the sequence of "+
                  names[i]+" is "+tmpLen+". They are not equal with each other.");
                System.out.println("Exit...");
                System.exit(0);
            }
        }
    }

    /**
     * Exits unless the tree has as many leaves as the array and every leaf name appears in it,
     * ignoring case; main passes the names array, so an outgroup in the data must also be a leaf.
     */
    protected void examineTreeAndDataConsistancy(String[] seqs, Node root){
       ga.setGenealogy(root);
       List leaves = ga.getLeaves();
       int leafNum = leaves.size();
       int seqNum = seqs.length;
       if(leafNum!=seqNum){
           System.out.println();
           System.out.println("The number of leaves is "+leafNum+" in the user defined tree.");
           System.out.println("The number of sequences is "+seqNum);
           System.out.println("They must be equal with each other if the tree was built " +
                   "from the data. But they are not. So exit....");
           System.out.println();
           System.exit(0);       
       }else{
           boolean error = false;
           System.out.println();
           for (int i = 0; i < leafNum; i++) {
               Node leaf = (Node)leaves.get(i);
               if(indexOf(seqs, leaf.getName())==-1){
                   System.out.println("The lineage "+leaf.getName()+
                           " in the tree cannot be found in the data.");
                   error = true;
               }
           }
           if(error){
               System.out.println("Exit...");
               System.out.println();
               System.exit(0);
           }
       }
    }


    public static void main(String[] args){
        DuTest duTest = new DuTest();
        // Properties come first, because directory is the folder against which both file arguments
        // are resolved.
        duTest.loadProperties();

        try{
            if(args.length==1){
                try{
                    String directory_Str = duTest.directory;
                    String dataFile_Str = args[0];
                    File dir = new File(directory_Str);
                    File dataFile = new File(dir, dataFile_Str);
                    String dataFile_Path = dataFile.getAbsolutePath();
                    if(dataFile.exists()){
                        List<Haplotype> haplotypes = duTest.autoDetectFormat(dataFile_Path);
                        int n = haplotypes.size();
                        boolean outgroupAvailable = duTest.isThereOutgroup(haplotypes);
                        // n counts ingroup sequences only; the arrays below keep the outgroup as
                        // well.
                        if(outgroupAvailable) n--;
                        String [] sequences = new String[haplotypes.size()]; // including the outgroup
                        String [] names = new String[haplotypes.size()];
                        for (int i = 0; i < haplotypes.size(); i++) {
                            Haplotype ht = haplotypes.get(i);
                            sequences[i]=ht.seq;
                            names[i]=ht.name;
                        }
                        
                        // move the outgroup sequence to the last location of the array
                        for (int i = 0; i < haplotypes.size()-1; i++) {
                            if(names[i].equalsIgnoreCase(duTest.outgroupKeyword)){
                                String name_tmp = names[haplotypes.size()-1];
                                names[haplotypes.size()-1] = names[i];
                                names[i] = name_tmp;
                                String seq_tmp = sequences[haplotypes.size()-1];
                                sequences[haplotypes.size()-1] = sequences[i];
                                sequences[i] = seq_tmp;
                            }
                        }
                        
                        duTest.examineAlignedLength(sequences, names);
                        
                        // n must be set before run, which reads the table for this n.
                        duTest.n = n;
                        duTest.setSequences(sequences, names);
                        duTest.outgroupAvailable=outgroupAvailable;
                        duTest.run();
                        System.out.println("Finished...");
                    }else{
                        System.out.println("Error! The file doesn't exist: "+dataFile_Path);
                        System.out.println("Exit...");                        
                    }
                }catch(IOException ex){
                    System.out.println("Error! "+ex.getMessage());
                    System.out.println("Exit...");
                }
                
            }else if(args.length==2){
                try{
                    String directory_Str = duTest.directory;
                    String dataFile_Str = args[0];
                    File dir = new File(directory_Str);
                    File dataFile = new File(dir, dataFile_Str);
                    String dataFile_Path = dataFile.getAbsolutePath();
                    if(dataFile.exists()){
                        List<Haplotype> haplotypes = duTest.autoDetectFormat(dataFile_Path);
                        int n = haplotypes.size();
                        boolean outgroupAvailable = duTest.isThereOutgroup(haplotypes);
                        if(outgroupAvailable) n--;
                        String [] sequences = new String[haplotypes.size()]; // including the outgroup
                        String [] names = new String[haplotypes.size()];
                        for (int i = 0; i < haplotypes.size(); i++) {
                            Haplotype ht = haplotypes.get(i);
                            sequences[i]=ht.seq;
                            names[i]=ht.name;
                        }

                        for (int i = 0; i < haplotypes.size()-1; i++) {
                            if(names[i].equalsIgnoreCase(duTest.outgroupKeyword)){
                                String name_tmp = names[haplotypes.size()-1];
                                names[haplotypes.size()-1] = names[i];
                                names[i] = name_tmp;
                                String seq_tmp = sequences[haplotypes.size()-1];
                                sequences[haplotypes.size()-1] = sequences[i];
                                sequences[i] = seq_tmp;
                            }
                        }

                        String treeFile_Str = args[1];
                        File treeFile = new File(dir, treeFile_Str);
                        String treeFile_Path = treeFile.getAbsolutePath();
                        if(treeFile.exists()){
                            // Only the first line of the tree file is decoded.
                            List lines = ReadTextFile.readLineToLine(treeFile_Path);
                            String treeString = (String)lines.get(0);
                            Node root = TreeDecoder.decode(treeString);
                            duTest.ga.setGenealogy(root, true);
                            duTest.examineAlignedLength(sequences, names);
                            duTest.examineTreeAndDataConsistancy(names, root);

                            duTest.n = n;
                            duTest.setSequences(sequences, names);
                            duTest.outgroupAvailable=outgroupAvailable;
                            duTest.setUserDefinedTree(root);
                            duTest.run();
                            System.out.println("Finished...");
                        }else{
                            System.out.println("Error! The file doesn't exist: "+treeFile_Path);
                            System.out.println("Exit...");
                        }
                    }else{
                        System.out.println("Error! The file doesn't exist: "+dataFile_Path);
                        System.out.println("Exit...");
                    }
                }catch(IOException ex){
                    System.out.println("Error! "+ex.getMessage());
                    System.out.println("Exit...");
                }
                
            }else{
                System.out.println();
                System.out.println("How to use it:");
                System.out.println("./duTest inputFile");
                System.out.println("./duTest inputFile treeFile");
                System.out.println();
            }
        }catch(Exception ex){
            System.out.println("Error! "+ex.getMessage());
            ex.printStackTrace();
            System.out.println("Exit...");
        }
    }

}
