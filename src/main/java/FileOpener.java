import javax.microedition.io.ConnectionNotFoundException;

/**
 * Hands a file to the phone's own handler through platformRequest.
 */
public class FileOpener {

	public FileOpener(String path, FileBrowserCanvas browser) {
		try {
			MrAn.instance.platformRequest("file://" + path);
		} catch (ConnectionNotFoundException e) {
			browser.message = "L\u1ed7i! " + e.toString();
			browser.mode = -1;
			browser.repaint();
		}
	}
}
