package de.jallefen.plugins.script;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.view.widgets.FSimpleView;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * FScriptView
 * 
 * The specific view for a script: shows a Lua script, runs it and shows the value it returns or
 * its error. The script is kept in the view's configuration.
 */
public class FScriptView extends FSimpleView
{
	private static final String	DEFAULT_SCRIPT	= "local sum = 0\nfor i = 1, 10 do sum = sum + i end\n"
																	+ "return \"sum of 1..10 = \" .. sum\n";
	private Text				mTxtScript;
	private Label				mLblResult;

	/**
	 * Build up the view.
	 * 
	 * @param pControl the view's controller
	 * @param pSaved the saved configuration
	 */
	public FScriptView(FControl pControl, FNode pSaved)
	{
		super(pControl, pSaved, SWT.CLOSE | SWT.TOOL | SWT.RESIZE);
		setText("Script");
		if (pSaved == null)
		{
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "script_show");
		}
	}

	/**
	 * Create the contents of this view.
	 */
	protected void createContents()
	{
		setLayout(new GridLayout(1, false));
		mTxtScript = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		String tScript = getConfigNode().property("script");
		mTxtScript.setText(tScript.length() > 0 ? tScript : DEFAULT_SCRIPT);
		GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tData.widthHint = 300;
		tData.heightHint = 120;
		mTxtScript.setLayoutData(tData);
		mTxtScript.addModifyListener(pEvent -> getConfigNode().putProperty("script", mTxtScript.getText()));
		Button tBtnRun = new Button(this, SWT.PUSH);
		tBtnRun.setText("Run");
		tBtnRun.addListener(SWT.Selection, pEvent -> run());
		mLblResult = new Label(this, SWT.WRAP);
		mLblResult.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		pack();
	}

	/**
	 * Runs the script and shows the value it returns or its error.
	 */
	public void run()
	{
		try
		{
			File tFile = File.createTempFile("script", ".lua");
			Files.writeString(tFile.toPath(), mTxtScript.getText());
			LuaState tState = LuaStateFactory.newLuaState();
			tState.openLibs();
			int tError = tState.LdoFile(tFile.getPath());
			String tResult = tState.toString(-1);
			tFile.delete();
			mLblResult.setText(tError != 0 ? "Error: " + tResult : tResult != null ? tResult : "Done");
		}
		catch (Exception tEx)
		{
			mLblResult.setText("Error: " + tEx.getMessage());
		}
		layout();
	}

	/**
	 * Clears the result.
	 */
	public void clear()
	{
		mLblResult.setText("");
	}
}
