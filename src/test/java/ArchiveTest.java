/*
 * Tests the jar rebuild started by pressing fire on a jar in one pane. The files marked in the
 * other pane are written into a new jar beside it, ahead of the old jar's entries, with a
 * same-named file replaced and the marks cleared. writeJar builds the input with the JDK's jar
 * stream, so the copy has to cope with deflated entries followed by data descriptors, a stored
 * entry, a folder entry and an empty entry with a non-ASCII name. With nothing marked, only a
 * message shows and no file is made.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class ArchiveTest extends MidletHarness {

	/** A jar as the JDK writes it: deflated entries with data descriptors, one stored entry. */
	static void writeJar(File file) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest)) {
			out.putNextEntry(new ZipEntry("Foo.class"));
			out.write(new byte[2000]);
			byte[] stored = "stored data".getBytes("UTF-8");
			ZipEntry entry = new ZipEntry("data.txt");
			// A stored entry needs its size and CRC before putNextEntry, since they go in its
			// local header; the deflated entries get a data descriptor after their data instead.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(stored.length);
			CRC32 crc = new CRC32();
			crc.update(stored);
			entry.setCrc(crc.getValue());
			out.putNextEntry(entry);
			out.write(stored);
			out.putNextEntry(new ZipEntry("res/"));
			out.putNextEntry(new ZipEntry("res/icon.txt"));
			out.write("icon icon icon icon".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("res/\u1ea3nh.txt"));
		}
	}

	static byte[] content(JarFile jar, String name) throws Exception {
		return readAll(jar.getInputStream(jar.getEntry(name)));
	}

	@Test
	public void fireOnAJarRebuildsItWithTheFilesMarkedInTheOtherPane() throws Exception {
		File original = new File(root("c"), "app.jar");
		writeJar(original);
		write(new File(root("e"), "data.txt"), "replaced");
		write(new File(root("e"), "lib/deep/y.txt"), "why");
		write(new File(root("e"), "unmarked.txt"), "no");
		MrAn midlet = start("memory");
		open(midlet.rightPane, "/e/");
		highlight(midlet.rightPane, "data.txt");
		// '0' marks the highlighted row; marking the lib/ folder brings in the whole tree below
		// it, here lib/deep/y.txt.
		press(midlet.rightPane, '0');
		highlight(midlet.rightPane, "lib/");
		press(midlet.rightPane, '0');
		FileBrowserCanvas pane = midlet.leftPane;
		open(pane, "/c/");
		highlight(pane, "app.jar");
		press(pane, FIRE);
		waitIdle(pane);
		assertEquals(0, pane.mode);
		// The new jar is named after the old one with -New before .jar, and the pane highlights
		// it.
		assertEquals("app-New.jar", highlighted(pane));
		assertEquals("the marks in the other pane are cleared", 0, FileSelection.countSelected(midlet.rightPane));

		File rebuilt = new File(root("c"), "app-New.jar");
		List<String> names = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(rebuilt))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				names.add(entry.getName());
				readAll(in); // checks the CRC-32 and sizes of each local entry
			}
		}
		// The new files come first, lib/deep/y.txt ahead of data.txt, then the old entries in
		// their jar order, without the replaced data.txt and without the folder entry res/.
		assertEquals(Arrays.asList("lib/deep/y.txt", "data.txt", "META-INF/MANIFEST.MF", "Foo.class", "res/icon.txt",
				"res/\u1ea3nh.txt"),
				names);
		try (JarFile jar = new JarFile(rebuilt); JarFile old = new JarFile(original)) {
			assertEquals("1.0", jar.getManifest().getMainAttributes().getValue("Manifest-Version"));
			assertEquals("replaced", new String(content(jar, "data.txt"), "UTF-8"));
			assertEquals("why", new String(content(jar, "lib/deep/y.txt"), "UTF-8"));
			// Copied entries keep their deflated bytes: same content, same compressed size and
			// still DEFLATED, so they were not recompressed.
			for (String name : new String[] { "Foo.class", "res/icon.txt" }) {
				assertArrayEquals(content(old, name), content(jar, name));
				assertEquals(old.getEntry(name).getCompressedSize(), jar.getEntry(name).getCompressedSize());
				assertEquals(ZipEntry.DEFLATED, jar.getEntry(name).getMethod());
			}
			// The replacement is written stored, as new entries are.
			assertEquals(ZipEntry.STORED, jar.getEntry("data.txt").getMethod());
		}
	}

	@Test
	public void withNothingMarkedTheHintShows() throws Exception {
		writeJar(new File(root("c"), "app.jar"));
		FileBrowserCanvas pane = start("memory").leftPane;
		open(pane, "/c/");
		highlight(pane, "app.jar");
		press(pane, FIRE);
		// Mode -1 is the message box, shown instead of starting the rebuild.
		assertEquals(-1, pane.mode);
		assertTrue(pane.message.startsWith("S\u01b0\u0309 du\u0323ng"));
		assertFalse(new File(root("c"), "app-New.jar").exists());
	}
}
