/*
 * Flags the running device as unsupported when Build.DEVICE or Build.MODEL matches a listed name,
 * ignoring case, or when the lowercased Build.DISPLAY starts with a listed ROM prefix. check()
 * must run before isBlacklisted() can report anything but false. The result lives in a static flag
 * shared by every instance, and nothing here ever resets it to false.
 */
package unnamed;

import android.os.Build;

public class BlacklistChecker {
    public final String modelMessage = "您的手机型号暂不支持";    
    public final String romMessage = "您的手机ROM暂不支持";

    private static boolean blacklisted = false;
    private final String[] modelList = new String[] {"ZTE-U V880"};
    private final String[] deviceList = new String[] {};
    private final String[] romList = new String[] {};
    
    public static boolean isBlacklisted() {
        return blacklisted;
    }
    
    public BlacklistChecker() {
    }
    
    public void check() {
        for (int i = 0; i < deviceList.length; i++) {
            if (Build.DEVICE.equalsIgnoreCase(deviceList[i])) {
                blacklisted = true;
                return;
            }
        }
        for (int i = 0; i < modelList.length; i++) {
            if (Build.MODEL.equalsIgnoreCase(modelList[i])) {
                blacklisted = true;
                return;
            }
        }
        for (int i = 0; i < romList.length; i++) {
            // Only DISPLAY is lowercased, so entries in romList must be written in lowercase to
            // ever match.
            if (Build.DISPLAY.toLowerCase().startsWith(romList[i])) {
                blacklisted = true;
                return;
            }
        }
    }
}
