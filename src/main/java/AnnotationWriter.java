/**
 * Serializes annotation element values into a ByteVector. Each write call appends an optional name
 * index, a one-byte tag and a two-byte constant-pool index taken from the ByteSink, then counts
 * the value in size. writeAnnotation and writeArray start a nested writer on the same buffer, and
 * that writer's count sits in a two-byte placeholder that updateLength patches later. Writers are
 * chained through next. put and putAll patch counts along that chain, then emit a length, a count
 * and each writer's bytes, last writer first.
 */
final class AnnotationWriter {

  private final ByteSink constantPool;
  private final ByteVector data;
  /**
   * Number of values written so far; updateLength copies it into the two bytes at lengthOffset.
   */
  private int size;
  /**
   * Buffer holding the count placeholder, or null when there is no count to patch; for nested
   * writers it is the same buffer as data.
   */
  private final ByteVector lengthHolder;
  private final int lengthOffset;
  /**
   * When true, every value is preceded by the two-byte index of its name; array writers are
   * created with false, so elements carry no names.
   */
  private final boolean named;
  AnnotationWriter next;
  /**
   * Reverse link, rebuilt on every put or putAll call so the chain can be emitted from its last
   * writer back to this one.
   */
  private AnnotationWriter previous;

  AnnotationWriter(ByteSink constantPool, boolean named, ByteVector data, ByteVector lengthHolder, int lengthOffset) {
    this.constantPool = constantPool;
    this.named = named;
    this.data = data;
    this.lengthHolder = lengthHolder;
    this.lengthOffset = lengthOffset;
  }

  public final void writeValue(String name, Object value) {
    ++this.size;
    if (this.named) {
      this.data.putShort(this.constantPool.utf8Index(name));
    }

    // Scalars write a tag byte and then the index of their pool constant; byte, boolean, char and
    // short all go through intItem, with a boolean stored as 1 or 0.
    if (value instanceof String) {
      this.data.putByteShort(115, this.constantPool.utf8Index((String)value));
    } else if (value instanceof Byte) {
      this.data.putByteShort(66, this.constantPool.intItem(((Byte)value).byteValue()).index);
    } else if (value instanceof Boolean) {
      int intValue = ((Boolean)value).booleanValue() ? 1 : 0;
      this.data.putByteShort(90, this.constantPool.intItem(intValue).index);
    } else if (value instanceof Character) {
      this.data.putByteShort(67, this.constantPool.intItem(((Character)value).charValue()).index);
    } else if (value instanceof Short) {
      this.data.putByteShort(83, this.constantPool.intItem(((Short)value).shortValue()).index);
    } else {
      ConstantItem item;
      if (value instanceof Type) {
        this.data.putByteShort(99, this.constantPool.utf8Index(((Type)value).getDescriptor()));
      } else {
        int i;
        byte[] bytes;
        // Primitive arrays write an array tag and the element count, then one tag-plus-index entry
        // per element; size grows by one for the whole array, not per element.
        if (value instanceof byte[]) {
          bytes = (byte[])value;
          this.data.putByteShort(91, bytes.length);

          for(i = 0; i < bytes.length; ++i) {
            this.data.putByteShort(66, this.constantPool.intItem(bytes[i]).index);
          }
        } else if (value instanceof boolean[]) {
          boolean[] booleans = (boolean[])value;
          this.data.putByteShort(91, booleans.length);

          for(i = 0; i < booleans.length; ++i) {
            this.data.putByteShort(90, this.constantPool.intItem((booleans[i] ? 1 : 0)).index);
          }
        } else if (value instanceof short[]) {
          short[] shorts = (short[])value;
          this.data.putByteShort(91, shorts.length);

          for(i = 0; i < shorts.length; ++i) {
            this.data.putByteShort(83, this.constantPool.intItem(shorts[i]).index);
          }
        } else if (value instanceof char[]) {
          char[] chars = (char[])value;
          this.data.putByteShort(91, chars.length);

          for(i = 0; i < chars.length; ++i) {
            this.data.putByteShort(67, this.constantPool.intItem(chars[i]).index);
          }
        } else if (value instanceof int[]) {
          int[] ints = (int[])value;
          this.data.putByteShort(91, ints.length);

          for(i = 0; i < ints.length; ++i) {
            this.data.putByteShort(73, this.constantPool.intItem(ints[i]).index);
          }
        } else if (value instanceof long[]) {
          long[] longs = (long[])value;
          this.data.putByteShort(91, longs.length);

          for(i = 0; i < longs.length; ++i) {
            this.data.putByteShort(74, this.constantPool.longItem(longs[i]).index);
          }
        } else if (value instanceof float[]) {
          float[] floats = (float[])value;
          this.data.putByteShort(91, floats.length);

          for(i = 0; i < floats.length; ++i) {
            this.data.putByteShort(70, this.constantPool.floatItem(floats[i]).index);
          }
        } else if (value instanceof double[]) {
          double[] doubles = (double[])value;
          this.data.putByteShort(91, doubles.length);

          for(i = 0; i < doubles.length; ++i) {
            this.data.putByteShort(68, this.constantPool.doubleItem(doubles[i]).index);
          }
        } else {
          // Any other value goes through constantItem, and its item type indexes the tag string;
          // an item of type 3, as setInt produces, picks charAt(3), which is 'I'.
          item = this.constantPool.constantItem(value);
          this.data.putByteShort(".s.IFJDCS".charAt(item.type), item.index);
        }
      }
    }

  }

