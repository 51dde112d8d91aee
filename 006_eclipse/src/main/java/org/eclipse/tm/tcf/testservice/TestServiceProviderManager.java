/*
 * Serves the Test service with one provider per peer, each registered as a command server for Run
 * and Status. When the shared status is available, a Run marks it busy and queues initTests. After
 * that, each step of the run is a task queued through taskUtilities: waitTest re-queues itself
 * until the wait count is reached, and runTest computes one result, sends it as progress and
 * queues the next wait. finishTests or finishTestsWithError then sends the final result and makes
 * the status available again. Status and lock are static, so across all providers only one run can
 * proceed at a time.
 */
package org.eclipse.tm.tcf.testservice;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.extender.service.IServiceUtilities;
import org.eclipse.tm.tcf.extender.service.ITaskUtilities;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProvider;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProviderInterface;
import org.eclipse.tm.tcf.extender.service.provider.IServiceProviderManager;

public class TestServiceProviderManager implements IServiceProviderManager{
	
	/**
	 * Milliseconds slept per wait step; starting from a count of 0, the 50 steps add up to roughly
	 * 50 × 10 = 500 ms of sleeping on the queue's thread before runTest.
	 */
	private static final int WAIT_TIME = 10;
	
	private static final int NB_WAIT_CYCLES = 50; 
	
	/**
	 * Shared by every provider and written only while holding lock; the available state lets a Run
	 * start, and the busy state makes a Run answer with an error.
	 */
	private static String status = TestServiceStatus.AVAIABLE_STATE;
	
	private static final Object lock = new Object();
	
	private final Map<IPeer, TestServiceProvider> providers = new HashMap<IPeer, TestServiceProvider>();
	
	private ITaskUtilities taskUtilities;

	public void createServiceProvider(IPeer peer, IServiceProviderInterface serviceInterface) {
		TestServiceProvider provider = new TestServiceProvider(serviceInterface);
		providers.put(peer, provider);			
	}

	public String getType() {
		return "TCP";
	}

	public void removeServiceProvider(IPeer peer) {
		TestServiceProvider provider = providers.remove(peer);
		provider.terminate();
		
	}

	public void setServiceUtilities(IServiceUtilities serviceUtilities) {
		
	}

	public void setTaskUtilities(ITaskUtilities taskUtilities) {
		this.taskUtilities=taskUtilities;
		
	}

	private class TestServiceProvider implements IServiceProvider, ITestService, IServiceProviderInterface.ICommandServer{
		
		

		/**
		 * index points at the next instruction and at the same slot in results; token is the Run
		 * command's token, reused for every progress and for the final result.
		 */
		private TestInstruction instructions[];
		
		private TestResult results[];
		
		private int index;
		
		private int waitCycles;
		
		private String token;

		private final IServiceProviderInterface providerInterface;

		
		public TestServiceProvider(IServiceProviderInterface serviceInterface) {
			providerInterface = serviceInterface;
			instructions = new TestInstruction[0];
			results = new TestResult[0];
			index = 0;
			token = "";
			waitCycles = 0;
			providerInterface.addCommandServer(NAME, this);
		}

		public void terminate() {
			providerInterface.removeCommandServer(NAME, this);
		}

		public String getName(){
			return NAME;
		}

		/**
		 * Checks and changes status under lock, so two Run commands cannot both find the service
		 * available; the work itself is queued, not done here. An unknown command name gets no
		 * reply.
		 */
		public void command(final String token, final String name, final Object[] data) {
			synchronized (lock) {
				if(name.equals(RUN_TEST_COMMAND)){
					if(status.equals(TestServiceStatus.AVAIABLE_STATE)) {
						changeStatus(TestServiceStatus.BUSY_STATE);
						taskUtilities.invokeLater(new Runnable() {
							public void run() {
								initTests(token, data);
							}
						});
					}
					else{
						taskUtilities.invokeLater(new Runnable() {
							public void run() {
								providerInterface.sendResult(token, new Object[]{ERROR_TAG, "The service is busy"});
							}
						});
					}
				} else if(name.equals(GET_STATUS_COMMAND)){
					taskUtilities.invokeLater(new Runnable() {
						public void run() {
							TestServiceStatus s = new TestServiceStatus(status);
							providerInterface.sendEvent(NAME, STATUS_EVENT, new Object[] {s.toMap()});
						}
					});
				}
			}
		}

		/**
		 * Sets the shared status and queues a Status event that reads status again when it runs,
		 * so two quick changes can both report the later value.
		 */
		private void changeStatus(final String st) {
				synchronized (lock) {
					status = st;
					taskUtilities.invokeLater(new Runnable() {
						public void run() {
							TestServiceStatus s = new TestServiceStatus(status);
							providerInterface.sendEvent(NAME, STATUS_EVENT, new Object[]{s.toMap()});
						}
					});
				}
		}
		
