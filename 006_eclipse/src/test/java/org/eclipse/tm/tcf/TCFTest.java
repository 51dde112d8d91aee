/*
 * Shares one target, peer and Test-service proxy across the tests, set up once in
 * startTargetAndConnect. The tests cover the status event, a run checked value by value, a busy
 * service, an internal error, an empty run, and a pending run on a channel closed by a hand-made
 * socket target.
 */
package org.eclipse.tm.tcf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.internal.TCFManager;
import org.eclipse.tm.tcf.testservice.ITestServiceProxy;
import org.eclipse.tm.tcf.testservice.TestInstruction;
import org.eclipse.tm.tcf.testservice.TestResult;
import org.eclipse.tm.tcf.testservice.TestServiceStatus;
import org.eclipse.tm.tcf.user.TCF;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A target (TCP channel manager acting as server) and a client in one JVM, both loaded by
 * TCFManager from the bundle's plugin.xml through an extension registry made outside OSGi.
 */
public class TCFTest {

	/**
	 * Set once in startTargetAndConnect and used by every test that talks to the shared target.
	 */
	static ITestServiceProxy proxy;
	/**
	 * Filled by the proxy's event listener; being a blocking queue lets tests poll it with a
	 * timeout instead of sleeping.
	 */
	static final BlockingQueue<String> statuses = new LinkedBlockingQueue<String>();

	@BeforeAll
	static void startTargetAndConnect() throws Exception {
		Object token = new Object();
		// The same token object must be passed to addContribution below, or the registry refuses
		// the contribution.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The path is relative, so the test has to run with the project folder as working
		// directory.
		registry.addContribution(new FileInputStream("src/main/bundles/tcf/plugin.xml"),
				ContributorFactorySimple.createContributor("org.eclipse.tm.tcf"), false, "org.eclipse.tm.tcf", null, token);
		// Makes this registry the default, so TCFManager reads the bundle's extensions from it.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// The probe socket is closed before returning, so the port is free now but not reserved.
		int port = freePort();
		Map<String, String> server = new HashMap<String, String>();
		server.put("Port", Integer.toString(port));
		Thread other = new Thread(TCFManager::getTaskManager); // first use from two threads at once
		other.start();
		TCFManager.getChannelManagers().get("TCP").actAsComServer(server);
		// Joining before waiting means both first uses have finished when
		// firstUseFromTwoThreadsLoadsTheManagersOnce counts the dispatch threads.
		other.join();
		// Waits at most 250 × 20 ms = 5 s for the server thread to reach accept, then goes on; a
		// target still not listening shows up as a failed connect.
		for (int i = 0; i < 250 && !accepting(); i++) Thread.sleep(20);

		IPeer peer = connect(port);
		proxy = (ITestServiceProxy) TCF.getServiceProxy(peer, "Test");
		proxy.addTestEventListener(status -> statuses.add(status.getStatus()));
	}

