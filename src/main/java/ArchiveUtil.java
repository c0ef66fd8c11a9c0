import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class ArchiveUtil {

	/**
	 * Adds every file below dir to files, named prefix + the path below dir. A folder that cannot
	 * be listed adds nothing.
	 */
	public static void collectFiles(String dir, String prefix, StringList files) {
		Enumeration children;
		try {
			FileConnection connection = (FileConnection) Connector.open("file://" + dir, Connector.READ);
			// The second argument true includes hidden entries.
			children = connection.list("*", true);
			connection.close();
		} catch (IOException e) {
			return;
		}
		while (children.hasMoreElements()) {
			String child = (String) children.nextElement();
			if (child.endsWith("/"))
				collectFiles(dir + child, prefix + child, files);
			else
				files.add(prefix + child);
		}
	}
}
