/*
 * Undoable command that detaches an element from a list model. The first execute saves the
 * element's index so undo can put it back there; redo removes it again by identity.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.ListModel;

public class ListElementOrphanCommand extends Command {

	private ListModel list;
	private Object child;
	private int oldIndex;
	
	public ListElementOrphanCommand(ListModel list, Object child)
	{
		this.child = child;
		this.list = list;
	}
	
	public void execute() {
		oldIndex = list.getIndexOf(child);
		list.removeElement(child);
	}
	
	public void redo() {
		list.removeElement(child);
	}
	
	public void undo() {
		list.addElement(child, oldIndex);
	}
}
