package org.eclipse.tm.tcf.testservice;

import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxy;

public interface ITestServiceProxy extends IServiceProxy, ITestService {
	
	/**
	 * Callbacks for one testRun call: testProgres once per executed instruction, then testResult
	 * or testterminated.
	 */
	public interface TestDone {
		
	    /**
	     * This callback is called when we send a progress to the client
	     * 
	     * @param result the result we send
	     */
		public void testProgres(String token, TestResult result);
		
	    /**
	     * This callback is called after running all the tests successfully.
	     */
		public void testResult(String token);

	    /**
	     * This callback is called when an error occurs during test runtime.
	     */
	    public void testterminated(String testToken, Exception error);
	    
	}
	
    /**
    *
    * class implemented by the client to receive events.
    */
	public interface ITestEventListener {

		/**
		 * Reports the status of the server.
		 * @param status
		 */
		public void testServiceStatus(TestServiceStatus status);

	}
    
	/**
	 * Run an execution of Tests.
	 * @param instructions - the instructions which has to run.
	 * 
	 * @return The command token, or null on error.
	 */
	public String testRun(TestInstruction[] instructions, TestDone done);
	
	
	/**
	 * Returns the command token, or null if sending failed; the status itself arrives as a
	 * STATUS_EVENT.
	 */
	public String getTestServiceStatus();
	
	
	public void addTestEventListener(ITestEventListener listener);
	
	public void removeTestEventListener(ITestEventListener listener);
	
}
