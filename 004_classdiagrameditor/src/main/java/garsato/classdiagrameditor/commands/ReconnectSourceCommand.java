/*
 * Undoable command that moves the source end of an inheritance connection to another class model.
 */
package garsato.classdiagrameditor.commands;

import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.InheritanceModel;

public class ReconnectSourceCommand extends Command {

	private ClassModel newSource, oldSource;
	private InheritanceModel connection;
	
	public ReconnectSourceCommand(ClassModel newSource, InheritanceModel connection) {
		this.newSource = newSource;
		this.connection = connection;
	}
	
	public void execute() {
		// The previous source is captured only on the first execute. Undo restores it, and redo
		// sets the new source again without capturing anything.
		oldSource = connection.getSource();
		connection.setSource(newSource);
	}
	

	public void redo() {
		connection.setSource(newSource);
	}
	
	public void undo() {
		connection.setSource(oldSource);
	}
	
}
