package de.jallefen.plugins.stopwatch;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.view.widgets.FSimpleView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * FStopWatchView
 * 
 * The specific view for a stop-watch.
 */
public class FStopWatchView extends FSimpleView
{
	private Label				mLblTime;
	private Button				mBtnStart;
	private Button				mBtnStop;
	private Button				mBtnReset;

	/**
	 * Build up the view.
	 * 
	 * @param pControl the view's controller
	 * @param pSaved the saved configuration
	 */
	public FStopWatchView(FControl pControl, FNode pSaved)
	{
		// A tool window with a close button.
		super(pControl, pSaved, SWT.CLOSE | SWT.TOOL);
		setText("Stopwatch");
		// Set plugin to ourself (for creating this plugin)
		if (pSaved == null)
		{
			// Only a new view records the plugin name and the "create" key in its config node, so
			// the saved node can recreate this view later.
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "stopwatch_show");
		}
		// Acts as the main view
		forceFocus();
		forceActive();
		// mBtnStart is assigned in createContents, which must have run by this point or this line
		// fails.
		mBtnStart.forceFocus();
	}

	/**
	 * Create the contents of this view.
	 */
	protected void createContents()
	{
		Composite tTimePane, tButtonPane;
		GridData tData;
		SelectionListener tListener;

		// Create the main pane and assign layout
		GridLayout tGridLayout = new GridLayout();
		tGridLayout.numColumns = 1;
		tGridLayout.marginWidth = 0;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 0;
		GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayout(tGridLayout);
		// Fills and grabs space in both directions, so the view's contents stretch with the
		// window.
		setLayoutData(tGridData);
		// Create the simple-timer pane
		tTimePane = new Composite(this, SWT.NULL);
		// Create the simple-timer pane's layout
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 1;
		tGridLayout.marginWidth = 0;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 0;
		tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tTimePane.setLayout(tGridLayout);
		tTimePane.setLayoutData(tGridData);
		// Create time label
		mLblTime = new Label(tTimePane, SWT.FLAT);
		mLblTime.setAlignment(SWT.CENTER);
		// The initial text comes from the control, which must already hold its watch.
		mLblTime.setText(((FStopWatchControl)getControl()).getTime());
		mLblTime.setForeground(FColors.WHITE);
		mLblTime.setBackground(FColors.BLACK);
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Gives the label a preferred height of 30 pixels regardless of its text.
		tData.heightHint = 30;
		mLblTime.setLayoutData(tData);
		((FSwtApp)FApp.App).getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// Runs later on the display thread, after the current construction has finished.
				getLblTime().setFont(FFonts.Mono_18B);
				// Packed again for the larger font, else the time is cut off.
				pack();
			}
		});
		// Create the simple-timer pane's button pane
		tButtonPane = new Composite(this, SWT.NULL);
		// Create the simple-timer pane's button pane's layout
		tGridLayout = new GridLayout();
		// One column per button, so Start, Stop and Reset share a single row.
		tGridLayout.numColumns = 3;
		tGridLayout.marginWidth = 0;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 0;
		tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tButtonPane.setLayout(tGridLayout);
		tButtonPane.setLayoutData(tGridData);
		// Create start/stop
		mBtnStart = new Button(tButtonPane, SWT.FLAT);
		mBtnStart.setText("Start");
		mBtnStop = new Button(tButtonPane, SWT.FLAT);
		mBtnStop.setText("Stop");
		mBtnReset = new Button(tButtonPane, SWT.NULL);
		mBtnReset.setText("Reset");
		// Handling selection listener
		tListener = new SelectionListener()
		{
			// Default selection is ignored; only a plain click acts.
			public void widgetDefaultSelected(SelectionEvent pEvent)
			{
			}

			public void widgetSelected(SelectionEvent pEvent)
			{
				// One listener serves all three buttons, so the event source tells which one was
				// pressed.
				if (pEvent.getSource().equals(getBtnStart()))
				{
					((FStopWatchControl)getControl()).start();
				}
				else if (pEvent.getSource().equals(getBtnStop()))
				{
					((FStopWatchControl)getControl()).stop();
				}
				else if (pEvent.getSource().equals(getBtnReset()))
				{
					((FStopWatchControl)getControl()).reset();
				}
			}
		};
		mBtnStart.addSelectionListener(tListener);
		mBtnStop.addSelectionListener(tListener);
		mBtnReset.addSelectionListener(tListener);
		// Pack the simple timer view
		pack();
	}

	/**
	 * Updates the time displayed in the view.
	 * 
	 * @param pTime the time to be displayed
	 */
	public void updateTime(final String pTime)
	{
		((FSwtApp)FApp.App).getDisplay().asyncExec(new Runnable()
		{
			// The label may only be changed on the display thread, while updateTime is reached
			// from the timer callbacks; pTime is final so this Runnable can capture it.
			public void run()
			{
				// The view can be disposed before this runs, and touching a disposed SWT widget
				// throws.
				if (!isDisposed())
				{
					getLblTime().setText(pTime);
				}
			}
		});
	}

	/**
	 * Implement the abstract method to stop the timer.
	 */
	public void clear()
	{
		((FStopWatchControl)getControl()).resetValues();
		// Processes pending paint requests so the view redraws at once.
		update();
	}

	/**
	 * Overwrite disposed event and stop the stop watch.
	 * 
	 * @param pEvent the disposed event
	 */
	public void widgetDisposed(DisposeEvent pEvent)
	{
		((FStopWatchControl)getControl()).stop();
		// The watch is stopped first so it no longer produces ticks for this view.
		super.widgetDisposed(pEvent);
	}

	/**
	 * @return the btnStart
	 */
	protected final synchronized Button getBtnStart()
	{
		return mBtnStart;
	}

	/**
	 * @return the btnStop
	 */
	protected final synchronized Button getBtnStop()
	{
		return mBtnStop;
	}

	/**
	 * @return the btnReset
	 */
	protected final synchronized Button getBtnReset()
	{
		return mBtnReset;
	}

	/**
	 * @return the lblTime
	 */
	protected final synchronized Label getLblTime()
	{
		return mLblTime;
	}
}
