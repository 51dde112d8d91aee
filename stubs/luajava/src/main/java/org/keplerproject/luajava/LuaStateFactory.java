/*
 * Stand-in for LuaJava's LuaStateFactory (LuaJava is not served): creates Lua states that run on
 * the LuaJ interpreter.
 */
package org.keplerproject.luajava;

public class LuaStateFactory
{
	public static LuaState newLuaState()
	{
		return new LuaState();
	}
}
