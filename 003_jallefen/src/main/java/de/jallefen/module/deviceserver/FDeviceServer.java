package de.jallefen.module.deviceserver;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.command.ICommand;
import de.jallefen.module.deviceserver.resources.manager.FResourceManager;
import de.jallefen.module.deviceserver.service.resource.impl.FResourceService;
import de.jallefen.module.deviceserver.session.FAbstractServerSession;
import de.jallefen.module.deviceserver.session.FServerSessionManager;
import de.jallefen.module.deviceserver.session.FTcpServerSession;
import de.jallefen.net.mina.common.SessionConfig;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineDecoder;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.springframework.jmx.export.annotation.AnnotationMBeanExporter;

/**
 * The start of the device server. A device connects over TCP and sends its
 * IMEI as its first line; what the server sends to it (byte arrays and
 * commands) is written as it is. Settings (system properties):
 * deviceserver.host, deviceserver.port, deviceserver.resources.
 */
public class FDeviceServer
{

	private final NioSocketAcceptor mAcceptor = new NioSocketAcceptor();

	private final FResourceService mResourceService = new FResourceService();

	public static void main(String[] pArgs) throws IOException
	{
		FDeviceServer tServer = new FDeviceServer(
				System.getProperty("deviceserver.host", "127.0.0.1"),
				Integer.getInteger("deviceserver.port", 7070),
				new File(System.getProperty("deviceserver.resources", "resources")));
		System.out.println("device server listening on "
				+ tServer.getAcceptor().getLocalAddress());
	}

	public FDeviceServer(String pHost, int pPort, File pResourceFolder)
			throws IOException
	{
		this.mResourceService.setResourceManager(new FResourceManager(pResourceFolder));

		// export the session manager under the name its @ManagedResource gives
		AnnotationMBeanExporter tExporter = new AnnotationMBeanExporter();
		tExporter.setEnsureUniqueRuntimeObjectNames(false);
		tExporter.afterPropertiesSet();
		tExporter.registerManagedResource(FServerSessionManager.getInstance());

		this.mAcceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(
				new FDeviceEncoder(), new TextLineDecoder(StandardCharsets.US_ASCII,
						LineDelimiter.AUTO)));
		this.mAcceptor.setHandler(new FDeviceHandler());
		this.mAcceptor.setReuseAddress(true);
		try
		{
			this.mAcceptor.bind(new InetSocketAddress(pHost, pPort));
		}
		catch( IOException tException )
		{
			// the acceptor's threads would keep the program alive without listening
			this.mAcceptor.dispose();
			throw tException;
		}
	}

	public NioSocketAcceptor getAcceptor()
	{
		return this.mAcceptor;
	}

	public FResourceService getResourceService()
	{
		return this.mResourceService;
	}

	/**
	 * Writes byte arrays and the bytes of commands.
	 */
	private static class FDeviceEncoder extends ProtocolEncoderAdapter
	{

		@Override
		public void encode(IoSession pSession, Object pMessage,
				ProtocolEncoderOutput pOut)
		{
			pOut.write(IoBuffer.wrap((pMessage instanceof ICommand)
					? ((ICommand) pMessage).getBytes() : (byte[]) pMessage));
		}

	}

	/**
	 * Registers a device's session under the IMEI of its first line and
	 * removes it when the connection closes.
	 */
	private static class FDeviceHandler extends IoHandlerAdapter
	{

		private FLogger mLogger = FLoggerFactory.getLogger(getClass());

		@Override
		public synchronized void messageReceived(IoSession pSession, Object pMessage)
				throws Exception
		{
			if( pSession.containsAttribute("IMEI") )
			{
				this.mLogger.debug("[{}] received {}", pSession.getAttribute("IMEI"), pMessage);
				return;
			}
			Long tImei;
			try
			{
				tImei = Long.valueOf(pMessage.toString().trim());
			}
			catch( NumberFormatException tException )
			{
				this.mLogger.warn("{} is no IMEI, closing {}", pMessage, pSession);
				pSession.closeNow();
				return;
			}
			// "CONFIG" is removed when the session is closed or replaced, so
			// the key is kept under "IMEI" too
			pSession.setAttribute("IMEI", tImei);
			pSession.setAttribute("CONFIG", new SessionConfig(tImei));
			FServerSessionManager tManager = FServerSessionManager.getInstance();
			FTcpServerSession tSession = new FTcpServerSession(pSession);
			if( tManager.getServerSession(tImei) != null )
			{
				tManager.replaceSession(tImei, tSession);
			}
			else
			{
				tManager.addSession(tImei, tSession);
			}
		}

		@Override
		public synchronized void sessionClosed(IoSession pSession)
		{
			Long tImei = (Long) pSession.getAttribute("IMEI");
			FServerSessionManager tManager = FServerSessionManager.getInstance();
			FAbstractServerSession tPooled = tManager.getServerSession(tImei);
			// a replaced connection lost its "CONFIG" while the pooled session
			// took over a new one that still has it: that one stays
			if( (tPooled != null) && (pSession.containsAttribute("CONFIG")
					|| (tPooled.getSessionKey() == null)) )
			{
				tManager.removeSession(tImei);
			}
		}

	}

}
