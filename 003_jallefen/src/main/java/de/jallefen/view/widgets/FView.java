package de.jallefen.view.widgets;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.view.FViewManager;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * FView
 * 
 * A view of a plugin: a shell of the main window built by createContents. Its configuration node
 * keeps what a saved profile needs to recreate it, its bounds included.
 */
public abstract class FView extends Shell implements DisposeListener
{
	private final FControl	mControl;
	private final FNode		mConfigNode;

	/**
	 * Build the view; a saved configuration gives its bounds.
	 * 
	 * @param pControl the view's controller
	 * @param pSaved the saved configuration, or null for a new view
	 * @param pStyle the shell's style
	 */
	public FView(FControl pControl, FNode pSaved, int pStyle)
	{
		super(FSwtApp.SwtApp.getShell(), pStyle);
		mControl = pControl;
		mConfigNode = pSaved != null ? pSaved : new FNode("view");
		// Read before createContents, whose getConfigNode calls put the current bounds into pSaved.
		Rectangle tSaved = pSaved != null && pSaved.property("width").length() > 0 ? new Rectangle(
						Integer.parseInt(pSaved.property("x")), Integer.parseInt(pSaved.property("y")),
						Integer.parseInt(pSaved.property("width")), Integer.parseInt(pSaved.property("height"))) : null;
		createContents();
		if (tSaved != null)
		{
			setBounds(tSaved);
		}
		addDisposeListener(this);
	}

	/**
	 * Create the contents of this view.
	 */
	protected abstract void createContents();

	/**
	 * Reset the view's values.
	 */
	public abstract void clear();

	/**
	 * @return the view's configuration with its current bounds
	 */
	public FNode getConfigNode()
	{
		if (!isDisposed())
		{
			Rectangle tBounds = getBounds();
			mConfigNode.putProperty("x", String.valueOf(tBounds.x));
			mConfigNode.putProperty("y", String.valueOf(tBounds.y));
			mConfigNode.putProperty("width", String.valueOf(tBounds.width));
			mConfigNode.putProperty("height", String.valueOf(tBounds.height));
		}
		return mConfigNode;
	}

	/**
	 * @return the view's controller
	 */
	public FControl getControl()
	{
		return mControl;
	}

	public String getCaption()
	{
		return getText();
	}

	public void setCaption(String pCaption)
	{
		setText(pCaption);
	}

	/**
	 * A disposed view leaves the view manager.
	 * 
	 * @param pEvent the disposed event
	 */
	public void widgetDisposed(DisposeEvent pEvent)
	{
		FViewManager.getManager().removeView(this);
	}

	protected void checkSubclass()
	{
	}
}
