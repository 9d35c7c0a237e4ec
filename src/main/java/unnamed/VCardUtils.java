package unnamed;

import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import java.util.Collection;

/**
 * Names and phone types as vCard 2.1 writes them.
 */
public class VCardUtils {

    /**
     * A hash that agrees with equalsIgnoreCase: each char is folded as equalsIgnoreCase folds it.
     * An empty or null text hashes to 0.
     */
    public static int hashIgnoreCase(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < text.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(text.charAt(i)));
        }
        return h;
    }

    /** The parts of a name in the order the vCard type asks for: family name first for CJK. */
    public static String buildDisplayName(int vcardType, String last, String middle, String first, String prefix,
            String suffix) {
        if (VCardConfig.usesJapanesePhoneFormat(vcardType)) {
            return join("", prefix, last, middle, first, suffix);
        }
        return join(" ", prefix, first, middle, last, suffix);
    }

    public static String buildPhoneticDisplayName(int vcardType, String last, String middle, String first) {
        if (VCardConfig.usesJapanesePhoneFormat(vcardType)) {
            return join(" ", last, middle, first);
        }
        return join(" ", first, middle, last);
    }

    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(sb.length() > 0 ? separator : "").append(part);
            }
        }
        return sb.toString();
    }

    /**
     * The Phone.TYPE_* code of a TEL's TYPE parameters, or the custom label as a String. Without
     * a known type a number is TYPE_OTHER.
     */
    public static Object getPhoneType(Collection typeList, String number) {
        boolean home = false;
        boolean work = false;
        boolean fax = false;
        String label = null;
        if (typeList != null) {
            for (Object item : typeList) {
                String type = ((String) item).toUpperCase();
                if (type.equals("CELL")) {
                    return CommonDataKinds.Phone.TYPE_MOBILE;
                } else if (type.equals("PAGER")) {
                    return CommonDataKinds.Phone.TYPE_PAGER;
                } else if (type.equals("HOME")) {
                    home = true;
                } else if (type.equals("WORK")) {
                    work = true;
                } else if (type.equals("FAX")) {
                    fax = true;
                } else if (type.startsWith("X-")) {
                    label = ((String) item).substring(2);
                } else if (!type.equals("PREF") && !type.equals("VOICE")) {
                    label = (String) item;
                }
            }
        }
        if (fax) {
            return home ? CommonDataKinds.Phone.TYPE_FAX_HOME : CommonDataKinds.Phone.TYPE_FAX_WORK;
        } else if (home) {
            return CommonDataKinds.Phone.TYPE_HOME;
        } else if (work) {
            return CommonDataKinds.Phone.TYPE_WORK;
        } else if (label != null) {
            return label;
        }
        return CommonDataKinds.Phone.TYPE_OTHER;
    }
}
