package garsato.classdiagrameditor.editpolicies;

import java.util.Iterator;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;

import garsato.classdiagrameditor.commands.CreateClassCommand;
import garsato.classdiagrameditor.commands.DiagramElementChangeConstraintCommand;
import garsato.classdiagrameditor.commands.DiagramElementDeleteCommand;
import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.DiagramElementModel;
import garsato.classdiagrameditor.model.DiagramModel;

/**
 * Implémentation pour la classe abstraite <code>XYLayoutEditPolicy</code>.
 */
public class XYLayoutEditPolicyImpl extends XYLayoutEditPolicy {

    /*
        Méthodes de la classe <code>XYLayoutEditPolicy</code>
     */

    /**
     * Retourne null : l'ajout d'enfants n'est pas pris en charge ici.
     *
     * @param child  child editpart d'être ajouter.
     * @param constraint the constraint
     * @return the command de cette opération.
     */
    protected Command createAddCommand(EditPart child, Object constraint){
        // A null command refuses any child moved here from another container.
        return null;
    }

    /**
     * Crée et retourne une commande pour replacer et resizer un editpart dans un container.
     *
     * @param child the child a déplacer.
     * @param constraint the nouveaux constraint pour child.
     * @return a command de cette opération.
     */
    protected Command createChangeConstraintCommand(EditPart child, Object constraint){
        Rectangle rect = (Rectangle) constraint;
        // Every child of the diagram must be a DiagramElementModel.
        DiagramElementModel model = (DiagramElementModel) child.getModel();

        // The rectangle carries both location and size, so moving and resizing go through the same
        // command.
        return new DiagramElementChangeConstraintCommand(model, rect);
    }

    /**
     * Retourne une commande pour l'inclusion de l'objet.
     *
     * @param request a request to create an object
     * @return a command to create the object or null
     * if no create should occur
     */
    protected Command getCreateCommand(CreateRequest request){
        // The new object comes from the request's creation factory.
        Object newObj = request.getNewObject();

        if(newObj instanceof ClassModel){
            ClassModel newClass = (ClassModel) newObj;
            DiagramModel diagram = (DiagramModel) getHost().getModel();

            // The size is null when the user clicked without dragging out a size; it is passed on
            // unchanged.
            // The location is taken relative to the diagram, so a scrolled canvas places it where it was clicked.
            return new CreateClassCommand(diagram, newClass, ((Rectangle) getConstraintFor(request)).getLocation(), request.getSize());
        }

        // Any object other than a class is refused.
        return null;
    }

    /**
     * Crée et retourne une commande pour supprimer un child editpart d'un container.
     *
     * @param request a Request to supprimer un child.
     * @return a command de cette opération.
     */
    protected Command getDeleteDependantCommand(Request request){
        // ce programme permet la suppression, en une seul fois de tous
        // les elements de diagramme selectionnés
        CompoundCommand compoundCommand = new CompoundCommand();
        // All the delete commands target the host diagram.
        DiagramModel diagram = (DiagramModel) getHost().getModel();

        // on créer une command pour supprimer chaque element du model
        for (Iterator it = ((GroupRequest) request).getEditParts().iterator(); it.hasNext();) {
            EditPart part = (EditPart) it.next();

            // One delete command per selected element, grouped so the whole selection is undone at
            // once.
            DiagramElementDeleteCommand command = new DiagramElementDeleteCommand(diagram, (DiagramElementModel) part.getModel());
            compoundCommand.add(command);
        }

        return compoundCommand;
    }
}
