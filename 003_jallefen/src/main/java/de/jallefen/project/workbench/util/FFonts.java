package de.jallefen.project.workbench.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * FFonts
 * 
 * The fonts of the workbench.
 */
public class FFonts
{
	/**
	 * Monospaced, 18 points, bold.
	 */
	public static final Font	Mono_18B	= new Font(Display.getDefault(), "Monospace", 18, SWT.BOLD);
}
