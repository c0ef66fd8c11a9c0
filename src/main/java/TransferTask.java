/**
 * Copies or moves the marked entries, or one folder, into the other pane's folder on its own
 * thread.
 */
public class TransferTask implements Runnable {
	StringList names;
	String name;
	FileBrowserCanvas browser;
	boolean copy;

	public TransferTask(StringList names, FileBrowserCanvas browser, boolean copy) {
		this.names = names;
		this.browser = browser;
		this.copy = copy;
		new Thread(this).start();
	}

	public TransferTask(String name, FileBrowserCanvas browser, boolean copy) {
		this.name = name;
		this.browser = browser;
		this.copy = copy;
		new Thread(this).start();
	}

	public void run() {
		if (names != null)
			FileTransfer.transferList(names, browser, copy);
		else
			FileTransfer.transferPath(name, browser, copy);
	}
}
