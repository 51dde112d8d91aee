/*
 * Holds the workbench's shared white and black, taken from the default display's system colors
 * when the class is first loaded.
 */
package de.jallefen.project.workbench.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * FColors
 * 
 * The colors of the workbench.
 */
public class FColors
{
	public static final Color	WHITE	= Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	public static final Color	BLACK	= Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
}
