import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes a zip archive to a file: new entries are stored, copied entries keep their compressed
 * data. close() adds the central directory.
 */
public class JarWriter {
	static int[] crcTable;

	FileConnection connection;
	OutputStream output;
	// Bytes written so far, which is where the next local header starts.
	int offset;
	Vector written = new Vector();
	ZipEntry current;
	ByteArrayOutputStream entryData;

	public JarWriter(String fileUrl) throws IOException {
		connection = (FileConnection) Connector.open(fileUrl, Connector.READ_WRITE);
		if (connection.exists())
			connection.delete();
		connection.create();
		output = connection.openOutputStream();
	}

	public void addEntry(String name) {
		current = new ZipEntry(name);
		current.setDosTime(System.currentTimeMillis());
		entryData = new ByteArrayOutputStream();
	}

	public void write(byte[] b) {
		entryData.write(b, 0, b.length);
	}

	public void closeEntry() throws IOException {
		byte[] b = entryData.toByteArray();
		current.method = 0;
		current.crc = crc32(b, 0, b.length);
		current.compressedSize = b.length;
		current.uncompressedSize = b.length;
		writeEntry(current, b, 0, b.length);
		entryData = null;
	}

	/**
	 * Copies the entry's compressed data from the reader's bytes. The data starts after the local
	 * header (30 bytes) and its own name and extra fields.
	 */
	public void copyEntry(ZipEntry entry, ZipArchiveReader reader) throws IOException {
		// The name and extra field lengths are the local header's last two fields.
		reader.setPosition(entry.headerOffset + 26);
		int start = entry.headerOffset + 30 + reader.readUnsignedShort() + reader.readUnsignedShort();
		ZipEntry copy = new ZipEntry(entry.name);
		copy.method = entry.method;
		copy.dosTime = entry.dosTime;
		copy.crc = entry.crc;
		copy.compressedSize = entry.compressedSize;
		copy.uncompressedSize = entry.uncompressedSize;
		writeEntry(copy, reader.data, start, entry.compressedSize);
	}

	void writeEntry(ZipEntry entry, byte[] b, int off, int len) throws IOException {
		entry.headerOffset = offset;
		byte[] header = new byte[30 + entry.nameLength];
		putInt(header, 0, 0x04034b50);
		putHeaderFields(header, 4, entry);
		System.arraycopy(entry.getNameBytes(), 0, header, 30, entry.nameLength);
		output.write(header);
		output.write(b, off, len);
		offset += header.length + len;
		written.addElement(entry);
	}

	/**
	 * Fills the fields that the local and central headers share, from the version needed to the
	 * extra field length (26 bytes). No flag is set, so no data descriptor follows.
	 */
	static void putHeaderFields(byte[] header, int at, ZipEntry entry) {
		putShort(header, at, 20);
		putShort(header, at + 2, 0);
		putShort(header, at + 4, entry.method);
		putInt(header, at + 6, entry.dosTime);
		putInt(header, at + 10, entry.crc);
		putInt(header, at + 14, entry.compressedSize);
		putInt(header, at + 18, entry.uncompressedSize);
		putShort(header, at + 22, entry.nameLength);
		putShort(header, at + 24, 0);
	}

	/**
	 * Writes the central directory and the end record and closes the file. Errors are dropped, as
	 * this also runs after a failed entry.
	 */
	public void close() {
		try {
			int start = offset;
			int count = written.size();
			for (int i = 0; i < count; i++) {
				ZipEntry entry = (ZipEntry) written.elementAt(i);
				byte[] header = new byte[46 + entry.nameLength];
				putInt(header, 0, 0x02014b50);
				putShort(header, 4, 20);
				putHeaderFields(header, 6, entry);
				// The comment length, disk number and attributes stay zero.
				putInt(header, 42, entry.headerOffset);
				System.arraycopy(entry.getNameBytes(), 0, header, 46, entry.nameLength);
				output.write(header);
				offset += header.length;
			}
			byte[] end = new byte[22];
			putInt(end, 0, 0x06054b50);
			putShort(end, 8, count);
			putShort(end, 10, count);
			putInt(end, 12, offset - start);
			putInt(end, 16, start);
			output.write(end);
			output.close();
			connection.close();
		} catch (IOException e) {
		}
	}

	static void putShort(byte[] b, int at, int value) {
		b[at] = (byte) value;
		b[at + 1] = (byte) (value >>> 8);
	}

	static void putInt(byte[] b, int at, int value) {
		putShort(b, at, value);
		putShort(b, at + 2, value >>> 16);
	}

	/**
	 * CRC-32 with the zip polynomial 0xEDB88320, the table built on first use.
	 */
	static int crc32(byte[] b, int off, int len) {
		if (crcTable == null) {
			int[] table = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++)
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				table[n] = c;
			}
			crcTable = table;
		}
		int crc = 0xFFFFFFFF;
		for (int i = off; i < off + len; i++)
			crc = crcTable[(crc ^ b[i]) & 0xff] ^ (crc >>> 8);
		return crc ^ 0xFFFFFFFF;
	}
}
