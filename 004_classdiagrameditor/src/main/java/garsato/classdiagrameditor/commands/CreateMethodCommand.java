/*
 * Undoable command that appends a given method to a list model on execute and redo, and removes
 * that same instance on undo, so the same method object is reused on every redo.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.ListModel;
import garsato.classdiagrameditor.model.MethodModel;

public class CreateMethodCommand extends Command {

	private ListModel list;
	private MethodModel newMethod;
	
	public CreateMethodCommand(ListModel list, MethodModel newMethod)
	{
		this.newMethod = newMethod;
		this.list = list;
	}
	
	public void execute() {
		list.addElement(newMethod);
	}
	
	public void redo() {
		execute();
	}
	
	public void undo() {
		list.removeElement(newMethod);
	}
}
