import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Files in the test directory that the test properties.txt names, and the output of the programs
 * run on them.
 */
class TestFiles {

	/**
	 * Relative to the working directory the tests run in.
	 */
	static final File DIR = new File("target/test-data");

	static File write(String name, String text) throws IOException {
		DIR.mkdirs();
		File file = new File(DIR, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static List<String> tableRows(int n) throws IOException {
		List<String> rows = new ArrayList<String>();
		// The trailing space keeps n = 1 from matching the rows for 10 and up.
		for (String line : Files.readAllLines(new File(DIR, "table.txt").toPath()))
			if (line.startsWith(n + " "))
				rows.add(line);
		return rows;
	}

	/** What main prints, on both streams, run in this JVM. */
	static String output(Runnable main) {
		DIR.mkdirs();
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		// stderr goes to the same buffer, so both streams interleave in print order.
		System.setErr(System.out);
		try {
			main.run();
		} finally {
			// Restored in finally, so a throwing main does not leave the streams captured.
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}

	/** What a program prints in a JVM of its own, for the runs that end with System.exit. */
	static String outputOfProcess(String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall the child.
		String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return text;
	}
}
