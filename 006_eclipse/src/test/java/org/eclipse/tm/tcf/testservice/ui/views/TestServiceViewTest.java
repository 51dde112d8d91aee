/*
 * Checks that TestSorter built with column 6 orders two fresh instructions, neither of which has a
 * result, with the first before the second.
 */
package org.eclipse.tm.tcf.testservice.ui.views;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.tm.tcf.testservice.TestInstruction;
import org.junit.jupiter.api.Test;

class TestServiceViewTest {

	@Test
	void sortingByRemarkTakesRowsWithoutResult() {
		TestServiceView view = new TestServiceView();
		TestInstruction first = new TestInstruction(TestInstruction.ADD_INSTRUCTION, 1, 1);
		TestInstruction second = new TestInstruction(TestInstruction.ADD_INSTRUCTION, 1, 1);
		assertTrue(view.new TestSorter(6).compare(null, first, second) < 0);
	}
}
