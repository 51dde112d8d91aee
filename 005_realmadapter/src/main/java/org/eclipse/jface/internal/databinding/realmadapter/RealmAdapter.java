/*
 * Wraps a Runnable so that running it executes the wrapped code with the given Display's SWT realm
 * installed as the default data-binding realm.
 */
package org.eclipse.jface.internal.databinding.realmadapter;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.widgets.Display;

public class RealmAdapter implements Runnable {
	
	private Display display;
	private Runnable runnable;

	public RealmAdapter(Display display, Runnable r) {
		super();
		this.display = display;
		this.runnable = r;
	}
	
	public void run() {
		Realm realm = SWTObservables.getRealm(display);
		// The default realm holds only while the wrapped runnable runs, and the previous default
		// is restored afterwards.
		Realm.runWithDefault(realm, runnable);
	}
	
}
