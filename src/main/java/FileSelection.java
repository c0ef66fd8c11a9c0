/**
 * Keeps the canvas's selected array in step with its entries array and answers questions about it.
 * countSelected and getSelectedNames read the array, while invertSelection, clearSelection and
 * selectSameExtension change it and then repaint. highlightByName moves the cursor (pageStart and
 * row) onto a named entry.
 */
public class FileSelection {

	public static void invertSelection(FileBrowserCanvas canvas) {
		// Entry 0 keeps its state while currentPath is non-empty; with an empty path every entry
		// flips.
		for (int i = 0; i < canvas.selected.length; i++)
			if (canvas.currentPath.length() <= 0 || i != 0)
				canvas.selected[i] = !canvas.selected[i];

		canvas.repaint();
	}

	public static void clearSelection(FileBrowserCanvas canvas) {
        // A fresh array is all false and also matches the current entries length.
        canvas.selected = new boolean[canvas.entries.length];
        canvas.repaint();
    }

    public static void selectSameExtension(FileBrowserCanvas canvas)
    {
        if(countSelected(canvas) == 0)
        {
            invertSelection(canvas);
            return;
        }
        // Extensions are joined between slashes, so a.TXT and b/ give /txt/../, and the indexOf
        // below matches whole extensions only. Entries are only ever added to the selection here.
        String extensions = "/";
        StringList names = getSelectedNames(canvas);
        int i = names.size();
        int j = 0;
        do
        {
            if(j >= i)
                break;
            extensions = extensions + extensionOf(names.get(j)) + "/";
            j++;
        } while(true);
        j = 0;
        do
        {
            if(j >= canvas.entries.length)
                break;
            if(extensions.indexOf("/" + extensionOf(canvas.entries[j]) + "/") > -1)
                canvas.selected[j] = true;
            j++;
        } while(true);
        canvas.repaint();
    }

    public static void highlightByName(String s, FileBrowserCanvas canvas)
    {
        String s1;
        s1 = s.trim().toLowerCase();

        for(int i = 0; i < canvas.entries.length; i++)
            if(canvas.entries[i].toLowerCase().equals(s1))
            {
                // With rowsPerPage 10 and 25 entries, a match at 17 would overrun the list, so
                // pageStart becomes 15 and row 2. A match at 12 among 30 entries gives pageStart
                // 10 and row 2.
                if(canvas.entries.length >= canvas.rowsPerPage && i >= canvas.rowsPerPage)
                    if(i + canvas.rowsPerPage > canvas.entries.length)
                    {
                        canvas.pageStart = canvas.entries.length - canvas.rowsPerPage;
                        canvas.row = i - canvas.pageStart;
                    } else
                    {
                        canvas.pageStart = i / canvas.rowsPerPage * canvas.rowsPerPage;
                        canvas.row = i - canvas.pageStart;
                    }
                else
                {
                    canvas.pageStart = 0;
                    canvas.row = i;
                }
                return;
            }

	canvas.pageStart = 0;
        canvas.row = 0;
    }

    public static int countSelected(FileBrowserCanvas canvas)
    {
        int j = 0;
        for(int i = 0; i < canvas.selected.length; i++)
        {
            if(!canvas.selected[i])
                continue;
            j++;
        }

        return j;
    }

    public static StringList getSelectedNames(FileBrowserCanvas canvas)
    {
        StringList names = new StringList();
        for(int i = 0; i < canvas.selected.length; i++)
           if(canvas.selected[i])
                names.add(canvas.entries[i]);

        return names;
    }

    public static String extensionOf(String s)
    {
	String s1 = "";
	// Names ending in / give .., names with no dot give ., and a.b.Txt gives txt, so folders and
	// dotless files group among themselves.
	if(s.endsWith("/"))
            s1 = "..";
        else
        {
            int i = s.lastIndexOf('.');
            s1 = i <= -1 ? "." : s.substring(i + 1, s.length()).toLowerCase();
        }
        return s1;
    }
}
