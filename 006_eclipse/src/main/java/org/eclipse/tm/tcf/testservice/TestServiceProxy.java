/*
 * Client side of the Test service: it turns instructions into maps and sends a Run command. The
 * progress and result replies to that command come back as TestDone callbacks, and each Status
 * event is passed to every added listener.
 */
package org.eclipse.tm.tcf.testservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyInterface;

public class TestServiceProxy implements ITestServiceProxy, IServiceProxyInterface.IEventListener{
	
	private final IServiceProxyInterface proxyInterface;
	
	private final Collection<ITestEventListener> listeners;
	
	public TestServiceProxy(IServiceProxyInterface proxyInterface) {
		this.listeners = new ArrayList<ITestEventListener>();
		this.proxyInterface=proxyInterface;
		proxyInterface.addEventListener(NAME, this);
	}
	
	public void addTestEventListener(ITestEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Sends Status with no command listener and returns the command's token, or null if sending
	 * throws; the status itself arrives later as an event.
	 */
	public String getTestServiceStatus() {
		try {
			return proxyInterface.sendCommand(NAME, GET_STATUS_COMMAND, new Object[0], null);
		} catch (Exception e) {
			return null;
		}
	}

	public void removeTestEventListener(ITestEventListener listener) {
		listeners.remove(listener);
		
	}

	public String testRun(TestInstruction[] instructions, final TestDone done) {
		try {
			Map[] data = new Map[instructions.length];
			for(int i = 0; i<data.length; i++) {
				data[i] = instructions[i].toMap();
			}
			return proxyInterface.sendCommand(NAME, RUN_TEST_COMMAND, data, new IServiceProxyInterface.ICommandListener() {
				
				public void progress(String token, Object[] data) {
					TestResult result = new TestResult((Map)data[0]);
					done.testProgres(token, result);
				}
				
				public void result(String token, Object[] data) {
					// Null or empty data means the run finished normally, and a first element
					// equal to ERROR_TAG means it failed with the message in the second element. A
					// reply of any other shape triggers no callback.
					if(data==null || data.length==0) {
						done.testResult(token);
					}
					else {
						if(data[0] instanceof String && data[0].equals(ERROR_TAG)) {
							done.testterminated(token, new Exception((String)data[1]));
						}
						
					}
					
				}
				
				public void terminated(String token, Exception error) {
					done.testterminated(token, error);
				}
			});
		} catch (Exception e) {
			// A failure while sending is reported to testterminated with a null token, and the
			// method then returns null.
			done.testterminated(null, e);
			return null;
		}
	
	}

	public String getName() {
		return NAME;
	}

	/**
	 * Only Status events are handled; the first data element must be the map the provider builds
	 * with TestServiceStatus.toMap.
	 */
	public void event(String name, Object[] data) {
		if(name.equals(STATUS_EVENT)){
			TestServiceStatus status = new TestServiceStatus((Map)data[0]);
			for (ITestEventListener listener : listeners) {
				listener.testServiceStatus(status);
			}
		}
	}

	public void terminate() {
		proxyInterface.removeEventListener(NAME, this);
		
	}

}
