/*
 * Stand-in for LuaJava's LuaObject (LuaJava is not served): a Lua value held for Java, run by the
 * LuaJ interpreter.
 */
package org.keplerproject.luajava;

import java.lang.reflect.Proxy;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

public class LuaObject
{
	private final LuaValue	mValue;

	LuaObject(LuaValue pValue)
	{
		mValue = pValue;
	}

	/**
	 * Creates a Java object implementing the named interfaces (separated by commas) whose methods
	 * call the functions of the same name in this table. A method the table has no function for
	 * does nothing and returns null.
	 */
	public Object createProxy(String pInterfaces) throws ClassNotFoundException, LuaException
	{
		if (!mValue.istable())
		{
			throw new LuaException("Invalid object: a proxy needs a table");
		}
		String[] tNames = pInterfaces.split(",");
		Class<?>[] tTypes = new Class<?>[tNames.length];
		for (int i = 0; i < tNames.length; i++)
		{
			tTypes[i] = Class.forName(tNames[i].trim());
		}
		return Proxy.newProxyInstance(tTypes[0].getClassLoader(), tTypes, (pProxy, pMethod, pArgs) -> {
			LuaValue tFunction = mValue.get(pMethod.getName());
			if (!tFunction.isfunction())
			{
				return null;
			}
			LuaValue[] tArgs = new LuaValue[pArgs == null ? 0 : pArgs.length];
			for (int i = 0; i < tArgs.length; i++)
			{
				tArgs[i] = CoerceJavaToLua.coerce(pArgs[i]);
			}
			Varargs tResult = tFunction.invoke(LuaValue.varargsOf(tArgs));
			Class<?> tReturn = pMethod.getReturnType();
			return tReturn == void.class ? null : CoerceLuaToJava.coerce(tResult.arg1(), tReturn);
		});
	}
}
