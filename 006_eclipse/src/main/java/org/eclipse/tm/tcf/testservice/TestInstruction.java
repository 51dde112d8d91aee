/*
 * Holds one arithmetic test step, made of an operation name, two integer arguments and a numeric
 * id. It converts to and from a map keyed by the ATTR_KEY constants so it can travel as command
 * data.
 */
package org.eclipse.tm.tcf.testservice;

import java.util.HashMap;
import java.util.Map;

public class TestInstruction {
	
	public static final String ADD_INSTRUCTION = "Addition";
	
	public static final String SUB_INSTRUCTION = "Subtraction";
	
	public static final String MUL_INSTRUCTION = "Multiplication";
	
	public static final String DIV_INSTRUCTION = "Division";
	
	public static final String INT_ERROR_OPERATION = "Internal Error";
	
	public static final String ID_ATTR_KEY = "id";
	
	public static final String OPERATION_ATTR_KEY = "result";
	
	public static final String ARG1_ATTR_KEY = "arg1";
	
	public static final String ARG2_ATTR_KEY = "arg2";
	
	/**
	 * Shared by all instances: each instruction built from arguments takes the current value as
	 * its id and then increments it, so the first gets 0 and the next gets 1.
	 */
	public static int cnt=0;
	
	
	private int id;
	
	private String operation;
	
	private int arg1;
	
	private int arg2;
	
	public TestInstruction(String operation,int arg1, int arg2) {
		
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.id = cnt++;
		this.operation=operation;
	}
	
	/**
	 * Rebuilds an instruction from a map such as toMap produces and keeps the sender's id instead
	 * of drawing a new one. A missing id or argument entry makes unboxing throw
	 * NullPointerException.
	 */
	public TestInstruction(Map map){
		Integer id =(Integer) map.get(ID_ATTR_KEY);
		String operation = (String) map.get(OPERATION_ATTR_KEY);
		Integer arg1 = (Integer)map.get(ARG1_ATTR_KEY);
		Integer arg2 = (Integer)map.get(ARG2_ATTR_KEY);
		this.id= id.intValue();
		this.operation = operation;
		this.arg1 = arg1.intValue();
		this.arg2 = arg2.intValue();
	}
	
	public int getId() {
		return id;
	}

	public String getOperation() {
		return operation;
	}

	public int getArg1() {
		return arg1;
	}

	public int getArg2() {
		return arg2;
	}
	
	public Map toMap(){
		Map map = new HashMap();
		map.put(ID_ATTR_KEY, new Integer(id));
		map.put(OPERATION_ATTR_KEY, operation);
		map.put(ARG1_ATTR_KEY, new Integer(arg1));
		map.put(ARG2_ATTR_KEY, new Integer(arg2));
		return map;
	}
	
	public void setOperation(String operation){
		this.operation =operation;
		
	}
	public void setArg1(int arg1){
		this.arg1 =arg1;
		
	}
	public void setArg2(int arg2){
		this.arg2 =arg2;
		
	}
	

}
