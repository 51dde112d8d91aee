/*
 * Undoable command that adds an element to a list model, either at the end or at a position tied
 * to a reference element.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.ListModel;

public class ListElementAddCommand extends Command {

	private ListModel list;
	private Object child, after;
	
	public ListElementAddCommand(ListModel list, Object child, Object after)
	{
		this.child = child;
		this.after = after;
		this.list = list;
	}
	
	public void execute() {
		// With no reference element the child goes at the end. Otherwise it is added at the index
		// the reference holds now, which is looked up again on each redo.
		if(after == null)
			list.addElement(child);
		else
		{
			int indexAfter = list.getIndexOf(after);
			list.addElement(child, indexAfter);
		}
	}
	
	public void redo() {
		execute();
	}
	
	public void undo() {
		list.removeElement(child);
	}
}
