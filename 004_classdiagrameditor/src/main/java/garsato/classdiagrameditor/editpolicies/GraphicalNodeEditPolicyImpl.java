package garsato.classdiagrameditor.editpolicies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

import garsato.classdiagrameditor.commands.CreateConnectionCommand;
import garsato.classdiagrameditor.commands.ReconnectSourceCommand;
import garsato.classdiagrameditor.commands.ReconnectTargetCommand;
import garsato.classdiagrameditor.editparts.InheritanceEditPart;
import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.InheritanceModel;

/**
 * Implémentation pour la classe abstraite <code>GraphicalNodeEditPolicy</code>.
 */
public class GraphicalNodeEditPolicyImpl extends GraphicalNodeEditPolicy {

    /*
        Méthodes de la classe <code>GraphicalNodeEditPolicy</code>
     */

    /**
     * Retourne une commandde pour la cinclusion de la relation.
     * @param request     Request
     * @return            Command
     */
    protected Command getConnectionCompleteCommand(CreateConnectionRequest request){
        ClassModel target = (ClassModel) getHost().getModel();
        // This is the command stored in the request by getConnectionCreateCommand on the source
        // class; the cast assumes it was created there.
        CreateConnectionCommand command = (CreateConnectionCommand) request.getStartCommand();

        // on sauvegarde la cible dans la commande
        command.setTarget(target);

        // The same instance is returned, now holding both ends, so the completed connection runs
        // this command.
        return command;
    }

    /**
     * Retourne une commande pour le début de la création de la relation.
     * @param request     Request
     * @return            Command
     */
    protected Command getConnectionCreateCommand(CreateConnectionRequest request){
        ClassModel source = (ClassModel) getHost().getModel();
        // The target stays null until a class completes the connection.
        CreateConnectionCommand command = new CreateConnectionCommand(source, null);

        // on mémorise la commande de création dans la requête
        request.setStartCommand(command);

        // A non-null start command lets the connection begin from this class.
        return command;
    }

    /**
     * Retourne une commande pour le déplacement de la cible de la relation.
     * @param request     Request
     * @return            Command
     */
    protected Command getReconnectTargetCommand(ReconnectRequest request){
        // The connection edit part must be an InheritanceEditPart.
        InheritanceEditPart part = (InheritanceEditPart) request.getConnectionEditPart();
        InheritanceModel model = (InheritanceModel) part.getModel();
        // The host is the class that receives the moved target end.
        ClassModel target = (ClassModel) getHost().getModel();

        return new ReconnectTargetCommand(target, model);
    }

    /**
     * Retourne une commande pour le déplacement de la source de la relation.
     * @param request     Request
     * @return            Command
     */
    protected Command getReconnectSourceCommand(ReconnectRequest request){
        InheritanceEditPart part = (InheritanceEditPart) request.getConnectionEditPart();
        InheritanceModel model = (InheritanceModel) part.getModel();
        // The host is the class that becomes the new source.
        ClassModel source = (ClassModel) getHost().getModel();

        return new ReconnectSourceCommand(source, model);
    }
}
