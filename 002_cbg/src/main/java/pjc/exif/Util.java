package pjc.exif;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * <p>
 * Misc. utility methods.
 * </p>
 * 
 */
public class Util {

	/** The resource file this utility is talking too. */
	private static ResourceBundle resource;

	static {
		try {
			resource = ResourceBundle.getBundle("exif");
		} catch (Exception e) {
			System.err.println(MessageFormat.format(
					"Couldn''t load the resource file ''{0}'' because of error:\n{1}", new Object[] { "exif",
							e.getMessage() }));
			System.exit(-1);
		}
	}

	// / Simple interface

	/**
	 * Returns the property associated with the param.
	 * 
	 * @param key
	 *            A property key.
	 * @return The property's value.
	 */
	public static String getProperty(String key) {
		try {
			return resource.getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns a slightly indexed property value.
	 * 
	 * @param keyStart
	 *            The start of the key.
	 * @param keyMiddle
	 *            Subkeys of the <var>keyStart</var>.
	 * @param keyEnd
	 *            The end of the key.
	 * @return The value for the property string or <code>null</code> if it
	 *         isn't defined.
	 */
	public static String getPathProperty(String keyStart, String keyMiddle, String keyEnd) {
		String keyFull;
		if (keyEnd.length() > 0)
			keyEnd = "." + keyEnd;
		StringBuffer buff = new StringBuffer(keyStart);
		int startLen = buff.length();

		while (true) {
			buff.setLength(startLen);
			append(buff, ".", keyMiddle);
			buff.append(keyEnd);
			keyFull = buff.toString();
			String result = Util.getProperty(keyFull);
			if (result != null) {
				return result;
			}

			if (keyMiddle.length() == 0) {
				return null;
			}
			int i = keyMiddle.lastIndexOf(".");
			if (i < 0)
				i = 0;
			keyMiddle = keyMiddle.substring(0, i);
		}
	}

	/**
	 * Returns and formats a property message (basically a shortcut for
	 * <code>MessageFormat.format @link {MessageFormat#format}</code>).
	 * 
	 * @param key
	 *            The key for the string.
	 * @param arg
	 *            The argument to substitute into the message.
	 * @return A MessageFormated string: a lack of substitution parameters
	 *         doesn't hurt.
	 **/
	public static String getPropertyMessage(String key, Object arg) {
		return getPropertyMessage(key, new Object[] { arg });
	}

	/**
	 * Returns and formats a property message (basically a shortcut for
	 * <code>MessageFormat.format @link {MessageFormat#format}</code>).
	 * 
	 * @param key
	 *            The key for the string.
	 * @param args
	 *            The arguments to substitute into the message.
	 * @return A MessageFormated string: a lack of substitution parameters
	 *         doesn't hurt.
	 **/
	public static String getPropertyMessage(String key, Object[] args) {
		return getPropertyMessage(key, args, true);
	}

	/**
	 * Returns and formats a property message (basically a shortcut for
	 * <code>MessageFormat.format @link {MessageFormat#format}</code>).
	 * 
	 * @param key
	 *            The key for the string.
	 * @param args
	 *            The arguments to substitute into the message.
	 * @param useDefaultIfAbsent
	 *            Whether to output the default message if the desired one can't
	 *            be found.
	 * @return A MessageFormated string: a lack of substitution parameters
	 *         doesn't hurt.
	 **/
	public static String getPropertyMessage(String key, Object[] args, boolean useDefaultIfAbsent) {
		String mesg = getProperty(key);
		if (mesg == null) {
			if (!useDefaultIfAbsent)
				return null;
			mesg = Util.getProperty("pjc.exif.mesg.default");
			if (mesg == null) {
				mesg = "Undefined message: {0} {1} {2} {3} {4}";
			}
		}
		return MessageFormat.format(mesg, args);
	}

	/**
	 * Joins the given <var>separator</var> to <var>s1</var> and <var>s2</var>
	 * as long as they aren't <code>null</code>s and have length greater then 0.
	 * 
	 * @param separator
	 *            The object separating <var>s1</var> and <var>s2</var>.
	 * @param s1
	 *            A string or <code>null</code>.
	 * @param s2
	 *            A string or <code>null</code>.
	 * @return The merged input strings.
	 */
	public static String join(String separator, String s1, String s2) {
		StringBuffer result = new StringBuffer(20);

		append(result, separator, s1);
		append(result, separator, s2);

		return result.toString();
	}

	static void append(StringBuffer result, String separator, String str) {
		if (str != null && str.length() > 0) {
			if (result.length() > 0)
				result.append(separator);
			result.append(str);
		}
	}

	// / Helper methods
	/**
	 * Returns the hex string of width 4 for the given int.
	 * 
	 * @param n
	 *            The desired int hexified.
	 * @return The hex string of width 4 for the given int.
	 */
	public static String toHex4String(int n) {
		String s = "000" + Integer.toHexString(n & 0x0000FFFF);
		return s.substring(s.length() - 4, s.length());
	}

	/**
	 * Returns a string with all non-{@link Character#isLetterOrDigit} chars
	 * removed, and the letters are {@link Character#toLowerCase lowercased}.
	 * Only the portion of <var>s</var> before the first space is considered.
	 * 
	 * @param s
	 *            The string to normalize.
	 * @return The lowercase string of letters and digits.
	 */
	public static String normalize(String s) {
		int len = s.indexOf((int) ' ');
		if (len < 0)
			len = s.length();

		StringBuffer result = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c))
				result.append(Character.toLowerCase(c));
		}

		return result.toString();
	}
}
