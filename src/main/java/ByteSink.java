import org.objectweb.asm.ClassWriter;

/**
 * The class writer that preverified classes go to, also the constant pool of AnnotationWriter.
 * Classes that cannot be loaded here, the phone program's own, merge to java/lang/Object, except
 * the class being written, which merges through its super class.
 */
public class ByteSink extends ClassWriter {
	String className;
	String superName;

	public ByteSink(int flags) {
		super(flags);
	}

	protected String getCommonSuperClass(String type1, String type2) {
		if (type1.equals(type2))
			return type1;
		if (type1.equals(className))
			return getCommonSuperClass(superName, type2);
		if (type2.equals(className))
			return getCommonSuperClass(type1, superName);
		try {
			return super.getCommonSuperClass(type1, type2);
		} catch (RuntimeException e) {
			return "java/lang/Object";
		}
	}

	int utf8Index(String value) {
		return newUTF8(value);
	}

	ConstantItem intItem(int value) {
		ConstantItem item = new ConstantItem(newConst(new Integer(value)));
		item.setInt(value);
		return item;
	}

	ConstantItem longItem(long value) {
		ConstantItem item = new ConstantItem(newConst(new Long(value)));
		item.setLong(value);
		return item;
	}

	ConstantItem floatItem(float value) {
		ConstantItem item = new ConstantItem(newConst(new Float(value)));
		item.setFloat(value);
		return item;
	}

	ConstantItem doubleItem(double value) {
		ConstantItem item = new ConstantItem(newConst(new Double(value)));
		item.setDouble(value);
		return item;
	}

	/**
	 * The numeric constants that writeValue has not handled by their own type.
	 */
	ConstantItem constantItem(Object value) {
		if (value instanceof Integer)
			return intItem(((Integer) value).intValue());
		if (value instanceof Long)
			return longItem(((Long) value).longValue());
		if (value instanceof Float)
			return floatItem(((Float) value).floatValue());
		return doubleItem(((Double) value).doubleValue());
	}
}
