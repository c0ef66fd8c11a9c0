/**
 * Copies or moves the marked entries, or one folder, into the other pane's folder on its own
 * thread, kept in loader.
 */
public class DirLoadTask implements Runnable {
	static Thread loader;

	StringList names;
	String name;
	FileBrowserCanvas browser;
	boolean copy;

	public DirLoadTask(StringList names, FileBrowserCanvas browser, boolean copy) {
		this.names = names;
		this.browser = browser;
		this.copy = copy;
		loader = new Thread(this);
		loader.start();
	}

	public DirLoadTask(String name, FileBrowserCanvas browser, boolean copy) {
		this.name = name;
		this.browser = browser;
		this.copy = copy;
		loader = new Thread(this);
		loader.start();
	}

	public void run() {
		if (names != null)
			FileTransfer.transferList(names, browser, copy);
		else
			FileTransfer.transferPath(name, browser, copy);
	}
}
