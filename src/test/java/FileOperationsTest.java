/*
 * Drives copy, move, delete, rename, create and open through key presses on two panes, the left in
 * /c/ and the right in /e/, and checks the results on the host folders. '5' copies, '6' moves, '8'
 * deletes, '7' creates, '2' opens and a held '6' renames; the left soft key confirms the prompt
 * and waitIdle awaits the background work. The modes checked are 0 for the list, -1 for an error
 * box, 1, 2 and 3 for the delete, copy and move prompts, and 5 for the overwrite prompt.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class FileOperationsTest extends MidletHarness {
	/**
	 * Host folders behind the roots /c/ and /e/, set by startIn.
	 */
	File c, e;

	/** The left pane in /c/ on the named entry, the right pane in /e/. */
	MrAn startIn(String highlighted) throws Exception {
		c = root("c");
		e = root("e");
		MrAn midlet = start("memory");
		open(midlet.rightPane, "/e/");
		open(midlet.leftPane, "/c/");
		// With null the highlight stays on the first row.
		if (highlighted != null)
			highlight(midlet.leftPane, highlighted);
		return midlet;
	}

	@Test
	public void copyOneFileAfterOk() throws Exception {
		write(new File(root("c"), "a.txt"), "alpha");
		FileBrowserCanvas pane = startIn("a.txt").leftPane;
		// '5' opens the copy prompt, and targetExists tells whether the name is already in the
		// other pane's folder.
		press(pane, '5');
		assertEquals(2, pane.mode);
		assertFalse(pane.targetExists);
		press(pane, SOFT_LEFT);
		waitIdle(pane);
		assertEquals(0, pane.mode);
		assertEquals("alpha", read(new File(e, "a.txt")));
		assertEquals("alpha", read(new File(c, "a.txt")));
		assertEquals("a.txt", highlighted(pane.parent));
		// The copy is written through a .sc-bak file in the target, which must be gone once it is
		// done.
		assertFalse(new File(e, "a.txt.sc-bak").exists());
	}

	@Test
	public void copyIsRefusedIntoTheSameFolderAndTheRootAndAsksBeforeReplacing() throws Exception {
		write(new File(root("c"), "a.txt"), "alpha");
		write(new File(root("e"), "a.txt"), "old");
		MrAn midlet = startIn("a.txt");
		FileBrowserCanvas pane = midlet.leftPane;
		press(pane, '5');
		assertEquals("the same name in the target is cancelled", 2, pane.mode);
		assertTrue(pane.targetExists);
		press(pane, '3');
		assertEquals("any other key cancels the Ok box", 0, pane.mode);
		assertEquals("old", read(new File(e, "a.txt")));

		hold(pane.parent, '5', 600); // the right pane goes to /c/ too
		// Both panes now show /c/, so the copy is refused with an error box.
		press(pane, '5');
		assertEquals(-1, pane.mode);
		assertTrue(pane.message.indexOf("cu\u0300ng") > 0);
		press(pane, '3');
		assertEquals("any key closes the error box", 0, pane.mode);

		press(pane.parent, FIRE); // "..." goes up to the roots
		// The target is now the list of roots, which is refused as well.
		press(pane, '5');
		assertEquals(-1, pane.mode);
		press(pane, '3');
		// '0' marks the row first, so this move goes through the marked list and is still refused.
		press(pane, '0', '6');
		assertEquals("move is refused into the root too", -1, pane.mode);
	}

	@Test
	public void copyAndMoveAFolderTree() throws Exception {
		write(new File(root("c"), "tree/one.txt"), "1");
		write(new File(root("c"), "tree/sub/two.txt"), "2");
		write(new File(root("c"), "tree/sub/three.txt"), "3");
		FileBrowserCanvas pane = startIn("tree/").leftPane;
		// The whole tree goes into /e/ while the source stays.
		press(pane, '5', SOFT_LEFT);
		waitIdle(pane);
		assertEquals("2", read(new File(e, "tree/sub/two.txt")));
		assertEquals("3", read(new File(e, "tree/sub/three.txt")));
		assertEquals("1", read(new File(c, "tree/one.txt")));

		// The copy is removed so the move starts into an /e/ without the tree.
		delete(new File(e, "tree"));
		highlight(pane, "tree/");
		press(pane, '6', SOFT_LEFT);
		waitIdle(pane);
		assertEquals(0, pane.mode);
		assertEquals("1", read(new File(e, "tree/one.txt")));
		assertEquals("3", read(new File(e, "tree/sub/three.txt")));
		assertFalse("the moved tree is gone", new File(c, "tree").exists());
		// Only the '...' row is left in /c/.
		assertEquals(1, pane.entries.length);
	}

	@Test
	public void moveOneFile() throws Exception {
		write(new File(root("c"), "a.txt"), "alpha");
		FileBrowserCanvas pane = startIn("a.txt").leftPane;
		press(pane, '6');
		assertEquals(3, pane.mode);
		press(pane, SOFT_LEFT);
		waitIdle(pane);
		assertEquals("alpha", read(new File(e, "a.txt")));
		assertFalse(new File(c, "a.txt").exists());
		assertEquals(1, pane.entries.length);

		// From the first row of a later page the highlight stays there: one file, then three marked.
		for (int i = 10; i < 90; i++)
			write(new File(c, "f" + i + ".txt"), "x");
		hold(pane, '1', 600);
		// Two rounds: first only the highlighted file is moved, then three rows are marked going
		// down and the highlight is stepped back up to where it began.
		for (int marked = 0; marked < 4; marked += 3) {
			press(pane, RIGHT, RIGHT, LEFT);
			int page = pane.pageStart;
			for (int i = 0; i < marked; i++)
				press(pane, '0');
			for (int i = 0; i < marked; i++)
				press(pane, UP);
			press(pane, '6', SOFT_LEFT);
			waitIdle(pane);
			// The highlight's index in the whole list must equal the page start it had before the
			// move.
			assertEquals(page, pane.row + pane.pageStart);
		}
		// Eighty files plus '...' make 81 rows; one moved in the first round and three in the
		// second leave 77.
		assertEquals(77, pane.entries.length);
	}

	/**
	 * Three marked files, a.txt and b.txt already in the target: each answer to the prompt. The
	 * expected contents are for the first and the second file asked about, then c.txt.
	 */
	@Test
	public void overwritePromptAnswers() throws Exception {
		// From the expected results: '1' overwrites this file, '3' skips it, '2' overwrites all,
		// '4' skips all and '0' cancels.
		int[][] answers = { { '1', '3' }, { '2' }, { '4' }, { '0' } };
		String[][] expected = { { "new", "old", "new" }, { "new", "new", "new" }, { "old", "old", "new" },
				{ "old", "old", null } }; // c.txt may come before the cancel
		for (String name : new String[] { "a.txt", "b.txt", "c.txt" })
			write(new File(root("c"), name), "new");
		FileBrowserCanvas pane = startIn(null).leftPane;
		for (int run = 0; run < answers.length; run++) {
			// Each run resets /e/: a.txt and b.txt hold old text and c.txt is absent.
			delete(new File(e, "c.txt"));
			write(new File(e, "a.txt"), "old");
			write(new File(e, "b.txt"), "old");
			press(pane, '#', '*'); // nothing marked: * marks all
			press(pane, '5', SOFT_LEFT);
			List<String> asked = new ArrayList<String>();
			for (int answer : answers[run]) {
				// The prompt's message is the target path, and waiting for one not yet asked tells
				// a new prompt from the one just answered.
				waitFor("the overwrite prompt", () -> pane.mode == 5 && !asked.contains(pane.message));
				asked.add(pane.message);
				press(pane, answer);
			}
			waitIdle(pane);
			if (asked.size() == 1)
				asked.add(asked.get(0).endsWith("a.txt") ? "/e/b.txt" : "/e/a.txt");
			asked.add("/e/c.txt");
			for (int i = 0; i < 3; i++) {
				// substring(3) drops "/e/" to get the name under the host folder.
				File target = new File(e, asked.get(i).substring(3));
				if (expected[run][i] != null)
					assertEquals("run " + run + ": " + target, expected[run][i], read(target));
			}
		}
	}

	@Test
	public void zeroCancelsALongCopy() throws Exception {
		try (RandomAccessFile big = new RandomAccessFile(new File(root("c"), "big.bin"), "rw")) {
			// 400 << 20 bytes is 400 MiB, large enough that the copy is still running when '0' is
			// pressed.
			big.setLength(400L << 20);
		}
		FileBrowserCanvas pane = startIn("big.bin").leftPane;
		press(pane, '5', SOFT_LEFT);
		// A growing .sc-bak file shows the copy has started writing.
		waitFor("the copy to start", () -> new File(e, "big.bin.sc-bak").length() > 0);
		press(pane, '0');
		waitIdle(pane);
		assertEquals(0, pane.mode);
		assertFalse(new File(e, "big.bin").exists());
		assertFalse("the part written is removed", new File(e, "big.bin.sc-bak").exists());
	}

	@Test
	public void deleteMarkedEntriesWithAFolderTree() throws Exception {
		write(new File(root("c"), "a.txt"), "x");
		write(new File(root("c"), "keep.txt"), "x");
		write(new File(root("c"), "b.txt"), "x");
		write(new File(root("c"), "tree/sub/two.txt"), "2");
		write(new File(root("c"), "tree/one.txt"), "1");
		MrAn midlet = startIn("a.txt");
		FileBrowserCanvas pane = midlet.leftPane;
		// The right pane goes into /c/tree/, the folder that is about to be deleted.
		hold(pane.parent, '5', 600);
		highlight(pane.parent, "tree/");
		press(pane.parent, FIRE);
		press(pane, '0');
		highlight(pane, "tree/");
		press(pane, '0', '8');
		assertEquals(1, pane.mode);
		press(pane, SOFT_LEFT);
		waitIdle(pane);
		assertEquals(0, pane.mode);
		assertFalse(new File(c, "a.txt").exists());
		assertFalse(new File(c, "tree").exists());
		assertTrue(new File(c, "keep.txt").exists());
		assertEquals("the other pane leaves the deleted folder", "/c/", pane.parent.currentPath);
		// '...', keep.txt and b.txt remain.
		assertEquals(3, pane.parent.entries.length);

		highlight(pane.parent, "keep.txt");
		press(pane.parent, '0');
		highlight(pane, "b.txt");
		press(pane, '0', '8', SOFT_LEFT);
		waitIdle(pane);
		assertFalse(new File(c, "b.txt").exists());
		// The other pane has a mark in the same folder, and its marks array must end up sized to
		// this pane's new listing.
		assertEquals("the other pane in the same folder", pane.entries.length, pane.parent.selected.length);
	}

	@Test
	public void deleteOneFileAndShowTheErrorWhenItFails() throws Exception {
		write(new File(root("c"), "a.txt"), "x");
		write(new File(root("c"), "b.txt"), "x");
		FileBrowserCanvas pane = startIn("a.txt").leftPane;
		// press waits for the pane's worker, so the result can be checked at once.
		press(pane, '8', SOFT_LEFT);
		assertFalse(new File(c, "a.txt").exists());
		assertEquals(2, pane.entries.length);

		highlight(pane, "b.txt");
		// The file is removed behind the pane, so the delete fails and the error box shows.
		new File(c, "b.txt").delete();
		press(pane, '8', SOFT_LEFT);
		assertEquals("Kh\u00f4ng th\u00ea\u0309 xo\u0301a!", pane.message);
		assertEquals(-1, pane.mode);
	}

	@Test
	public void renameThroughTheTextBox() throws Exception {
		write(new File(root("c"), "old.txt"), "x");
		MrAn midlet = startIn("old.txt");
		FileBrowserCanvas pane = midlet.leftPane;
		// Holding '6' past 400 ms opens the rename box filled with the current name.
		hold(pane, '6', 600);
		FileNameDialog dialog = pane.fileManager;
		waitFor("the TextBox", () -> current() == dialog.textBox);
		assertEquals("old.txt", dialog.textBox.getString());
		dialog.textBox.setString("new.txt");
		// Pressing Ok is simulated by calling commandAction directly.
		dialog.commandAction(dialog.okCommand, dialog.textBox);
		assertTrue(new File(c, "new.txt").exists());
		assertFalse(new File(c, "old.txt").exists());
		assertEquals("new.txt", highlighted(pane));
		waitFor("the pane", () -> current() == pane);
	}

	@Test
	public void createAFileAndAFolder() throws Exception {
		MrAn midlet = startIn(null);
		FileBrowserCanvas pane = midlet.leftPane;
		FileNameDialog dialog = pane.fileManager;
		// A trailing slash makes a folder instead of a file.
		String[] names = { "made.txt", "folder/" };
		for (String name : names) {
			press(pane, '7');
			TextBox box = dialog.textBox;
			waitFor("the TextBox", () -> current() == box);
			box.setString(name);
			dialog.commandAction(dialog.okCommand, box);
			assertEquals(name, highlighted(pane));
		}
		assertTrue(new File(c, "made.txt").isFile());
		assertTrue(new File(c, "folder").isDirectory());
	}

	@Test
	public void twoOpensTheFileWithThePhonesHandler() throws Exception {
		write(new File(root("c"), "a.txt"), "x");
		List<String> shown = new ArrayList<String>();
		// The Headless host shows platformRequest as a message, and this listener records its
		// text.
		Message.addListener((level, title, text, error) -> shown.add(text));
		FileBrowserCanvas pane = startIn("...").leftPane;
		// '2' on '...' must not open anything, so only the later press on a.txt may show a
		// message.
		press(pane, '2');
		highlight(pane, "a.txt");
		press(pane, '2');
		waitFor("the host's dialog", () -> shown.size() > 0);
		Thread.sleep(200);
		assertEquals(1, shown.size());
		assertTrue(shown.get(0), shown.get(0).endsWith(" file:///c/a.txt"));
	}
}
