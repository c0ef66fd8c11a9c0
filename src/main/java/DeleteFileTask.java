/**
 * Deletes the marked entries, or one folder tree, on its own thread.
 */
public class DeleteFileTask implements Runnable {
	/**
	 * Marked entries to delete; when non-null, run() takes the list branch and name is ignored.
	 */
	StringList names;
	String name;
	FileBrowserCanvas browser;
	Thread worker;

	public DeleteFileTask(StringList names, FileBrowserCanvas browser) {
		this.names = names;
		this.browser = browser;
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Deletes one path, a single file or a whole folder tree, leaving names null so run() calls
	 * deletePath.
	 */
	public DeleteFileTask(String name, FileBrowserCanvas browser) {
		this.name = name;
		this.browser = browser;
		worker = new Thread(this);
		worker.start();
	}

	public void run() {
		if (names != null)
			FileDeleter.deleteList(names, browser);
		else
			FileDeleter.deletePath(name, browser);
	}
}
