/*
 * Runs start.sh twice as separate processes that share one HOST_CONFIG folder under the JUnit temp
 * directory. The first run, with --check, must end with 0; the second starts the IDE on a
 * workspace named hostws. The window is found and driven with xdotool on the display in DISPLAY.
 * Each run writes its output to a log under target, and every failure message quotes that log.
 */
package eclipsehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the IDE as the README does, with every bundle the build made: all bundles resolve, the
 * workbench window opens and File > Exit ends the process with 0.
 */
class HostTest {

	@TempDir
	Path tmp;

	@Test
	void startsWithTheProjectsBundlesAndEndsWithFileExit() throws Exception {
		assertNotNull(System.getenv("DISPLAY"), "the test needs an X display (Xvfb) in DISPLAY");
		// The workspace name is also what the window search matches: the window title must begin
		// with hostws.
		Path ws = tmp.resolve("hostws");

		Path checkLog = Path.of("target/host-check.log");
		Process check = start(checkLog, "--check", ws.toString());
		assertTrue(check.waitFor(3, TimeUnit.MINUTES), "the resolution check did not end");
		assertEquals(0, check.exitValue(), "bundles that do not resolve:\n" + Files.readString(checkLog));

		Path log = Path.of("target/host-ide.log");
		Process ide = start(log, ws.toString());
		try {
			long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(3);
			// Polls once a second; the test fails at once if the IDE process has ended, or after 3
			// minutes without a window.
			while (!xdotool("search", "--onlyvisible", "--name", "^hostws")) {
				if (!ide.isAlive()) {
					fail("the IDE ended with " + ide.exitValue() + " before its window opened:\n" + Files.readString(log));
				}
				assertTrue(System.nanoTime() < end, "no workbench window after 3 minutes:\n" + Files.readString(log));
				Thread.sleep(1000);
			}
			Thread.sleep(3000);
			// Up to three tries, stopping once the process has ended: Escape, then alt+f to open
			// File and x to pick Exit, then a wait of up to 30 seconds.
			for (int i = 0; i < 3 && ide.isAlive(); i++) {
				xdotool("key", "Escape");
				xdotool("key", "alt+f");
				Thread.sleep(500);
				xdotool("key", "x");
				ide.waitFor(30, TimeUnit.SECONDS);
			}
			assertTrue(!ide.isAlive(), "File > Exit did not end the IDE:\n" + Files.readString(log));
			assertEquals(0, ide.exitValue(), "exit code of the IDE; its log:\n" + Files.readString(log));
		} finally {
			// Kills the IDE if an assertion failed while it was still running; after a normal exit
			// this does nothing.
			ide.destroyForcibly();
		}
	}

	private Process start(Path log, String... args) throws Exception {
		// The command is "bash start.sh" followed by the arguments, run in the test's working
		// directory.
		String[] command = new String[args.length + 2];
		command[0] = "bash";
		command[1] = "start.sh";
		System.arraycopy(args, 0, command, 2, args.length);
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile());
		builder.environment().put("HOST_CONFIG", tmp.resolve("config").toString());
		return builder.start();
	}

	private static boolean xdotool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "xdotool";
		System.arraycopy(args, 0, command, 1, args.length);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		// Gives false when xdotool runs longer than 20 seconds or exits non-zero, which is how the
		// window search reports that no window matches yet.
		return p.waitFor(20, TimeUnit.SECONDS) && p.exitValue() == 0;
	}
}
