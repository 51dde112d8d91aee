/*
 * Shows a dialog that collects the short and long description, folder, file name and read-only
 * flag for saving the active profile under a new name. The text fields start with the active
 * profile's values, except the folder, which starts with the application's "user_app" path. On OK
 * the input is checked and normalized into a new FAppProfile, which the caller reads with
 * getProfile after the dialog closes.
 */
package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.object.tree.FNode;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * FProfileSaveDialog
 * 
 * Asks for the descriptions, folder, file and read-only flag under which the active profile is
 * saved.
 */
public class FProfileSaveDialog extends TitleAreaDialog
{
	private Text		mTxtShort;
	private Text		mTxtLong;
	private Text		mTxtFolder;
	private Text		mTxtFile;
	private Button		mBtnReadonly;
	/**
	 * Stays null until OK is pressed with a folder and a file entered.
	 */
	private FAppProfile	mProfile;

	/**
	 * @param pShell the owner's shell
	 */
	public FProfileSaveDialog(Shell pShell)
	{
		super(pShell);
	}

	protected Control createDialogArea(Composite pParent)
	{
		Composite tArea = (Composite)super.createDialogArea(pParent);
		getShell().setText(FApp.App.getVersion().getName());
		setTitle("Save profile as");
		setMessage("Please enter where and how to save the profile.", IMessageProvider.INFORMATION);
		FAppProfile tActive = FApp.AppDb.getProfile();
		Composite tContent = new Composite(tArea, SWT.NONE);
		tContent.setLayout(new GridLayout(2, false));
		tContent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		mTxtShort = field(tContent, "Description", tActive.getShortDescription(), SWT.SINGLE);
		mTxtLong = field(tContent, "Long description", tActive.getLongDescription(), SWT.MULTI | SWT.WRAP);
		((GridData)mTxtLong.getLayoutData()).heightHint = 60;
		mTxtFolder = field(tContent, "Folder", FApp.App.getPath("user_app"), SWT.SINGLE);
		mTxtFile = field(tContent, "File", tActive.getFile(), SWT.SINGLE);
		new Label(tContent, SWT.NONE);
		mBtnReadonly = new Button(tContent, SWT.CHECK);
		mBtnReadonly.setText("Read-only");
		return tArea;
	}

	/**
	 * Adds a label and a bordered text field that fills its grid row horizontally, starting with
	 * pValue.
	 */
	private Text field(Composite pParent, String pLabel, String pValue, int pStyle)
	{
		new Label(pParent, SWT.NONE).setText(pLabel);
		Text tText = new Text(pParent, SWT.BORDER | pStyle);
		tText.setText(pValue);
		GridData tData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		tData.widthHint = 300;
		tText.setLayoutData(tData);
		return tText;
	}

	protected void buttonPressed(int pId)
	{
		if (pId == IDialogConstants.OK_ID)
		{
			String tFolder = mTxtFolder.getText().trim();
			String tFile = mTxtFile.getText().trim();
			// Returning before super.buttonPressed keeps the dialog open with the error shown.
			if (tFolder.length() == 0 || tFile.length() == 0)
			{
				setErrorMessage("Please enter a folder and a file.");
				return;
			}
			// The new profile is built on a fresh, empty "profile" node, not on the active
			// profile's node.
			mProfile = new FAppProfile(new FNode("profile"));
			// The id is the file name without ".xml": "work.xml" and "work" both give "work". The
			// check is case-sensitive, so "work.XML" keeps its whole name.
			mProfile.setId(tFile.endsWith(".xml") ? tFile.substring(0, tFile.length() - 4) : tFile);
			// The folder always ends with a separator, so "/home/u" becomes "/home/u/".
			mProfile.setPath(tFolder.endsWith(File.separator) ? tFolder : tFolder + File.separator);
			// The file always ends with ".xml", so "work" becomes "work.xml".
			mProfile.setFile(tFile.endsWith(".xml") ? tFile : tFile + ".xml");
			// The read-only flag is stored as 1 when checked and 0 otherwise.
			mProfile.setReadonly(mBtnReadonly.getSelection() ? 1 : 0);
			mProfile.setShortDescription(mTxtShort.getText());
			mProfile.setLongDescription(mTxtLong.getText());
		}
		super.buttonPressed(pId);
	}

	/**
	 * @return the profile to save as, or null
	 */
	public FAppProfile getProfile()
	{
		// Null if the dialog was cancelled.
		return mProfile;
	}
}
