/*
 * Checks that RealmAdapter runs its code with the display's realm as the default realm and that,
 * once run returns, no default realm is left; the display is disposed even when an assert fails.
 */
package org.eclipse.jface.internal.databinding.realmadapter;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class RealmAdapterTest {

	@Test
	void runsWithTheDisplaysRealmAsDefaultAndRestoresIt() {
		Display display = new Display();
		try {
			AtomicReference<Realm> inside = new AtomicReference<>();
			new RealmAdapter(display, () -> inside.set(Realm.getDefault())).run();
			assertSame(SWTObservables.getRealm(display), inside.get());
			assertNull(Realm.getDefault());
		} finally {
			display.dispose();
		}
	}
}
