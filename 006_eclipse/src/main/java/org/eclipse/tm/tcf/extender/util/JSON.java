/*
 * Writes and reads a small JSON dialect, with a one-slot int array as the shared read position
 * that every read helper moves forward. toJSONSequence writes each value and then a zero char;
 * parseSequence decodes the bytes and calls read once per element, demanding that zero after each.
 * read picks its case from the first non-space char: quote, brace, bracket, or else a bare word up
 * to a delimiter.
 */
package org.eclipse.tm.tcf.extender.util;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts message data to and from a JSON sequence: every element is written as JSON text
 * followed by a zero byte, in UTF-8. Control characters are escaped inside strings, so the zero
 * byte only ends an element, and UTF-8 never holds the bytes 0xFE and 0xFF that the channel's
 * framing uses. Maps are read back as {@link Map}, arrays as Object[], integers as
 * {@link Integer} (or {@link Long} when too large).
 */
public class JSON {

	private static final String ENCODING = "UTF8";

	public static byte[] toJSONSequence(Object[] objects) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (objects != null) {
			for (Object o : objects) {
				write(sb, o);
				sb.append((char) 0);
			}
		}
		return sb.toString().getBytes(ENCODING);
	}

	public static Object[] parseSequence(byte[] bytes) throws IOException {
		String s = new String(bytes, ENCODING);
		List<Object> list = new ArrayList<Object>();
		int[] pos = new int[] { 0 };
		while (pos[0] < s.length()) {
			list.add(read(s, pos));
			// The zero char must follow right away: for "1 2" and a zero, the word stops at the
			// space, no spaces are skipped here, and the space fails this check.
			if (pos[0] >= s.length() || s.charAt(pos[0]) != 0) {
				throw new IOException("JSON: element not ended at " + pos[0]);
			}
			pos[0]++;
		}
		return list.toArray();
	}

	private static void write(StringBuilder sb, Object o) throws IOException {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof String) {
			String s = (String) o;
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					// Control chars become a backslash, u and four hex digits, a tab giving 0009,
					// so no raw zero can appear inside a string.
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o.toString());
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				// Keys are written through toString, so any key type is accepted, but all read
				// back as strings.
				write(sb, e.getKey().toString());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o.getClass().isArray()) {
			sb.append('[');
			// java.lang.reflect.Array covers primitive arrays too: an int array {1, 2} is written
			// as [1,2].
			for (int i = 0; i < Array.getLength(o); i++) {
				if (i > 0) sb.append(',');
				write(sb, Array.get(o, i));
			}
			sb.append(']');
		} else {
			throw new IOException("JSON: cannot write " + o.getClass().getName());
		}
	}

	private static Object read(String s, int[] pos) throws IOException {
		skipSpaces(s, pos);
		if (pos[0] >= s.length()) throw new IOException("JSON: unexpected end");
		char c = s.charAt(pos[0]);
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			pos[0]++;
			while ((c = next(s, pos)) != '"') {
				if (c == '\\') {
					c = next(s, pos);
					switch (c) {
					// The four hex digits after the u are parsed as one char, and pos moves past
					// them.
					case 'u': sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16)); pos[0] += 4; break;
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					default: sb.append(c);
					}
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
		if (c == '{') {
			Map<String, Object> map = new HashMap<String, Object>();
			pos[0]++;
			skipSpaces(s, pos);
			if (s.charAt(pos[0]) == '}') { pos[0]++; return map; }
			do {
				Object key = read(s, pos);
				skipSpaces(s, pos);
				if (next(s, pos) != ':') throw new IOException("JSON: ':' expected at " + pos[0]);
				map.put((String) key, read(s, pos));
				skipSpaces(s, pos);
			} while (next(s, pos) == ',');
			// The loop's next consumes the char after each entry: a comma reads another, anything
			// else ends the loop and must be the brace; for {"a":1 "b":2} the quote found after 1
			// fails here.
			if (s.charAt(pos[0] - 1) != '}') throw new IOException("JSON: '}' expected at " + pos[0]);
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			pos[0]++;
			skipSpaces(s, pos);
			if (s.charAt(pos[0]) == ']') { pos[0]++; return list.toArray(); }
			do {
				list.add(read(s, pos));
				skipSpaces(s, pos);
			} while (next(s, pos) == ',');
			if (s.charAt(pos[0] - 1) != ']') throw new IOException("JSON: ']' expected at " + pos[0]);
			return list.toArray();
		}
		// A bare word runs up to a brace, bracket, comma, colon, quote, zero char or space; in
		// [12,3] the first word is 12.
		int start = pos[0];
		while (pos[0] < s.length() && "{}[],:\"\0 ".indexOf(s.charAt(pos[0])) < 0) pos[0]++;
		String word = s.substring(start, pos[0]);
		if (word.equals("null")) return null;
		if (word.equals("true")) return Boolean.TRUE;
		if (word.equals("false")) return Boolean.FALSE;
		try {
			long l = Long.parseLong(word);
			// Values that fit in an int come back as Integer: 5 gives Integer 5, while 3000000000
			// gives Long.
			if (l == (int) l) return Integer.valueOf((int) l);
			return Long.valueOf(l);
		} catch (NumberFormatException e) {
			try {
				// Words that are no whole number, such as 1.5 or 1e3, are read as Double.
				return Double.valueOf(word);
			} catch (NumberFormatException x) {
				throw new IOException("JSON: unknown value '" + word + "' at " + start);
			}
		}
	}

	private static char next(String s, int[] pos) throws IOException {
		if (pos[0] >= s.length()) throw new IOException("JSON: unexpected end");
		// The post-increment returns the char at pos and moves pos past it.
		return s.charAt(pos[0]++);
	}

	/**
	 * Only the space char is skipped; a newline before a value becomes part of the word, so the
	 * value fails as unknown.
	 */
	private static void skipSpaces(String s, int[] pos) {
		while (pos[0] < s.length() && s.charAt(pos[0]) == ' ') pos[0]++;
	}
}
