package de.jallefen.plugins.script;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaJavaTest {
    public static void main(String args[]) throws ClassNotFoundException {
        LuaState luaState = LuaStateFactory.newLuaState();
        luaState.openLibs();

        // The script file returns its logic table, which is pushed onto the Lua stack.
        luaState.LdoFile("d:\\LuaLogic.lua");

        // Index -1 is the top of the Lua stack, which is the table the script returned.
        LuaObject logic = luaState.getLuaObject(-1);
        try {
        	IBusinessLogic jlogic =
                (IBusinessLogic) logic.createProxy("de.jallefen.plugins.script.IBusinessLogic");
        	// A LuaException raised while calling the proxy is caught below.
        	jlogic.doLogic();
        } catch (LuaException tEx) {
        	System.out.println(luaState.toString());
        	tEx.printStackTrace();
        }
        luaState.pop(-1);
}
}
