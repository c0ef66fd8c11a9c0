/*
 * Draws a two-pane file browser on a MIDP Graphics: paintFileList paints one canvas's listing, and
 * the confirm methods overlay a centred prompt through paintMessageBox. Move and copy prompts take
 * the last folder of the parent canvas's currentPath, while the delete prompt takes the canvas's
 * own currentPath. Each prompt ends with an [ask] line, which paintMessageBox turns into two
 * button labels. All methods read the layout fields lineHeight, screenWidth, screenHeight and
 * font, plus the cursor fields row and pageStart.
 */
import javax.microedition.lcdui.Graphics;

public final class FileUi
{

    public static void confirmMove(FileBrowserCanvas canvas, Graphics g)
    {
        String folder = canvas.parent.currentPath;
        if(folder.length() > 1)
            try
            {
                // Keeps only the last folder: /a/b/ searches back from index 3, finds 2 and yields
                // /b/. With no earlier slash, lastIndexOf gives -1, substring throws, and the
                // catch leaves the whole path.
                folder = folder.substring(folder.lastIndexOf('/', folder.length() - 2), folder.length());
            }
            catch(Exception exception) { }
        // With nothing selected, the entry under the highlight (row + pageStart) is named
        // instead of a count. A final "[ask]" line becomes the Ok/Cancel buttons in
        // paintMessageBox.
        int i;
        if((i = FileSelection.countSelected(canvas)) == 0)
            if(canvas.targetExists)
                paintMessageBox("[Di chuy\u1ec3n] b\u1ea1n mu\u1ed1n ghi \u0111\u00e8 l\u00ean file g\u1ed1c " + canvas.entries[canvas.row+canvas.pageStart] + "\n[ask]", canvas, g);
            else
                paintMessageBox("Mobile " + canvas.entries[canvas.row + canvas.pageStart] + "\nT\u01a1\u0301i " + folder + "\n[ask]", canvas, g);
        else
            paintMessageBox("Mobile " + String.valueOf(i) + "Files\nT\u01a1\u0301i " + folder + "\n[ask]", canvas, g);
    }
    public static void confirmCopy(FileBrowserCanvas canvas, Graphics g)
    {
        String folder = canvas.parent.currentPath;
        if(folder.length() > 1)
            try
            {
                folder = folder.substring(folder.lastIndexOf('/', folder.length() - 2), folder.length());
            }
            catch(Exception exception) { }
        int i;
        if((i = FileSelection.countSelected(canvas)) == 0)
            if(canvas.targetExists)
                paintMessageBox("[Copy] ba\u0323n mu\u00f4\u0301n ghi \u0111\u00e8 l\u00ean file g\u00f4\u0301c " + canvas.entries[canvas.row+canvas.pageStart] + "\n[ask]", canvas, g);
            else
                paintMessageBox("Sao che\u0301p " + canvas.entries[canvas.row + canvas.pageStart] + "\nT\u01a1\u0301i " + folder + "\n[ask]", canvas, g);
        else
            paintMessageBox("Sao che\u0301p " + String.valueOf(i) + "Files\nT\u01a1\u0301i " + folder + "\n[ask]", canvas, g);
    }
    public static void confirmDelete(FileBrowserCanvas canvas, Graphics g)
    {
        // Unlike move and copy, the folder comes from this canvas's own path, and there is no
        // targetExists case.
        String folder = canvas.currentPath;
        if(folder.length() > 1)
            try
            {
                folder = folder.substring(folder.lastIndexOf('/', folder.length() - 2), folder.length());
            }
            catch(Exception exception) { }
        int i;
        if((i = FileSelection.countSelected(canvas)) == 0)
            paintMessageBox("X\u00f3a " + canvas.entries[canvas.row + canvas.pageStart] + "\nT\u01b0\u0300 " + folder + "\n[ask]", canvas, g);
        else
            paintMessageBox("X\u00f3a " + String.valueOf(i) + "Files" + "\nT\u01b0\u0300 " + folder + "\n[ask]", canvas, g);
    }
    /**
     * pageStart is the index of the first visible entry, and row is the highlighted row within the
     * page.
     */
    public static void paintFileList(FileBrowserCanvas canvas, Graphics g)
    {
        // A negative cursor, or one at or beyond entries.length, is reset to the top so the
        // entries index below stays in range.
        if(canvas.row < 0 || canvas.pageStart < 0 || canvas.entries.length <= canvas.row + canvas.pageStart)
        {
            canvas.row = 0;
            canvas.pageStart = 0;
        }
        g.setColor(0xe7e7e7);
        g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
        int i;
        // The header gradient is i = lineHeight + 4 tall and is drawn upward from y = i. With
        // lineHeight 16, i is 20 and the step 180/i is 9, so shades run from 29 at both edges up
        // to 110 and 119 near the middle.
        int j = (i = canvas.lineHeight + 4) / 2;
        for(int k = 0; k <= i; k++)
        {
            if(k < j)
            {
                int l = (k + 1) * (180 / i) + 20;
                g.setColor(l, l, l);
            } else
            {
                int l = (i - k + 1) * (180 / i) + 20;
                g.setColor(l, l, l);
            }
            g.drawLine(0, i - k, canvas.screenWidth, i - k);
        }

        g.setColor(255, 255, 255);
        int i1 = 0;
        for(int j1 = 0; j1 < canvas.currentPath.length(); j1++)
            i1 += canvas.font.charWidth(canvas.currentPath.charAt(j1));

        // A path wider than the screen is right-aligned
        // so its end stays visible.
        if(i1 < canvas.screenWidth)
            g.drawString(canvas.currentPath, 1, 0, Graphics.TOP | Graphics.LEFT);
        else
            g.drawString(canvas.currentPath, canvas.screenWidth - 1, 0, Graphics.TOP | Graphics.RIGHT);
        for(int k1 = 0; k1 <= canvas.lineHeight; k1++)
        {
            // This is the highlight bar for the highlighted row, shaded from 200 upward. It splits at j,
            // half the header height, not half its own height.
            int l1 = 60 / canvas.lineHeight;
            if(k1 < j)
            {
                int i2 = (k1 + 1) * l1 + 200;
                g.setColor(i2, i2, i2);
            } else
            {
                int i2 = (canvas.lineHeight - k1 + 1) * l1 + 200;
                g.setColor(i2, i2, i2);
            }
            // The bar's top, (row + 1) * lineHeight + 8, sits one pixel above that row's text,
            // which is drawn at +9.
            g.drawLine(0, (canvas.row + 1) * canvas.lineHeight + k1 + 8, canvas.screenWidth, (canvas.row + 1) * canvas.lineHeight + k1 + 8);
        }

        // At most rowsPerPage rows are drawn, starting at pageStart, each coloured by its
        // lowercased suffix.
        for(int j2 = Math.min(canvas.rowsPerPage, canvas.entries.length), l2 = 0; l2 < j2; l2++)
        {
            String s1 = canvas.entries[l2 + canvas.pageStart].toLowerCase();
            if(s1.endsWith(".jar") || s1.endsWith("_jar") || s1.endsWith(".zip") || s1.endsWith(".nth"))
                g.setColor(0xff00ff);
            else
            if(s1.endsWith(".jpg") || s1.endsWith(".png") || s1.endsWith(".bmp") || s1.endsWith(".gif"))
                g.setColor(0xba55d3);
            else
            if(s1.endsWith(".mp4") || s1.endsWith(".3gp") || s1.endsWith(".mp3") || s1.endsWith(".wav") || s1.endsWith(".mid"))
                g.setColor(0x20aa20);
            else
            if(s1.endsWith(".class"))
                g.setColor(0xff0000);
            else
            if(s1.endsWith(".txt") || s1.endsWith(".php") || s1.endsWith(".htm") || s1.endsWith(".html") || s1.endsWith(".css") || s1.endsWith(".java") || s1.endsWith(".jad"))
                g.setColor(0x6495ed);
            else
                g.setColor(0);
            // A selected entry's colour overrides the type colour.
            if(canvas.selected.length >= canvas.pageStart + l2 && canvas.selected[canvas.pageStart + l2])
                g.setColor(0xcd7f32);
            g.drawString(canvas.entries[l2 + canvas.pageStart], 0, l2 * canvas.lineHeight + canvas.lineHeight + 9, Graphics.TOP | Graphics.LEFT);
        }

        if(canvas.entries.length > 1)
        {
            int l4 = canvas.screenWidth - 2;
            // The scroll marker scales the absolute index over the area below the header. With
            // lineHeight 16 (i = 20), screenHeight 320 and 11 entries, index 5 lands at 5 * 290 /
            // 10 + 20 = 165. The length check above keeps the divisor non-zero.
            int l5 = (canvas.pageStart + canvas.row) * (canvas.screenHeight - i - 10) / (canvas.entries.length - 1) + i;
            g.setColor(0);
            g.drawLine(l4 - 1, l5 + 1, l4 - 1, l5 + 8);
            g.drawLine(l4, l5, l4, l5 + 10);
            g.drawLine(l4 + 1, l5, l4 + 1, l5 + 10);
        }
        // Two boxes under the header mark the panes. When secondPaneActive is false, the left box
        // is drawn taller and filled with the background colour and the right one thinner with the
        // other fill; when it is true the roles swap.
        if(!MrAn.instance.secondPaneActive)
        {
            g.setColor(0);
            g.drawRect(6, canvas.lineHeight, canvas.screenWidth / 2 - 12, 4);
            g.drawRect(canvas.screenWidth / 2 + 6, canvas.lineHeight + 1, canvas.screenWidth / 2 - 12, 3);
            g.setColor(0xe7e7e7);
            g.fillRect(7, canvas.lineHeight + 1, canvas.screenWidth / 2 - 14, 4);
            g.setColor(7829367);
            g.fillRect(canvas.screenWidth / 2 + 7, canvas.lineHeight + 2, canvas.screenWidth / 2 - 14, 2);
            return;
        } else
        {
            g.setColor(0);
            g.drawRect(6, canvas.lineHeight + 1, canvas.screenWidth / 2 - 12, 3);
            g.drawRect(canvas.screenWidth / 2 + 6, canvas.lineHeight, canvas.screenWidth / 2 - 12, 4);
            g.setColor(7829367);
            g.fillRect(7, canvas.lineHeight + 2, canvas.screenWidth / 2 - 14, 2);
            g.setColor(0xe7e7e7);
            g.fillRect(canvas.screenWidth / 2 + 7, canvas.lineHeight + 1, canvas.screenWidth / 2 - 14, 4);
            return;
        }
    }
    public static void paintMessageBox(String s, FileBrowserCanvas canvas, Graphics g)
    {
        StringList lines = new StringList();
        // A trailing newline is added if missing so the last piece is captured; three pieces
        // separated by newlines give three lines. Each piece is trimmed, and two newlines in a row
        // give an empty line.
        if(s.indexOf("\n") != -1)
        {
            int i1 = 0;
            if(!s.endsWith("\n"))
                s = s + "\n";
            for(int i3 = s.indexOf("\n"); i3 != -1; i3 = s.indexOf("\n", i3 + 1))
            {
                lines.add(s.substring(i1, i3).trim());
                i1 = i3 + 1;
            }

        } else
        {
            lines.add(s.trim());
        }
        // The box is lines * lineHeight tall and centred vertically, with j2 as its top. The black
        // panel reaches 7 pixels and the white frame 4 pixels beyond it.
        int i2 = canvas.lineHeight * lines.size();
        int j2 = (canvas.screenHeight - i2) / 2;
        g.setColor(0);
        g.fillRect(0, j2 - 7, canvas.screenWidth, i2 + 14);
        g.setColor(255, 255, 255);
        g.drawRect(3, j2 - 4, canvas.screenWidth - 6, i2 + 8);
        for(int k2 = 0; k2 < lines.size(); k2++)
        {
            String s1;
            // An [ask] line is replaced by two labels centred at one quarter and three quarters of
            // the width.
            if(!(s1 = lines.get(k2)).equals("[ask]"))
            {
                int j3 = 0;
                for(int k3 = 0; k3 < s1.length(); k3++)
                    j3 += canvas.font.charWidth(s1.charAt(k3));

                // Lines wider than the screen are right-aligned so their
                // ends stay visible.
                if(j3 < canvas.screenWidth)
                    g.drawString(s1, canvas.screenWidth / 2, canvas.lineHeight * k2 + j2, Graphics.TOP | Graphics.HCENTER);
                else
                    g.drawString(s1, canvas.screenWidth - 3, canvas.lineHeight * k2 + j2, Graphics.TOP | Graphics.RIGHT);
            } else
            {
                g.drawString(" [Ok]", canvas.screenWidth / 4, canvas.lineHeight * k2 + j2, Graphics.TOP | Graphics.HCENTER);
                g.drawString("[H\u1ee7y b\u1ecf]", canvas.screenWidth / 4 * 3, canvas.lineHeight * k2 + j2, Graphics.TOP | Graphics.HCENTER);
            }
        }

    }
}
