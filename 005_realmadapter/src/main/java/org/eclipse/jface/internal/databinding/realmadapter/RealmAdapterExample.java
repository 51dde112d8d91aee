package org.eclipse.jface.internal.databinding.realmadapter;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.widgets.Display;

/**
 * Example: runs code through RealmAdapter and prints the default realm inside and after it.
 */
public class RealmAdapterExample {

	public static void main(String[] args) {
		Display display = new Display();
		new RealmAdapter(display, () -> System.out.println("inside: default realm is the display's realm: "
				+ (Realm.getDefault() == SWTObservables.getRealm(display)))).run();
		System.out.println("after: default realm is " + Realm.getDefault());
		display.dispose();
	}
}
