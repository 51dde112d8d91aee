/*
 * Supplies text and icons for the outline tree, whose elements are edit parts. Each method unwraps
 * the part's model and chooses by model type. Methods and attributes show their own text and a
 * visibility icon. Classes show their name and the class image, and the attribute and method lists
 * show fixed headings with no icon. Any other element gets null.
 */
package garsato.classdiagrameditor;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

import garsato.classdiagrameditor.figures.AttributeFigure;
import garsato.classdiagrameditor.figures.ClassFigureBorder;
import garsato.classdiagrameditor.figures.MethodFigure;
import garsato.classdiagrameditor.model.AttributeListModel;
import garsato.classdiagrameditor.model.AttributeModel;
import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.MethodListModel;
import garsato.classdiagrameditor.model.MethodModel;

/**
 * Package-private; created by DiagramOutlinePage for its tree viewer.
 */
class MyLabelProvider2 implements ILabelProvider {


	public Image getImage(Object element) {
		if (element instanceof EditPart) {
			EditPart partEdit = (EditPart) element;
			Object model = partEdit.getModel();
			// The icon comes from a static helper on the figure class keyed by visibility, so the
			// tree shows the same icon the diagram uses for that visibility.
			if (model instanceof MethodModel) {
				MethodModel methodModel = (MethodModel) model;
				return MethodFigure.getVisibilityIcon(methodModel
						.getVisibility());
			} else if (model instanceof AttributeModel) {
				AttributeModel attributeModel = (AttributeModel) model;
				return AttributeFigure.getVisibilityIcon(attributeModel
						.getVisibility());
			} else if (model instanceof ClassModel) {
				// Every class node shares this one static image.
				return ClassFigureBorder.IMAGE;
			} else
				return null;
		} else
			return null;
	}

	public String getText(Object element) {
		if (element instanceof EditPart) {
			EditPart partEdit = (EditPart) element;
			Object model = partEdit.getModel();
			if (model instanceof MethodModel) {
				return model.toString();
			} else if (model instanceof AttributeModel) {
				return model.toString();
			} else if (model instanceof ClassModel) {
				return ((ClassModel) model).getName();
			} else if (model instanceof MethodListModel) {
				return "méthodes:";
			}else if (model instanceof AttributeListModel) {
				return "attributs:";
			} else
				return null;
		} else
			return null;
	}
	

    /**
     * Listeners are not kept, so no label-change events are ever sent; new labels appear only when
     * the outline refreshes after a command.
     */
    public void addListener(ILabelProviderListener listener) {
        /* rien pour l'instant */
    }

    public void dispose() {
        /* rien pour l'instant */
    }

    /**
     * Returning false means a property change alone never triggers a label update; the viewer
     * relies on full refreshes.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
        /* rien pour l'instant */
    }

}
