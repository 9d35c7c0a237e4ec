/*
 * Resolves a phone number to a place name by trying the area lookup, then the international
 * lookup, then the native location data. It returns null when none of them yields a name.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.kouxin.support.NativeManager;

/**
 * Utility functions to lookup a phone number's location
 */
public class PhoneLocationLookup {

	static final String TAG = PhoneLocationLookup.class.getName();

	public static String lookupPhoneLocation(Context context, String number) {
		// Every lookup below receives only the digits of the number.
		String value = Utils.extractDigits(number);
		String result = PhoneNumberLookup.getAreaName(context, value);
		if (null == result) {
			result = PhoneNumberLookup.getInternationalName(context, value);
		}
		if (result == null) {
			NativeManager.getCallShowDatabaseVersion();
			String[] loc = NativeManager.getLocationInfo(value);
			// The native result is used only when all three parts are non-null and at least one is
			// non-empty; they are joined with no separator.
			if (null != loc[0] && null != loc[1]
					&& null != loc[2]
					&& (loc[0].length() > 0 || loc[1].length() > 0 || loc[2]
							.length() > 0)) {
				result = loc[0] + loc[1] + loc[2];
			}
		}
		return result;
	}
}
