/*
 * Maps each model object to a new GEF edit part. GEF calls it when the viewer's contents are set
 * and again as each part builds its children. Each branch creates the matching part, binds it to
 * the model, prints a trace line and returns it. A model of any other type gets null.
 */
package garsato.classdiagrameditor;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

import garsato.classdiagrameditor.editparts.AttributeEditPart;
import garsato.classdiagrameditor.editparts.AttributeListEditPart;
import garsato.classdiagrameditor.editparts.ClassEditPart;
import garsato.classdiagrameditor.editparts.DiagramEditPart;
import garsato.classdiagrameditor.editparts.InheritanceEditPart;
import garsato.classdiagrameditor.editparts.MethodEditPart;
import garsato.classdiagrameditor.editparts.MethodListEditPart;
import garsato.classdiagrameditor.model.AttributeListModel;
import garsato.classdiagrameditor.model.AttributeModel;
import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.DiagramModel;
import garsato.classdiagrameditor.model.InheritanceModel;
import garsato.classdiagrameditor.model.MethodListModel;
import garsato.classdiagrameditor.model.MethodModel;

public class EditPartFactoryImpl implements EditPartFactory {

    /**
     * The parent context is ignored; only the model's runtime type decides. The checks run in
     * order and the first match wins, so a model subclass would need its check placed before its
     * superclass's. For example, passing a ClassModel yields a ClassEditPart whose getModel
     * returns that same object.
     */
    public EditPart createEditPart(EditPart context, Object model) {
        System.out.println("hop") ;
        if (model instanceof DiagramModel) {
            EditPart part = new DiagramEditPart();
            // The model must be bound before the part is returned, because GEF then asks the part
            // for its figure and children, and both are read from the model.
            part.setModel(model);
            System.out.println("diagramditpart built");
            return part;
        } else if (model instanceof ClassModel) {
            EditPart part = new ClassEditPart();
            part.setModel(model);
            System.out.println("classeditpart built");
            return part;
        } else if (model instanceof MethodListModel) {
            EditPart part = new MethodListEditPart();
            part.setModel(model);
            System.out.println("methodlisteditpart built");
            return part;
        } else if (model instanceof AttributeListModel) {
            EditPart part = new AttributeListEditPart();
            part.setModel(model);
            System.out.println("attributelisteditpart built");
            return part;
        } else if (model instanceof AttributeModel) {
            EditPart part = new AttributeEditPart();
            part.setModel(model);
            System.out.println("attributeeditpart built");
            return part;
        } else if (model instanceof MethodModel) {
            EditPart part = new MethodEditPart();
            part.setModel(model);
            System.out.println("methodeditpart built");
            return part;
        } else if (model instanceof InheritanceModel) {
            EditPart part = new InheritanceEditPart();
            part.setModel(model);
            System.out.println("InheritanceEditPart built");
            return part;
        } else {
            System.out.println("erreur dans l'editpartfactory !!!");
            // No branch matched, so the viewer receives no edit part for this model.
            return null;
        }
    }
}
