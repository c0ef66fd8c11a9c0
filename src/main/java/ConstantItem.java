/**
 * Pool entry holding a type and its value, with a precomputed non-negative hash and a next link
 * for chaining.
 */
final class ConstantItem {

  int index;
  int type;
  int intValue;
  long longValue;
  String strValue1;
  String strValue2;
  String strValue3;
  int hashCode;
  ConstantItem next;

  ConstantItem() {}

  ConstantItem(int index) {
    this.index = index;
  }

  /**
   * Copies type, values and hash under a new index; next is not copied.
   */
  ConstantItem(int index, ConstantItem src) {
    this.index = index;
    this.type = src.type;
    this.intValue = src.intValue;
    this.longValue = src.longValue;
    this.strValue1 = src.strValue1;
    this.strValue2 = src.strValue2;
    this.strValue3 = src.strValue3;
    this.hashCode = src.hashCode;
  }

  final void setInt(int value) {
    this.type = 3;
    this.intValue = value;
    // The mask applies after the addition and clears the sign bit; for example, setInt(5) hashes
    // to 8.
    this.hashCode = Integer.MAX_VALUE & this.type + value;
  }

  final void setLong(long value) {
    this.type = 5;
    this.longValue = value;
    this.hashCode = Integer.MAX_VALUE & this.type + (int)value;
  }

  final void setFloat(float value) {
    this.type = 4;
    this.intValue = Float.floatToIntBits(value);
    // Hashes the truncated value, so 1.2f and 1.7f share a hash, while intValue keeps their exact
    // bits.
    this.hashCode = Integer.MAX_VALUE & this.type + (int)value;
  }

  final void setDouble(double value) {
    this.type = 6;
    this.longValue = Double.doubleToLongBits(value);
    this.hashCode = Integer.MAX_VALUE & this.type + (int)value;
  }

  final void setValues(int type, String strVal1, String strVal2, String strVal3) {
    this.type = type;
    this.strValue1 = strVal1;
    this.strValue2 = strVal2;
    this.strValue3 = strVal3;
    // Types 1, 7, 8 and 13 hash one string and 12 hashes two; all others hash three, so those
    // three must be non-null.
    switch(type) {
    case 1:
    case 7:
    case 8:
    case 13:
      this.hashCode = Integer.MAX_VALUE & type + strVal1.hashCode();
      break;
    default:
      this.hashCode = Integer.MAX_VALUE & type + strVal1.hashCode() * strVal2.hashCode() * strVal3.hashCode();
      break;
    case 12:
      this.hashCode = Integer.MAX_VALUE & type + strVal1.hashCode() * strVal2.hashCode();
    }

  }
}
