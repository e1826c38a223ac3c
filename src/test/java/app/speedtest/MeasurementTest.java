/*
 * Runs whole measurements end to end between two network namespaces made by stubs/netns.sh. setUp
 * raises the namespaces and waits for the server's ready line before any test runs. Each test
 * starts MeasurementRun as a child JVM in the client namespace and parses the lines it wrote. Test
 * 1 creates a cycle and saves its key in the static key field. Test 2 continues that same cycle
 * while the server ignores pings and floods the client, so the tests must run in @Order.
 */
package app.speedtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;

/**
 * A whole measurement, only ever inside the network namespaces of stubs/netns.sh: the stand-in
 * in the server namespace, the program (MeasurementRun) in the client namespace.
 */
@TestMethodOrder(OrderAnnotation.class)
class MeasurementTest {
	static final File LOG = new File("target/standin-measurement.log");
	/**
	 * A separate home and temp directory for the child JVM, kept apart from this JVM's own.
	 */
	static final File HOME = new File("target/home-netns");
	static Process standIn;
	/**
	 * Set by test 1 and read by test 2.
	 */
	static String key;

	@BeforeAll
	static void setUp() throws Exception {
		assertEquals(0, new ProcessBuilder("stubs/netns.sh", "up").inheritIO().start().waitFor());
		standIn = new ProcessBuilder("stubs/netns.sh", "server", "java", "-jar", Ui.STUB_JAR)
				.redirectErrorStream(true).redirectOutput(LOG).start();
		// The log file may not exist yet, so existence is checked before reading it.
		Ui.waitFor(() -> LOG.exists() && Ui.read(LOG).contains("back end ready"), 30000, "the stand-in in the server namespace");
	}

	@AfterAll
	static void tearDown() throws Exception {
		Ui.stop(standIn);
		new ProcessBuilder("stubs/netns.sh", "down").inheritIO().start().waitFor();
	}

	/** Runs MeasurementRun in the client namespace and returns what it wrote. */
	static String measure(String name, String... args) throws Exception {
		File out = new File("target/" + name + ".txt");
		// A stale file from an earlier run would otherwise be read if this run wrote nothing.
		out.delete();
		// a tmpdir of its own: NativeLoader rewrites the Sigar library there, which this JVM has loaded
		HOME.mkdirs();
		// The child uses this JVM's classpath and trusts the keystore of the server's HTTPS
		// certificate.
		String[] command = { "stubs/netns.sh", "client", "java", "-Duser.home=" + HOME.getAbsolutePath(),
				"-Djava.io.tmpdir=" + HOME.getAbsolutePath(),
				"-Djavax.net.ssl.trustStore=" + Ui.KEYSTORE, "-Djavax.net.ssl.trustStorePassword=changeit",
				"-cp", System.getProperty("java.class.path"), MeasurementRun.class.getName(), out.getPath() };
		// The extra args follow the output path, so MeasurementRun sees the path as args[0], the
		// speed as args[1] and an optional key as args[2].
		String[] all = new String[command.length + args.length];
		System.arraycopy(command, 0, all, 0, command.length);
		System.arraycopy(args, 0, all, command.length, args.length);
		Process run = new ProcessBuilder(all).redirectErrorStream(true)
				.redirectOutput(new File("target/" + name + ".log")).start();
		assertTrue(run.waitFor(10, TimeUnit.MINUTES), "the measurement ended");
		// MeasurementRun ends with System.exit(0); a child JVM has no exit trap, so any other
		// status means it failed.
		assertEquals(0, run.exitValue());
		return Ui.read(out);
	}

	/**
	 * Returns the rest of the first line that starts with prefix, failing the test if there is
	 * none; "key ab12" with prefix "key " gives "ab12".
	 */
	static String line(String text, String prefix) {
		Matcher m = Pattern.compile("(?m)^" + Pattern.quote(prefix) + "(.*)$").matcher(text);
		assertTrue(m.find(), prefix + " in " + text);
		return m.group(1);
	}

