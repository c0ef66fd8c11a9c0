/*
 * Copies or moves one file on a worker thread that the constructor starts, reporting through the
 * shared canvas's message and mode fields and repainting after each change. run checks that the
 * target is writable and the source readable, then writes into a sibling file named with a
 * ".sc-bak" suffix, in 102400-byte blocks followed by the remainder, checking screen.cancelled
 * before each full block. When moving, it then deletes the source and reloads this canvas's
 * listing. Any existing target is deleted, the temporary file is renamed to the target's name, the
 * parent canvas is reloaded and the new name is highlighted there. Any exception leaves an error
 * message and mode -1.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class CopyTask implements Runnable {
	FileBrowserCanvas screen;
	String sourcePath;
	String targetPath;
	String actionLabel;
	boolean isCopy;
	Thread worker;

	public void run() {
		screen.message = "\u0110ang x\u01b0\u0309 li\u0301...";
		screen.mode = 4;
		screen.repaint();

		// The entry under the cursor is entries[row + pageStart], because row counts from the top
		// of the visible page.
		String entryName = screen.entries[(screen.row + screen.pageStart)];
		int blockSize = 102400;
		int remainder = 0;
		int blocks = 0;
		try {
			FileConnection targetConnection = (FileConnection) Connector
					.open(targetPath, Connector.READ_WRITE, true);
			if ((targetConnection.exists()) && (!targetConnection.canWrite())) {
				screen.message = "Kh\u00f4ng th\u00ea\u0309 sao che\u0301p!";
				screen.mode = -1;
				screen.repaint();
				targetConnection.close();
				return;
			}
			FileConnection sourceConnection = (FileConnection) Connector
					.open(sourcePath);
			if (!sourceConnection.canRead()) {
				screen.message = "Kh\u00f4ng \u0111o\u0323c \u0111c file!";
				screen.mode = -1;
				screen.repaint();
				sourceConnection.close();
				targetConnection.close();
				return;
			}
			// data goes to a temporary file that is renamed to the target at the end
			FileConnection tempConnection = (FileConnection) Connector
					.open(targetPath + ".sc-bak", Connector.READ_WRITE, true);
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
			screen.message = new StringBuffer().append("Co\u0301").append(actionLabel)
					.append("(0%)\n").append(entryName).append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y")
					.toString();
			screen.repaint();

			if (blocks > 0) {
				for (int block = 0; block < blocks; block++) {
					// Cancelling is checked only between full blocks, so the final partial block
					// always runs to its end. On cancel the temporary file is deleted and the
					// target is left as it was.
					if (screen.cancelled) {
						screen.message = "Xo\u0301a !!";
						screen.repaint();
						tempConnection.delete();
						input.close();
						output.close();
						tempConnection.close();
						sourceConnection.close();
						targetConnection.close();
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
							.append("Co\u0301").append(actionLabel).append("(")
							.append((block * 100) / (blocks + 1)).append("%)\n")
							.append(entryName).append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y")
							.toString();
					screen.repaint();
				}
			}
			if (remainder > 0) {
				byte[] buffer = new byte[remainder];
				input.readFully(buffer, 0, remainder);
				screen.message = new StringBuffer()
						.append("Co\u0301").append(actionLabel)
						.append("(100%)\n").append(entryName).append("\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y")
						.toString();
				screen.repaint();

				output.write(buffer);
				output.flush();
			}
			screen.message = "Xong !";
			screen.repaint();

			input.close();
			output.close();
			if (!isCopy) {
				sourceConnection.delete();
				// The source entry has left the list, so if the list is longer than a page and the
				// page ends at the list's end, the page start steps back by one; otherwise the row
				// moves up by one.
				if ((screen.entries.length > screen.rowsPerPage)
						&& (screen.pageStart + screen.rowsPerPage > screen.entries.length - 1))
					screen.pageStart -= 1;
				else if (screen.row > 0)
					screen.row -= 1;
				screen.entries = screen.fileManager
						.listDirectory(screen.currentPath);
				screen.selected = new boolean[screen.entries.length];
			}
			sourceConnection.close();
			// An old target is deleted only after the copy has completed, since a rename to an
			// existing name fails in FileConnection.
			if (targetConnection.exists())
				targetConnection.delete();
			targetConnection.close();
			// rename takes a bare name and keeps the directory, so only the text after the last
			// '/' is passed and the file stays beside the target.
			tempConnection.rename(targetPath.substring(
					targetPath.lastIndexOf('/') + 1, targetPath.length()));
			tempConnection.close();
			screen.parent.entries = screen.parent.fileManager
					.listDirectory(screen.parent.currentPath);
			screen.parent.selected = new boolean[screen.parent.entries.length];

			screen.mode = 0;
			screen.message = "";
			// Highlighting runs after the parent's listing has been reloaded, so the new name can
			// be found among its entries.
			FileSelection.highlightByName(targetPath.substring(
					targetPath.lastIndexOf('/') + 1, targetPath.length()),
					screen.parent);
			screen.repaint();
		} catch (Exception e) {
			screen.message = new StringBuffer()
					.append("Lỗi! ").append(e.toString()).toString();
			screen.mode = -1;
			screen.repaint();
		}
	}

	public CopyTask(String source, String target, FileBrowserCanvas screen,
			boolean copy) {
		this.screen = screen;
		sourcePath = source;
		targetPath = target;
		isCopy = copy;
		if (copy)
			actionLabel = "Copy";
		else
			actionLabel = "mobile";
		// The copy begins as soon as the object is built, and the constructor returns without
		// waiting for it.
		worker = new Thread(this);
		worker.start();
	}
}
