/**
 * Growable big-endian byte buffer: length is the number of bytes used, and data is the backing
 * array, which may be larger. Every put method checks capacity, grows through enlarge, writes its
 * bytes and returns this so calls can be chained.
 */
public final class ByteVector {

	byte[] data;
	int length;

	public ByteVector() {
		this.data = new byte[64];
	}

	public ByteVector(int initialSize) {
		this.data = new byte[initialSize];
	}

	public final ByteVector putByte(int b) {
		int length;
		if ((length = this.length) + 1 > this.data.length) {
			this.enlarge(1);
		}

		this.data[length++] = (byte) b;
		this.length = length;
		return this;
	}

	final ByteVector putTwoBytes(int b1, int b2) {
		int length;
		if ((length = this.length) + 2 > this.data.length) {
			this.enlarge(2);
		}

		byte[] data;
		(data = this.data)[length++] = (byte) b1;
		data[length++] = (byte) b2;
		this.length = length;
		return this;
	}

	public final ByteVector putShort(int s) {
		int length;
		if ((length = this.length) + 2 > this.data.length) {
			this.enlarge(2);
		}

		byte[] data;
		(data = this.data)[length++] = (byte) (s >>> 8);
		data[length++] = (byte) s;
		this.length = length;
		return this;
	}

	final ByteVector putByteShort(int b, int s) {
		int length;
		if ((length = this.length) + 3 > this.data.length) {
			this.enlarge(3);
		}

		byte[] data;
		(data = this.data)[length++] = (byte) b;
		data[length++] = (byte) (s >>> 8);
		data[length++] = (byte) s;
		this.length = length;
		return this;
	}

	public final ByteVector putInt(int i) {
		int length;
		if ((length = this.length) + 4 > this.data.length) {
			this.enlarge(4);
		}

		byte[] data;
		(data = this.data)[length++] = (byte) (i >> 24);
		data[length++] = (byte) (i >>> 16);
		data[length++] = (byte) (i >>> 8);
		data[length++] = (byte) i;
		this.length = length;
		return this;
	}

	public final ByteVector putLong(long l) {
		int length;
		if ((length = this.length) + 8 > this.data.length) {
			this.enlarge(8);
		}

		byte[] data = this.data;
		// The long is split into its high and low 32-bit halves, each written high byte first.
		int i = (int) (l >>> 32);
		data[length++] = (byte) (i >> 24);
		data[length++] = (byte) (i >>> 16);
		data[length++] = (byte) (i >>> 8);
		data[length++] = (byte) i;
		i = (int) l;
		data[length++] = (byte) (i >> 24);
		data[length++] = (byte) (i >>> 16);
		data[length++] = (byte) (i >>> 8);
		data[length++] = (byte) i;
		this.length = length;
		return this;
	}

	public final ByteVector putUTF8(String s) {
		int charLength = s.length();
		int length;
		// Reserves room for the case where every char takes one byte; the slow path below grows
		// the buffer again if needed.
		if ((length = this.length) + 2 + charLength > this.data.length) {
			this.enlarge(charLength + 2);
		}

		byte[] data;
		(data = this.data)[length++] = (byte) (charLength >>> 8);
		data[length++] = (byte) charLength;

		int i;
		char c;
		for (i = 0; i < charLength; ++i) {
			// Chars 1 to 127 take one byte. The first char outside that range, including zero,
			// switches to computing the exact encoded length.
			if ((c = s.charAt(i)) < 1 || c > 127) {
				// Starts from the i one-byte chars already written, then adds 1, 2 or 3 bytes per
				// remaining char; for example, a letter followed by char code 233 gives 3.
				int byteLength = i;

				int j;
				char cj;
				for (j = i; j < charLength; ++j) {
					if ((cj = s.charAt(j)) >= 1 && cj <= 127) {
						++byteLength;
					} else if (cj > 2047) {
						byteLength += 3;
					} else {
						byteLength += 2;
					}
				}

				// Rewrites the two-byte prefix at the string's start, which until now held the
				// char count.
				data[this.length] = (byte) (byteLength >>> 8);
				data[this.length + 1] = (byte) byteLength;
				if (this.length + 2 + byteLength > data.length) {
					// Stores the bytes written so far as the length, so enlarge copies them along
					// with the prefix.
					this.length = length;
					this.enlarge(byteLength + 2);
					data = this.data;
				}

				for (j = i; j < charLength; ++j) {
					if ((cj = s.charAt(j)) >= 1 && cj <= 127) {
						data[length++] = (byte) cj;
					} else if (cj > 2047) {
						data[length++] = (byte) (224 | cj >> 12 & 15);
						data[length++] = (byte) (128 | cj >> 6 & 63);
						data[length++] = (byte) (128 | cj & 63);
					} else {
						data[length++] = (byte) (192 | cj >> 6 & 31);
						data[length++] = (byte) (128 | cj & 63);
					}
				}
				break;
			}

			data[length++] = (byte) c;
		}

		this.length = length;
		return this;
	}

	public final ByteVector putByteArray(byte[] b, int offset, int len) {
		if (this.length + len > this.data.length) {
			this.enlarge(len);
		}

		// With a null array, the len bytes are reserved and skipped without being written.
		if (b != null) {
			System.arraycopy(b, offset, this.data, this.length, len);
		}

		this.length += len;
		return this;
	}

	private void enlarge(int size) {
		// Grows to double the capacity or to exactly what is needed, whichever is larger; for
		// example, capacity 64, length 60 and size 8 give 128.
		int length1 = 2 * this.data.length;
		int length2 = this.length + size;
		byte[] newData = new byte[length1 > length2 ? length1 : length2];
		System.arraycopy(this.data, 0, newData, 0, this.length);
		this.data = newData;
	}
}
