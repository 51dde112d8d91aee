/*
 * Undoable command that appends a given attribute to a list model on execute and redo, and removes
 * that same instance on undo. The attribute object is built outside and reused on every redo.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.AttributeModel;
import garsato.classdiagrameditor.model.ListModel;

public class CreateAttributeCommand extends Command {

	private ListModel list;
	private AttributeModel newAttribute;
	
	public CreateAttributeCommand(ListModel list, AttributeModel newAttribute)
	{
		this.newAttribute = newAttribute;
		this.list = list;
	}
	
	public void execute() {
		list.addElement(newAttribute);
	}
	
	public void redo() {
		execute();
	}
	
	public void undo() {
		list.removeElement(newAttribute);
	}
}
