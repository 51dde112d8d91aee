/*
 * Undoable command that inserts a new absolute bendpoint into an inheritance connection at a given
 * index.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.InheritanceModel;

public class CreateBendpointCommand extends Command {

	private InheritanceModel model;
	private int index;
	private Point location;
	private AbsoluteBendpoint bendpoint;
	
	public CreateBendpointCommand(InheritanceModel model, int index, Point location)
	{
		this.model = model;
		this.index = index;
		this.location = location;
	}
	
	public void execute() {
		// The bendpoint is built once and kept in the field, so redo reinserts this same object at
		// the same index and undo can remove it by identity rather than by position.
		bendpoint = new AbsoluteBendpoint(location);
		bendpoint.setLocation(location);
		model.addBendpoint(bendpoint, index);
	}
	
	public void redo() {
		model.addBendpoint(bendpoint, index);
	}
	
	public void undo() {
		model.removeBendpoint(bendpoint);
	}
}
