package garsato.classdiagrameditor.editpolicies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

import garsato.classdiagrameditor.commands.DeleteConnectionCommand;
import garsato.classdiagrameditor.model.InheritanceModel;

/**
 * Implémentation pour la classe abstraite <code>ConnectionEditPolicy</code>.
 */
public class ConnectionEditPolicyImpl extends ConnectionEditPolicy {

    /*
        Méthodes de la classe <code>ConnectionEditPolicy</code>
     */

    /**
     * Fourni une commande non exécutée, pour la suppression de la connexion. Elle
     * identifie la connexion par sont <code>InheritanceModel</code>.
     *
     * @param request a delete request
     * @return the connection disconnection command
     */
    protected Command getDeleteCommand(GroupRequest request){
        // The request's content is not read; the command deletes exactly the host's connection
        // model.
        InheritanceModel connection = (InheritanceModel) getHost().getModel();

        return new DeleteConnectionCommand(connection);
    }
}
