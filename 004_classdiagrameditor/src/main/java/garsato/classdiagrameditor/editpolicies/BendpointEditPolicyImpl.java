package garsato.classdiagrameditor.editpolicies;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

import garsato.classdiagrameditor.commands.CreateBendpointCommand;
import garsato.classdiagrameditor.commands.DeleteBendpointCommand;
import garsato.classdiagrameditor.commands.MoveBendpointCommand;
import garsato.classdiagrameditor.model.InheritanceModel;

/**
 * Implémentation pour la classe abstraite <code>BendpointEditPolicy</code>.
 */
public class BendpointEditPolicyImpl extends BendpointEditPolicy {

    /*
        Méthodes de la classe <code>BendpointEditPolicy</code>
     */

    /**
     * Crée une commande pour la creation d'un ancrage pour cet editPart.
     *
     * @param bendInfo la BendpointRequest pour laquelle l'ancrage est décrit.
     * @return un CreateBendpointCommand pour la création de l'ancrage
     */
    protected Command getCreateBendpointCommand(BendpointRequest bendInfo) {
        // The index is the bendpoint's position in the connection's bendpoint list, as supplied by
        // GEF.
        int index = bendInfo.getIndex();
        // In GEF a BendpointRequest is a LocationRequest, so the location is where the new
        // bendpoint goes.
        Point loc = bendInfo.getLocation().getCopy();
        // The request is in viewer coordinates; the bendpoint is kept in the diagram's (scrolled) ones.
        getConnection().translateToRelative(loc);
        // The host must be an inheritance connection; any other model fails with
        // ClassCastException here.
        InheritanceModel model = (InheritanceModel) getHost().getModel();

        return new CreateBendpointCommand(model, index, loc);
    }

    /**
     * Crée une commande pour la suppression d'un ancrage pour cet editPart.
     *
     * @param bendInfo la BendpointRequest pour laquelle l'ancrage est décrit.
     * @return un DeleteBendpointCommand pour la suppression de l'ancrage
     */
    protected Command getDeleteBendpointCommand(BendpointRequest bendInfo) {
        // Deleting needs only the index; the location is not read.
        int index = bendInfo.getIndex();
        InheritanceModel model = (InheritanceModel) getHost().getModel();

        return new DeleteBendpointCommand(model, index);
    }

    /**
     * Crée une commande pour le déplacement d'un ancrage pour cet editPart.
     *
     * @param bendInfo la BendpointRequest pour laquelle l'ancrage est décrit.
     * @return un MoveBendpointCommand pour le déplacement de l'ancrage
     */
    protected Command getMoveBendpointCommand(BendpointRequest bendInfo) {
        int index = bendInfo.getIndex();
        // The new location replaces the old one at the same index.
        Point loc = bendInfo.getLocation().getCopy();
        // The request is in viewer coordinates; the bendpoint is kept in the diagram's (scrolled) ones.
        getConnection().translateToRelative(loc);
        InheritanceModel model = (InheritanceModel) getHost().getModel();

        return new MoveBendpointCommand(model, index, loc);
    }
}
