/*
 * Holds one archive entry's name, sizes, offset, method, time, attributes, CRC and flags. readName
 * decodes the raw name bytes with the platform charset, turns backslashes into slashes, then
 * re-encodes the name and decodes it as UTF-8. The constructor encodes a given path as UTF-8 to
 * fill nameBytes and nameLength.
 */
import java.util.Calendar;
import java.util.Date;

public class ZipEntry {
	public String name;
	public int nameLength;
	byte[] nameBytes = null;
	public int compressedSize;
	public int uncompressedSize;

	public int headerOffset;
	public int method;
	public int dosTime;
	public short attributes;
	public int crc;
	public int flags;

	public void readName(byte[] bytes, int offset, int count) {
		this.nameLength = count;

		this.name = new String(bytes, offset, count).replace('\\', '/');

		this.nameBytes = this.name.getBytes();
		try {
			// If UTF-8 decoding throws, name keeps the platform-decoded text.
			this.name = new String(this.nameBytes, "utf-8");
		} catch (Exception e) {
		}
	}

	public void setDosTime(long time) {
		Calendar calendar = Calendar.getInstance();
		// A time of zero or less keeps the calendar at the current time.
		if (time > 0L)
			calendar.setTime(new Date(time));
		// Packs years since 1980 from bit 25, month 1–12 from bit 21, then day, hour, minute and
		// halved seconds; for example, 46 seconds is stored as 23.
		this.dosTime = (calendar.get(Calendar.YEAR) - 1980 << 25
				| calendar.get(Calendar.MONTH) + 1 << 21
				| calendar.get(Calendar.DATE) << 16
				| calendar.get(Calendar.HOUR_OF_DAY) << 11
				| calendar.get(Calendar.MINUTE) << 5 | calendar.get(Calendar.SECOND) >> 1);
	}

	public void setAttributes(int value) {
		attributes = ((short) value);
	}

	public int getAttributes() {
		return this.attributes;
	}

	public byte[] getNameBytes() {
		return this.nameBytes;
	}

	/**
	 * Directory entries are recognised only by a trailing slash in the name.
	 */
	public boolean isDirectory() {
		return this.name.endsWith("/");
	}

	public String toString() {
		return this.name;
	}

	/**
	 * A null path leaves name and nameBytes null.
	 */
	public ZipEntry(String path) {
		if (path != null) {
			this.name = path.replace('\\', '/');
			try {
				this.nameBytes = this.name.getBytes("utf-8");
				this.nameLength = this.nameBytes.length;
				this.name = new String(this.nameBytes, "utf-8");
			} catch (Exception e) {
			}
		}
	}
}
