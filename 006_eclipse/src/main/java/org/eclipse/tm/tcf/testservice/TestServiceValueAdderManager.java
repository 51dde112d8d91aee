/*
 * Relays test-service traffic between a client and a target, with one value adder per peer.
 * Commands the provider receives are forwarded through the proxy, and the progress, result and
 * termination events that come back go to the client under the client's own token. For run-test
 * commands each instruction is stored by id and recomputed locally, and every progress report is
 * rewritten to say whether the target's result matched. Token state lives in each adder, and the
 * manager only creates, stores and terminates adders by peer.
 */
package org.eclipse.tm.tcf.testservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.IServiceUtilities;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProviderInterface;
import org.eclipse.tm.tcf.extender.service.proxy.IServiceProxyInterface;
import org.eclipse.tm.tcf.extender.service.valueadder.IServiceValueAdderManager;

public class TestServiceValueAdderManager implements IServiceValueAdderManager {

	private final Map<IPeer, TestServiceValueAdder> valueAdders = new HashMap<IPeer, TestServiceValueAdder>();
	private ITaskUtilities taskUtilities;
	
	/**
	 * Registers itself as the ITestService.NAME command server when built and stays registered
	 * until terminate.
	 */
	private class TestServiceValueAdder implements IServiceProviderInterface.ICommandServer, IServiceProxyInterface.ICommandListener{	
		
		private IServiceProxyInterface proxyInterface;
		private IServiceProviderInterface providerInterface;
		
		/**
		 * Maps the proxy's token for a forwarded command to the client's token so replies can be
		 * routed back, and entries are dropped on result or termination.
		 */
		private final Map<String,String> tokensTranslation = new HashMap<String, String>();
		private final Collection<String> runTokens = new ArrayList<String>();
		
		/**
		 * Entries are not removed here, and a repeated id overwrites the earlier instruction.
		 */
		private final Map<Integer, TestInstruction> instructions = new HashMap<Integer, TestInstruction>();
		public TestServiceValueAdder(IServiceProxyInterface proxyInterface, IServiceProviderInterface providerInterface)
		{
			this.proxyInterface = proxyInterface;
			this.providerInterface = providerInterface;
			providerInterface.addCommandServer(ITestService.NAME, this);		
		}
		
		public void terminate()
		{
			providerInterface.removeCommandServer(ITestService.NAME, this);	
		}
		
		public void command(String token, String name, Object[] data) {		
			
			// Passing this as the listener makes the target's replies arrive in progress, result
			// and terminated.
			String targetToken = proxyInterface.sendCommand(ITestService.NAME, name, data, this);
			tokensTranslation.put(targetToken, token);
			
			if(name.equals(ITestService.RUN_TEST_COMMAND))
			{
				runTokens.add(targetToken);
				for(Object obj : data)
				{
					// Each element must be an instruction map, and by this point the command has
					// already been forwarded.
					TestInstruction instruction = new TestInstruction((Map) obj);
					instructions.put(instruction.getId(), instruction);
				}	
			}
			
			return;
		}
		
		public void progress(String token, Object[] data) {
			
			// Events for tokens this adder never forwarded, or has already finished, are ignored.
			if(tokensTranslation.containsKey(token) == false)
			{
				return;
			}
			
			if(runTokens.contains(token))
			{
				// Only the first data element is read, and the outgoing data becomes that single
				// rebuilt result.
				TestResult result = new TestResult((Map) data[0]);
				if(instructions.containsKey(result.getId()) == false)
				{
					result.check(true);
					result.ok(false);
					result.setRem("Internal Error Instruction Id not found");
				}
				else
				{
					// Results the target already marked as checked pass through without
					// recomputation.
					if(result.isChecked() == false)
					{
						try {
							int res = run(instructions.get(result.getId()));
							// For example, ADD with args 2 and 3 gives 5, and if the target
							// reported 6 the result is marked not ok with the remark naming 5.
							if(res != result.getResult())
							{
								result.check(true);
								result.ok(false);
								result.setRem("False result, it should be : "+res);
							}
							else
							{
								result.check(true);
								result.ok(true);
							}
						} catch (Exception e) {
							result.check(true);
							result.ok(false);
							result.setRem(e.getMessage());
						}
					}
				}
				data = new Object[]{result.toMap()};
			}
			
			providerInterface.sendProgress(tokensTranslation.get(token),data);	
		}
		
		public void result(String token, Object[] data) {
			
			if(tokensTranslation.containsKey(token) == false)
			{
				return;
			}
			
			// Relayed before cleanup, and afterwards any event for this token is ignored.
			providerInterface.sendResult(tokensTranslation.get(token),data);
			if(runTokens.contains(token))
			{
				runTokens.remove(token);		
			}
			tokensTranslation.remove(token);
		}
		
		public void terminated(String token, Exception error) {
			
			if(tokensTranslation.containsKey(token) == false)
			{
				return;
			}
			
			// Only run commands report termination, as an error result carrying the exception
			// message, while other commands just drop their token.
			if(runTokens.contains(token))
			{
				providerInterface.sendResult(tokensTranslation.get(token), new String[]{ITestService.ERROR_TAG,error.getMessage()});
				runTokens.remove(token);
			}
			tokensTranslation.remove(token);	
		}
		
		/**
		 * Uses int arithmetic, so overflow wraps and division truncates toward zero, and 7 / 2
		 * gives 3.
		 */
		private int run(TestInstruction instruction) throws Exception {
			int result = 0;
			
			if(instruction.getOperation().equals(TestInstruction.ADD_INSTRUCTION))
			{
				result = instruction.getArg1() + instruction.getArg2();
			}
			else if(instruction.getOperation().equals(TestInstruction.SUB_INSTRUCTION))
			{
				result = instruction.getArg1() - instruction.getArg2();
			}
			else if(instruction.getOperation().equals(TestInstruction.MUL_INSTRUCTION))
			{
				result = instruction.getArg1() * instruction.getArg2();
			}
			else if(instruction.getOperation().equals(TestInstruction.DIV_INSTRUCTION))
			{
				result = instruction.getArg1() / instruction.getArg2();
			}
			else
			{
				throw new Exception("Unsuported operation in Check : " + instruction.getOperation());
			}
	
			return result;
		}

	}
	
	public void createServiceValueAdder(IPeer peer, IServiceProxyInterface proxyInterface,
			IServiceProviderInterface providerInterface) {
		TestServiceValueAdder valueAdder =new TestServiceValueAdder(proxyInterface, providerInterface); 
		valueAdders.put(peer,valueAdder);
	}

	public String getType() {
		return "TCP";
	}

	public void removeServiceValueAdder(IPeer peer) {
		TestServiceValueAdder valueAdder = valueAdders.remove(peer);
		if(valueAdder != null)
		valueAdder.terminate();
		
	}

	public void setServiceUtilities(IServiceUtilities utilities) {
		
	}

	public void setTaskUtilities(ITaskUtilities taskUtilities) {
		this.taskUtilities = taskUtilities;	
	}

}
