/*
 * Stand-in for LuaJava's LuaException (LuaJava is not served): an error of the Lua state.
 */
package org.keplerproject.luajava;

public class LuaException extends Exception
{
	public LuaException(String pMessage)
	{
		super(pMessage);
	}
}
