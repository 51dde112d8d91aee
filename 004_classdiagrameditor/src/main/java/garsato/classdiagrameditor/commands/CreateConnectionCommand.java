/*
 * Undoable command that links two class models through a new inheritance connection.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.InheritanceModel;

public class CreateConnectionCommand extends Command {

	private ClassModel source, target;
	private InheritanceModel connection;
	
	public CreateConnectionCommand(ClassModel source, ClassModel target) {
		this.source = source;
		this.target = target;
	}
	
	public void execute() {
		// The connection object is made only on the first execute; redo reattaches this same
		// object, and undo detaches it by clearing both ends.
		connection = new InheritanceModel();
		connection.setSource(source);
		connection.setTarget(target);
	}
	
	public void redo() {
		connection.setSource(source);
		connection.setTarget(target);
	}
	
	public void undo() {
		connection.setSource(null);
		connection.setTarget(null);
	}
	
	/**
	 * Lets the target be replaced after construction; execute uses whatever value is set when it
	 * runs.
	 */
	public void setTarget(ClassModel target) {
		this.target = target;
	}
}
