/*
 * Keeps a list of saved directory paths with a fixed root entry at index 0. The constructor starts
 * a thread that runs run(), which adds the commands and the root entry, then loads a
 * newline-separated string from BookmarkStore and appends one entry per line. commandAction works
 * on whichever of MrAn.instance's two panes is active: it opens the selected path there, adds that
 * pane's current path, or deletes the selected entry. Adding and deleting rewrite the store
 * through saveBookmarks, which writes the same newline format that run reads.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class BookmarkScreen implements Runnable, CommandListener {
	List bookmarkList = new List("Bookmark", List.IMPLICIT);

	Command openCommand;
	Command addCommand;
	Command deleteCommand;
	Command backCommand;

	BookmarkStore store;

	public void run() {
		this.store = new BookmarkStore("mt_s");
		this.bookmarkList.addCommand(this.openCommand = new Command("M\u01a1\u0309", Command.OK, 0));
		this.bookmarkList.addCommand(this.addCommand = new Command("Add ", Command.OK, 1));
		this.bookmarkList.addCommand(this.deleteCommand = new Command("Xóa", Command.OK, 2));
		this.bookmarkList.addCommand(this.backCommand = new Command("Trở lại", Command.BACK, 0));
		this.bookmarkList.setCommandListener(this);

		this.bookmarkList.append("Thư mục gốc", null);
		String saved = this.store.load();
		// An empty saved string adds nothing beyond the root entry, and a string without a newline
		// becomes a single entry.
		if (saved.length() != 0)
			if (saved.indexOf("\n") != -1) {
				int start = 0;
				// The extra trailing newline lets the loop also emit the last segment; for example
				// "/a/\n/b/" becomes "/a/\n/b/\n" and yields "/a/" and "/b/".
				String text = saved + "\n";
				for (int end = text.indexOf("\n"); end != -1;) {
					this.bookmarkList.append(text.substring(start, end).trim(), null);
					start = end + 1;
					end = text.indexOf("\n", end + 1);
				}
			} else {
				this.bookmarkList.append(saved.trim(), null);
			}
	}

	public void show() {
		Display.getDisplay(MrAn.instance).setCurrent(this.bookmarkList);
	}

	void saveBookmarks() {
		int size = this.bookmarkList.size();
		// With only the root entry left, an empty string is stored, which run later reads as no
		// bookmarks.
		if (size < 2) {
			this.store.save("");
			return;
		}
		// Joining starts at index 1, so the fixed root entry is never written to the store.
		StringBuffer buffer = new StringBuffer(this.bookmarkList.getString(1));
		for (int j = 2; j < size; j++) {
			buffer = buffer.append("\n").append(this.bookmarkList.getString(j));
		}
		this.store.save(buffer.toString());
	}

	public void commandAction(Command command, Displayable displayable) {
		int selectedIndex = this.bookmarkList.getSelectedIndex();
		FileBrowserCanvas pane;
		if (!MrAn.instance.secondPaneActive)
			pane = MrAn.instance.leftPane;
		else
			pane = MrAn.instance.rightPane;

		if ((command == List.SELECT_COMMAND) || (command == this.openCommand)) {
			// Index 0 is the root entry and maps to "/"; every other index uses its stored path
			// text as the directory to list.
			pane.currentPath = (selectedIndex == 0 ? "/" : this.bookmarkList.getString(selectedIndex));
			pane.entries = pane.fileManager.listDirectory(pane.currentPath);
			// The cursor and page are reset, and the selection flags are resized to the new
			// listing, so old indices cannot point past the new entries.
			pane.pageStart = (pane.row = 0);
			pane.selected = new boolean[pane.entries.length];
			pane.repaint();
			Display.getDisplay(MrAn.instance).setCurrent(pane);
		} else if (command == this.addCommand) {
			this.bookmarkList.append(pane.currentPath, null);
			saveBookmarks();
		} else if (command == this.deleteCommand) {
			// The root entry at index 0 is never deleted.
			if (selectedIndex != 0) {
				this.bookmarkList.delete(selectedIndex);
				saveBookmarks();
			}
		} else {
			Display.getDisplay(MrAn.instance).setCurrent(pane);
		}
	}

	public BookmarkScreen() {
		// The thread is started here, so run() fills the list and the command fields after the
		// constructor returns.
		new Thread(this).start();
	}
}
