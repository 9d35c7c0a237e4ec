/*
 * Resolves phone numbers to place names using two static tables filled elsewhere: areaPrefixes
 * maps number prefixes to area names, and countryCodes maps numeric calling codes to names. Both
 * lookups pair keys with values by advancing a key iterator and a value iterator in step, and both
 * return null when nothing matches.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneNumberLookup {

	public static ConcurrentHashMap<Integer, String> countryCodes = new ConcurrentHashMap<Integer, String>();
	public static ConcurrentHashMap<String, String> areaPrefixes = new ConcurrentHashMap<String, String>();
	public static boolean loaded = false;

	public static String getAreaName(Context context, String phoneNumber) {
		String mobileNumber = Utils.stripCountryCode(phoneNumber);
		// An exact match on the stripped number is tried first; the scan below runs only when that
		// misses.
		String areaName = areaPrefixes.get(mobileNumber);
		if (null == areaName) {
			Iterator<String> keyIter = ((AbstractMap<String, String>) areaPrefixes).keySet().iterator();
			Iterator<String> valIter = areaPrefixes.values().iterator();
			while (keyIter.hasNext()) {
				String strKey = keyIter.next();
				String strVal2 = valIter.next();
				// length is how many digits the number has beyond the key, and it must be 0 to 5.
				// For an 11-digit number, a 7-digit key gives 4 and may match, an 11-digit key
				// gives 0, and a 4-digit key gives 7 and is rejected. The first qualifying entry
				// in iteration order wins.
				int length = mobileNumber.length() - strKey.length();
				if (null != strKey && Utils.isSamePhoneNumber(mobileNumber, strKey) && (length < 6 && length > -1)) {
					areaName = strVal2;
					break;
				}
			}
		}

		return areaName;
	}

	public static String getInternationalName(Context context, String phoneNumber) {

		String areaName = "";
		String mobileNumber = "";

		// Only international numbers outside +86 or 0086 get a calling-code lookup: +4420...
		// becomes 4420..., while +86..., 0086... and local numbers leave mobileNumber empty and
		// end in null.
		if (phoneNumber.startsWith("+") && !(phoneNumber.startsWith("+86"))) {
			mobileNumber = phoneNumber.substring(1);
		} else if (phoneNumber.startsWith("00") && (phoneNumber.length() == 3 || (phoneNumber.length() > 3 && !(phoneNumber.substring(2, 4).equals("86"))))) {
			mobileNumber = phoneNumber.substring(2);
		}

		if (mobileNumber.length() > 0) {
			Iterator<Integer> keyIter = ((AbstractMap<Integer, String>) countryCodes).keySet().iterator();
			Iterator<String> valIter = countryCodes.values().iterator();
			try {
				// the longest matching country code wins
				int strKey = 0;
				while (keyIter.hasNext()) {
					Integer keyValue = keyIter.next();
					String strVal2 = valIter.next();

					if (mobileNumber.startsWith(keyValue.toString()) && keyValue > strKey) {
						strKey = keyValue;
						areaName = strVal2;
					}
				}
			} catch (NumberFormatException e) {
				Log.e("NumberManager", "getInternationalName::ERROR input");
				return null;
			}
		}

		if (areaName != null && areaName.length() > 0) {
			return areaName;
		}

		return null;
	}
}
