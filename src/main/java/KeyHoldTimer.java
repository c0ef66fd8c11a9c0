/**
 * After 400 ms, fires the key action only if the same key is still held and no operation is
 * running. keyHeld is always cleared.
 */
public class KeyHoldTimer implements Runnable {
	FileBrowserCanvas screen;
	Thread thread;
	public int keyCode;

	public void run() {
		try {
			Thread.sleep(400L);
		} catch (Exception e) {
		}
		// act only if the same key is still held and nothing else is running
		if ((keyCode == screen.lastKey) && (screen.keyHeld) && (screen.mode == 0)) {
			screen.handleHeldKey();
			screen.repaint();
		}
		screen.keyHeld = false;
	}

	/**
	 * keyHeld is set before the thread starts, so it is already true when run() checks it.
	 */
	public KeyHoldTimer(FileBrowserCanvas canvas, int key) {
		screen = canvas;
		screen.keyHeld = true;
		keyCode = key;
		thread = new Thread(this);
		thread.start();
	}
}
