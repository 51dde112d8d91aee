/*
 * Undoable command that moves the target end of an inheritance connection to another class model.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.InheritanceModel;

public class ReconnectTargetCommand extends Command {

	private ClassModel newTarget, oldTarget;
	private InheritanceModel connection;
	
	public ReconnectTargetCommand(ClassModel newTarget, InheritanceModel connection) {
		this.newTarget = newTarget;
		this.connection = connection;
	}
	
	public void execute() {
		// The previous target is captured only on the first execute. Undo restores it, and redo
		// sets the new target again without capturing anything.
		oldTarget = connection.getTarget();
		connection.setTarget(newTarget);
	}
	

	public void redo() {
		connection.setTarget(newTarget);
	}
	
	public void undo() {
		connection.setTarget(oldTarget);
	}
	
}
