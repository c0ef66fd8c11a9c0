/*
 * Preverifies .class files from the browser's current directory and writes the results into a
 * "prev/" subdirectory. The constructor takes the selected names, or else the entry under the
 * cursor, and starts a thread. run processes each .class name and stops at the first failure. On
 * success it relists and highlights "prev/". Both paths clear the cached listing for "prev/", so
 * entering it later reads it again from disk.
 */
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

public class PreverifyTask implements Runnable
{
	FileBrowserCanvas browser;
	Thread thread;
	StringList fileList;

	public void run()
	{
		browser.message = "\u0110ang x\u01b0\u0309 li\u0301..";
		browser.mode = 4;
		browser.repaint();

		String path = "file://" + browser.currentPath;
		String prev = path + "prev/";
		
		FileNameDialog.ensureDirectory(prev);
		
		int filesCount = fileList.size();
		
		for (int i = 0; i < filesCount; i++)
		{
			String name = fileList.get(i);
			
			// Names without the .class suffix, such as directories, are skipped silently.
			if (name.endsWith(".class"))
			{
				browser.message = "\u0110ang ki\u00ea\u0309m tra " + name;
				browser.repaint();
				
				if (!preverifyClass(path + name, prev + name))
				{
					browser.message = name + "\nKh\u00f4ng th\u00ea\u0309 xem";
					browser.mode = -1;
					browser.repaint();
					
					// The cache is indexed by the slash count of a path; the slot for the "prev/"
					// path is emptied so a stale listing is not reused. 201 is the same bound used
					// when filling the cache.
					int depth = browser.countOccurrences(browser.currentPath + "prev/", "/");

					if (depth < 201)
					{
						browser.cachedPaths[depth] = null;
						browser.cachedEntries[depth] = null;
					}
					return;
				}
			}
		}

		// Update
		browser.entries = browser.fileManager.listDirectory(browser.currentPath);
		browser.selected = new boolean[browser.entries.length];

		if (browser.currentPath.equals(browser.parent.currentPath))
		{
			browser.parent.entries = browser.entries;
			browser.parent.selected = browser.selected;
		}
		FileSelection.highlightByName("prev/", browser);

		int depth = browser.countOccurrences(browser.currentPath + "prev/", "/");

		if (depth < 201)
		{
			browser.cachedPaths[depth] = null;
			browser.cachedEntries[depth] = null;
		}
	
		browser.mode = 0;
		browser.repaint();
	}

	/**
	 * The ClassWriter flags from ASM ask for max stack and locals and for stack map frames to be
	 * computed, while SKIP_FRAMES makes the reader ignore frames already in the input. Any
	 * exception, including from unreadable source bytes, returns false.
	 */
	public boolean preverifyClass(String source, String target)
	{		
		try
		{
			ClassPreprocessor cp = new ClassPreprocessor(ZipArchiveReader.readFileBytes(source));
			ByteSink bs = new ByteSink(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);

			cp.preverify(bs);
			cp.write(bs, ClassReader.SKIP_FRAMES);
			    
			FileConnection conn = (FileConnection)Connector.open(target, Connector.READ_WRITE, true);

			if (!conn.exists())
				conn.create();
			else
			{
				// An existing target is deleted and recreated so the new bytes fully replace the
				// old file.
				conn.delete();
				conn.create();
			}
				
			DataOutputStream dos = conn.openDataOutputStream();
				dos.write(bs.toByteArray());
				dos.close();

			conn.close();
			Runtime.getRuntime().gc();
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public PreverifyTask(FileBrowserCanvas b)
	{
		this.browser = b;
		
		// A selection takes precedence over the entry under the cursor.
		if (FileSelection.countSelected(b) > 0)
			fileList = FileSelection.getSelectedNames(b);
		else
		{
			fileList = new StringList();
			fileList.add(b.entries[b.row + b.pageStart]);
		}

		thread = new Thread(this);
			thread.start();
	}
}
