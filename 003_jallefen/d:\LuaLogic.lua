-- The script LuaJavaTest runs; it names it d:\LuaLogic.lua, which here is this file in the working folder.
print("LuaLogic.lua: business logic loaded")
