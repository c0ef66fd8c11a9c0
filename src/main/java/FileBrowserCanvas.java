/*
 * Full-screen file list pane that pages through directory entries and paints and handles keys
 * according to mode. It uses a parent pane's directory as the copy or move target. A fresh press
 * of a key mapped to actions 0 to 4 starts a worker thread. If the key is still down after 270 ms,
 * the worker hands over to KeyRepeater, which feeds the same key back into keyPressed until a
 * release sets idle. The idle, busy and lastKey fields are shared between the UI thread and these
 * threads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class FileBrowserCanvas extends Canvas implements Runnable {

    /**
     * Directory shown in this pane; entry paths are built by appending entry names to it.
     */
    public String currentPath = "/";
    public String[] entries;
    public int screenWidth;
    public int screenHeight;
    public int lastKey;
    /**
     * Screen state: 0 is the list, 1, 2 and 3 are the delete, copy and move confirmations, 4 is a
     * message box, 5 is the overwrite prompt, and -1 is a message that any key dismisses.
     */
    public int mode = 0;
    /**
     * Other pane, whose currentPath is the copy and move target; it must be set before actions 9
     * and 10 run, since they read it.
     */
    public FileBrowserCanvas parent;
    /**
     * False only while a fresh press of a repeatable key is pending; a release or a different key
     * sets it back to true, which stops repeating.
     */
    public boolean idle = true;
    /**
     * True from worker start until repeating ends, so no second worker starts meanwhile.
     */
    public boolean busy = false;
    public boolean keyHeld = false;
    /**
     * Cursor row within the visible page; the chosen entry is entries[pageStart + row].
     */
    public int row = 0;
    public int pageStart = 0;
    public int rowsPerPage;
    public int lineHeight;
    /**
     * Set when the single entry being copied or moved already exists under the parent's path.
     */
    public boolean targetExists = false;
    public String message;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Per-entry selection flags, the same length as entries and reallocated with every new
     * listing.
     */
    public boolean[] selected;
    public boolean cancelled = false;
    public String[][] cachedEntries = new String[200][];
    public String[] cachedPaths = new String[200];
    public FileNameDialog fileManager = new FileNameDialog();
    KeyHoldTimer pendingAction;
    Thread worker;

    protected void paint(Graphics g) {
        g.setFont(this.font);

        switch(this.mode) {
        case 0:
            FileUi.paintFileList(this, g);
            break;
        case 1:
            FileUi.confirmDelete(this, g);
            break;
        case 2:
            FileUi.confirmCopy(this, g);
            break;
        case 3:
            FileUi.confirmMove(this, g);
            break;
        case 4:
            FileUi.paintMessageBox(this.message, this, g);
            break;
        case 5:
            FileUi.paintMessageBox("Thay th\u00ea\u0301 file g\u00f4\u0301c:\n" + this.message + "\n[1-\u00c2\u0309n]  [2-Th\u00f4ng tin]\n[3-Hu\u0309y bo\u0309]  [4-Hu\u0309y t\u00e2\u0301t ca\u0309]\nB\u00e2\u0301m 0 \u0111\u00ea\u0309 hu\u0309y", this, g);
            break;
        case -1:
            FileUi.paintMessageBox(this.message, this, g);
        }

    }

    public void keyPressed(int key) {
        // Only a key different from lastKey counts as a fresh press; KeyRepeater passes lastKey
        // itself, so its repeats skip this block and only dispatch.
        if (key != this.lastKey) {
            this.idle = true;
            this.lastKey = key;
            if (!this.busy) {
                int action = KeyMap.actionFor(this.lastKey);
                if (action == 0 || action == 1 || action == 2 || action == 3 || action == 4) {
                    this.worker = new Thread(this);
                    this.idle = false;
                    this.worker.start();
                }
            }
        }

        // Dispatch runs for every call, so the first press acts at once, before any repeat starts.
        switch(this.mode) {
        case -1:
            // Dialog lỗi: phím bất kỳ quay lại list
            this.mode = 0;
            break;
        case 0:
            BrowserKeyHandler.handleListKey(key, this);
            break;
        case 1:
            BrowserKeyHandler.deleteSelected(key, this);
            break;
        case 2:
            BrowserKeyHandler.copySelected(key, this);
            break;
        case 3:
            BrowserKeyHandler.moveSelected(key, this);
            break;
        case 4:
            BrowserKeyHandler.cancelOnZero(key, this);
            break;
        case 5:
            BrowserKeyHandler.answerOverwrite(key, this);
        }

        this.repaint();
    }

    protected void keyReleased(int keyCode) {
        if(pendingAction != null && pendingAction.keyCode == keyCode
                && keyHeld && mode == 0) {
            handleActionKey();
            pendingAction = null;
        }
        keyHeld = false;
        // Resetting lastKey makes the next press of the same key count as fresh; setting idle ends
        // KeyRepeater's loop.
        lastKey = -888;
        idle = true;
        repaint();
    }

    public void handleHeldKey() {
        // A one-character path, such as the initial "/", gets a reduced action set.
        if (this.currentPath.length() == 1) {
            if (KeyMap.actionFor(this.lastKey) == 9) {
                // Open the directory shown by the parent browser
                this.entries = this.fileManager.listDirectory(this.currentPath = this.parent.currentPath);
                this.selected = new boolean[this.entries.length];
                this.row = 0;
                this.pageStart = 0;
                this.repaint();
            }

            if (KeyMap.actionFor(this.lastKey) == 15) {
                MrAn.instance.exitApp();
            }

        } else {
            switch(KeyMap.actionFor(this.lastKey)) {
            case 5:
                this.entries = this.fileManager.listDirectory(this.currentPath);
                this.selected = new boolean[this.entries.length];
                this.row = 0;
                this.pageStart = 0;
                this.repaint();
                break;
            case 9:
                // Reuses the parent's entries array instead of listing again, then falls through
                // to the break below.
                this.entries = this.parent.entries;
                this.currentPath = this.parent.currentPath;
                this.selected = new boolean[this.entries.length];
                this.row = 0;
                this.pageStart = 0;
                this.repaint();
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
            case 13:
            case 16:
            default:
                break;
            case 10:
                // The entry at index 0 of the listing is never renamed.
                if (this.currentPath.length() > 0 && this.row + this.pageStart != 0) {
                    this.fileManager.showRenameForm(this);
                }
                break;
            case 14:
                FileSelection.invertSelection(this);
                break;
            case 15:
                MrAn.instance.exitApp();
            }

        }
    }

    public void handleActionKey() {
        if (this.currentPath.length() == 1) {
            if (KeyMap.actionFor(this.lastKey) == 18) {
                MrAn.instance.showMainMenu();
            } else if (KeyMap.actionFor(this.lastKey) == 17) {
                MrAn.instance.bookmarkScreen.show();
            }

        } else {
            switch(KeyMap.actionFor(this.lastKey)) {
            case 6:
                // The selected entry is at pageStart + row; the "..." row is never opened.
                if (!this.entries[this.row + this.pageStart].equals("...")) {
                    new FileOpener(this.currentPath + this.entries[this.row + this.pageStart], this);
                }
                break;
            case 7:
            case 8:
            case 13:
            case 16:
            default:
                break;
            case 9:
                // With a selection, the whole selection is the source and targetExists stays
                // unchanged; otherwise the cursor entry is used unless it is "...". Copying into
                // the same path or into "/" sets a message and mode -1 instead of confirmation
                // mode 2.
                if (FileSelection.countSelected(this) != 0) {
                    if (this.currentPath.equals(this.parent.currentPath)) {
                        this.message = "L\u00f4\u0303i!\nKh\u00f4ng copy va\u0300o cu\u0300ng \u0111\u01b0\u01a1\u0300ng d\u00e2\u0303n";
                        this.mode = -1;
                    } else if (this.parent.currentPath.equals("/")) {
                        this.message = "L\u00f4\u0303i!\nKh\u00f4ng th\u00ea\u0309 copy va\u0300o \u0111\u00e2y";
                        this.mode = -1;
                    } else {
                        this.mode = 2;
                    }
                } else if (!this.entries[this.row + this.pageStart].equals("...")) {
                    if (this.currentPath.equals(this.parent.currentPath)) {
                        this.message = "L\u00f4\u0303i!\nKh\u00f4ng copy va\u0300o cu\u0300ng \u0111\u01b0\u01a1\u0300ng d\u00e2\u0303n";
                        this.mode = -1;
                    } else if (this.parent.currentPath.equals("/")) {
                        this.message = "L\u00f4\u0303i!\nKh\u00f4ng th\u00ea\u0309 copy va\u0300o \u0111\u00e2y";
                        this.mode = -1;
                    } else {
                        this.mode = 2;
                        if (FileNameDialog.fileExists("file://" + this.parent.currentPath + this.entries[this.row + this.pageStart])) {
                            this.targetExists = true;
                        } else {
                            this.targetExists = false;
                        }
                    }
                }
                break;
            case 10:
                // Same checks as for copy, leading to move confirmation in mode 3.
                if (FileSelection.countSelected(this) != 0) {
                    if (this.currentPath.equals(this.parent.currentPath)) {
                        this.message = "L\u1ed7i!\nKh\u00f4ng chuy\u1ec3n va\u0300o c\u00f9ng 1 \u0111\u01b0\u01a1\u0300ng d\u00e2\u0303n";
                        this.mode = -1;
                    } else if (this.parent.currentPath.equals("/")) {
                        this.message = "L\u00f4\u0303i!\nKh\u00f4ng th\u00ea\u0309 chuy\u00ea\u0309n va\u0300o th\u01b0 mu\u0323c g\u00f4\u0301c";
                        this.mode = -1;
                    } else {
                        this.mode = 3;
                    }
                } else if (!this.entries[this.row + this.pageStart].equals("...")) {
                    if (this.currentPath.equals(this.parent.currentPath)) {
                        this.message = "L\u1ed7i!\nKh\u00f4ng chuy\u1ec3n va\u0300o c\u00f9ng 1 \u0111\u01b0\u01a1\u0300ng d\u00e2\u0303n";
                        this.mode = -1;
                    } else if (this.parent.currentPath.equals("/")) {
                        this.message = "L\u00f4\u0303i!\nKh\u00f4ng th\u00ea\u0309 chuy\u00ea\u0309n va\u0300o th\u01b0 mu\u0323c g\u00f4\u0301c";
                        this.mode = -1;
                    } else {
                        this.mode = 3;
                        if (FileNameDialog.fileExists("file://" + this.parent.currentPath + this.entries[this.row + this.pageStart])) {
                            this.targetExists = true;
                        } else {
                            this.targetExists = false;
                        }
                    }
                }
                break;
            case 11:
                if (this.currentPath.length() > 0) {
                    this.fileManager.showNewForm(this);
                }
                break;
            case 12:
                // Deletion needs either a selection or a cursor entry other than "...".
                if (!this.entries[this.row + this.pageStart].equals("...") || FileSelection.countSelected(this) != 0) {
                    this.mode = 1;
                }
                break;
            case 14:
                FileSelection.selectSameExtension(this);
                break;
            case 15:
                FileSelection.clearSelection(this);
                break;
            case 17:
                MrAn.instance.bookmarkScreen.show();
                break;
            case 18:
                MrAn.instance.showMainMenu();
            }

        }
    }

    public void run() {
        // Set first so keyPressed starts no other worker during the delay.
        this.busy = true;

        try {
            // If the key is released within 270 ms, idle is true again and no repeat starts.
            Thread.sleep(270L);
        } catch (Exception e) {
        }

        if (!this.idle) {
            int qualifier = KeyMap.actionFor(this.lastKey);
            if (qualifier == 0 || qualifier == 1 || qualifier == 2 || qualifier == 3 || qualifier == 4) {
                // KeyRepeater clears busy itself when repeating stops.
                new KeyRepeater(this);
            } else {
                this.busy = false;
            }
        } else {
            this.busy = false;
        }
    }

    public int countOccurrences(String text, String substring) {
        int count = 0;

        // Resumes one past each match, so overlapping matches count: "aaa" with "aa" gives 2, and
        // an empty substring gives the text length plus one.
        for(int index = text.indexOf(substring); index != -1; index = index < text.length() ? text.indexOf(substring, index + 1) : -1) {
            ++count;
        }

        return count;
    }

    public FileBrowserCanvas() {
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.lineHeight = this.font.getHeight() + 1;
        // One line is held back from the list. For example, height 320 and a 15 px font give
        // lineHeight 16 and 19 rows; 16*19+16+4=324 exceeds 320, so this drops to 18 rows.
        this.rowsPerPage = this.screenHeight / this.lineHeight - 1;
        this.entries = this.fileManager.listDirectory(this.currentPath);
        if (this.lineHeight * this.rowsPerPage + this.lineHeight + 4 > this.screenHeight) {
            --this.rowsPerPage;
        }

        this.selected = new boolean[this.entries.length];
    }
}
