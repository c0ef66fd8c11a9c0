/*
 * Builds a new archive from the archive under the cursor, adding the files selected in the parent
 * browser or replacing same-named entries. The constructor starts a worker thread only when the
 * parent has a selection; otherwise it shows a message in mode -1. run first writes every selected
 * file, expanding directories, then copies the original entries whose names were not written. It
 * then relists and highlights the output. On each failure it shows mode -1, releases what it has
 * opened and returns.
 */
import java.util.Vector;

public class JarRebuildTask implements Runnable
{
	ZipArchiveReader zipFile;
	JarWriter        jarWriter;
	
	String           outputPath;
	/**
	 * Space-delimited list of the names written, searched as a substring to skip replaced
	 * originals.
	 */
	String           processedNames;
	
	FileBrowserCanvas browser;
	Thread thread;

	public JarRebuildTask(FileBrowserCanvas b)
	{
		// The selection is checked on the parent browser, whose current path is where the added
		// files are read from.
		if (FileSelection.countSelected(b.parent) > 0)
		{
			this.browser = b;
			thread = new Thread(this);
				thread.start();
		}
		else
		{
			b.message  =  "S\u01b0\u0309 du\u0323ng * # 0 \u0111\u00ea\u0309 cho\u0323n file";
			b.mode = -1;
			b.repaint();
		}
	}
	
	public void run()
	{
		String  currentPath = "file://" + browser.currentPath + browser.entries[browser.row + browser.pageStart];
		String  classPath   = "file://" + browser.parent.currentPath;
		StringList classList = new StringList();

		browser.message = "x\u01b0\u0309 li\u0301..";
		browser.mode = 4;
		browser.repaint();
		
		StringList selected = FileSelection.getSelectedNames(browser.parent);
		int selSize = selected.size();

		for (int i = 0; i < selSize; i++)
		{
			String fileName = selected.get(i);
			
			// Selected directories are expanded into classList through ArchiveUtil.collectFiles,
			// with the directory name passed as the prefix.
			if (fileName.endsWith("/"))
				ArchiveUtil.collectFiles(browser.parent.currentPath + fileName, fileName, classList);
			else
				classList.add(fileName);
		}
		// "-New" goes before the extension: "app.jar" becomes "app-New.jar". If the last dot comes
		// before the last slash, there is no extension and "-New" is appended.
		int dot     = currentPath.lastIndexOf('.');
		
		if (dot < currentPath.lastIndexOf('/'))
			outputPath = currentPath + "-New";
		else
			outputPath = currentPath.substring(0, dot) + "-New" + currentPath.substring(dot, currentPath.length());
		
		try
		{
			zipFile = new ZipArchiveReader(currentPath);
		}
		catch (Exception e)
		{
			browser.message = "L\u1ed7i!";
			browser.mode = -1;
			browser.repaint();
			return;
		}
		// Slot 0 of this vector holds the manifest entry if one was found, and otherwise the
		// reader itself.
		Vector entries = zipFile.getEntries();
		
		try
		{
			jarWriter = new JarWriter(outputPath);
		}
		catch (Exception e)
		{
			browser.message = "L\u1ed7i!";
			browser.mode = -1;
			browser.repaint();
			zipFile.release();
			return;
		}

		try
		{
			// Starts with a space so that each stored name is wrapped in spaces, like " a.class
			// b.class ".
			processedNames = " ";

			int fileCount = classList.size();
			
			for (int i = 0; i < fileCount; i++)
			{
				String name  = classList.get(i);
				String vi    = "\u0110\u01b0a va\u0300o" + (i + 1) + "/" + fileCount + "\n" + name;
				browser.message = vi;
				browser.repaint();
				
				processedNames += name + " ";

				jarWriter.addEntry(name);
				jarWriter.write(ZipArchiveReader.readFileBytes(classPath + name));
				jarWriter.closeEntry();
			}
		}
		catch (Exception e)
		{
			browser.message = "L\u1ed7i!";
			browser.mode = -1;
			browser.repaint();	
			zipFile.release();
			jarWriter.close();
			return;
		}
		// Lowercased once, so the check below ignores case: writing "A.class" stops the original
		// "a.class" from being copied.
		processedNames = processedNames.toLowerCase();

		if (entries != null)
		{
			int size = entries.size();
			String vi = null;

			// Starts at 1 when slot 0 still holds the reader placeholder, so only real entries are
			// copied.
			for (int i = (entries.elementAt(0) == zipFile ? 1 : 0); i < size; i++)
			{
				ZipEntry entry = (ZipEntry)entries.elementAt(i);
				
				// Only copy entries that were not replaced
				if (processedNames.indexOf(" " + entry.name.toLowerCase() + " ") < 0)
				{
					vi = "\u0110ang c\u1eadp nh\u1eadt" + (i + 1) + "/" + size + "\n" + entry.name;

					browser.message = vi;
					browser.repaint();

					try
					{
						jarWriter.copyEntry(entry, zipFile);
					}
					catch (Exception e)
					{
						browser.message = "L\u1ed7i!";
						browser.mode = -1;
						browser.repaint();
						zipFile.release();
						jarWriter.close();
						return;
					}
				}
			}
		}
		zipFile.release();
		jarWriter.close();
		Runtime.getRuntime().gc();
		
		browser.entries = browser.fileManager.listDirectory(browser.currentPath);
		browser.selected = new boolean[browser.entries.length];
		
		// The parent shares the array only when it shows the same path, but its selection is
		// cleared in every case because it was used up as input.
		if (browser.currentPath.equals(browser.parent.currentPath))
			browser.parent.entries = browser.entries; 
		browser.parent.selected = new boolean[browser.parent.entries.length];
		
		// The output is highlighted by its last path segment, which matches how the entry appears
		// in the listing.
		FileSelection.highlightByName(outputPath.substring(outputPath.lastIndexOf('/') + 1, outputPath.length()), browser);
		
		browser.mode = 0;
		browser.repaint();
	}
}
