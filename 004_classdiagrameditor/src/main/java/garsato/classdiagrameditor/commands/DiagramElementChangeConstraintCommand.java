/*
 * Undoable command that sets the bounds rectangle of a diagram element.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.DiagramElementModel;

public class DiagramElementChangeConstraintCommand extends Command {

	private DiagramElementModel element;
	private Rectangle oldConstraint, newConstraint;
	
	public DiagramElementChangeConstraintCommand(DiagramElementModel element, Rectangle newConstraint)
	{
		this.newConstraint = newConstraint;
		this.element = element;
	}
	
	public void execute() {
		// The old rectangle is read only here, before it is replaced, so undo restores the bounds
		// from the first run; redo reapplies the new rectangle without reading the old one again.
		oldConstraint = element.getConstraint();
		element.setConstraint(newConstraint);
	}
	
	public void redo() {
		element.setConstraint(newConstraint);
	}
	
	public void undo() {
		element.setConstraint(oldConstraint);
	}
}
