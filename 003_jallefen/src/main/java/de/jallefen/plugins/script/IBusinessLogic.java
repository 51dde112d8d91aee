package de.jallefen.plugins.script;

/**
 * IBusinessLogic
 * 
 * The business logic which a Lua table implements through a proxy.
 */
public interface IBusinessLogic
{
	void doLogic();
}
