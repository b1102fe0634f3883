/*
 * Computes and caches the expected values and variances of the L_major and L_minor quantities for
 * a sample size n and each subtree size x, using calculators inherited from D_Distribution.
 * Results live in the inherited arrays at index x-1, each with a ready flag. Each newly computed
 * row is appended as the text line "n x expMajor expMinor varMajor varMinor" to a table file. The
 * file's directory and name come from properties.txt, so loadProperties must run before
 * establishTables or readPreEstablishedTables. main takes n directly, or derives n from a sequence
 * file, or takes both n and x.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class InitialTablesForSubtreeProperties extends D_Distribution {
  public final int maxSampleSize = 10000;

  /**
   * Format codes that autoDetectFormat stores in dataType.
   */
  public static final int SEQUENCE_PHYLIP = 1;
  public static final int SEQUENCE_MEGA = 2;
  public static final int SEQUENCE_ARLEQUIN = 3;
  public static final int SEQUENCE_NEXUS = 4;

  /**
   * Stays -1 until one of the sequence readers returns without an IOException.
   */
  protected int dataType = -1;

  protected String tableFileName = "";
  protected String directory = "";

  protected Properties properties;
  /**
   * Compared to haplotype names ignoring case, so "Outgroup" and "OUTGROUP" both match.
   */
  protected String outgroupKeyword = "outgroup";

  public InitialTablesForSubtreeProperties() {}


  /**
   * Reloads the table file for n first; if a row for this x is already present, nothing is
   * computed or written. Only the VarL_majors flag is checked for this early return.
   */
  public void establishTables(int x) {
    clear();
    readPreEstablishedTables();
    if (preTableReady_VarL_majors[x - 1] == true) {
      return;
    }

    preStoredExpL_majors[x - 1] = calculateExpectedL_major(n, x);

    preTableReady_ExpL_majors[x - 1]= true;

    preStoredExpL_minors[x - 1] = calculateExpectedL_minor(n, x);
    preTableReady_ExpL_minors[x - 1] = true;

    // Combines logFactorial terms as for the log of the binomial count C(n-2, x-1).
    double maxLog = logFactorial(n - 2) - logFactorial(x - 1) -
        logFactorial(n - x - 1);

    double iterationsLog = Math.log(numOfIterations * 5.0);
    System.out.println("Establishing the table....");

    // Uses the direct calculators when 5 times numOfIterations exceeds that count, and Monte Carlo
    // otherwise. For example, with n=10 and x=3, C(8,2)=28 and log 28 is about 3.33; with 1000
    // iterations, log 5000 is about 8.52, so the direct branch runs.
    if (iterationsLog > maxLog) {

      preStoredVarL_majors[x - 1] = calculateVarL_major(n, x);
      preTableReady_VarL_majors[x - 1] = true;

      preStoredVarL_minors[x - 1] = calculateVarL_minor(n, x);
      preTableReady_VarL_minors[x - 1] = true;

    }
    else {

      // The Monte Carlo result holds the minor variance at index 0 and the major variance at index
      // 1.
      double vars[] = calculateVarLs_MonteCarlo(n, x);
      preStoredVarL_majors[x - 1] = vars[1];
      preTableReady_VarL_majors[x - 1] = true;

      preStoredVarL_minors[x - 1] = vars[0];
      preTableReady_VarL_minors[x - 1] = true;

    }

    // Field order must match the parser in readPreEstablishedTables.
    String output = n + " " + x + " " +
        preStoredExpL_majors[x - 1] + " " +
        preStoredExpL_minors[x - 1] + " " +
        preStoredVarL_majors[x - 1] + " " +
        preStoredVarL_minors[x - 1] + nl;

    try {
      File file = new File(this.directory);

      file = new File(file, this.tableFileName);
      // Append mode keeps earlier rows, so each new x adds one line and creates the file if it is
      // absent.
      FileOutputStream out = new FileOutputStream(file, true);
      out.write(output.getBytes());
      out.close();
    }
    catch (IOException e) {
      System.out.println("Error! " + e.getMessage());
      System.out.println("Exit...");
      System.exit(0);
    }
  }

  /**
   * Reads properties.txt from the classpath and takes the keys directory and preCalculatedTable.
   * Any failure, including a missing resource, ends the process.
   */
  protected void loadProperties() {
    this.properties = new Properties();
    try {
      // 从jar包里加载properties.txt
      URL url = this.getClass().getClassLoader().getResource("properties.txt");
      URLConnection con = url.openConnection();//得到连接
      InputStream is = con.getInputStream();
      properties.load(is);
      is.close();
      this.directory = (String) this.properties.get("directory");
      this.tableFileName = (String) this.properties.get("preCalculatedTable");

    }
    catch (Exception e) {
      System.out.println("Error! " + e.getMessage());
      e.printStackTrace();

      System.out.println("Exit...");
      System.exit(0);
    }
  }

  protected void readPreEstablishedTables() {
    readPreEstablishedTables(n);
  }

  /**
   * Clears the tables, then loads only the rows whose n equals size and whose x fits the arrays.
   * Any exception, such as a missing file or a malformed line, stops the loop, but rows already
   * read stay loaded.
   */
  protected void readPreEstablishedTables(int size) {
    clear();
    try {
      File file = new File(this.directory);
      file = new File(file, this.tableFileName);
      List lines = ReadTextFile.readLineToLine(file.getAbsolutePath());

      for (int i = 0; i < lines.size(); i++) {
        String line = (String) lines.get(i);
        StringTokenizer st = new StringTokenizer(line);
        // This local n shadows the inherited field n.
        int n = Integer.parseInt(st.nextToken());
        int x = Integer.parseInt(st.nextToken());
        double expLmajor = Double.parseDouble(st.nextToken());
        double expLminor = Double.parseDouble(st.nextToken());
        double varLmajor = Double.parseDouble(st.nextToken());
        double varLminor = Double.parseDouble(st.nextToken());

        if (n == size && (x - 1) < preStoredExpL_majors.length) {
          preStoredExpL_majors[x - 1] = expLmajor;
          preStoredExpL_minors[x - 1] = expLminor;
          preStoredVarL_majors[x - 1] = varLmajor;
          preStoredVarL_minors[x - 1] = varLminor;

          preTableReady_ExpL_majors[x - 1] = true;
          preTableReady_ExpL_minors[x - 1] = true;
          preTableReady_VarL_majors[x - 1] = true;
          preTableReady_VarL_minors[x - 1] = true;
        }
      }
    }
    catch (Exception ex) {
    	System.out.println(this.tableFileName + " is not available. A new file will be created!");
    }
  }

  /**
   * Returns false for an empty list and stops at the first name that matches.
   */
  public boolean isThereOutgroup(List<Haplotype> seqs) {
    boolean hasOutgroup = false;
    for (int i = 0; i < seqs.size(); i++) {
      Haplotype hap = seqs.get(i);
      if (hap.name.equalsIgnoreCase(this.outgroupKeyword)) {
        hasOutgroup = true;
        break;
      }
    }
    return hasOutgroup;
  }

  /**
   * Tries the readers in the order Arlequin, MEGA, PHYLIP, NEXUS and stops at the first non-empty
   * result. dataType follows the last reader that did not throw. An IOException is raised only
   * when every reader throws; an empty list from any reader is returned as is.
   */
  protected List<Haplotype> autoDetectFormat(String fileName) throws IOException {
    Object[] objs = new Object[] {
        new ReadArlequin(), new ReadMega(), new ReadPhylip(), new ReadNexus()};

    List list = null;
    for (int i = 0; i < objs.length; i++) {
      try {
        ReadSeqFile obj = (ReadSeqFile) objs[i];
        list = obj.readSeq(fileName);
        if (obj instanceof ReadArlequin) {
          dataType = SEQUENCE_ARLEQUIN;
        }
        if (obj instanceof ReadMega) {
          dataType = SEQUENCE_MEGA;
        }
        if (obj instanceof ReadPhylip) {
          dataType = SEQUENCE_PHYLIP;
        }
        if (obj instanceof ReadNexus) {
          dataType = SEQUENCE_NEXUS;
        }
        if (list != null && !list.isEmpty()) {
          break;
        }
      }
      catch (IOException ex) {}
    }
    if (list == null) {
      throw new IOException(
          "Unsupported data format! The current version only supports four formats: ARLEQUIN, MEGA, PHYLIP and NEXUS!");
    }

    // Drops haplotypes with count 0; the i-- makes the loop re-check the element that shifts into
    // slot i.
    for (int i = 0; i < list.size(); i++) {
      Haplotype hap = (Haplotype) list.get(i);
      if (hap.count == 0) {
        list.remove(i);
        i--;
      }
    }

    // The size is fixed before expansion, so the appended copies are not expanded again. For
    // example, "A" with count 3 becomes A_0 with count 1, and A_1 and A_2 are appended.
    int haplotypeNumber = list.size();
    for (int i = 0; i < haplotypeNumber; i++) {
      Haplotype hap = (Haplotype) list.get(i);
      if (hap.count > 1) {
        for (int k = 0; k < hap.count - 1; k++) {
          Haplotype newHaplotype = new Haplotype(hap.getSeq(), hap.getName() + "_" + (k + 1));
          newHaplotype.setCount(1);
          list.add(newHaplotype);
        }
        hap.setName(hap.getName() + "_" + 0);
        hap.setCount(1);
      }
    }

    return list;
  }

  /**
   * With one argument, the program treats it as n when it parses as an integer, and otherwise as a
   * data file name under the configured directory. With two arguments it uses n and x.
   */
  public static void main(String[] args) {
    InitialTablesForSubtreeProperties initialTables = new InitialTablesForSubtreeProperties();
    initialTables.loadProperties();

    try {
      boolean isNumbers = true;
      if (args.length == 1) {

        try {
          int n = Integer.parseInt(args[0]);
          initialTables.n = n;
          // Builds the row for every x from 1 to maxX(n), skipping rows already in the file.
          int maxX = D_Distribution.maxX(initialTables.n);
          for (int x = 1; x <= maxX; x++) {
            initialTables.establishTables(x);
          }
          System.out.println("Finished...");
        }
        catch (NumberFormatException ex) {
          isNumbers = false;
        }

        if(!isNumbers)
        {
        	try{
        		String inputFile = args[0];
        		File file = new File(initialTables.directory);
        		file = new File(file, inputFile);
             List<Haplotype> seqs = initialTables.autoDetectFormat(file.getAbsolutePath());
             
             for(int i = 0; i < seqs.size(); i++)
              System.out.println(seqs.get(i));

              int size = seqs.size();
              // The outgroup sequence is not counted in n.
              if (initialTables.isThereOutgroup(seqs))
                size--;
              int maxX = D_Distribution.maxX(size);
              initialTables.n = size;
              for (int x = 1; x <= maxX; x++)
              {
                System.out.println("n = " + size + " x = " + x);
                initialTables.establishTables(x);
              }

              System.out.println("Finished...");

        	}catch(IOException e)
        	{
        		System.out.println("Error! " + e.getMessage());
                e.printStackTrace();
                System.out.println("Exit...");

        	}
        }
      }
      else if (args.length == 2) {
        try {
          int n = Integer.parseInt(args[0]);
          int x = Integer.parseInt(args[1]);
          initialTables.n = n;
          initialTables.establishTables(x);
          System.out.println("Finished...");
        }
        catch (NumberFormatException ex1) {
          System.out.println("Error! " + ex1.getMessage());
        }
      }
      else {
        // Prints the three accepted argument patterns.
        System.out.println("initialTable n");
        System.out.println("initialTable dataFileName");
        System.out.println("initialTable n x");
      }
    }
    catch (Exception ex) {
      System.out.println("Error! " + ex.getMessage());
      ex.printStackTrace();

      System.out.println("Exit...");
    }
  }
}
