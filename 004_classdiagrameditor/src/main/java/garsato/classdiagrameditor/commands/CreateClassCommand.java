/*
 * Undoable command that places a class model in the diagram at a given location, with a size if
 * one is given.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.DiagramModel;

public class CreateClassCommand extends Command {
	private ClassModel newClass;
	private Point location;
	private DiagramModel diagram;
	private Dimension size;

	public CreateClassCommand(DiagramModel diagram, ClassModel newClass, Point location, Dimension size)
	{
		this.newClass = newClass;
		this.location = location;
		this.size = size;
		this.diagram = diagram;
	}

	public void execute() {
		newClass.setLocation(location);
		// A null size keeps whatever size the class model already has.
		if(size != null)
			newClass.setSize(size);
		diagram.addElement(newClass);
	}

	/**
	 * Redo only re-adds the class, because the location and size set by the first execute are
	 * still on the object.
	 */
	public void redo() {
		diagram.addElement(newClass);
	}

	public void undo() {
		diagram.removeElement(newClass);
	}
}
