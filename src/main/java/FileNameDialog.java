/*
 * Shows a text-entry screen that renames the entry under a browser's cursor or creates a new file
 * or directory in the browser's current path, and offers static file-connection helpers and a
 * directory lister. showRenameForm or showNewForm sets renameMode and target, builds a fresh
 * TextBox and displays it. commandAction then applies the edit only for OK, but for either command
 * it returns the display to the target and drops its references. When the browser's parent shows
 * the same path, the changed arrays are shared with it. listDirectory returns directories before
 * files, with "..." first below the root.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class FileNameDialog implements CommandListener
{
	TextBox   textBox;
	Command   backCommand;
	Command   okCommand;
	FileBrowserCanvas target;
	/**
	 * Chosen by the show methods; it selects which branch commandAction runs.
	 */
	boolean   renameMode;
	/**
	 * Name shown in the rename form with any path and trailing slash removed; commandAction
	 * compares against it to skip unchanged renames.
	 */
	String    originalName = "";
	
	public FileNameDialog()
	{
		backCommand = new Command("Hu\u0309y", Command.EXIT, 2);
		okCommand   = new Command("Ok", Command.OK, 2);
	}
	
	public static boolean ensureDirectory(String dir)
	{
		try
		{	
			if (!dir.startsWith("file://"))
				dir = "file://" + dir;
				
			FileConnection conn = (FileConnection)Connector.open(dir);
			boolean temp = conn.exists();

			if (!temp)
				conn.mkdir();
				
			conn.close();
			
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	public void showRenameForm(FileBrowserCanvas target)
	{
		renameMode = true;
		this.target = target;
		// A new TextBox holding at most 50 characters is built on every call, and both commands
		// are attached to it.
		textBox = new TextBox("\u0110\u00f4\u0309i t\u00ean", "", 50, TextField.ANY);
			textBox.addCommand(backCommand);
			textBox.addCommand(okCommand);
			textBox.setCommandListener(this);
		// The selected index is always row + pageStart.
		String temp = target.entries[target.row + target.pageStart];
			
		// Directory entries end with "/", which is stripped so lastIndexOf finds the name itself:
		// "docs/" becomes "docs", and "a/b.txt" gives "b.txt".
		if (temp.endsWith("/"))
			temp = temp.substring(0, temp.length() - 1);
					
		originalName = temp.substring(temp.lastIndexOf('/') + 1, temp.length());
			textBox.setString(originalName);
		Display.getDisplay(MrAn.instance).setCurrent(textBox);
	}
	
	public void showNewForm(FileBrowserCanvas target)
	{
		renameMode = false;
		this.target = target;
		textBox = new TextBox("New (th\u01b0 mu\u0323c m\u01a1\u0301i/)", "", 50, TextField.ANY);
			textBox.addCommand(backCommand);
			textBox.addCommand(okCommand);
			textBox.setCommandListener(this);
		Display.getDisplay(MrAn.instance).setCurrent(textBox);
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == okCommand)
		{
			// Trimmed, so input made only of spaces counts as empty, and both branches then do
			// nothing.
			String newName = textBox.getString().trim();
			
			try
			{
				if (renameMode)
				{
					// FileConnection.rename takes a bare name; afterwards the slash is put back
					// for directories and the entry is replaced in place, without relisting.
					if (!originalName.equals(newName) && newName.length() > 0)
					{
						FileConnection conn1 = (FileConnection)Connector.open("file://" + target.currentPath + target.entries[target.row + target.pageStart]);
							conn1.rename(newName);
						conn1.close();
							
						if (target.entries[target.row + target.pageStart].endsWith("/"))
							newName += "/"; 						
						target.entries[target.row + target.pageStart] = newName;
					}
				}
				else
				{
					if (newName.length() > 0)
					{
						FileConnection conn = (FileConnection)Connector.open("file://" + target.currentPath + newName);

						// A trailing slash in the typed name makes a directory: "src/" runs mkdir,
						// while "a.txt" creates an empty file.
						if (newName.endsWith("/"))
							conn.mkdir();
						else
							conn.create();
						
						// Cleanup
						conn.close();
						
						// Relisted so the new entry appears; the selection array is resized to
						// match before the cursor is moved onto the new name.
						target.entries = target.fileManager.listDirectory(target.currentPath);
						target.selected = new boolean[target.entries.length];

						FileSelection.highlightByName(newName, target);
					}
				}
				// The parent receives the same array objects, so later in-place edits through
				// either browser show in both.
				if (target.currentPath.equals(target.parent.currentPath))
				{
					target.parent.entries = target.entries;
					target.parent.selected = target.selected;
				}
			}
			catch (Exception e)
			{
				// Any exception, including one from rename or create, is shown with its text in
				// mode -1; control still falls through and returns to the browser.
				target.message  = "L\u1ed7i! " + e.toString();
				target.mode = -1;
				target.repaint();
			}
		}
		
		// Chuyển trở lại trình duyệt file
		Display.getDisplay(MrAn.instance).setCurrent(target);
		// Cleared after every command, so a show method must run before the next commandAction.
		target   = null;
		textBox  = null;
	}

	/**
	 * Returns false both when the path is absent and when opening it throws an IOException.
	 */
	public static boolean fileExists(String fileName)
	{
		try
		{	
			if (!fileName.startsWith("file://"))
				fileName = "file://" + fileName;
				
			FileConnection conn = (FileConnection)Connector.open(fileName);
			boolean temp = conn.exists();

			conn.close();
			
			return temp;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Returns true only when open, delete and close all finish without an IOException.
	 */
	public static boolean deleteFile(String fileName)
	{
		try
		{	
			if (!fileName.startsWith("file://"))
				fileName = "file://" + fileName;
				
			FileConnection conn = (FileConnection)Connector.open(fileName);
				conn.delete();
			conn.close();
			
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public String[] listDirectory(String currentDir)
	{
		Enumeration list  = null;
		Enumeration temp2 = null;
		StringList  dirs  = new StringList();
		StringList  files = new StringList();

		// A path of length one (the root) lists the file-system roots; deeper paths begin with
		// "..." as the entry for going up.
		if (currentDir.length() > 1)
		{
			dirs.add("...");
			try
			{
				FileConnection dir = (FileConnection)Connector.open("file://" + currentDir, Connector.READ);			
					list = dir.list("*", true);
				dir.close();
			}
			catch (IOException e)
			{
				// Do nothing
			}
		}
		else
		{
			try
			{
				list = FileSystemRegistry.listRoots();
			}
			catch (SecurityException e)
			{
				// Do nothing
			}
		}
		// If the listing failed, list stays null and the result holds only "..." below the root,
		// or nothing at the root.
		if (list != null)
		{
			temp2 = list;

			while (temp2.hasMoreElements())
			{
				String path = (String)temp2.nextElement();

				if (path.endsWith("/"))
					dirs.add(path);
				else
					files.add(path);
			}
		}
		// Directories are copied first, then files, each in enumeration order: dirs ["...","a/"]
		// and files ["x.txt"] give ["...","a/","x.txt"].
		int size1 = dirs.size();
		int size2 = files.size();
		String[] result = new String[size1 + size2];

		for (int i = 0; i < size1; i++)
			result[i] = dirs.get(i);

		for (int i = 0; i < size2; i++)
			result[size1 + i] = files.get(i);
		
		return result;
	}
}