	/**
	 * TCF.connect only queues the work, so this polls isConnected up to 100 × 20 ms = 2 s and
	 * fails if the peer is still not connected.
	 */
	static IPeer connect(int port) throws Exception {
		Map<String, String> attrs = new HashMap<String, String>();
		attrs.put("Host", "127.0.0.1");
		attrs.put("Port", Integer.toString(port));
		IPeer peer = TCF.createPeer("127.0.0.1:" + port, "TCP", attrs);
		TCF.connect(peer);
		for (int i = 0; i < 100 && !TCF.isConnected(peer); i++) Thread.sleep(20);
		assertTrue(TCF.isConnected(peer));
		return peer;
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick any free port; try-with-resources closes the socket before
		// the port number is returned.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Whether the target's server thread waits in accept (probing the port would race its bind). */
	static boolean accepting() {
		// True only when one thread's stack has both a frame named accept and a frame of a class
		// ending in TCPChannelManager.
		return Thread.getAllStackTraces().values().stream()
				.anyMatch(t -> Arrays.stream(t).anyMatch(f -> f.getMethodName().equals("accept"))
						&& Arrays.stream(t).anyMatch(f -> f.getClassName().endsWith("TCPChannelManager")));
	}


	/** Collects the callbacks of one run: results by id, then "done" or the error message. */
	static class Run implements ITestServiceProxy.TestDone {
		/**
		 * Keyed by TestResult id; a later progress call for the same id replaces the earlier
		 * result.
		 */
		final Map<Integer, TestResult> results = new HashMap<Integer, TestResult>();
		/**
		 * Each end callback adds one entry: "done" for testResult, the exception message for
		 * testterminated.
		 */
		final BlockingQueue<String> end = new LinkedBlockingQueue<String>();

		public void testProgres(String token, TestResult result) {
			results.put(result.getId(), result);
		}

		public void testResult(String token) {
			end.add("done");
		}

		public void testterminated(String token, Exception error) {
			end.add(error.getMessage());
		}

		String await() throws InterruptedException {
			// Returns null after 20 s without an end, so a hung run fails the assertion instead of
			// blocking the test forever.
			return end.poll(20, TimeUnit.SECONDS);
		}
	}

	@Test
	void firstUseFromTwoThreadsLoadsTheManagersOnce() {
		// A second thread with this name would mean the two-thread race in startTargetAndConnect
		// made the task manager twice.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("TCF Tasks Dispatch")).count());
	}

	@Test
	void statusAndRunCheckedByValueAdder() throws Exception {
		// Cleared because events from earlier tests on the shared proxy may still be queued.
		statuses.clear();
		proxy.getTestServiceStatus();
		assertEquals(TestServiceStatus.AVAIABLE_STATE, statuses.poll(10, TimeUnit.SECONDS));

		TestInstruction add = new TestInstruction(TestInstruction.ADD_INSTRUCTION, 2, 3);
		TestInstruction div = new TestInstruction(TestInstruction.DIV_INSTRUCTION, 7, 2);
		TestInstruction none = new TestInstruction("Unavaible Operation", 1, 1);
		TestInstruction byZero = new TestInstruction(TestInstruction.DIV_INSTRUCTION, 1, 0);
		Run run = new Run();
		// Four cases: 2 + 3 = 5, 7 / 2 = 3 in integer division, an instruction name the service
		// does not know, and a division by zero.
		assertNotNull(proxy.testRun(new TestInstruction[] { add, div, none, byZero }, run));
		assertEquals("done", run.await());
		// The service reports BUSY_STATE while the run goes on, so it is in the queue by the time
		// the run is done.
		assertTrue(statuses.contains(TestServiceStatus.BUSY_STATE));

		TestResult r = run.results.get(add.getId());
		assertEquals(5, r.getResult());
		assertTrue(r.isChecked() && r.isOk());
		r = run.results.get(div.getId());
		assertEquals(3, r.getResult());
		assertTrue(r.isChecked() && r.isOk());
		r = run.results.get(none.getId());
		assertTrue(r.isChecked() && !r.isOk());
		assertEquals("Unsuported operation : Unavaible Operation", r.getRem());
		r = run.results.get(byZero.getId());
		assertTrue(r.isChecked() && !r.isOk());
		assertEquals("Division by zero", r.getRem());
	}

	@Test
	void busyServiceInternalErrorAndEmptyRunEndWithErrors() throws Exception {
		Run first = new Run();
		Run second = new Run();
		// The second run is sent while the first is still running, so it is refused; the first
		// still ends normally with 4 × 5 = 20.
		proxy.testRun(new TestInstruction[] { new TestInstruction(TestInstruction.MUL_INSTRUCTION, 4, 5) }, first);
		proxy.testRun(new TestInstruction[] { new TestInstruction(TestInstruction.SUB_INSTRUCTION, 4, 5) }, second);
		assertEquals("The service is busy", second.await());
		assertEquals("done", first.await());
		assertEquals(20, first.results.values().iterator().next().getResult());

		Run run = new Run();
		proxy.testRun(new TestInstruction[] { new TestInstruction(TestInstruction.INT_ERROR_OPERATION, 0, 0) }, run);
		// An internal error ends the run with the instruction's own name as the error message.
		assertEquals(TestInstruction.INT_ERROR_OPERATION, run.await());

		run = new Run();
		proxy.testRun(new TestInstruction[0], run);
		assertEquals("There is a no test", run.await());

	}

	/**
	 * Runs twice, each time with a fresh ServerSocket standing in for the target, so the test
	 * controls exactly when the channel closes.
	 */
	@Test
	void closedChannelTerminatesPendingRun() throws Exception {
		// closed between messages, then inside one (a result cut in its token)
		for (byte[] last : new byte[][] { {}, { 'R', 0, '1' } })
		try (ServerSocket target = new ServerSocket(0)) {
			IPeer peer = connect(target.getLocalPort());
			ITestServiceProxy p = (ITestServiceProxy) TCF.getServiceProxy(peer, "Test");
			Run run = new Run();
			p.testRun(new TestInstruction[] { new TestInstruction(TestInstruction.ADD_INSTRUCTION, 1, 1) }, run);
			// Accepting and reading one byte waits until the client has sent something, so the run
			// is pending when the socket closes.
			Socket s = target.accept();
			s.getInputStream().read();
			s.getOutputStream().write(last);
			s.close();
			assertEquals("Channel is closed", run.await());
			// Disconnection is noticed on another thread, so this polls up to 100 × 20 ms = 2 s
			// before asserting.
			for (int i = 0; i < 100 && TCF.isConnected(peer); i++) Thread.sleep(20);
			assertFalse(TCF.isConnected(peer));
			// a run sent through the proxy after the close ends too
			run = new Run();
			// The proxy taken before the close is reused, to check that it fails the run rather
			// than hanging.
			p.testRun(new TestInstruction[] { new TestInstruction(TestInstruction.ADD_INSTRUCTION, 1, 1) }, run);
			assertEquals("Channel is closed", run.await());
		}
	}
}
