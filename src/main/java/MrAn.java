/*
 * Builds everything on the first start: two file browser panes linked as each other's parent, the
 * bookmark screen and a two-item menu. Every start then shows whichever pane is active. Selecting
 * the menu's second item exits; selecting the first toggles the active pane. Any command, back
 * included, ends by showing the active pane again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: two panes that are each other's parent, the bookmark screen and a menu that switches
 * the active pane or exits.
 */
public class MrAn extends MIDlet implements CommandListener {
	/**
	 * Set only in startApp; other classes reach the running MIDlet through it, and the test
	 * harness compares it to tell a new start from the old one.
	 */
	public static MrAn instance;

	public boolean secondPaneActive = false;
	public FileBrowserCanvas leftPane;
	public FileBrowserCanvas rightPane;
	public BookmarkScreen bookmarkScreen;

	List mainMenu;
	Command backCommand;

	public void startApp() {
		// startApp runs again after pauseApp; everything is built only the first time.
		if (instance != this) {
			instance = this;
			leftPane = new FileBrowserCanvas();
			rightPane = new FileBrowserCanvas();
			leftPane.parent = rightPane;
			rightPane.parent = leftPane;
			bookmarkScreen = new BookmarkScreen();

			mainMenu = new List("Menu", List.IMPLICIT);
			mainMenu.append("Chuy\u1ec3n c\u1eeda s\u1ed5", null);
			mainMenu.append("Tho\u00e1t", null);
			mainMenu.addCommand(backCommand = new Command("Tr\u1edf l\u1ea1i", Command.BACK, 0));
			mainMenu.setCommandListener(this);

			new GcRunner();
		}
		Display.getDisplay(this).setCurrent(activePane());
	}

	FileBrowserCanvas activePane() {
		return secondPaneActive ? rightPane : leftPane;
	}

	public void showMainMenu() {
		Display.getDisplay(this).setCurrent(mainMenu);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == List.SELECT_COMMAND) {
			// Index 1 is the second item appended above; index 0 falls through to toggle the pane.
			if (mainMenu.getSelectedIndex() == 1) {
				exitApp();
				return;
			}
			secondPaneActive = !secondPaneActive;
		}
		Display.getDisplay(this).setCurrent(activePane());
	}

	public void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
