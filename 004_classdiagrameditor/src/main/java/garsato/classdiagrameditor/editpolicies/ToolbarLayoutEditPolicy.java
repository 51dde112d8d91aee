package garsato.classdiagrameditor.editpolicies;

import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.FlowLayoutEditPolicy;

/**
 * GEF's ordered-list layout policy for a container laid out by a ToolbarLayout (the rows of a
 * ListFigure): insertion feedback and indices follow the layout's direction.
 */
public abstract class ToolbarLayoutEditPolicy extends FlowLayoutEditPolicy {

	protected boolean isHorizontal() {
		return ((ToolbarLayout) ((GraphicalEditPart) getHost()).getContentPane().getLayoutManager()).isHorizontal();
	}
}
