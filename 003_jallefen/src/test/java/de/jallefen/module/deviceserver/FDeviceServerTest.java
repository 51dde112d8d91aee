/*
 * Tests the device server end to end over loopback TCP, with plain sockets acting as devices that
 * introduce themselves by writing their IMEI and a newline. One server is started for the whole
 * class on a port the system picks. Sessions are checked through the singleton session manager and
 * through its JMX bean. A listener records added, replaced and removed events into a shared list.
 * After each test every session is closed over JMX and the list is cleared, so tests share the
 * server but not sessions or events.
 */
package de.jallefen.module.deviceserver;

import static org.junit.jupiter.api.Assertions.*;

import de.jallefen.module.deviceserver.command.FCommandException;
import de.jallefen.module.deviceserver.device.IDevice;
import de.jallefen.module.deviceserver.session.FAbstractServerSession;
import de.jallefen.module.deviceserver.session.FServerSessionException;
import de.jallefen.module.deviceserver.session.FServerSessionManager;
import de.jallefen.module.deviceserver.session.ISessionListener;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FDeviceServerTest
{

	/**
	 * Reassigned by the restart test, so later tests and stop work with whichever server was
	 * created last.
	 */
	static FDeviceServer sServer;

	/**
	 * Kept so the restart test can build its replacement server on the same folder.
	 */
	static File sFolder;

	static MBeanServer sJmx = ManagementFactory.getPlatformMBeanServer();

	static ObjectName sName;

	/**
	 * A singleton, so the listener added in start stays registered for every test in the class.
	 */
	static FServerSessionManager sManager = FServerSessionManager.getInstance();

	/**
	 * Written by listener callbacks and read and cleared by the test thread, so a copy-on-write
	 * list is used for safe concurrent access.
	 */
	static List<String> sEvents = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start(@TempDir File pFolder) throws Exception
	{
		sFolder = pFolder;
		// Port 0 lets the system choose a free port; device reads the real one from the acceptor.
		sServer = new FDeviceServer("127.0.0.1", 0, pFolder);
		sName = new ObjectName("de.jallefen.deviceserver:type=server,name=ServerSessionManager");
		// A removal records only "removed" without the session, so tests can check only that some
		// removal happened.
		sManager.addSessionListener(new ISessionListener()
		{
			public void sessionAdded(FAbstractServerSession pSession)
			{
				sEvents.add("added " + pSession);
			}

			public void sessionReplaced(FAbstractServerSession pSession)
			{
				sEvents.add("replaced " + pSession);
			}

			public void sessionRemoved(FAbstractServerSession pSession)
			{
				sEvents.add("removed");
			}
		});
	}

	@AfterAll
	static void stop()
	{
		// Disposing the acceptor releases the listening port once all tests are done.
		sServer.getAcceptor().dispose();
	}

	@AfterEach
	void closeAll() throws Exception
	{
		sJmx.invoke(sName, "closeSessions", null, null);
		// Waits until the manager has dropped every session; the sleep then gives late callbacks
		// from the closing time to arrive, so they are cleared here and cannot leak into the next
		// test's events.
		await(() -> sManager.getSessionCount() == 0);
		Thread.sleep(200);
		sEvents.clear();
	}

	/**
	 * Connects to the acceptor's actual port and sends the IMEI as ASCII decimal, e.g. 11 becomes
	 * "11\n". It returns without waiting for the server to register the session, so callers await
	 * that. The 5-second read timeout makes a read that never gets data fail instead of hanging.
	 */
	static Socket device(long pImei) throws Exception
	{
		Socket tSocket = new Socket();
		tSocket.connect(new InetSocketAddress("127.0.0.1", sServer.getAcceptor().getLocalAddress().getPort()));
		tSocket.setSoTimeout(5000);
		tSocket.getOutputStream().write((pImei + "\n").getBytes(StandardCharsets.US_ASCII));
		return tSocket;
	}

	static void await(BooleanSupplier pCondition) throws InterruptedException
	{
		// Polls up to 100 times, 50 ms apart, so about 5 seconds in all; the final check turns a
		// timeout into a test failure.
		for( int i = 0; i < 100 && !pCondition.getAsBoolean(); i++ )
		{
			Thread.sleep(50);
		}
		assertTrue(pCondition.getAsBoolean());
	}

	static long count() throws Exception
	{
		// Reads the session count through the JMX attribute rather than the manager, so the bean's
		// view is checked too.
		return (Long) sJmx.getAttribute(sName, "SessionCount");
	}

	@Test
	void devicesAreCountedAndAReconnectReplacesTheSession() throws Exception
	{
		Socket tFirst = device(11);
		device(22);
		await(() -> sManager.getSessionCount() == 2);
		assertEquals(2, count());
		// Taken before the reconnect, so the assertions below show that this same object survives
		// the replacement.
		FAbstractServerSession tPooled = sManager.getServerSession(11L);

		Socket tSecond = device(11);
		await(() -> sEvents.contains("replaced 11"));
		// A read of -1 is end of stream: the server closed the first connection when the same IMEI
		// connected again.
		assertEquals(-1, tFirst.getInputStream().read());

		// the pool keeps its session, which now writes to the new connection
		tPooled.send("OK".getBytes());
		assertEquals('O', tSecond.getInputStream().read());
		assertSame(tPooled, sManager.getServerSession(11L));
		assertEquals(2, count());
		// Sorted because the two added events can arrive in either order; sorting gives "added
		// 11", "added 22", "replaced 11".
		assertEquals(List.of("added 11", "added 22", "replaced 11"), sEvents.stream().sorted().toList());
	}

	@Test
	void aCommandArrivesAtTheDevice() throws Exception
	{
		Socket tSocket = device(33);
		await(() -> sManager.getServerSession(33L) != null);
		IDevice tDevice = sManager.getServerSession(33L).getDevice();
		assertEquals(33L, tDevice.getImei());
		sManager.getServerSession(tDevice).send(() -> "PING\n".getBytes());
		// readNBytes blocks until all five bytes arrive or the 5-second socket timeout fails the
		// read.
		assertEquals("PING\n", new String(tSocket.getInputStream().readNBytes(5)));
	}

	@Test
	void closeSessionAndCloseSessionsOverJmx() throws Exception
	{
		Socket tFirst = device(44);
		Socket tSecond = device(55);
		await(() -> sManager.getSessionCount() == 2);
		FAbstractServerSession tClosed = sManager.getServerSession(44L);

		// The signature array names Long, so JMX selects the closeSession operation that takes a
		// Long key.
		sJmx.invoke(sName, "closeSession", new Object[] { 44L }, new String[] { Long.class.getName() });
		assertEquals(-1, tFirst.getInputStream().read());
		await(() -> sManager.getSessionCount() == 1);
		assertNull(sManager.getServerSession(44L));
		await(() -> sEvents.contains("removed"));
		// The removed session refuses further commands with an FCommandException.
		assertThrows(FCommandException.class, () -> tClosed.send(() -> new byte[1]));

		sJmx.invoke(sName, "closeSessions", null, null);
		assertEquals(-1, tSecond.getInputStream().read());
		await(() -> sManager.getSessionCount() == 0);
	}

	@Test
	void aRestartRightAfterAClosedSessionBindsTheSamePort() throws Exception
	{
		Socket tSocket = device(88);
		await(() -> sManager.getServerSession(88L) != null);
		sJmx.invoke(sName, "closeSession", new Object[] { 88L }, new String[] { Long.class.getName() });
		assertEquals(-1, tSocket.getInputStream().read());
		int tPort = sServer.getAcceptor().getLocalAddress().getPort();
		// The port is read before disposal so the new server can be bound to exactly that port,
		// and the bean name is unregistered before a second server is built.
		sServer.getAcceptor().dispose(true);
		sJmx.unregisterMBean(sName);
		sServer = new FDeviceServer("127.0.0.1", tPort, sFolder);
		device(99);
		await(() -> sManager.getServerSession(99L) != null);
	}

	@Test
	void anIncompatibleSessionIsNotTakenOver() throws Exception
	{
		device(66);
		await(() -> sManager.getServerSession(66L) != null);
		// A stub session with key 66, a null device and methods that do nothing.
		FAbstractServerSession tOther = new FAbstractServerSession()
		{
			public Long getSessionKey()
			{
				return 66L;
			}

			public IDevice getDevice()
			{
				return null;
			}

			public void send(byte[] pBytes)
			{
			}

			public void replaceWithSession(FAbstractServerSession pSession)
			{
			}

			public void close()
			{
			}
		};
		// Replacing the live session 66 with the stub fails, and so does replacing key 77, which
		// has no session; afterwards the pool still holds the real session for 66.
		assertThrows(FServerSessionException.class, () -> sManager.replaceSession(66L, tOther));
		assertThrows(FServerSessionException.class, () -> sManager.replaceSession(77L, tOther));
		assertEquals(66L, sManager.getServerSession(66L).getSessionKey());
	}

}