  public final void writeEnum(String name, String desc, String value) {
    ++this.size;
    if (this.named) {
      this.data.putShort(this.constantPool.utf8Index(name));
    }

    this.data.putByteShort(101, this.constantPool.utf8Index(desc)).putShort(this.constantPool.utf8Index(value));
  }

  public final AnnotationWriter writeAnnotation(String name, String desc) {
    ++this.size;
    if (this.named) {
      this.data.putShort(this.constantPool.utf8Index(name));
    }

    // The trailing zero short is the placeholder for the nested count; the returned writer aims
    // lengthOffset at it (data.length - 2) and appends straight after it, so it must be finished
    // before this writer writes again.
    this.data.putByteShort(64, this.constantPool.utf8Index(desc)).putShort(0);
    return new AnnotationWriter(this.constantPool, true, this.data, this.data, this.data.length - 2);
  }

  public final AnnotationWriter writeArray(String name) {
    ++this.size;
    if (this.named) {
      this.data.putShort(this.constantPool.utf8Index(name));
    }

    // Same placeholder scheme as writeAnnotation, but the nested writer is unnamed.
    this.data.putByteShort(91, 0);
    return new AnnotationWriter(this.constantPool, false, this.data, this.data, this.data.length - 2);
  }

  /**
   * Writes size big-endian and keeps only its low 16 bits; for example, 300 gives the bytes 1 and
   * 44.
   */
  public final void updateLength() {
    if (this.lengthHolder != null) {
      byte[] bytes = this.lengthHolder.data;
      int offset = this.lengthOffset;
      bytes[offset] = (byte)(this.size >>> 8);
      bytes[offset + 1] = (byte)this.size;
    }

  }

  final int getSize() {
    int size = 0;

    // Total payload bytes of this writer and every writer after it on the next chain, without any
    // header.
    for(AnnotationWriter annotation = this; annotation != null; annotation = annotation.next) {
      size += annotation.data.length;
    }

    return size;
  }

  final void put(ByteVector out) {
    int n = 0;
    // Starts at 2 for the two-byte annotation count written after the length.
    int size = 2;
    AnnotationWriter last = null;

    AnnotationWriter annotation;
    for(annotation = this; annotation != null; annotation = annotation.next) {
      ++n;
      size += annotation.data.length;
      // Only writers on the next chain are patched here; a nested writer's count is written only
      // by its own updateLength call.
      annotation.updateLength();
      annotation.previous = last;
      last = annotation;
    }

    out.putInt(size);
    out.putShort(n);

    // Emits in reverse chain order. For example, a chain of A then B with 10 and 6 bytes gives
    // length 18 and count 2, followed by B's bytes and then A's.
    for(annotation = last; annotation != null; annotation = annotation.previous) {
      out.putByteArray(annotation.data.data, 0, annotation.data.length);
    }

  }

  static void putAll(AnnotationWriter[] annotations, int offset, ByteVector out) {
    // One byte for the slot count plus a two-byte count per slot from offset on; for example, 3
    // slots with offset 1 start at 5.
    int size = 1 + 2 * (annotations.length - offset);

    int i;
    for(i = offset; i < annotations.length; ++i) {
      // Null slots add no payload but still emit a zero count below.
      size += annotations[i] == null ? 0 : annotations[i].getSize();
    }

    out.putInt(size).putByte(annotations.length - offset);

    for(i = offset; i < annotations.length; ++i) {
      AnnotationWriter annotation = annotations[i];
      AnnotationWriter last = null;
      int n = 0;

      while(annotation != null) {
        ++n;
        annotation.updateLength();
        annotation.previous = last;
        last = annotation;
        annotation = annotation.next;
      }

      out.putShort(n);

      for(; last != null; last = last.previous) {
        out.putByteArray(last.data.data, 0, last.data.length);
      }
    }

  }
}
