/*
 * Loads a whole archive into memory and parses its central directory into a vector of ZipEntry
 * objects, and holds the window, bit and table state that resetState and the constructors
 * initialise. The URL constructor loads the bytes as a resource when the path starts with "/" and
 * as a file otherwise. Both static loaders return null instead of throwing. Parsing finds the end
 * record by scanning backward, then walks each central header in turn. release drops the buffers
 * and entries afterwards.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class ZipArchiveReader
{
    private byte[] window = new byte[32768];
    private int windowSize;
    private int windowPos;
    private long totalBytes;
    private boolean noWrap;
    private boolean headerRead;

    private byte bitBuffer;
    int bitCount;

    int matchLength;
    int matchDistance;
    byte[] outBuffer;
    long[] symbolCounts;
    short[] literalTable;
    short[] distanceTable;
    private int entryLimit;

	byte[] headerBuffer = new byte[8];
	int dataLength;
	public byte[] data;
	Vector entries;
	private int position;

    public ZipArchiveReader(String archiveURL) throws IOException
    {
		// entryLimit 0, noWrap false, and the central directory is read.
		this((archiveURL.startsWith("/") ? readResourceBytes(archiveURL) : readFileBytes(archiveURL)), 0, false, true);
    }

    public static byte[] readFileBytes(String fileName)
    {
		FileConnection    conn = null;
		DataInputStream stream = null;

		try
		{
			conn = (FileConnection)Connector.open(fileName, Connector.READ);
			
			// Returns null for a missing path, a directory or an unreadable file; the whole file
			// is read into one array sized from fileSize.
			if (conn.exists() && !conn.isDirectory() && conn.canRead())
			{
				byte[] b = new byte[(int)conn.fileSize()];
					stream = conn.openDataInputStream();
					stream.readFully(b);
					stream.close();
				
				return b;
			}
			else
				return null;
		}
		catch (Throwable t)
		{
			return null;
		}
		finally
		{
			try
			{
				if (stream != null)
					stream.close();
			}
			catch (Throwable t3)
			{
				// Do nothing
			}
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (Throwable t2)
				{
					// Do nothing
				}
			}
		}
	}

    public static byte[] readResourceBytes(String path)
    {
		InputStream in = path.getClass().getResourceAsStream(path);

		if (in != null)
		{
			try
			{
				DataInputStream ddis = new DataInputStream(in);

				// available() is taken as the full resource length.
				byte[] b = new byte[in.available()];					
					ddis.readFully(b);
					ddis.close();

				return b;
			}
			catch (Throwable t)
			{				
				return null;
			}
			finally
			{
				try
				{
					in.close();
				}
				catch (Throwable t)
				{
					// Do nothing
				}
			}
		}
		else
		{
			return null;
		}
	}

	public ZipArchiveReader(byte[] b, int entryLimit, boolean noWrap, boolean readCentralDirectory) throws IOException
	{
		// Uses a default window size of 1024.
		this(b, 1024, entryLimit, noWrap, readCentralDirectory);
	}

    public ZipArchiveReader(byte[] b, int windowSize, int entryLimit, boolean noWrap, boolean readCentralDirectory) throws IOException
    {
		// The end-of-central-directory record is 22 bytes, so parsing needs at least 23; null or
		// shorter input throws IOException, and a missing directory is not reported as an error.
		if (b != null && (!readCentralDirectory || b.length >= 23))
		{
			setInput(b, b.length);

			if (readCentralDirectory)
				readCentralDirectory();

			resetState();

			this.noWrap = noWrap;
			this.entryLimit = entryLimit;
			literalTable = new short[1152];
			distanceTable = new short[128];
			this.windowSize = windowSize;
			// The output buffer holds the window plus 300 extra bytes.
			outBuffer = new byte[windowSize + 300];

		}
		else
			throw new IOException();
	}

	/**
	 * Reset the decoding state
	 */
	final void resetState()
	{
		headerRead = false;
		bitBuffer = 0;
		symbolCounts = new long[2];
		windowPos = 0;
		totalBytes = 0;
		bitCount = 0;
		matchLength = 0;
		matchDistance = 0;
	}
	
	/**
	 * Throw everything away
	 */
	public void release()
	{
		// Afterwards the parsed data and tables are gone, so this reader cannot be used again.
		data = null;
		entries = null;
		symbolCounts = null;
		literalTable = null;
		distanceTable = null;
	}

	void setPosition(int pos)
	{
		position = pos;
	}

	private void setInput(byte[] b, int length)
	{
		position = 0;
		data = b;
		dataLength = length;
	}

	int getPosition()
	{
		return position;
	}
	
	void skip(int delta)
	{
		position += delta;
	}

	/**
	 * Big-endian, used only to compare signatures: the bytes "PK" 1 2 read as 0x504B0102.
	 */
	private int readInt()
	{
		return (
			((data[position++] & 0xff) << 24) |
			((data[position++] & 0xff) << 16) |
			((data[position++] & 0xff) << 8) |
			(data[position++] & 0xff));
	}
			
	/**
	 * Little-endian, as in ZIP headers: bytes 0x34 0x12 give 0x1234.
	 */
	int readUnsignedShort()
	{
		return (((data[position++] & 0xff)) | (((data[position++] & 0xff) << 8)));
	}

	private int readIntLittle()
	{
		return (
			((data[position++] & 0xff)) | 
			((data[position++] & 0xff) << 8) | 
			((data[position++] & 0xff) << 16) | 
			((data[position++] & 0xff) << 24)
			);
	}

	private boolean readCentralDirectory()
	{
		byte[] buf=data;
		// The end record starts at least 22 bytes from the end; the scan walks backward past any
		// trailing comment until it finds "PK" 5 6.
		int index=dataLength - 22;

		while (index > 0)
		{
			if (buf[index] == 'P' && buf[index+1] == 'K' &&
				buf[index+2] == 5 && buf[index+3] == 6)
				break;
			index--;
		}

		if (index < 20)
			return false; // central dir not found

		// Offset 16 in the end record holds the offset at which the central directory starts, and
		// position jumps there.
		setPosition(index + 16);
		setPosition(readIntLittle());
		entries = new Vector();
		// Slot 0 is kept for the manifest, and the reader sits there as a placeholder until one is
		// found.
		entries.addElement(this);

		// Central directory file header signature "PK\1\2"
		while (readInt() == 0x504B0102)
		{
			ZipEntry newEntry = new ZipEntry(null);		// NoName entry

			skip(4); // VersionMade, VersionToExtract

			newEntry.flags = readUnsignedShort();

			newEntry.method = readUnsignedShort();

			newEntry.dosTime      = readIntLittle();
			newEntry.crc = readIntLittle();
			newEntry.compressedSize = readIntLittle();
			newEntry.uncompressedSize = readIntLittle();
			newEntry.nameLength = readUnsignedShort();

			int extraLength = readUnsignedShort();
			int commentLength = readUnsignedShort();

			skip(8); // DiskStart, FileAttributesInternal, FileAttributesExternal

			newEntry.headerOffset = readIntLittle();

			newEntry.readName(data, getPosition(), newEntry.nameLength);

			skip(newEntry.nameLength);

			// Directory entries are dropped, so only files are listed.
			if (!newEntry.isDirectory()) // No directory entries
			{
				if (newEntry.name.equals("META-INF/MANIFEST.MF"))
					entries.setElementAt(newEntry, 0);
				else
					entries.addElement(newEntry);
			}
			// Skipping the extra field and comment lands on the next header; the loop stops when
			// the next four bytes are not the header signature.
			skip(extraLength + commentLength);
		}
		return true;
	}

	public Vector getEntries()
	{
		return entries;
	}
}
