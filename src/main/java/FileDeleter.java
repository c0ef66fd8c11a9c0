/*
 * Deletes one or more entries named relative to the canvas's current path. deleteList first
 * collects every path into the static deletePaths: each named entry, and for each directory (a
 * name ending in "/") all of its contents through the recursive deleteDirectory, which adds each
 * child before it descends into it. It then deletes from the last path to the first, so contents
 * go before the directory that holds them, checking screen.cancelled before each deletion and
 * stopping at the first failure with mode -1. Afterwards it reloads the listing, resets paging if
 * the old page would overrun it, and moves the parent canvas here if its directory was deleted.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileDeleter {
	static StringList deletePaths;

	public static void deletePath(String path,
			FileBrowserCanvas screen) {
		StringList list = new StringList();
		list.add(path);
		deleteList(list, screen);
	}

	public static void deleteList(StringList names,
			FileBrowserCanvas screen) {
		screen.message = "\u0110ang x\u01b0\u0309 li\u0301.. B\u1ea5m 0 \u0111\u1ec3 h\u1ee7y";
		screen.repaint();
		// deleted directories, each followed by a space
		String deletedDirs = " ";
		deletePaths = new StringList();

		int count = names.size();
		screen.cancelled = false;
		screen.mode = 4;
		String separator = " ";
		for (int m = 0; m < count; m++) {
			String path;
			deletePaths.add(path = screen.currentPath
					+ names.get(m));
			if (path.endsWith("/")) {
				deleteDirectory(path, screen);
				// The surrounding spaces let the check below match a whole path and not just a
				// prefix of a longer one.
				deletedDirs = deletedDirs + path + " ";
			}
		}
		int total = deletePaths.size();
		// Example: deleting "a/", which holds "b.txt" and "c/d", collects a/, a/b.txt, a/c/,
		// a/c/d, and then deletes d, c/, b.txt and finally a/.
		for (int m = 1; m <= total; m++) {
			if (screen.cancelled) {
				screen.mode = 0;
				screen.message = "";
				screen.repaint();
				return;
			}
			// children were added after their parents, so delete from the end
			String path = deletePaths.get(total - m);
			if (!FileNameDialog.deleteFile(path)) {
				screen.mode = -1;
				screen.message = ("Lỗi! " + path + "\n" + "Kh\u00f4ng xo\u0301a");
				screen.repaint();
				return;
			}
			screen.message = new StringBuffer()
					.append("Xóa (").append(m).append("/").append(total).append(")\n")
					.append(path).append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y").toString();
			screen.repaint();
		}
		screen.mode = 0;
		screen.entries = screen.fileManager
				.listDirectory(screen.currentPath);
		screen.selected = new boolean[screen.entries.length];
		// If the old page would run past the reloaded list, the cursor goes back to the top.
		if (screen.rowsPerPage + screen.pageStart > screen.entries.length) {
			screen.row = 0;
			screen.pageStart = 0;
		}
		if (screen.currentPath.equals(screen.parent.currentPath)) {
			screen.parent.entries = screen.entries;
			screen.parent.selected = new boolean[screen.entries.length];
		}
		// The parent's directory is gone when it matches a deleted top-level directory or any
		// collected path; the parent then shows this canvas's directory and its reloaded entries.
		if (deletedDirs.indexOf(" " + screen.parent.currentPath + " ") > -1
				|| deletePaths.items.contains(screen.parent.currentPath)) {
			screen.parent.currentPath = screen.currentPath;
			screen.parent.entries = screen.entries;
			screen.parent.selected = new boolean[screen.entries.length];
		}
		if (screen.parent.rowsPerPage + screen.parent.pageStart > screen.parent.entries.length) {
			screen.parent.row = 0;
			screen.parent.pageStart = 0;
		}
		screen.message = "";
		screen.repaint();
	}

	static void deleteDirectory(String dir,
			FileBrowserCanvas screen) {
		Enumeration children;
		// A path of length 1 is the top level, so file system roots are listed instead of opening
		// a connection.
		if (dir.length() > 1)
			try {
				FileConnection connection = (FileConnection) Connector.open(
						new StringBuffer().append("file://").append(dir)
								.toString(), Connector.READ);
				// Passing true includes hidden entries, and directory names come back ending in
				// "/", which the check below relies on.
				children = connection.list("*", true);
				connection.close();
			} catch (IOException e) {
				// A directory that cannot be listed is skipped quietly, and the paths already
				// collected are still deleted.
				return;
			}
		else
			try {
				children = FileSystemRegistry.listRoots();
			} catch (SecurityException e) {
				return;
			}
		while (children.hasMoreElements()) {
			if (screen.cancelled)
				return;
			String child;
			// Each child is added before the recursion, so a directory always comes before its own
			// contents in deletePaths.
			deletePaths
					.add(dir
							+ (child = (String) children
									.nextElement()));
			if (child.endsWith("/")) {
				screen.message = new StringBuffer()
						.append("\u0110ang x\u01b0\u0309 li\u0301.. ")
						.append(deletePaths.size())
						.append("\n")
						.append("B\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y").toString();
				screen.repaint();
				deleteDirectory(dir + child, screen);
			}
		}
	}
}
