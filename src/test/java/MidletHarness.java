import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host and presses its keys at a person's pace.
 * The file system roots are c/ and e/ under a temporary user.home, kept for the whole run.
 */
public abstract class MidletHarness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static File home;

	static File root(String name) {
		return new File(home, ".microemulator/filesystem/" + name);
	}

	/** Each test starts with both roots empty. */
	@Before
	public void emptyRoots() throws IOException {
		if (home == null) {
			home = Files.createTempDirectory("mran-home").toFile();
			System.setProperty("user.home", home.getPath());
			System.setProperty("java.awt.headless", "true");
		}
		delete(root("c"));
		delete(root("e"));
		root("c").mkdirs();
		root("e").mkdirs();
	}

	@After
	public void exit() {
		if (MrAn.instance != null && MIDletBridge.getMIDletContext(MrAn.instance) != null)
			MrAn.instance.exitApp();
	}

	/** Starts a new MrAn with the given record store kind. */
	static MrAn start(String rms) throws Exception {
		MrAn old = MrAn.instance;
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem", "MrAn" });
		waitFor("the MIDlet to start", () -> MrAn.instance != old && MrAn.instance.leftPane != null
				&& current() == MrAn.instance.leftPane && MrAn.instance.bookmarkScreen.store != null);
		return MrAn.instance;
	}

	static Displayable current() {
		return Display.getDisplay(MrAn.instance).getCurrent();
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		f.delete();
	}

	static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes("UTF-8"));
		}
		return f;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** A short press: down, then up before the 400 ms hold, then the timers run out. */
	static void press(FileBrowserCanvas pane, int key) throws Exception {
		pane.keyPressed(key);
		KeyHoldTimer pending = pane.pendingAction;
		pane.keyReleased(key);
		settle(pane, pending);
	}

	/** A press held past 400 ms. */
	static void hold(FileBrowserCanvas pane, int key, long millis) throws Exception {
		pane.keyPressed(key);
		KeyHoldTimer pending = pane.pendingAction;
		Thread.sleep(millis);
		pane.keyReleased(key);
		settle(pane, pending);
	}

	static void settle(FileBrowserCanvas pane, KeyHoldTimer pending) throws Exception {
		if (pending != null)
			pending.thread.join();
		if (pane.worker != null)
			pane.worker.join();
		waitFor("the key repeat to stop", () -> !pane.busy);
	}

	static void press(FileBrowserCanvas pane, int... keys) throws Exception {
		for (int key : keys)
			press(pane, key);
	}

	static String highlighted(FileBrowserCanvas pane) {
		return pane.entries[pane.row + pane.pageStart];
	}

	/** Moves the highlight down to the named entry, as a person would. */
	static void highlight(FileBrowserCanvas pane, String name) throws Exception {
		for (int i = 0; i <= pane.entries.length && !highlighted(pane).equals(name); i++)
			press(pane, DOWN);
		if (!highlighted(pane).equals(name))
			throw new AssertionError(name + " is not listed in " + pane.currentPath);
	}

	/** Opens each folder of a path such as "/c/a/" from the root. */
	static void open(FileBrowserCanvas pane, String path) throws Exception {
		int start = 1;
		for (int end = path.indexOf('/', start); end != -1; end = path.indexOf('/', start)) {
			highlight(pane, path.substring(start, end + 1));
			press(pane, FIRE);
			start = end + 1;
		}
	}

	/** Waits for a background task to bring the pane back to its list, or to an error box. */
	static void waitIdle(FileBrowserCanvas pane) throws Exception {
		Thread.sleep(100);
		waitFor("the task to finish", () -> pane.mode == 0 || pane.mode == -1);
		Thread.sleep(100);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
