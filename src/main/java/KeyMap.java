import javax.microedition.lcdui.Canvas;

/**
 * Maps a key code to the action number that the key handlers switch on: the arrows are 0 to 3,
 * keys 0 to 9 are 4 to 13, * is 14, # is 15, the soft keys are 17 and 18 and fire is 19. Any other
 * code gives -1.
 */
public class KeyMap {

	public static int actionFor(int keyCode) {
		// Keys 48 to 57 ('0' to '9') map to 4 to 13.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
			return keyCode - 44;

		switch (keyCode) {
		case -1:
			return 0;
		case -2:
		// Canvas.DOWN, which handleListKey sends to step down after marking a row.
		case Canvas.DOWN:
			return 1;
		case -3:
			return 2;
		case -4:
			return 3;
		case Canvas.KEY_STAR:
			return 14;
		case Canvas.KEY_POUND:
			return 15;
		case -6:
			return 17;
		case -7:
			return 18;
		case -5:
			return 19;
		default:
			return -1;
		}
	}
}
