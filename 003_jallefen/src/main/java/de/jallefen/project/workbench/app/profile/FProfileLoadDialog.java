package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtApp;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * FProfileLoadDialog
 *
 * Using this dialog, it is possible to choose one available profile.\n
 * The dialog will be shown at main start, if no autoload has been defined.
 */
public class FProfileLoadDialog extends TitleAreaDialog
{
	/**
	 * Loaded from disk each time a dialog is created. Index 0 is always the empty profile, and the
	 * combo gets its items in the same order, so a combo index equals a list index.
	 */
	private List<FAppProfile>	mProfiles = FProfileManager.getInstance().getProfiles();
	private FAppProfile			mSelectedProfile;
	protected Combo				mComboProfile;
	private StyledText			mTxtDescription;

	/**
	 * Create a dialog for loading profile.
	 * 
	 * @param pShell the owner's shell
	 */
	public FProfileLoadDialog(Shell pShell)
	{
		super(pShell);
	}

	/**
	 * Create contents for data dialog.
	 * 
	 * @param pParent parent composite
	 * @return the dialog's loaded content node 
	 */
	protected Control createContents(Composite pParent)
	{
		Control tContents = super.createContents(pParent);
		// Set titles for this dialog
		getShell().setText(FApp.App.getVersion().getName());
		setTitle("Load profile");
		setMessage("Please choose a desired start profile.", IMessageProvider.INFORMATION);
		// Calculate the size of this dialog
		getShell().pack();
		// Position dialog in the middle of the monitor
		Point tSize = getShell().getSize();
		Rectangle tScreen = ((FSwtApp)FApp.App).getMonitor().getBounds();
		// Centers the dialog on the monitor, e.g. monitor x=0, width=1920 and dialog width 600
		// give x=660.
		getShell().setBounds(tScreen.x + (tScreen.width - tSize.x) / 2, tScreen.y
						+ (tScreen.height - tSize.y) / 2, tSize.x, tSize.y);
		return tContents;
	}

	/**
	 * Build up the dialog's client area with the profile selection and its description.
	 * 
	 * @param pParent the dialog area's start composite
	 * @return the dialog's loaded content node
	 */
	protected Control createDialogArea(Composite pParent)
	{
		Label tLabel;
		Label tLblDesc;
		GridLayout tGridLayout;
		GridData tGridData;
		Composite tContent;

		Composite tArea = (Composite)super.createDialogArea(pParent);
		// Create main content
		tContent = new Composite(tArea, SWT.NONE);
		tGridLayout = new GridLayout(2, false);
		tGridLayout.marginTop = 2;
		tGridLayout.horizontalSpacing = 20;
		tGridLayout.verticalSpacing = 8;
		tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tContent.setLayout(tGridLayout);
		tContent.setLayoutData(tGridData);
		tLabel = new Label(tContent, SWT.FLAT);
		tLabel.setText("Profiles");
		mComboProfile = new Combo(tContent, SWT.FLAT | SWT.READ_ONLY);
		mComboProfile.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		for (FAppProfile tProfile : mProfiles)
		{
			mComboProfile.add(tProfile.getShortDescription());
		}
		FAppProfile tProfile = FProfileManager.getInstance().getActiveProfile();
		int tIndex;
		if (tProfile != null)
		{
			// Matching is by short description, so with duplicates the first one wins; -1 means
			// the active profile is not in the list.
			tIndex = mComboProfile.indexOf(tProfile.getShortDescription());
		}
		else
		{
			tIndex = 0;
		}
		// Falls back to the first entry, the empty profile, when the active profile is unknown or
		// missing.
		mComboProfile.select(tIndex >= 0 ? tIndex : 0);
		// Description
		tLblDesc = new Label(tContent, SWT.FLAT);
		tLblDesc.setText("");
		tLblDesc.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));
		mTxtDescription = new StyledText(tContent, SWT.FLAT | SWT.MULTI);
		mTxtDescription.setWordWrap(true);
		mTxtDescription.setEditable(false);
		// Read only and disabled, with the pane's background, so the description looks like a
		// label.
		mTxtDescription.setEnabled(false);
		mTxtDescription.setBackground(tContent.getBackground());
		// The GC holds a native resource and is disposed right after measuring.
		GC gc = new GC(mTxtDescription);
		FontMetrics fm = gc.getFontMetrics();
		// About 50 average characters wide and 5 lines high, e.g. char width 7 and line height 15
		// give 350 by 75 pixels.
		int width = 50 * fm.getAverageCharWidth();
		int height = 5 * fm.getHeight();
		gc.dispose();
		tGridData = new GridData(GridData.FILL, SWT.TOP, true, true);
		tGridData.heightHint = height;
		tGridData.widthHint = width;
		mTxtDescription.setLayoutData(tGridData);
		// Declare listeners
		Listener tListener = new Listener()
		{
			public void handleEvent(Event pEvent)
			{
				switch (pEvent.type)
				{
					// Profile selected
					case SWT.Selection:
						// Only a selection in the profile combo refreshes the description.
						if (pEvent.widget.equals(mComboProfile))
						{
							updateProfile();
						}
						break;

					default:
						break;
				}
			}
		};
		mComboProfile.addListener(SWT.Selection, tListener);
		// Initialize the form fields
		updateProfile();
		return tArea;
	}

	/**
	 * Build up the description for a specific profile and use it directly as a default selection.
	 */
	protected void updateProfile()
	{
		// Relies on combo and list indices matching and on a selection existing, which the select
		// call in createDialogArea ensures.
		mSelectedProfile = mProfiles.get(mComboProfile.getSelectionIndex());
		String tDescription = mSelectedProfile.getLongDescription();
		// An empty long description shows a placeholder text instead.
		mTxtDescription.setText(tDescription.length() > 0 ? tDescription : "Description is not available.");
		// Resizes the shell to fit the new description.
		getShell().pack();
	}

	/**
	 * Overwrite the method's button pressed event and make some additional actions.
	 * 
	 * @param pId the id of the button, which has been pressed
	 */
	public void buttonPressed(int pId)
	{
		// If the OK-button has been pressed, deal some functions
		if (pId != IDialogConstants.OK_ID)
		{
			// Any button other than OK clears the choice, so getProfile returns null and
			// loadProfile treats it as "no profile chosen".
			mSelectedProfile = null;
		}
		else
		{
			// Activate current choosen profile as the last active too
			FProfileManager.getInstance().setLastUsedProfile(mSelectedProfile);
			// Save the settings
			FApp.AppDb.save(FAppDb.SETTINGS);
		}
		// Closes the dialog only after the choice has been stored as the last used profile.
		super.buttonPressed(pId);
	}

	/**
	 * @return the selected profile
	 */
	public synchronized FAppProfile getProfile()
	{
		return mSelectedProfile;
	}

	/**
	 * Updates the selected profile.
	 * 
	 * @param pProfile is the new profile to set
	 */
	public synchronized void setProfile(FAppProfile pProfile)
	{
		mSelectedProfile = pProfile;
	}
}
