/*
 * Runs the branching migration program against a copy of sample/db.tsv in a temporary folder, then
 * checks the database lines and log files it leaves. The helpers read the tab-separated database
 * by line prefix, so an assertion on "Q1<TAB>select<TAB>" yields that select's values in file
 * order. One test starts the program in a separate JVM through RunMigration to check console
 * tracing; the others call mxMain directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import matrix.db.Context;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigrationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String db() throws Exception {
		// Each test works on a fresh copy, so the sample file stays untouched and serves as the
		// expected value for objects that must not change.
		Path db = tmp.getRoot().toPath().resolve("db.tsv");
		Files.copy(Paths.get("sample/db.tsv"), db);
		return db.toString();
	}

	private static void run(String db, String... args) throws Exception {
		Context ctx = new Context(db);
		// The same arguments go to both the constructor and mxMain, as RunMigration does.
		new emxConfigMigration_Query_Branching_mxJPO(ctx, args).mxMain(ctx, args);
	}

	/** The lines of the file that start with prefix, without it. */
	private static List<String> lines(String file, String prefix) throws Exception {
		List<String> found = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(file))) {
			if (line.startsWith(prefix)) {
				found.add(line.substring(prefix.length()));
			}
		}
		return found;
	}

	private static String text(Path file) throws Exception {
		return new String(Files.readAllBytes(file), "UTF-8");
	}

	@Test
	public void migratesIntoOutputDirectory() throws Exception {
		String db = db(), out = tmp.getRoot().toString(), sr = "Q1\tpaths[SemanticRelation].path.";
		run(db, "sample/ids.txt", out);
		// Q1's SRs must now point at B1 and B2 with AppIndex 1 and 2, with both expressions
		// rewritten, while the lines for Q2 and Q3 must still equal the sample's.
		assertEquals(Arrays.asList("B1", "B2"), lines(db, sr + "element.physicalid\t"));
		assertEquals(Arrays.asList("1", "2"), lines(db, sr + "attribute[AppIndex]\t"));
		assertEquals(Arrays.asList("B1 AND NOT B2"), lines(db, "Q1\tattribute[VPMCfgCoreExpression.V_Expression]\t"));
		assertEquals(Arrays.asList("[1] AND NOT [2]"), lines(db, "Q1\tattribute[VPMCfgConfiguration.V_CompiledExpression]\t"));
		for (String unchanged : new String[] { "Q2\t", "Q3\t" }) {
			assertEquals(lines("sample/db.tsv", unchanged), lines(db, unchanged));
		}
		// Two objects fail and are listed one per line as id, type and message: Q3 with any
		// message, and Q4 because its SR element V4 has no logicalid.
		List<String> unmigrated = lines(out + "/UnMigratedObjects.log", "");
		assertEquals(2, unmigrated.size());
		assertTrue(unmigrated.get(0).startsWith("Q3\tPLMCfgEffectivity\t"));
		assertEquals("Q4\tPLMCfgEffectivity\tSR element V4 has no logicalid", unmigrated.get(1));
		// The run log must end with the totals, 2 migrated and 2 failed, followed by the closing
		// line.
		assertTrue(text(Paths.get(out, "QueryMigration.log")).endsWith("Successfully migrated(total): 2    Failed: 2\n"
				+ "End of branching migration of Predefined Configuration filters.\n"));
	}

	@Test
	public void tracesToConsoleThroughTheStart() throws Exception {
		// Runs the compiled classes in a child JVM with stderr merged into stdout, with no output
		// directory argument, and with CGE_TraceOn set in its environment.
		ProcessBuilder start = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", "target/classes", "RunMigration", db(), "sample/ids.txt").redirectErrorStream(true);
		start.environment().put("CGE_TraceOn", "");
		Path console = tmp.getRoot().toPath().resolve("console.txt");
		// Exit code 0 is expected, and the console must show tracing on, the two re-pointed SRs in
		// order, and the totals.
		assertEquals(0, start.redirectOutput(console.toFile()).start().waitFor());
		String output = text(console);
		assertTrue(output.contains("Trace CGE: true\n"));
		assertTrue(output.contains("SR 1: V1 -> B1\nSR 2: V2 -> B2\n"));
		assertTrue(output.contains("Successfully migrated(total): 2    Failed: 2\n"));
		// Only db.tsv and console.txt may be in the temporary root, so a run without an output
		// directory puts no log file there.
		assertEquals(2, tmp.getRoot().list().length);
	}

	@Test
	public void dropsABatchWithAnUnknownId() throws Exception {
		// There are 101 ids: 99 valid Q2, the unknown X, then Q1. The first 100 form one batch
		// that fails whole when X is not found, which counts as 100 failures, while Q1, alone in
		// the next batch, migrates and gets its new SRs.
		List<String> ids = new ArrayList<>(Collections.nCopies(99, "Q2"));
		ids.addAll(Arrays.asList("X", "Q1"));
		Path input = tmp.newFile("ids.txt").toPath(), out = tmp.newFolder("out").toPath();
		Files.write(input, ids);
		String db = db();
		run(db, input.toString(), out.toString());
		String log = text(out.resolve("QueryMigration.log"));
		assertTrue(log.contains(" MatrixException found \nmatrix.util.MatrixException: No object X\nmigration of 100 object completed"));
		assertTrue(log.contains("Successfully migrated(total): 1    Failed: 100\n"));
		assertEquals(Arrays.asList("B1", "B2"), lines(db, "Q1\tpaths[SemanticRelation].path.element.physicalid\t"));
	}

	@Test(expected = FileNotFoundException.class)
	public void failsOnAMissingInputFile() throws Exception {
		// When the input file does not exist, the program must throw FileNotFoundException rather
		// than return.
		run(db(), tmp.getRoot() + "/none.txt");
	}
}
