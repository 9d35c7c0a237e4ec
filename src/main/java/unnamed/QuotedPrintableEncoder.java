/*
 * Turns text into quoted-printable escapes in which every character, printable or not, becomes =XX
 * with uppercase hex, and tests whether strings hold only printable ASCII. The encoder walks the
 * characters one at a time. Printable ASCII and four whitespace controls each get a single escape;
 * anything else is encoded to UTF-8, keeping surrogate pairs together, and gets one escape per
 * byte. The output is one line with no soft line breaks.
 */
package unnamed;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;

public class QuotedPrintableEncoder {


    public static String encodeQuotedPrintable(String str) {
        return encodeQuotedPrintableWithFlag(str, false);
    }

    public static String encodeQuotedPrintableWithFlag(String str, boolean containNotual) {
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        char[] cs = str.toCharArray();
        StringBuffer sb = new StringBuffer();
        StringBuffer strBuffer = null;
        for (int i = 0; i < cs.length; i++) {
            // Characters '!' to '~' have two-digit hex codes, so charAt(0) and charAt(1) always
            // exist. Letters are uppercased by subtracting 32, so 'A' (0x41) gives =41 and '~'
            // gives =7E.
            if (cs[i] >= '!' && cs[i] <= '~') {
                strBuffer = new StringBuffer();
                String ts = String.valueOf(Integer.toHexString(cs[i]));
                strBuffer.append("=");
                strBuffer.append(ts.charAt(0) >= 'a' && ts.charAt(0) <= 'z' ? (char) (ts.charAt(0) - 32) : ts
                        .charAt(0));
                strBuffer.append(ts.charAt(1) >= 'a' && ts.charAt(1) <= 'z' ? (char) (ts.charAt(1) - 32) : ts
                        .charAt(1));
                sb.append(strBuffer);
            } else if (cs[i] == ' ') {
                // The space is escaped even though it is printable, because it falls outside the
                // '!' to '~' range above.
                sb.append("=20");
            } else if (cs[i] == '\t') {
                sb.append("=09");
            } else if (cs[i] == '\n') {
                sb.append("=0A");
            } else if (cs[i] == '\r') {
                sb.append("=0D");
            } else {
                // 汉字
                int n = (Character.isHighSurrogate(cs[i]) && i + 1 < cs.length
                        && Character.isLowSurrogate(cs[i + 1])) ? 2 : 1;
                String tmpValue = new String(cs, i, n);
                i += n - 1;
                byte[] b = null;
                try {
                    b = tmpValue.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                strBuffer = new StringBuffer();
                // 每个 UTF-8 字节
                for (int j = 0; j < b.length; j++) {
                    // ORing with 0x100 forces three hex digits, so leading zeros survive: byte
                    // 0x0A gives "10a" and then =0A. For the character 中, the bytes E4 B8 AD give
                    // =E4=B8=AD.
                    String ts = Integer.toHexString((b[j] & 0xFF) | 0x100);
                    strBuffer.append("=");
                    strBuffer.append(ts.charAt(1) >= 'a' && ts.charAt(1) <= 'z' ? (char) (ts.charAt(1) - 32)
                            : ts.charAt(1));
                    strBuffer.append(ts.charAt(2) >= 'a' && ts.charAt(2) <= 'z' ? (char) (ts.charAt(2) - 32)
                            : ts.charAt(2));
                    sb.append(strBuffer);
                    // The buffer is cleared after each append, so each byte's escape is added once
                    // and not repeated with the next byte.
                    strBuffer.delete(0, strBuffer.length());
                }
            }
        }
        str = sb.toString();
        str = passThrough(str);
        return str;
    }

    /**
     * True when every non-empty string has only code points from 0x20 to 0x7E. A null collection,
     * null items and empty strings all pass, and a non-String element throws ClassCastException.
     */
    public static boolean isAsciiPrintable(Collection collection) {
        if(collection != null){
            for(String item : (Collection<String>) collection){
                if (!TextUtils.isEmpty(item)) {
                    int length = item.length();
                    int offset = 0;
                    while (offset < length) {
                        final int codePoint = item.codePointAt(offset);
                        if (!(0x20 <= codePoint && codePoint <= 0x7e)) {
                            return false;
                        }
                        // Steps by code point, so a surrogate pair is judged once, as a single
                        // value above 0x7E.
                        offset += Character.charCount(codePoint);
                    }
                }
            }
        } 
        return true;
    }

    /**
     * A null varargs array counts as printable; otherwise each value is checked in turn, and null
     * values pass.
     */
    public static boolean isAllAsciiPrintable(String... values) {
        if(values == null){
            return true;
        }else{
            return isAsciiPrintable(Arrays.asList(values));
        }
    }

    private static String passThrough(String in) {
        return in;
    }
}
