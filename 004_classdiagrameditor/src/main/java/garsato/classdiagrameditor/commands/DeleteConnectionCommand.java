package garsato.classdiagrameditor.commands;

import org.eclipse.gef.commands.Command;

import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.InheritanceModel;

/**
 * The mirror of CreateConnectionCommand: detaches the link from both classes, undo re-attaches it.
 */
public class DeleteConnectionCommand extends Command {

	private InheritanceModel connection;
	private ClassModel source, target;

	public DeleteConnectionCommand(InheritanceModel connection) {
		this.connection = connection;
	}

	/**
	 * The ends are read when the command runs: when both end classes are deleted together the link
	 * gets one command from each, and the second finds it already detached.
	 */
	public void execute() {
		source = connection.getSource();
		target = connection.getTarget();
		redo();
	}

	public void redo() {
		connection.setSource(null);
		connection.setTarget(null);
	}

	public void undo() {
		connection.setSource(source);
		connection.setTarget(target);
	}
}
