-- The script LuaJavaTest runs; it names it d:\LuaLogic.lua, which here is this file in the working folder.
print("LuaLogic.lua: business logic loaded")

-- the logic table, which LuaJavaTest calls through an IBusinessLogic proxy
return {
  doLogic = function()
    print("LuaLogic.lua: doLogic called")
  end
}
