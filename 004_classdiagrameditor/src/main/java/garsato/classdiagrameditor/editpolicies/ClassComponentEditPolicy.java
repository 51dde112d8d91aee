package garsato.classdiagrameditor.editpolicies;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Composant de traitement de la suppression des classes pour l'éditeur.
 */
public class ClassComponentEditPolicy extends ComponentEditPolicyForwardDelete {

    /**
     * Crée et retourne une commande supprimant toutes les connexions sortantes
     * et entrantes de cet editPart.
     * @param deleteRequest a Request to delete some EditParts.
     * @return the command to perform deletion, or null if there is no connection
     */
    public Command createDeleteCommand(GroupRequest deleteRequest) {
        // One delete command per connection, so deleting a class also removes every link attached
        // to it.
        CompoundCommand command = new CompoundCommand();

        // Outgoing and incoming connections are handled in separate loops.
        List sourceConnections = ((AbstractGraphicalEditPart) getHost()).getSourceConnections();
        for (Iterator it = sourceConnections.iterator(); it.hasNext();) {
            // A fresh delete request is built for each connection.
            GroupRequest request = new GroupRequest();
            request.setType(RequestConstants.REQ_DELETE);
            command.add(((EditPart)it.next()).getCommand(request));
        }
        List targetConnections = ((AbstractGraphicalEditPart) getHost()).getTargetConnections();
        for (Iterator it = targetConnections.iterator(); it.hasNext();) {
            GroupRequest request = new GroupRequest();
            request.setType(RequestConstants.REQ_DELETE);
            command.add(((EditPart)it.next()).getCommand(request));
        }

        // A class with no connection yields null instead of an empty compound command.
        if(sourceConnections.size() + targetConnections.size() == 0)
            return null;
        return command;
    }
}