	@Test
	@Order(1)
	void startRunsAllStepsToTheReportAndTheStoredResult() throws Exception {
		// One argument only: a new cycle with contracted speed 99.
		String out = measure("measurement-1", "99");
		key = line(out, "key ");
		// Empty status labels when the window opens mean the start window's leftover text was
		// cleared.
		assertTrue(out.contains("opened ''"), out);
		String report = line(out, "report ");
		// "_not_valid.txt" also ends with "_valid.txt", so it has to be excluded separately.
		assertTrue(report.endsWith("_valid.txt") && !report.endsWith("_not_valid.txt"), out);
		assertTrue(out.contains("Rezultati mjerenja: <html>Izmjerenja brzina vašeg linka: ")
				&& out.contains("Izvještaj mjerenja se nalazi u datoteci: " + report), out);
		String log = Ui.read(new File(report));
		// The report must record every one of the 20 steps.
		for (int step = 1; step <= 20; step++) {
			assertTrue(log.contains(step + ". mjerenje: "), "step " + step);
		}
		assertTrue(log.contains("FINISHED at: "));
		for (String speed : new String[] { "Brzina prijenosa podataka od CARNet-ove mreze je ",
				"Brzina prijenosa podataka do Examplenet-ove mreze je: ", "HTTP speed testing: reports total speed:  ",
				"FTP speed testing: reports total speed:  " }) {
			// Digits, dots, E and minus also match a float printed in exponent form, such as
			// 1.5E-4.
			Matcher m = Pattern.compile(Pattern.quote(speed) + "([0-9.E-]+)").matcher(log);
			assertTrue(m.find() && Float.parseFloat(m.group(1)) > 0, speed);
		}
		// A finished run leaves the progress bar at 100 and shows CPU and memory as percentages.
		assertTrue(line(out, "progress ").matches("100 cpu \\d+\\.\\d+% mem \\d+\\.\\d+%"), out);
		assertTrue(line(out, "speed ").matches("\\d+\\.\\d\\d \\| \\d+\\.\\d\\d MB \\| Ping: \\d+ ms"), out);
		String stored = Ui.read(LOG);
		assertTrue(Pattern.compile("q21 \\[2\\]=\\d+ \\[5\\]=mjereno iz testa \\[6\\]=\\d+[.,]\\d\\d \\[7\\]=").matcher(stored).find(), stored);
		assertTrue(stored.contains("q17 [2]=") && stored.contains("[24]=mjereno iz testa"));
		// Query 29 answering 1 for the measurement marks it as valid; test 2 expects 0.
		assertTrue(stored.matches("(?s).*q29 \\[2\\]=\\d+ -> 1.*"), "stored as valid");
	}

	@Test
	@Order(2)
	void trafficBesideTheMeasurementMakesItNotValidAndLostPingsAreReported() throws Exception {
		// the server answers no ping of the client's
		assertEquals(0, new ProcessBuilder("stubs/netns.sh", "server", "sysctl", "-q", "-w",
				"net.ipv4.icmp_echo_ignore_all=1").inheritIO().start().waitFor());
		// another host of the network sends to the client while it measures
		Process flood = new ProcessBuilder("stubs/netns.sh", "server", "ping", "-q", "-i", "0.005", "-w", "240", "-s", "1400",
				"10.231.0.2").redirectErrorStream(true).redirectOutput(new File("target/flood.log")).start();
		String out;
		try {
			// Passing the key continues test 1's cycle instead of creating a new one.
			out = measure("measurement-2", "99", key);
		} finally {
			// Stops the flood even when the measurement fails, so it cannot outlive the test.
			Ui.stop(flood);
		}
		// Test 1's valid measurement is the one counted when the cycle is continued.
		assertTrue(out.contains("U ovom ciklusu ima 1 važećih mjerenja"), out);
		assertTrue(out.contains("Mjerenje nije važeće !: Mjerenje zbog navedenih upozorenja neće biti uvaženo!"), out);
		String report = line(out, "report ");
		assertTrue(report.endsWith("_not_valid.txt"), out);
		assertTrue(new File(report).isFile());
		assertTrue(line(out, "warnings ").startsWith("Zbog slijedecih upozorenja ovo mjerenje ne moze biti uvazeno !!!"), out);
		// Warning 9 is the interface carrying more traffic than the download itself, caused by the
		// flood.
		assertTrue(out.contains("9 - promet na mrežnom sučelju veći od prometa downloada"), out);
		assertTrue(out.contains("Izgubljeni paketi (IPLR): 100%"), out);
		assertTrue(Ui.read(LOG).matches("(?s).*q29 \\[2\\]=\\d+ -> 0.*"));
	}
}
