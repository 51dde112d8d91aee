package org.eclipse.tm.tcf;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.tcf.extender.util.JSON;
import org.junit.jupiter.api.Test;

public class JSONTest {

	@Test
	void roundTripsEachValueKind() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", 7);
		map.put("rem", "a \"quoted\" \\ line\nwith \u0003 and é");
		map.put("ok", true);
		map.put("none", null);
		Object[] data = { map, new String[] { "Error", "msg" }, new Map[] { map }, -42, false, null, "" };

		Object[] back = JSON.parseSequence(JSON.toJSONSequence(data));

		assertEquals(7, back.length);
		assertEquals(map, back[0]);
		assertInstanceOf(Integer.class, ((Map<?, ?>) back[0]).get("id"));
		assertArrayEquals(new Object[] { "Error", "msg" }, (Object[]) back[1]);
		assertEquals(map, ((Object[]) back[2])[0]);
		assertEquals(-42, back[3]);
		assertEquals(false, back[4]);
		assertNull(back[5]);
		assertEquals("", back[6]);
	}

	@Test
	void emptySequenceStaysEmptyAndNoFramingBytesAreWritten() throws Exception {
		assertEquals(0, JSON.toJSONSequence(new Object[0]).length);
		assertEquals(0, JSON.parseSequence(new byte[0]).length);
		for (byte b : JSON.toJSONSequence(new Object[] { "\u0003\u00ff\uffff" })) {
			assertTrue(b != 3 && b != -1 && b != -2, "byte " + b);
		}
	}
}
