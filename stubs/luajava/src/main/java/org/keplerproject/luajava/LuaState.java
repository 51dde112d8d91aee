/*
 * Stand-in for LuaJava's LuaState (LuaJava is not served): a Lua state with a value stack whose
 * work is done by the LuaJ interpreter. Only the members the project calls are here.
 */
package org.keplerproject.luajava;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState
{
	private Globals					mGlobals;
	private final List<LuaValue>	mStack	= new ArrayList<>();

	LuaState()
	{
		mGlobals = new Globals();
		LuaC.install(mGlobals);
	}

	/**
	 * Opens the standard libraries.
	 */
	public void openLibs()
	{
		mGlobals = JsePlatform.standardGlobals();
	}

	/**
	 * Runs a Lua file. On success its results are pushed and 0 is returned, on an error the
	 * message is pushed and 1 is returned.
	 */
	public int LdoFile(String pFileName)
	{
		try (InputStream tIn = new FileInputStream(pFileName))
		{
			Varargs tResults = mGlobals.load(tIn, pFileName, "bt", mGlobals).invoke();
			for (int i = 1; i <= tResults.narg(); i++)
			{
				push(tResults.arg(i));
			}
			return 0;
		}
		catch (Exception tEx)
		{
			push(LuaValue.valueOf(tEx instanceof LuaError ? tEx.getMessage() : "cannot open " + pFileName));
			return 1;
		}
	}

	public LuaObject getLuaObject(int pIndex)
	{
		return new LuaObject(value(pIndex));
	}

	/**
	 * Pops pCount values; as in Lua, the top is set to -pCount-1.
	 */
	public void pop(int pCount)
	{
		setTop(-pCount - 1);
	}

	/**
	 * @return the value at the index as a string, or null if it is no string or number
	 */
	public String toString(int pIndex)
	{
		LuaValue tValue = value(pIndex);
		return tValue.isstring() ? tValue.tojstring() : null;
	}

	private void push(LuaValue pValue)
	{
		mStack.add(pValue);
	}

	private int absolute(int pIndex)
	{
		return pIndex < 0 ? mStack.size() + pIndex + 1 : pIndex;
	}

	private LuaValue value(int pIndex)
	{
		int tIndex = absolute(pIndex);
		return tIndex >= 1 && tIndex <= mStack.size() ? mStack.get(tIndex - 1) : LuaValue.NIL;
	}

	private void setTop(int pIndex)
	{
		int tTop = absolute(pIndex);
		while (mStack.size() > tTop)
		{
			mStack.remove(mStack.size() - 1);
		}
		while (mStack.size() < tTop)
		{
			mStack.add(LuaValue.NIL);
		}
	}
}
