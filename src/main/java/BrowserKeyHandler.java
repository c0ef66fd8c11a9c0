import javax.microedition.lcdui.Canvas;

/**
 * Key handlers for FileBrowserCanvas. Each maps the key code through KeyMap.actionFor.
 */
public final class BrowserKeyHandler
{
    public static void answerOverwrite(int keyCode, FileBrowserCanvas browser)
	{
		switch (KeyMap.actionFor(keyCode))
		{
			case 4:
				FileTransfer.choice = 0;
				browser.cancelled     = true;
				break; 
			case 5:
				FileTransfer.choice = 1;
				break;
			case 6:
				FileTransfer.choice  = 2;
				break;
			case 7:
				FileTransfer.choice = 3;
				break;
			case 8:
				FileTransfer.choice = 4;
				break;
		}
	}

	public static void cancelOnZero(int keyCode, FileBrowserCanvas browser)
	{
		if (KeyMap.actionFor(keyCode) == 4)
			browser.cancelled  = true;
	}
	
	/**
	 * Action 17 confirms; any other key just returns to mode 0. A selection is moved as a whole.
	 * Otherwise a directory under the cursor is moved, or a file is moved under the same name
	 * into the parent's path. The copy variant differs only by passing true.
	 */
	public static void moveSelected(int keyCode, FileBrowserCanvas browser)
	{
		if (KeyMap.actionFor(keyCode) == 17)
		{
			browser.cancelled = false;
									
			if (FileSelection.countSelected(browser) != 0)
				new TransferTask(FileSelection.getSelectedNames(browser), browser, false);
			else if (browser.entries[browser.row + browser.pageStart].endsWith("/"))
				new TransferTask(browser.entries[browser.row + browser.pageStart], browser, false);
			else
				new CopyTask("file://" + browser.currentPath + browser.entries[browser.row + browser.pageStart],
							 "file://" + browser.parent.currentPath + browser.entries[browser.row + browser.pageStart], browser, false);

		}
		else
			browser.mode = 0;
	}
	
	public static void copySelected(int keyCode, FileBrowserCanvas browser)
	{
		if (KeyMap.actionFor(keyCode) == 17)
		{
			browser.cancelled = false;
									
			if (FileSelection.countSelected(browser) != 0)
				new TransferTask(FileSelection.getSelectedNames(browser), browser, true);
			else if (browser.entries[browser.row + browser.pageStart].endsWith("/"))
				new TransferTask(browser.entries[browser.row + browser.pageStart], browser, true);
			else
				new CopyTask("file://" + browser.currentPath + browser.entries[browser.row + browser.pageStart],
							 "file://" + browser.parent.currentPath + browser.entries[browser.row + browser.pageStart], browser, true);

		}
		else
			browser.mode = 0;
	}

	/**
	 * Selections and directories go to DeleteFileTask. A single file is deleted at once.
	 */
	public static void deleteSelected(int keyCode, FileBrowserCanvas browser)
	{
		if (KeyMap.actionFor(keyCode) == 17)
		{
			if (FileSelection.countSelected(browser) != 0)
				new DeleteFileTask(FileSelection.getSelectedNames(browser), browser);
			else if (browser.entries[browser.row + browser.pageStart].endsWith("/"))
				new DeleteFileTask(browser.entries[browser.row + browser.pageStart], browser);
			else
			{
				if (!FileNameDialog.deleteFile(browser.currentPath + browser.entries[browser.row + browser.pageStart]))
				{
					browser.message = "Kh\u00f4ng th\u00ea\u0309 xo\u0301a!";
					browser.mode = -1;
					browser.repaint();
					// Returning here skips the mode reset below, so the error message stays up.
					return;
				}
				else
				{
					// After a delete, the page start moves back if the list is longer than a page
					// and the view reaches its end; otherwise the row moves up.
					if (browser.entries.length > browser.rowsPerPage &&
						browser.pageStart + browser.rowsPerPage > browser.entries.length - 1)
						browser.pageStart--;
					else
						browser.row--;

					// Update new browser contents
					browser.mode = 0;
					browser.entries = browser.fileManager.listDirectory(browser.currentPath);
					browser.selected = new boolean[browser.entries.length];

					if (browser.currentPath.equals(browser.parent.currentPath))
					{
						browser.parent.entries = browser.entries; // Share data
						browser.parent.selected = new boolean[browser.entries.length];
						
						// Reset cursor position
						if (browser.parent.pageStart + browser.parent.rowsPerPage > browser.entries.length)
						{
							browser.parent.row = 0;
							browser.parent.pageStart = 0;
							browser.parent.repaint();
						}
					}
					browser.repaint();
				}
			}
		}
		browser.mode = 0;
	}

