/*
 * Classifies the running device against fixed blacklists. It returns statusModel when Build.DEVICE
 * or Build.MODEL matches a listed name, ignoring case, and statusRom when the lowercased
 * Build.DISPLAY starts with a listed ROM prefix. Otherwise it returns statusNone. The checks run
 * in that order, so a device matching both a model and a ROM reports statusModel.
 */
package unnamed;

import android.os.Build;

public class DeviceCompat {
    public final int statusNone = 0;
    public final int statusModel = 1;
    public final int statusRom = 2;
    public final String modelUnsupportedMsg = "您的手机型号暂不支持";
    public final String romUnsupportedMsg = "您的手机ROM暂不支持";
    
    private final String[] modelBlacklist = new String[] {"meizu_m9"};
    private final String[] deviceBlacklist = new String[] {"chacha"};
    private final String[] romBlacklist = new String[] {"miui"};
    
    
    public DeviceCompat() {
    }
    
    public int checkStatus() {
        for (int i = 0; i < deviceBlacklist.length; i++) {
            if (Build.DEVICE.equalsIgnoreCase(deviceBlacklist[i])) {
                return statusModel;
            }
        }
        for (int i = 0; i < modelBlacklist.length; i++) {
            if (Build.MODEL.equalsIgnoreCase(modelBlacklist[i])) {                
                return statusModel;
            }
        }
        for (int i = 0; i < romBlacklist.length; i++) {
            // For example, a DISPLAY beginning "MIUI" lowercases to "miui…" and matches the "miui"
            // prefix.
            if (Build.DISPLAY.toLowerCase().startsWith(romBlacklist[i])) {                
                return statusRom;
            }
        }
        return statusNone;
    }
}
