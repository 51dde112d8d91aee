/*
 * Feeds a JFace tree from GEF edit parts: the input part's children become the top items, and
 * every node's children and parent come straight from the edit part hierarchy.
 */
package garsato.classdiagrameditor;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The outline's tree over the diagram's edit parts: classes, their lists and the rows.
 */
class MyTreeContentProvider2 implements ITreeContentProvider {

	public Object[] getElements(Object input) {
		return getChildren(input);
	}

	public Object[] getChildren(Object parent) {
		return ((EditPart) parent).getChildren().toArray();
	}

	public Object getParent(Object element) {
		return ((EditPart) element).getParent();
	}

	public boolean hasChildren(Object element) {
		// Answers from the list alone, without building the array that getChildren makes.
		return !((EditPart) element).getChildren().isEmpty();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
