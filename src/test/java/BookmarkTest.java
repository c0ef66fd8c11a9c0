/*
 * Runs the bookmark screen end to end with a file-backed record store: two folders are added, one
 * is opened by select and the first entry by the open command, a bookmark is deleted, and a
 * restart checks that the remaining list was saved and loaded again.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class BookmarkTest extends MidletHarness {

	@Test
	public void addOpenDeleteAndKeepBookmarksAcrossARestart() throws Exception {
		new File(root("c"), "a/b").mkdirs();
		MrAn midlet = start("file");
		FileBrowserCanvas pane = midlet.leftPane;
		BookmarkScreen screen = midlet.bookmarkScreen;
		List list = screen.bookmarkList;
		open(pane, "/c/a/b/");
		press(pane, SOFT_LEFT);
		waitFor("the bookmarks", () -> current() == list);
		// Entry 0 is the fixed root entry; added folders follow from index 1 in the order they
		// were added.
		assertEquals("Th\u01b0 m\u1ee5c g\u1ed1c", list.getString(0));
		screen.commandAction(screen.addCommand, list);
		press(pane, FIRE); // up to /c/a/
		screen.commandAction(screen.addCommand, list);
		assertEquals("/c/a/b/", list.getString(1));
		assertEquals("/c/a/", list.getString(2));

		list.setSelectedIndex(1, true);
		screen.commandAction(List.SELECT_COMMAND, list);
		assertEquals("/c/a/b/", pane.currentPath);
		waitFor("the pane", () -> current() == pane);
		list.setSelectedIndex(0, true);
		screen.commandAction(screen.openCommand, list);
		assertEquals("/", pane.currentPath);
		// After opening the root, the marks array is sized to the new listing.
		assertEquals(pane.entries.length, pane.selected.length);

		screen.commandAction(screen.deleteCommand, list); // the root entry stays
		list.setSelectedIndex(2, true);
		screen.commandAction(screen.deleteCommand, list);
		// Three entries minus /c/a/ leave the root entry and /c/a/b/.
		assertEquals(2, list.size());

		midlet.exitApp();
		List again = start("file").bookmarkScreen.bookmarkList;
		// The list may still be filling when start returns, so the test waits for its size.
		waitFor("the saved folders", () -> again.size() == 2);
		assertEquals("/c/a/b/", again.getString(1));
	}
}
