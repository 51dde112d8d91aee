/*
 * Stand-in (stubs/gef-compat-jface): org.eclipse.jface.util.Assert, which GEF 3.2 calls and which
 * this JFace no longer has. Put into org.eclipse.jface as a fragment; it asserts as the platform's
 * org.eclipse.core.runtime.Assert does, by handing on to it.
 */
package org.eclipse.jface.util;

public final class Assert {

	private Assert() {
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}
}
