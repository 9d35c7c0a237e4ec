package unnamed;

/**
 * What the vCard type flags say. The name-order bits (0xC) of the Japanese order (0x8), which the
 * app's backups use, mean CJK conventions: family name first and the Japanese phone format.
 */
public class VCardConfig {
    private static final int NAME_ORDER_MASK = 0xC;
    private static final int NAME_ORDER_JAPANESE = 0x8;

    public static boolean usesJapanesePhoneFormat(int vcardType) {
        return (vcardType & NAME_ORDER_MASK) == NAME_ORDER_JAPANESE;
    }

    public static boolean isDebug() {
        return false;
    }
}
