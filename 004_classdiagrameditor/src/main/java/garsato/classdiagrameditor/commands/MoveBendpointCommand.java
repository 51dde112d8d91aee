/*
 * Undoable command that moves the bendpoint at a given index of an inheritance connection to a new
 * point.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.InheritanceModel;

public class MoveBendpointCommand extends Command {

	private AbsoluteBendpoint bendpoint;
	private int index;
	private InheritanceModel model;
	private Point newLocation, oldLocation;
	
	public MoveBendpointCommand(InheritanceModel model, int index, Point newLocation)
	{
		this.model = model;
		this.index = index;
		this.newLocation = newLocation;
	}
	
	public void execute() {
		AbsoluteBendpoint bendpoint = (AbsoluteBendpoint)model.getBendpoint(index);
		// Only the old location is read from the current bendpoint. That bendpoint is not changed
		// in place; a fresh AbsoluteBendpoint replaces it at the same index.
		oldLocation = bendpoint.getLocation();
		bendpoint = new AbsoluteBendpoint(newLocation);
		model.replaceBendpoint(index, bendpoint);
	}
	
	public void redo() {
		// Redo and undo each build a new bendpoint from the stored point and swap it in at the
		// same index, so that index must still name the moved bendpoint.
		bendpoint = new AbsoluteBendpoint(newLocation);
		model.replaceBendpoint(index, bendpoint);
	}
	
	public void undo() {
		bendpoint = new AbsoluteBendpoint(oldLocation);
		model.replaceBendpoint(index, bendpoint);
	}
}
