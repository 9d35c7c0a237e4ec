package unnamed;

import android.os.Build;

/**
 * Flags shared by the address-book screens: what changed since the dialer last looked, and the
 * platform's SDK level.
 */
public class SyncFlags {
    public static volatile boolean callLogDirty = false;
    public static volatile boolean contactsDirty = false;
    public static int sdkVersion = Build.VERSION.SDK_INT;
}
