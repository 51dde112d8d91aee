/*
 * Stand-in (stubs/gef-compat-workbench): org.eclipse.ui.internal.DragCursors.getCursor(int), which
 * GEF 3.2's palette calls while the palette is dragged to a side, and which this workbench no longer
 * has. Put into org.eclipse.ui.workbench as a fragment; it answers with the display's own cursors.
 */
package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class DragCursors {

	/** 0: no place to drop, 1: dock left, 2: dock right, else a plain arrow. */
	public static Cursor getCursor(int cursor) {
		int type = cursor == 0 ? SWT.CURSOR_NO : cursor == 1 ? SWT.CURSOR_SIZEW : cursor == 2 ? SWT.CURSOR_SIZEE : SWT.CURSOR_ARROW;
		return Display.getCurrent().getSystemCursor(type);
	}
}
