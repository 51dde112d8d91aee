/*
 * Undoable command that moves an existing list element either to the end or before a reference
 * element. The move is skipped when it would not change the order.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.ListModel;

public class ListElementChangeConstraintCommand extends Command {

	private ListModel list;
	private Object child;
	private Object after;
	private int oldChildIndex;
	
	public ListElementChangeConstraintCommand(ListModel list, Object child, Object after)
	{
		this.child = child;
		this.after = after;
		this.list = list;
	}
	
	public void execute() {
		System.out.println("qsdf");
		// Saved before any move so that undo can put the child back at the index it had on the
		// first run.
		oldChildIndex = list.getIndexOf(child);
		if(after == null)
		{
			//if the child element isn't already at last position 
			if(list.getIndexOf(child) != list.getSize()-1)
			{
				list.removeElement(child);
				list.addElement(child);
				System.out.println("qsdf2");
			}
		}
		else
		{
			int indexChild = list.getIndexOf(child);
			int indexAfter = list.getIndexOf(after);
			//if the child element isn't already at right position 
			if(indexAfter != indexChild && indexAfter != indexChild+1)
			{
				list.removeElement(child);
				// Example: in A,B,C,D with child B at 1 and after D at 3, B is removed and
				// re-added at 3-1 = 2, where D sits once B is gone.
				if(indexAfter<indexChild)
					list.addElement(child, indexAfter);
				else
					list.addElement(child, indexAfter-1);
				System.out.println("qsdf3");
			}
		}
	}
	
	public void redo() {
		execute();
	}
	
	public void undo() {
		list.removeElement(child);
		list.addElement(child, oldChildIndex);
	}
}
