package garsato.classdiagrameditor.editpolicies;

import java.util.Iterator;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;

import garsato.classdiagrameditor.commands.CreateAttributeCommand;
import garsato.classdiagrameditor.commands.CreateMethodCommand;
import garsato.classdiagrameditor.commands.ListElementAddCommand;
import garsato.classdiagrameditor.commands.ListElementChangeConstraintCommand;
import garsato.classdiagrameditor.commands.ListElementDeleteCommand;
import garsato.classdiagrameditor.commands.ListElementOrphanCommand;
import garsato.classdiagrameditor.editparts.AttributeEditPart;
import garsato.classdiagrameditor.editparts.AttributeListEditPart;
import garsato.classdiagrameditor.editparts.MethodEditPart;
import garsato.classdiagrameditor.editparts.MethodListEditPart;
import garsato.classdiagrameditor.model.AttributeModel;
import garsato.classdiagrameditor.model.ListModel;
import garsato.classdiagrameditor.model.MethodModel;

/**
 * Implémentation pour la classe abstraite <code>ToolbarLayoutEditPolicy</code>.
 */
public class ToolbarLayoutEditPolicyImpl extends ToolbarLayoutEditPolicy {

    /**
     * Crée une commande pour l'ajout d'un child a une position spécifique.
     * Cette méthode est appellée lorsque la modification d'un container et l'addition des enfants à executer.
     *
     * @param child the editpart a ajouter.
     * @param after l'editpart l'ajout doit être précedé, null si il y en a pas.
     * @return the command de cette opération ou <code>null</code>.
     */
    protected Command createAddCommand(EditPart child, EditPart after){
        // seuls les attributs vont dans une liste d'attributs et les méthodes dans une liste de méthodes
        if((getHost() instanceof AttributeListEditPart && child instanceof AttributeEditPart)
                ||(getHost() instanceof MethodListEditPart && child instanceof MethodEditPart)){

            // Only reached when the host and child types match, for example a method is never
            // added to an attribute list.
            Object childModel = child.getModel();
            // A null reference part is passed on as a null reference model.
            Object afterModel = (after == null ? null : after.getModel());
            ListModel list = (ListModel) getHost().getModel();

            return new ListElementAddCommand(list, childModel, afterModel);
        }

        // A null command refuses the add, so mismatched elements cannot be dropped here.
        return null;
    }

    /**
     * Crée et retourne une commande pour supprimer un child editpart d'un container.
     *
     * @param request the Request effectuant l'operation.
     * @return Command.
     */
    protected Command getOrphanChildrenCommand(Request request){
        // ce programme permet la suppression, en une seul fois de tous
        // les attributs et methodes selectionnés
        CompoundCommand compoundCommand = new CompoundCommand();
        // Every command in the compound works on the host's list.
        ListModel list = (ListModel) getHost().getModel();

        // on crer une command pour supprimer chaque element du model
        for (Iterator it = ((GroupRequest) request).getEditParts().iterator(); it.hasNext();) {
            // Each selected part leaves this list; grouping them lets one undo restore them all.
            EditPart part = (EditPart) it.next();

            ListElementOrphanCommand command = new ListElementOrphanCommand(list, part.getModel());
            compoundCommand.add(command);
        }

        // An empty selection gives an empty compound command, not null.
        return compoundCommand;
    }

    /**
     * Crée et retourne une commande pour déplacer un child editpart.
     *
     * @param child  the child a déplacer.
     * @param after  the child le child doit être avant.
     * @return the command de cette opération ou <code>null</code>
     */
    protected Command createMoveChildCommand(EditPart child, EditPart after){
        Object childModel = child.getModel();
        Object afterModel = (after == null ? null : after.getModel());
        ListModel list = (ListModel) getHost().getModel();

        // Unlike createAddCommand, no type check is made; the child only changes place within the
        // host's list.
        return new ListElementChangeConstraintCommand(list, childModel, afterModel);
    }

    /**
     * Crée et retourne une commande pour un nouveau child editpart.
     *
     * @param request the request pour effectuer l'opération.
     * @return the command de cette opération ou <code>null</code>.
     */
    protected Command getCreateCommand(CreateRequest request){
        // le createRequest fournit un nouvel objet emballé
        // que l'editpart hot (container) doit analyser pour savoir si
        // il peut accepter l'objet de la requete.
        // si il peut pas on retourne simplement null.
        if(getHost() instanceof MethodListEditPart){
            // A method list accepts only MethodModel objects.
            Object newObj = request.getNewObject();
            if(newObj instanceof MethodModel){
                MethodModel newMethod = (MethodModel) newObj;
                ListModel list = (ListModel) getHost().getModel();

                return new CreateMethodCommand(list, newMethod);
            }
        }
        else{
            // Every host that is not a method list is treated as an attribute list and accepts
            // only AttributeModel objects.
            Object newObj = request.getNewObject();
            if(newObj instanceof AttributeModel){
                AttributeModel newAttribute = (AttributeModel) newObj;
                ListModel list = (ListModel) getHost().getModel();

                return new CreateAttributeCommand(list, newAttribute);
            }
        }

        // Null when the new object does not fit the host list, which refuses the creation.
        return null;
    }

    /**
     * Crée et retourne une commande pour supprimer un child editpart d'un container.
     *
     * @param request a Request pour effectuer l'opération dede suppression.
     * @return the command de cette opération or <code>null</code>.
     */
    protected Command getDeleteDependantCommand(Request request){
        // ce programme permet la suppression, en une seul fois de tous
        // les attributs et methodes selectionnés
        CompoundCommand compoundCommand = new CompoundCommand();
        // Deleting the dependants actually removes the elements, whereas orphaning only detaches
        // them from this list.
        ListModel list = (ListModel) getHost().getModel();

        // on créer une command pour supprimer chaque element du model
        for (Iterator it = ((GroupRequest) request).getEditParts().iterator(); it.hasNext();) {
            // One delete command per selected part, grouped so the whole selection is undone at
            // once.
            EditPart part = (EditPart) it.next();

            ListElementDeleteCommand command = new ListElementDeleteCommand(list, part.getModel());
            compoundCommand.add(command);
        }

        return compoundCommand;
    }
}
