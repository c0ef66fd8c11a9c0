import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NavigationTest extends MidletHarness {

	@Test
	public void arrowsMoveWrapAndPageAndHeldKeysRepeat() throws Exception {
		for (int i = 10; i < 90; i++)
			write(new File(root("c"), "f" + i + ".txt"), "x");
		FileBrowserCanvas pane = start("memory").leftPane;
		open(pane, "/c/");
		int rows = pane.rowsPerPage, last = pane.entries.length - 1;
		assertTrue(last > 2 * rows);

		press(pane, DOWN);
		assertEquals(1, pane.row + pane.pageStart);
		press(pane, UP, UP);
		assertEquals("Up above the first row wraps to the last", last, pane.row + pane.pageStart);
		press(pane, DOWN);
		assertEquals("Down past the last row wraps to the first", 0, pane.row + pane.pageStart);

		press(pane, RIGHT);
		assertEquals("Right goes to the last row first", rows - 1, pane.row + pane.pageStart);
		press(pane, RIGHT);
		assertEquals("then pages down", 2 * rows - 1, pane.row + pane.pageStart);
		press(pane, LEFT);
		assertEquals("Left goes to the first row first", rows, pane.row + pane.pageStart);
		press(pane, LEFT);
		assertEquals("then pages up", 0, pane.row + pane.pageStart);

		hold(pane, DOWN, 1000);
		assertTrue("a held key repeats", pane.row + pane.pageStart > 3);
	}

	@Test
	public void foldersOpenAndCloseAndListingsAreCachedUntilRefresh() throws Exception {
		write(new File(root("c"), "a/b/inner.txt"), "x");
		write(new File(root("c"), "z.txt"), "x");
		FileBrowserCanvas pane = start("memory").leftPane;
		open(pane, "/c/a/b/");
		assertEquals("/c/a/b/", pane.currentPath);
		assertEquals("...", pane.entries[0]);
		assertEquals("inner.txt", pane.entries[1]);

		press(pane, FIRE); // on "..."
		assertEquals("/c/a/", pane.currentPath);
		assertEquals("the highlight returns to the folder left", "b/", highlighted(pane));
		highlight(pane, "...");
		press(pane, FIRE);
		assertEquals("/c/", pane.currentPath);
		assertEquals("a/", highlighted(pane));

		write(new File(root("c"), "a/later.txt"), "x");
		press(pane, FIRE);
		assertEquals("the cached listing of /c/a/ is reused", 2, pane.entries.length);
		hold(pane, '1', 600);
		assertEquals("1 held lists the folder again", 3, pane.entries.length);
	}

	@Test
	public void marksOneByOneByExtensionInvertedAndCleared() throws Exception {
		write(new File(root("c"), "a.txt"), "x");
		write(new File(root("c"), "b.txt"), "x");
		write(new File(root("c"), "c.jpg"), "x");
		new File(root("c"), "d").mkdir();
		FileBrowserCanvas pane = start("memory").leftPane;
		open(pane, "/c/");
		highlight(pane, "a.txt");
		int a = pane.row + pane.pageStart;
		press(pane, '0');
		assertTrue(pane.selected[a]);
		assertEquals("0 steps down after marking", (a + 1) % pane.entries.length, pane.row + pane.pageStart);

		press(pane, '*');
		assertArrayEquals(marks(pane, "a.txt", "b.txt"), pane.selected);
		hold(pane, '*', 600);
		assertArrayEquals("* held inverts every row but \"...\"", marks(pane, "c.jpg", "d/"), pane.selected);
		press(pane, '#');
		assertEquals(0, FileSelection.countSelected(pane));
		press(pane, '*');
		assertArrayEquals("* with nothing marked inverts", marks(pane, "a.txt", "b.txt", "c.jpg", "d/"), pane.selected);

		highlight(pane, "...");
		press(pane, '0');
		assertFalse("\"...\" is never marked", pane.selected[0]);
	}

	static boolean[] marks(FileBrowserCanvas pane, String... names) {
		boolean[] marks = new boolean[pane.entries.length];
		for (String name : names)
			for (int i = 0; i < marks.length; i++)
				if (pane.entries[i].equals(name))
					marks[i] = true;
		return marks;
	}

	@Test
	public void fiveHeldGoesToTheOtherPanesFolder() throws Exception {
		write(new File(root("e"), "x/y.txt"), "x");
		MrAn midlet = start("memory");
		open(midlet.rightPane, "/e/x/");
		open(midlet.leftPane, "/c/");
		hold(midlet.leftPane, '5', 600);
		assertEquals("/e/x/", midlet.leftPane.currentPath);
		assertEquals("y.txt", midlet.leftPane.entries[1]);
	}

	@Test
	public void menuSwitchesPanesAndTheTabsFollow() throws Exception {
		MrAn midlet = start("memory");
		assertEquals(0xe7e7e7, tabPixel(midlet.leftPane));
		press(midlet.leftPane, SOFT_RIGHT);
		waitFor("the menu", () -> current() == midlet.mainMenu);

		midlet.mainMenu.setSelectedIndex(0, true);
		midlet.commandAction(List.SELECT_COMMAND, midlet.mainMenu);
		assertTrue(midlet.secondPaneActive);
		waitFor("the right pane", () -> current() == midlet.rightPane);
		assertEquals("the left tab is drawn flat", 0x777777, tabPixel(midlet.leftPane));

		press(midlet.rightPane, SOFT_RIGHT);
		midlet.commandAction(midlet.backCommand, midlet.mainMenu);
		waitFor("Back to return to the active pane", () -> current() == midlet.rightPane);

		press(midlet.rightPane, SOFT_RIGHT);
		midlet.mainMenu.setSelectedIndex(1, true);
		midlet.commandAction(List.SELECT_COMMAND, midlet.mainMenu);
		assertNull("the menu's second entry exits", MIDletBridge.getMIDletContext(midlet));
	}

	/** The colour inside the left tab, light when the left pane is active. */
	static int tabPixel(FileBrowserCanvas pane) {
		Image image = Image.createImage(pane.screenWidth, pane.screenHeight);
		Graphics g = image.getGraphics();
		g.setFont(pane.font);
		FileUi.paintFileList(pane, g);
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 10, pane.lineHeight + 2, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void hashHeldExits() throws Exception {
		MrAn midlet = start("memory");
		open(midlet.leftPane, "/c/");
		hold(midlet.leftPane, '#', 600);
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
