/*
 * Undoable command that removes the bendpoint at an index from an inheritance connection.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.InheritanceModel;

public class DeleteBendpointCommand extends Command {

	private InheritanceModel model;
	private int index;
	private Bendpoint bendpoint;
	
	public DeleteBendpointCommand(InheritanceModel model, int index)
	{
		this.model = model;
		this.index = index;
	}
	
	public void execute() {
		// The removed bendpoint is kept so undo can put this same object back at the same index;
		// redo removes again by index.
		bendpoint = model.removeBendpoint(index);
	}
	
	public void redo() {
		model.removeBendpoint(index);
	}
	
	public void undo() {
		model.addBendpoint(bendpoint, index);
	}
}
