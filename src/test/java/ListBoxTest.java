/*
 * Tests ListBox in two ways. Moving the selection one row at a time must keep the selected row
 * inside the visible window at both ends of a ten-row list. A cell whose column is too narrow for
 * even one character plus "..." must still get its text stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ListBoxTest {
	@Test
	public void movingTheSelectionKeepsTheSelectedRowVisible() {
		Emulator.start();
		ListBox list = new ListBox();
		Font font = Font.getDefaultFont();
		// three rows of 20 px (+2 spacing) fit in 64 px
		list.init(130, 64, font, 130, 20, 2, new int[] { 130 });
		for (int row = 0; row < 10; row++) {
			list.addRow(row, new String[] { "slot " + row });
		}
		assertEquals(3, list.visibleCount);

		// Twelve presses of 8 are more than the nine moves down, so the selection stops at row 9
		// without wrapping. The window then ends on the last row, at offset 10 - 3 = 7.
		for (int press = 0; press < 12; press++) {
			list.moveSelection(8);
			assertVisible(list);
		}
		assertEquals(9, list.selectedIndex);
		assertEquals(7, list.scrollOffset);

		for (int press = 0; press < 12; press++) {
			// Key 2 moves up; the selection stops at row 0, with the window back at offset 0.
			list.moveSelection(2);
			assertVisible(list);
		}
		assertEquals(0, list.selectedIndex);
		assertEquals(0, list.scrollOffset);
	}

	@Test(timeout = 5000)
	public void textWiderThanItsColumnEvenCutToOneCharacterStillGetsAnEntry() {
		Emulator.start();
		ListBox list = new ListBox();
		Font font = Font.getDefaultFont();
		// The column is one pixel narrower than "s...", so no cut of "slot 0" fits. The timeout
		// fails the test rather than letting it hang while the text is cut.
		int narrow = font.stringWidth("s...") - 1;
		list.init(130, 64, font, narrow, 20, 2, new int[] { narrow });
		list.addRow(0, new String[] { "slot 0" });
		assertEquals("slot 0", ListBox.getText(list.rows[0].values[0]));
	}

	private static void assertVisible(ListBox list) {
		// The window must lie within the rows and contain the selected row.
		assertTrue(list.scrollOffset >= 0 && list.scrollOffset + list.visibleCount <= list.itemTotal);
		assertTrue("row " + list.selectedIndex + " at offset " + list.scrollOffset,
				list.selectedIndex >= list.scrollOffset && list.selectedIndex < list.scrollOffset + list.visibleCount);
	}
}
