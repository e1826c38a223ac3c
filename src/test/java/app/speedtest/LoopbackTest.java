package app.speedtest;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * Test helper: a test class whose program runs in the test's own JVM against the stand-in on
 * loopback (its log in LOG), with System.exit trapped and the windows closed after each test.
 */
abstract class LoopbackTest {
	static final File LOG = new File("target/standin-loopback.log");
	static Process standIn;

	@BeforeAll
	static void startStandIn() throws Exception {
		standIn = Ui.standIn("2.0", LOG);
		System.setSecurityManager(Ui.TRAP);
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Closing every window stops the next test's lookups from finding windows left by this
		// one.
		Ui.closeAll();
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		System.setSecurityManager(null);
		Ui.stop(standIn);
	}
}
