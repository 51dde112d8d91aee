/*
 * Undoable command that removes an element from the diagram on execute and redo, and adds the same
 * element back on undo.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.DiagramElementModel;
import garsato.classdiagrameditor.model.DiagramModel;

public class DiagramElementDeleteCommand extends Command {

	private DiagramElementModel child;
	private DiagramModel diagram;
	
	public DiagramElementDeleteCommand(DiagramModel diagram, DiagramElementModel child)
	{
		this.child = child;
		this.diagram = diagram;
	}
	
	public void execute() {
		diagram.removeElement(child);
	}
	
	public void redo() {
		execute();
	}
	
	public void undo() {
		diagram.addElement(child);
	}
}
