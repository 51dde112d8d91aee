/*
 * Callbacks told which control a link was activated on, entered or exited.
 */
package cbg.photo.ui;

import org.eclipse.swt.widgets.Control;

public interface IHyperlinkListener {

	public void linkActivated(Control c);
	public void linkEntered(Control c);
	public void linkExited(Control c);
}
