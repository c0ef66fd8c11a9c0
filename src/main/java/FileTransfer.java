/*
 * Copies or moves a list of entries from the canvas's current directory into the parent canvas's
 * directory. transferList fills the static lists: a directory goes into targetDirs, and into
 * sourceDirs when moving, and is expanded by the recursive transferDirectory; a file becomes a
 * source/target pair stored at the same index in sourceFiles and targetFiles. Next it creates
 * every target directory in collected order, copies each file through copyFile, and waits for an
 * overwrite answer in the volatile choice field when a target already exists. When moving, it then
 * deletes the source directories in reverse order. Finally both canvases are reloaded and their
 * paging is reset if it would overrun, with screen.cancelled checked between steps.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileTransfer {
	/**
	 * Set by another thread while the transfer thread polls it, which is why it is volatile. -1
	 * means waiting; 1 or 2 copies the file, 2 also copies every later existing target without
	 * asking, and 4 skips every later existing target without asking.
	 */
	public static volatile int choice = 0;
	static boolean isCopy;
	static StringList sourceFiles;
	static StringList targetFiles;
	static StringList targetDirs;
	static StringList sourceDirs;

	public static void transferPath(String path, FileBrowserCanvas screen,
			boolean copy) {
		StringList list = new StringList();
		list.add(path);
		transferList(list, screen, copy);
	}

	public static void transferList(StringList names,
			FileBrowserCanvas screen, boolean copy) {
		// When exactly one item was chosen, its files are copied over existing targets without a
		// prompt.
		int singleItem = names.size() == 1 ? 1 : 0;
		isCopy = copy;
		screen.message = "\u0110ang x\u01b0\u0309 li\u0301.. B\u1ea5m 0 \u0111\u1ec3 h\u1ee7y";
		screen.repaint();
		String sourceBase = screen.currentPath;
		String targetBase = screen.parent.currentPath;
		sourceFiles = new StringList();
		targetFiles = new StringList();
		targetDirs = new StringList();
		// sourceDirs stays null during a copy, and transferDirectory tests for null before adding
		// to it.
		sourceDirs = null;
		if (!isCopy)
			sourceDirs = new StringList();
		int count = names.size();
		screen.cancelled = false;
		screen.mode = 4;
		for (int k = 0; k < count; k++) {
			String name;
			if ((name = names.get(k)).endsWith("/")) {
				targetDirs.add(targetBase + name);
				if (!isCopy)
					sourceDirs.add(sourceBase + name);
				transferDirectory(sourceBase + name, targetBase + name, screen);
			} else {
				sourceFiles.add(sourceBase + name);
				targetFiles.add(targetBase + name);
			}
		}
		int dirCount = targetDirs.size();
		// Parents are collected before their children, so creating directories in list order never
		// needs a missing parent.
		for (int k = 0; k < dirCount; k++) {
			// screen.cancelled is checked between steps, so a folder or file
			// already started still completes.
			if (screen.cancelled) {
				screen.mode = 0;
				screen.message = "";
				screen.repaint();
				return;
			}
			String dir = targetDirs.get(k);
			FileNameDialog.ensureDirectory(dir);
			screen.message = ("\u0110ang ta\u0323o1 th\u01b0 m\u1ee5c m\u1edbi(" + (k + 1) + "/" + dirCount + ")\n"
					+ dir + "\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y");
			screen.repaint();
		}
		int fileCount = sourceFiles.size();
		// Resetting choice keeps an answer from an earlier transfer from applying to this one.
		choice = 0;
		for (int k = 0; k < fileCount; k++) {
			if (screen.cancelled) {
				screen.mode = 0;
				screen.message = "";
				screen.repaint();

				return;
			}
			boolean exists = FileNameDialog
					.fileExists(targetFiles.get(k));
			// A file is copied with no prompt when its target is missing, after an earlier answer
			// of 2, or when a single item was chosen.
			if ((!exists) || (choice == 2) || (singleItem != 0)) {
				copyFile(sourceFiles.get(k),
						targetFiles.get(k), screen, isCopy, k + 1,
						fileCount);
			} else if (exists && (choice != 4)) {
				// Mode 5 with the target path as the message asks the user about this file. Once
				// choice is 4, existing targets are skipped without a prompt.
				screen.mode = 5;
				screen.message = targetFiles.get(k);
				screen.repaint();

				// wait until the user answers the overwrite prompt
				choice = -1;
				// Polls every 100 ms until another thread replaces -1 with an answer. Any answer
				// other than 1 or 2 skips only this file.
				while (choice == -1)
					try {
						Thread.sleep(100L);
					} catch (Exception e) {
					}
				if ((choice == 2) || (choice == 1)) {
					screen.mode = 4;
					copyFile(sourceFiles.get(k),
							targetFiles.get(k), screen, isCopy,
							k + 1, fileCount);
				}
				screen.mode = 4;
			}
		}
		if (!isCopy) {
			int sourceDirCount = sourceDirs.size();
			// Reverse order removes nested directories before their parents; the files inside were
			// already deleted by copyFile when it moved them.
			for (int k = 1; (k <= sourceDirCount) && (!screen.cancelled); k++)
				FileNameDialog.deleteFile(sourceDirs.get(sourceDirCount - k));
		}
		screen.mode = 0;
		screen.parent.entries = screen.parent.fileManager
				.listDirectory(screen.parent.currentPath);
		screen.parent.selected = new boolean[screen.parent.entries.length];
		// Reset the position when the old page start would fall past the reloaded list.
		if (screen.parent.rowsPerPage + screen.parent.pageStart > screen.parent.entries.length) {
			screen.parent.row = 0;
			screen.parent.pageStart = 0;
		}
		// This canvas is reloaded when it sits under the parent's path or when moving, since in
		// both cases its own listing may have changed.
		if ((screen.currentPath.startsWith(screen.parent.currentPath))
				|| (!isCopy)) {
			screen.entries = screen.fileManager
					.listDirectory(screen.currentPath);
		}
		if (screen.rowsPerPage + screen.pageStart > screen.entries.length) {
			screen.row = 0;
			screen.pageStart = 0;
		}
		// The selection flags are always rebuilt, because the selected entries have been handled.
		screen.selected = new boolean[screen.entries.length];
		screen.message = "";
		screen.repaint();
	}

	static void transferDirectory(String sourceDir, String targetDir,
			FileBrowserCanvas screen) {
		Enumeration children;
		// A path of length 1 is the top level, so file system roots are listed instead of opening
		// a connection.
		if (sourceDir.length() > 1)
			try {
				FileConnection connection = (FileConnection) Connector.open(new StringBuffer().append(
						"file://").append(sourceDir).toString(), Connector.READ);

				children = connection.list("*", true);
				connection.close();
			} catch (IOException e) {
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
			if ((child = (String) children.nextElement()).endsWith("/")) {
				// The count shown is the number of files plus directories collected so far.
				screen.message = new StringBuffer()
						.append("\u0110ang x\u01b0\u0309 li\u0301.. ")
						.append(sourceFiles.size() + targetDirs.size())
						.append("\n")
						.append("B\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y").toString();
				screen.repaint();
				// Target and source directories are added in the same step, so the two lists stay
				// in matching order.
				targetDirs.add(targetDir + child);
				if (sourceDirs != null)
					sourceDirs.add(sourceDir + child);
				transferDirectory(sourceDir + child, targetDir + child,
						screen);
			} else {
				// Files are added in pairs at the same index, which the copy loop in transferList
				// relies on.
				sourceFiles.add(sourceDir + child);
				targetFiles.add(targetDir + child);
			}
		}
	}

	public static void copyFile(String source, String target,
			FileBrowserCanvas screen, boolean copy, int index,
			int total) {
		// Only the last path component is shown in progress messages.
		String fileName = source.substring(source.lastIndexOf('/') + 1,
				source.length());
		String label = copy ? "Sao chép" : "mobile";
		int blockSize = 102400;
		int remainder = 0;
		int blocks = 0;
		try {
			FileConnection sourceConnection = (FileConnection) Connector
					.open(new StringBuffer().append("file://")
							.append(source).toString());
			// Only a source that exists but cannot be read stops here with mode -1.
			if ((sourceConnection.exists()) && (!sourceConnection.canRead())) {
				screen.mode = -1;
				screen.message = "L\u00f4\u0303i \u0111o\u0323c file!";
				screen.repaint();
				sourceConnection.close();
				return;
			}
			// data goes to a temporary file that is renamed to the target at the end
			FileConnection tempConnection = (FileConnection) Connector
					.open(new StringBuffer()
							.append("file://").append(target)
							.append(".sc-bak").toString(), Connector.READ_WRITE, true);
			// A temporary file left by an earlier run is removed so that create() starts from an
			// empty file.
			if (tempConnection.exists())
				tempConnection.delete();
			tempConnection.create();
			DataOutputStream output = tempConnection
					.openDataOutputStream();
			long size = sourceConnection.fileSize();
			DataInputStream input = sourceConnection
					.openDataInputStream();
			// For example, a 250000-byte file gives blocks = 2 and remainder = 45600.
			blocks = (int) (size / blockSize);
			remainder = (int) (size % blockSize);
			screen.message = new StringBuffer().append(label).append("(")
					.append(index).append("/").append(total)
					.append(")\n0%\n").append(fileName)
					.append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y").toString();
			screen.repaint();

			if (blocks > 0) {
				for (int block = 0; block < blocks; block++) {
					// Cancelling is checked only between full blocks; it deletes the temporary
					// file and leaves the target as it was.
					if (screen.cancelled) {
						screen.message = "Xo\u0301a";
						screen.repaint();
						tempConnection.delete();
						input.close();
						output.close();
						tempConnection.close();
						sourceConnection.close();
						screen.mode = 0;
						screen.message = "";
						screen.repaint();
						return;
					}
					byte[] buffer = new byte[blockSize];
					input.readFully(buffer, 0, blockSize);
					output.write(buffer);
					output.flush();
					// Dividing by blocks + 1 keeps block progress below 100; with blocks = 2 the
					// messages read 0% and then 33%.
					screen.message = new StringBuffer()
							.append(label).append("(").append(index)
							.append("/").append(total)
							.append(")\n").append((block * 100) / (blocks + 1))
							.append("%\n").append(fileName)
							.append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y").toString();
					screen.repaint();

				}
			}
			if (remainder > 0) {
				byte[] buffer = new byte[remainder];
				input.readFully(buffer, 0, remainder);
				screen.message = new StringBuffer()
						.append(label).append("(").append(index)
						.append("/").append(total)
						.append(")\n").append("100%\n").append(fileName)
						.append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y").toString();
				screen.repaint();
				output.write(buffer);
				output.flush();
			}
			input.close();
			output.close();
			// The moved entry leaves the list, so the page start or the row steps back by one to
			// stay in range; the highlighted row stops at the top of the page.
			if (!copy) {
				sourceConnection.delete();
				if ((screen.entries.length > screen.rowsPerPage)
						&& (screen.pageStart + screen.rowsPerPage > screen.entries.length - 1))
					screen.pageStart -= 1;
				else if (screen.row > 0)
					screen.row -= 1;
			}
			sourceConnection.close();
			// An old target is deleted only after the copy has completed, since a rename to an
			// existing name fails in FileConnection.
			FileConnection targetConnection = (FileConnection) Connector
					.open(new StringBuffer().append("file://").append(target)
							.toString(), Connector.READ_WRITE, true);
			if (targetConnection.exists())
				targetConnection.delete();
			targetConnection.close();
			// rename takes a bare name and keeps the directory, so the temporary file becomes the
			// target in place.
			tempConnection.rename(target.substring(target
					.lastIndexOf('/') + 1, target.length()));
			tempConnection.close();
		} catch (Exception e) {
			screen.message = new StringBuffer()
					.append("Lỗi! ").append(e.toString()).toString();
			screen.mode = -1;
			screen.repaint();

			// Setting cancelled after an error makes transferList stop at its next check instead
			// of trying the remaining files.
			screen.cancelled = true;
		}
	}
}
