/**
 * Parses JVM type and method descriptors into Type values that point into a shared char array by
 * offset and length. Sorts 0 to 8 are primitive singletons built with no buffer. Sort 9 is an
 * array whose range covers its whole descriptor, and sort 10 is an object type whose range holds
 * only the name between L and ;. getDescriptor, equals and hashCode all work from these fields, so
 * Types parsed from different strings are equal when sort and characters match.
 */
public final class Type
{

    private static Type VOID_TYPE;
    private static Type BOOLEAN_TYPE;
    private static Type CHAR_TYPE;
    private static Type BYTE_TYPE;
    private static Type SHORT_TYPE;
    private static Type INT_TYPE;
    private static Type FLOAT_TYPE;
    private static Type LONG_TYPE;
    private static Type DOUBLE_TYPE;
    private final int sort;
    private final char buf[];
    private final int off;
    private final int len;

    private Type(int i, char chars[], int j, int k)
    {
        sort = i;
        buf = chars;
        off = j;
        len = k;
    }

    public static Type getType(String s)
    {
        return getTypeInternal(s.toCharArray(), 0);
    }

    public static Type getObjectType(String s)
    {
        char chars[] = s.toCharArray();
        // The whole string becomes the name, so java/lang/String gets the descriptor
        // Ljava/lang/String;. A string starting with [ is kept as an array descriptor.
        return new Type(chars[0] != '[' ? 10 : 9, chars, 0, chars.length);
    }

    public static Type[] getArgumentTypes(String s)
    {
        char chars[] = s.toCharArray();
        int i = 1;
        int j = 0;
        char c;
        // The first pass counts arguments. An L type skips to ; and counts once, while [ is not
        // counted, so the element after it counts for the array; (I[JLjava/lang/String;)V gives 3.
        while((c = chars[i++]) != ')')
        {
            if(c == 'L')
            {
                while(chars[i++] != ';') ;
                j++;
            } else
            if(c != '[')
                j++;
        }
        Type types[] = new Type[j];
        int k = 1;
        int l = 0;
        for(; chars[k] != ')'; l++)
        {
            types[l] = getTypeInternal(chars, k);
            // An object's len leaves out L and ;, hence the extra 2 when stepping to the next
            // argument.
            k += types[l].len + (types[l].sort != 10 ? 0 : 2);
        }

        return types;
    }

    public static int getArgumentsAndReturnSizes(String s)
    {
        // The count starts at 1; long and double arguments add 2, and every other argument, arrays
        // included, adds 1. For an array of doubles or longs, the i-- cancels one of the 2 added
        // when its element is read next. The result is shifted left by 2 with the return size in
        // the low bits, so (IJ)D gives 4 << 2 | 2 = 18.
        int i = 1;
        int j = 1;
        do
        {
            char c;
            if((c = s.charAt(j++)) == ')')
                break;
            if(c == 'L')
            {
                while(s.charAt(j++) != ';') ;
                i++;
            } else
            if(c == '[')
            {
                for(; (c = s.charAt(j)) == '['; j++) ;
                if(c == 'D' || c == 'J')
                    i--;
            } else
            if(c == 'D' || c == 'J')
                i += 2;
            else
                i++;
        } while(true);
        char c1 = s.charAt(j);
        return i << 2 | (c1 != 'V' ? c1 != 'D' && c1 != 'J' ? 1 : 2 : 0);
    }

    private static Type getTypeInternal(char chars[], int i)
    {
        switch(chars[i])
        {
        case 86: // 'V'
            return VOID_TYPE;

        case 90: // 'Z'
            return BOOLEAN_TYPE;

        case 67: // 'C'
            return CHAR_TYPE;

        case 66: // 'B'
            return BYTE_TYPE;

        case 83: // 'S'
            return SHORT_TYPE;

        case 73: // 'I'
            return INT_TYPE;

        case 70: // 'F'
            return FLOAT_TYPE;

        case 74: // 'J'
            return LONG_TYPE;

        case 68: // 'D'
            return DOUBLE_TYPE;

        case 91: // '['
            int i1;
            for(i1 = 1; chars[i + i1] == '['; i1++) ;
            if(chars[i + i1] == 'L')
            {
                for(i1++; chars[i + i1] != ';'; i1++) ;
            }
            return new Type(9, chars, i, i1 + 1);
        }
        int j;
        // Any other character is read as an object type: the offset skips the L and len stops
        // before the ;.
        for(j = 1; chars[i + j] != ';'; j++) ;
        return new Type(10, chars, i + 1, j - 1);
    }

    public final int getSort()
    {
        return sort;
    }

    public final String getInternalName()
    {
        return new String(buf, off, len);
    }

    public final String getDescriptor()
    {
        StringBuffer sb = new StringBuffer();
        if(buf == null)
            // primitive types keep their descriptor character in the top byte of off
            sb.append((char)((off & 0xff000000) >>> 24));
        else
        if(sort == 9)
        {
            sb.append(buf, off, len);
        } else
        {
            sb.append('L');
            sb.append(buf, off, len);
            sb.append(';');
        }
        return sb.toString();
    }

    public final boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof Type))
            return false;
        Type type = (Type)obj;
        if(sort != type.sort)
            return false;
        if(sort == 10 || sort == 9)
        {
            if(len != type.len)
                return false;
            int i = off;
            int j = type.off;
            for(int k = i + len; i < k; j++)
            {
                if(buf[i] != type.buf[j])
                    return false;
                i++;
            }

        }
        return true;
    }

    public final int hashCode()
    {
        int j;
        // Mixes the sort with each name character, so types that are equal under equals hash
        // alike, and primitives hash on sort alone.
        int i = 13 * sort;
        if(sort == 10 || sort == 9)
        {
            for(int k = (j = off) + len; j < k; j++)
                i = 17 * (i + buf[j]);

        }
        return i;
    }

    public final String toString()
    {
        return getDescriptor();
    }

    static 
    {
        VOID_TYPE = new Type(0, null, 1443168256, 1);
        BOOLEAN_TYPE = new Type(1, null, 1509950721, 1);
        CHAR_TYPE = new Type(2, null, 1124075009, 1);
        BYTE_TYPE = new Type(3, null, 1107297537, 1);
        SHORT_TYPE = new Type(4, null, 1392510721, 1);
        INT_TYPE = new Type(5, null, 1224736769, 1);
        FLOAT_TYPE = new Type(6, null, 1174536705, 1);
        LONG_TYPE = new Type(7, null, 1241579778, 1);
        DOUBLE_TYPE = new Type(8, null, 1141048066, 1);
    }
}