		/**
		 * Each data element must be a map made by TestInstruction.toMap. An empty array is
		 * answered with an error result and frees the service at once; otherwise the run state is
		 * reset and the first wait is queued.
		 */
		private void initTests(final String token, Object[] data) {
			if(data.length !=0) {
				instructions = new TestInstruction[data.length];
				for(int i = 0 ; i<data.length; i++) {
					instructions[i]=new TestInstruction((Map)data[i]);
				}
				results = new TestResult[data.length];
				index = 0;
				this.token = token;
				taskUtilities.invokeLater(new Runnable() {
					public void run() {
						waitTest();
					}
				});
			}
			else{
				taskUtilities.invokeLater(new Runnable() {
					public void run() {
						providerInterface.sendResult(token, new Object[]{ERROR_TAG, "There is a no test"});
					}
				});
				index = 0;
				changeStatus(TestServiceStatus.AVAIABLE_STATE);
			}
			
		}
	
		
		/**
		 * Re-queues itself after each short sleep instead of looping, so other queued tasks can
		 * run in between. waitCycles is reset in runTest, so every instruction waits the full count.
		 */
		private void waitTest(){
			if(waitCycles >= NB_WAIT_CYCLES){
				taskUtilities.invokeLater(new Runnable() {
					public void run() {
						runTest();
					}
				});
			} else{

				try {
					Thread.sleep(WAIT_TIME);
					waitCycles++;
					taskUtilities.invokeLater(new Runnable() {
						public void run() {
							waitTest();
						}
					});
				} catch (InterruptedException e) {
					finishTestsWithError(TestInstruction.INT_ERROR_OPERATION);
				}
			}
		}
		
		private void runTest() {
			
			// index is below instructions.length here, because waitTest, which queues runTest, is
			// itself queued only while instructions remain.
			final TestInstruction instruction = instructions[index];
			if(instruction.getOperation().equals(TestInstruction.ADD_INSTRUCTION)){
				results[index]=new TestResult(instruction.getId(), instruction.getArg1()+instruction.getArg2(), false, false, "");
			} else if(instruction.getOperation().equals(TestInstruction.SUB_INSTRUCTION)) {
				results[index]=new TestResult(instruction.getId(), instruction.getArg1()-instruction.getArg2(), false, false, "");
			} else if(instruction.getOperation().equals(TestInstruction.MUL_INSTRUCTION)) {
				results[index]=new TestResult(instruction.getId(), instruction.getArg1()*instruction.getArg2(), false, false, "");
			} else if(instruction.getOperation().equals(TestInstruction.DIV_INSTRUCTION) && instruction.getArg2()==0) {
				// A division by zero does not stop the run: it yields result 0, checked, with a remark.
				results[index]=new TestResult(instruction.getId(), 0, true, false, "Division by zero");
			} else if(instruction.getOperation().equals(TestInstruction.DIV_INSTRUCTION)) {
				// Reached only with a non-zero divisor; integer division truncates toward zero, so
				// 7 / 2 gives 3 and -7 / 2 gives -3.
				results[index]=new TestResult(instruction.getId(), instruction.getArg1()/instruction.getArg2(), false, false, "");
			} else if(instruction.getOperation().equals(TestInstruction.INT_ERROR_OPERATION)){
					// This operation ends the whole run with an error result; progress already
					// sent stays sent, and this instruction sends none.
					finishTestsWithError(TestInstruction.INT_ERROR_OPERATION);
					return;
			} else{
				// Any other operation name still yields a result with value 0, checked set and a
				// remark, so the run goes on.
				results[index]=new TestResult(instruction.getId(), 0, true, false, "Unsuported operation : "+instruction.getOperation());
			}
			
			final TestResult result = results[index];

			taskUtilities.invokeLater(new Runnable() {
				public void run() {
					providerInterface.sendProgress(token, new Object[] {result.toMap()});
				}
			});
			// With three instructions, index reaches 3 after the last one, so finishTests is
			// queued instead of another wait.
			index++;
			waitCycles = 0;
			if(!(index==instructions.length)){
				taskUtilities.invokeLater(new Runnable() {
					public void run() {
						waitTest();
					}
				});
			} else {
				taskUtilities.invokeLater(new Runnable() {
					public void run() {
						finishTests();
					}
				});
			}
			
		}
		
		private void finishTestsWithError(final String message) {
			taskUtilities.invokeLater(new Runnable() {
				public void run() {
					providerInterface.sendResult(token, new Object[]{ERROR_TAG, message});
				}
			});
			index=0;
			changeStatus(TestServiceStatus.AVAIABLE_STATE);
		}
		
		/**
		 * An empty data array marks a normal finish, which the proxy reports through testResult.
		 */
		private void finishTests() {
			taskUtilities.invokeLater(new Runnable() {
				public void run() {
					providerInterface.sendResult(token, new Object[0]);
				}
			});
			index=0;
			changeStatus(TestServiceStatus.AVAIABLE_STATE);
		}

	}


}