    public static void handleListKey(int keyCode, FileBrowserCanvas browser)
	{
		switch (KeyMap.actionFor(keyCode))
		{
			// In a non-root directory, index 0 is "..."; it is never toggled, and the handler only
			// re-dispatches with code 6.
			case 4: // Toggle selection of the current item
				int current = browser.row + browser.pageStart;
				
				if (current == 0 && browser.currentPath.length() > 1)
					handleListKey(Canvas.DOWN, browser);
				else
				{
					browser.selected[current] = !browser.selected[current];
					handleListKey(Canvas.DOWN, browser);
				}
				break;

			case 19:
				browser.idle = true;
	
				int currentItem = browser.row + browser.pageStart;

				// Before entering, the current listing is cached at its depth, the count of "/". A
				// cached listing at the new depth is reused only if its saved path matches. Depths
				// of 201 and over are never cached.
				if (browser.entries[currentItem].endsWith("/"))
				{
					// Save current state
					int depth = browser.countOccurrences(browser.currentPath, "/");
					
					if (depth < 201)
					{
						browser.cachedEntries[depth] = browser.entries;
						browser.cachedPaths[depth] = browser.currentPath;
					}
					
					browser.currentPath =  browser.currentPath + browser.entries[currentItem];
					
					// Recalculate depth
					depth++;
					if (depth < 201 &&
						browser.cachedPaths[depth] != null &&
						browser.cachedPaths[depth].equals(browser.currentPath))
						browser.entries = browser.cachedEntries[depth];
					else
						browser.entries = browser.fileManager.listDirectory(browser.currentPath);
					
					// Always reset cursor position
					browser.row = 0;
					browser.pageStart = 0;
					browser.selected = new boolean[browser.entries.length];					
				}
				else if (browser.entries[currentItem].equals("..."))
				{
					int depth = browser.countOccurrences(browser.currentPath, "/");

					if (depth < 201)
					{
						browser.cachedPaths[depth] = browser.currentPath;
						browser.cachedEntries[depth] = browser.entries;
					}
					// lastIndexOf from length - 2 skips the trailing slash. For "/e/a/b/", lastDir
					// is "b/" and the new path is "/e/a/".
					String lastDir = browser.currentPath.substring(browser.currentPath.lastIndexOf('/', browser.currentPath.length() - 2) + 1, browser.currentPath.length());
					browser.currentPath = browser.currentPath.substring(0, browser.currentPath.lastIndexOf('/', browser.currentPath.length() - 2) + 1);

					// Recalculate depth
					depth--;

					if (depth < 201 &&
						browser.cachedPaths[depth] != null &&
						browser.cachedPaths[depth].equals(browser.currentPath))
						browser.entries = browser.cachedEntries[depth];
					else
						browser.entries = browser.fileManager.listDirectory(browser.currentPath);
					
					FileSelection.highlightByName(lastDir, browser);
					browser.selected = new boolean[browser.entries.length];					
				}
				else
				{
					// Archives start a rebuild and class files start preverification. Other files
					// do nothing.
					if (browser.entries[currentItem].toLowerCase().endsWith(".jar") ||
						browser.entries[currentItem].toLowerCase().endsWith(".zip") ||
						browser.entries[currentItem].toLowerCase().endsWith("_jar"))
						new JarRebuildTask(browser);
					else if (browser.entries[currentItem].toLowerCase().endsWith(".class"))
						new PreverifyTask(browser);
				}
				break;
			// Lists that fit one page wrap the row. Longer lists shift the page start back. Going
			// above the first item wraps to the last one: with 10 entries and 4 rows, it becomes
			// page start 6, row 3, index 9.
			case 0: // Scroll contents up
				if (browser.entries.length <= browser.rowsPerPage)
				{					
					if (--browser.row < 0)
						browser.row = browser.entries.length - 1;
				}
				else
				{
					// Scroll/move cursor 1 item only
					// Move cursor
					if (--browser.row < 0)
					{
						browser.pageStart--;
						browser.row = 0;

						if (browser.pageStart < 0)
						{
							browser.pageStart = browser.entries.length - browser.rowsPerPage;
							browser.row = browser.rowsPerPage - 1; // Last position
						}
					}
				}
				break;

			// Past the last item, the view wraps back to index 0.
			case 1: // Move down 1 row
				// Depending on number of entries, need proper handling
				if (browser.entries.length <= browser.rowsPerPage)
				{
					if (++browser.row > browser.entries.length - 1)
						browser.row = 0;
				}
				else
				{
					// Cursor follow selection
					if (++browser.row > browser.rowsPerPage - 1)
					{
						browser.pageStart++;
						browser.row = browser.rowsPerPage - 1;

						// Wrap around to the first entry
						if (browser.pageStart > browser.entries.length - browser.rowsPerPage)
						{
							browser.pageStart = 0;
							browser.row = 0;
						}
					}
				}
				break;

			// The first press goes to row 0. When already there, it pages up by rowsPerPage,
			// stopping at 0.
			case 2: // Scroll to top/first item
				if (browser.row != 0)
					browser.row = 0;
				else // If already in first row then scroll 1 page up
				{
					if (browser.entries.length > browser.rowsPerPage)
					{
						if (browser.pageStart > browser.rowsPerPage)
							browser.pageStart -= browser.rowsPerPage;
						else
							browser.pageStart = 0;
						browser.row = 0;
					}
					else
						browser.row = 0;
				}
				break;

			// The first press goes to the bottom row. The next pages down, clamped so the last
			// page stays full: with 10 entries and 4 rows, page start 4 goes to 8 and is clamped to 6.
			case 3: // Scroll to last item
				if (browser.entries.length > browser.rowsPerPage)
				{
					if (browser.row != (browser.rowsPerPage - 1)) // Scroll to bottom first
						browser.row = browser.rowsPerPage - 1;
					else // Scroll 1 page down
					{
						browser.pageStart += browser.rowsPerPage;

						if (browser.pageStart + browser.rowsPerPage >= browser.entries.length)
							browser.pageStart = browser.entries.length - browser.rowsPerPage;
					}
				}
				else
					browser.row = browser.entries.length - 1;
				break;

			// All other actions are passed to a new KeyHoldTimer.
			default:
				browser.pendingAction = new KeyHoldTimer(browser, keyCode);
				break;
		}
	}
}
