/*
 * Shows a dialog for three startup settings: the default profile, whether the profile loads at
 * start without asking, and whether the last active profile is used. The fields are filled from
 * the profile manager when the dialog area is built. When OK is pressed they are written back and
 * the settings are saved; Cancel changes nothing.
 */
package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * FProfileManagerDialog
 * 
 * Manages the profiles: the default profile, autoload at start and the use of the last active
 * profile.
 */
public class FProfileManagerDialog extends TitleAreaDialog
{
	/**
	 * Fetched when the dialog is constructed. The combo is filled in this same order, so a combo
	 * index is also an index into this list.
	 */
	private List<FAppProfile>	mProfiles	= FProfileManager.getInstance().getProfiles();
	private Combo				mComboDefault;
	private Button				mBtnAutoload;
	private Button				mBtnLastActive;

	/**
	 * @param pShell the owner's shell
	 */
	public FProfileManagerDialog(Shell pShell)
	{
		super(pShell);
	}

	protected Control createDialogArea(Composite pParent)
	{
		FProfileManager tManager = FProfileManager.getInstance();
		Composite tArea = (Composite)super.createDialogArea(pParent);
		getShell().setText(FApp.App.getVersion().getName());
		setTitle("Manage profiles");
		setMessage("Choose the default profile and how to start.", IMessageProvider.INFORMATION);
		Composite tContent = new Composite(tArea, SWT.NONE);
		tContent.setLayout(new GridLayout(2, false));
		tContent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		new Label(tContent, SWT.NONE).setText("Default profile");
		mComboDefault = new Combo(tContent, SWT.READ_ONLY);
		mComboDefault.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		for (FAppProfile tProfile : mProfiles)
		{
			mComboDefault.add(tProfile.getShortDescription());
		}
		FAppProfile tDefault = tManager.getDefaultProfile();
		// With no default profile, or with a default whose description is not in the combo,
		// indexOf gives -1, so the first entry is selected. If two profiles share a description,
		// indexOf finds the first of them.
		int tIndex = tDefault != null ? mComboDefault.indexOf(tDefault.getShortDescription()) : 0;
		mComboDefault.select(tIndex >= 0 ? tIndex : 0);
		new Label(tContent, SWT.NONE);
		mBtnAutoload = new Button(tContent, SWT.CHECK);
		mBtnAutoload.setText("Load the profile at start without asking");
		mBtnAutoload.setSelection(tManager.useAutoload());
		new Label(tContent, SWT.NONE);
		mBtnLastActive = new Button(tContent, SWT.CHECK);
		mBtnLastActive.setText("Use the last active profile");
		mBtnLastActive.setSelection(tManager.useLastActive());
		return tArea;
	}

	protected void buttonPressed(int pId)
	{
		if (pId == IDialogConstants.OK_ID)
		{
			FProfileManager tManager = FProfileManager.getInstance();
			// The selection index is mapped back to a profile through mProfiles, which relies on
			// the order set in createDialogArea.
			tManager.setDefaultProfile(mProfiles.get(mComboDefault.getSelectionIndex()));
			tManager.useAutoload(mBtnAutoload.getSelection());
			tManager.useLastActive(mBtnLastActive.getSelection());
			// The settings are saved before super.buttonPressed closes the dialog.
			FApp.AppDb.save(FAppDb.SETTINGS);
		}
		// Lets the base dialog handle every button, which closes it for OK and Cancel.
		super.buttonPressed(pId);
	}
}
