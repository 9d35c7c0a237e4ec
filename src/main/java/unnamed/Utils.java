/*
 * Static helpers used across the app: emoticon markup that turns bracketed names into image spans,
 * bitmap rounding and saving, SMS insertion and sending, notifications, phone-number normalizing
 * and comparison, MD5, hex and DES encoding, storage and file housekeeping, and pinyin lookup. The
 * shared mutable state is the lazily built emotion map and a notification timestamp.
 * initEmotionMap fills the map from the parallel emotionNames and emotionIcons arrays, and
 * applyEmotions reads it. The timestamp throttles notification sound. Phone helpers chain:
 * normalizePhoneDigits runs stripCountryCode and then extractDigits. Avatar saving decodes the
 * image, rounds it through toRoundedCorners and writes it as PNG.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.NativeManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Utils {
    /**
     * stripCountryCode checks these in array order and strips only the first match, so order
     * matters only if one entry starts with another.
     */
    private static final String[] phonePrefixes = {"0086","+86","10131","10193","11808","12520","12583","12593","17900","17901","17909","17910","17911","17951","193","96531"};
	/**
	 * Parallel to emotionIcons: entry i here is the text between brackets that maps to the
	 * drawable at index i there. Both arrays must keep the same length, or initEmotionMap builds
	 * nothing and getEmotionCount returns 0.
	 */
	public static final String[] emotionNames = new String[]{
			"微笑", "大笑", "委屈", "怒视", "吐舌头",
			"色眯眯", "冷", "汗", "囧", "坏笑",
			"困", "做鬼脸", "鼻涕", "闭嘴", "发呆",
			"迷茫", "痛哭", "喜极而泣", "流泪", "可爱",
			"愤怒", "飞吻", "KISS", "赞美", "胜利",
			"心", "伤心", "礼物", "咖啡", "鄙视", "炸弹", "玫瑰"
		};

	/**
	 * The drawable order is not numeric (index 8 holds emotions_12), so each entry must stay
	 * paired with the name at the same index rather than be sorted.
	 */
	public static final int[] emotionIcons = new int[]{
			R.drawable.emotions_01, R.drawable.emotions_02, R.drawable.emotions_03, R.drawable.emotions_04,
			R.drawable.emotions_05, R.drawable.emotions_06, R.drawable.emotions_07, R.drawable.emotions_08,
			R.drawable.emotions_12, R.drawable.emotions_09, R.drawable.emotions_10, R.drawable.emotions_11,
			R.drawable.emotions_13, R.drawable.emotions_14, R.drawable.emotions_15, R.drawable.emotions_16,
			R.drawable.emotions_17, R.drawable.emotions_18, R.drawable.emotions_19, R.drawable.emotions_20,
			R.drawable.emotions_21, R.drawable.emotions_22, R.drawable.emotions_23, R.drawable.emotions_24,
			R.drawable.emotions_26, R.drawable.emotions_27, R.drawable.emotions_28, R.drawable.emotions_30,
			R.drawable.emotions_32, R.drawable.emotions_25, R.drawable.emotions_31, R.drawable.emotions_29
		};

	/**
	 * Null until initEmotionMap first builds it, then reused. It maps each name string to an
	 * Integer drawable id in insertion order.
	 */
	private static LinkedHashMap emotionMap = null;

	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * Inclusive on both ends: Math.random() is in [0,1), so scaling by max-min+1 and truncating
	 * gives 0..max-min. For min=1 and max=6, a random 0.99 gives (int)5.94=5, plus 1 is 6.
	 */
	public static int randomInt(int min, int max) {
		return (int) (Math.random() * (max - min + 1)) + min;
	}
	
	/**
	 * Returns 0 when the setting is absent.
	 */
	public static int isUsbMassStorageEnabled(Context c) {
		return android.provider.Settings.Secure.getInt(c.getContentResolver(), "usb_mass_storage_enabled", 0);
	}

	/**
	 * Writes one row into the system SMS provider. Returns 1 when the resolver returns a row Uri
	 * and -1 when insert returns null. type, date and read are stored exactly as passed.
	 */
	public static int insertSms(Context context, String address, long date,
			String body, int type, int read) {
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put(Telephony.Sms.TYPE, Integer.valueOf(type));
		values.put(Telephony.Sms.ADDRESS, address);
		values.put(Telephony.Sms.DATE, Long.valueOf(date));
		values.put(Telephony.Sms.BODY, body);
		values.put(Telephony.Sms.READ, Integer.valueOf(read));

		ContentResolver resolver = context.getContentResolver();
		Uri rst = resolver.insert(Telephony.Sms.CONTENT_URI, values);
		if (rst != null) {
			ret = 1;
		}

		return ret;
	}
	
	// Clips the bitmap to rounded corners; the source bitmap is recycled
	public static Bitmap toRoundedCorners(Bitmap bitmap, int pixels) {
		// The output is a new ARGB_8888 bitmap of the same size, so the area outside the corners
		// can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff000000;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		// The canvas is cleared to transparent first, then an opaque rounded rectangle is painted
		// to act as the mask.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask was drawn, so the corners outside the
		// rounded rectangle stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// Runs only after drawing is complete. Callers must keep only the returned bitmap, not the
		// one they passed in.
		BitmapUtils.recycleBitmap(bitmap);

		return output;
	}
	
	// Decodes a bitmap file; returns null on failure
	public static Bitmap decodeBitmapFile(String path) {
		// The finally block closes both streams whether or not decoding succeeded, and errors
		// while closing are swallowed.
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		Bitmap bitmap = null;
		try {
			File file = new File(path);
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			bitmap  = BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (fis != null)
					fis.close();
			} catch (Exception e){				
			}
		}
		return bitmap;
	}

	/**
	 * Scans from start for [name] runs and attaches an ImageSpan over each run whose name is in
	 * the emotion map. It returns the caller's object when input is already Spannable, and a new
	 * SpannableStringBuilder otherwise. The index check returns input untouched for an empty
	 * range, a non-positive end or an end past the length. Beyond that check, end is not used, and
	 * scanning continues to the end of the string.
	 */
	public static CharSequence applyEmotions(Context ctx, CharSequence input, int start, int end) {
		if (start >= end || end <= 0 || input == null || end > input.length()) {
			doNothing("Utils", "applyEmotions: invalid start or end index!");
			return input;
		}

		// If the name and icon arrays differ in length, the map stays null and the input is
		// returned unchanged.
		if (emotionMap == null) {
			initEmotionMap();
			if (emotionMap == null) {
				return input;
			}
		}

		String s = input.toString();

		// When input is already Spannable, the spans are set on the caller's own object.
		Spannable sb = (input instanceof Spannable) ? (Spannable) input : new SpannableStringBuilder(input);

		// Example: for "hi [微笑] x", st is 3 and ed is 6. The key is the text at 4..5, and the span
		// covers 3 up to the exclusive end 7.
		int st = s.indexOf("[", start);
		do {
			if (st < 0) {
				break;
			}

			int ed = s.indexOf("]", st);
			// s[st] is '[', so indexOf from st returns at least st+1 when a ']' is found. ed <= st
			// therefore only happens at -1, when no closing bracket remains.
			if (ed <= st) {
				break;
			}

			// Any CharacterStyle span already overlapping the run, such as an ImageSpan from an
			// earlier call, causes a skip, so applying this twice does not stack images.
			CharacterStyle style[] = sb.getSpans(st, ed + 1, CharacterStyle.class);
			if (style != null && style.length > 0) {  // skip [xxx] that has been markup.
				st = s.indexOf("[", ed + 1);
				continue;
			}

			// A name not in the map gets no span. For "[a[b]" the key is "a[b", which finds
			// nothing, and scanning resumes after the ']', so the inner "[b]" is never tried.
			String key = s.substring(st+1, ed);
			Integer resId = (Integer)emotionMap.get(key);
			if (resId != null) {
				sb.setSpan(new ImageSpan(ctx, resId.intValue()), st, ed+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			st = s.indexOf("[", ed + 1);
		} while(true);
		return sb;
	}

	/**
	 * Returns only the time for today, a fixed day label plus the time for yesterday, and "MM-dd "
	 * plus the time otherwise. The today/yesterday test compares the Date year, the month and the
	 * difference in day-of-month. For a time two days earlier in the same month, the difference is
	 * 2, so the date prefix is added.
	 */
	public static String formatDateTime(long datetime) {
		StringBuffer sb = new StringBuffer();
		Date today = new Date(System.currentTimeMillis());
		Date d = new Date(datetime);
		if (! (d.getYear() == today.getYear()
				&& d.getMonth() == today.getMonth()
				&& today.getDate() - d.getDate() <= 1)) {
			sb.append(DateFormat.format("MM-dd ", datetime));
		} else if (today.getDate() - d.getDate() == 1) {
			sb.append("昨天 ");			
		}
		sb.append(DateFormat.format("kk:mm", datetime));

		return sb.toString();
	}

	/**
	 * Lowercase hex, two characters per byte, high nibble first. The & 0x0F removes sign
	 * extension, so byte -1 gives "ff". Null input returns null and an empty array returns "".
	 */
	public static String toHexString(byte[] b) {  
        if (b == null) return null;
		String hexDigit = "0123456789abcdef";
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(hexDigit.charAt((b[i] >> 4) & 0x0F));
			sb.append(hexDigit.charAt(b[i] & 0x0F));
		}
		return sb.toString();
	}

	/**
	 * Also resets SmackManager.lastNotifiedMessageId to 0 whenever a notification is cancelled.
	 */
	public static void cancelNotification(Context ctx, int id) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
		SmackManager.lastNotifiedMessageId = 0;
	}

	/**
	 * Time of the last notification that was allowed to make sound. It is shared across calls to
	 * throttle alerts.
	 */
	private static long lastNotifyTime = 0;
	public static void showNotification(Context context, Intent intent, String tickerText, String title, String body, int id, boolean vibrate) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, so tapping opens the
        // intent passed on this call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new Notification(R.drawable.icon_notify, tickerText, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		long now = System.currentTimeMillis();
        // Sound is added only when vibrate is true and more than 1000 ms have passed since the
        // last sounding notification, so two notifications 400 ms apart sound once. Vibration is
        // added only in vibrate ringer mode. Otherwise the notification is posted silently.
        if (vibrate && now - lastNotifyTime > 1000) {
            notification.defaults = Notification.DEFAULT_SOUND;
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// Updated only when sound is granted, so a burst of quick notifications is measured
			// from the last one that sounded.
			lastNotifyTime = now;
        }
        notification.setLatestEventInfo(context, title, body, contentIntent);
        // Posting with an id that is already showing replaces that notification.
        nm.notify(id, notification);
	}

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE permission.
     */
    public static void dialPhone(Context ctx, String phoneNumber) {
		Uri u = Uri.parse("tel://" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_CALL, u);
		ctx.startActivity(intent);
	}

    /**
     * Splits the body into parts the carrier can carry and sends them as one multipart message.
     * Every part shares the same sent and delivered PendingIntents, so a receiver gets one
     * broadcast per part without knowing which part it is.
     */
    public static void sendTextSms(Context context, String dest, String body) {
        PendingIntent piSentSuccess = PendingIntent.getBroadcast(context,
				0,
				new Intent("com.qihoo360.gaoyaguo.SENT_SMS_ACTION"),
				0);
        PendingIntent piDelivered = PendingIntent.getBroadcast(context,
				0,
				new Intent("com.qihoo360.gaoyaguo.DELIVERED_SMS_ACTION"),
				0);
        
        ArrayList<PendingIntent> listSentIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> listDeliveredIntents = new ArrayList<PendingIntent>();
        SmsManager sm = SmsManager.getDefault();
        ArrayList<String> bodyList = sm.divideMessage(body);
        
        // The intent lists must have one entry per part, matching the size of bodyList.
        for (String smsBody : bodyList) {
            listSentIntents.add(piSentSuccess);
            listDeliveredIntents.add(piDelivered);            
        }
        sm.sendMultipartTextMessage(dest, null, bodyList, listSentIntents, listDeliveredIntents);
	}

	/**
	 * The text after the first four characters of img_str is taken as the version tag, so img_str
	 * must be at least 4 characters long or substring throws. img_data holds the new photo path as
	 * bytes in the default charset. When the version differs, the old avatar file is deleted, a
	 * broadcast carrying be.phoneMd5 is sent, and both the record and cv are updated for the
	 * caller to persist. A matching version changes nothing.
	 */
	public static void updateBuddyPhoto(Context context, String img_str, byte[] img_data, BuddyRecord be, ContentValues cv, String avatarPath) {
		String imgPath = new String(img_data);
		String url_ver = img_str.substring("url:".length());
		if (!url_ver.equals(be.photoVersion)) {
			File fp = new File(avatarPath);
			if (fp.exists()) {
				fp.delete();
			}
			Intent intent = new Intent("com.qihoo360.gaoyaguo.buddyphotochanged");					
			intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", be.phoneMd5);
			context.sendBroadcast(intent);

			be.photoPath = imgPath;
			be.photoVersion = url_ver;				
			cv.put("photo_version", url_ver);
			cv.put("photo_path", imgPath);
		}
	}

    /**
     * Has an empty body, so messages passed here are discarded, though callers still build the
     * strings.
     */
    public static void doNothing(String key, String msg) {}

    /**
     * Same version check as updateBuddyPhoto, but it only deletes the old file and updates the
     * record in memory, with no broadcast and no ContentValues.
     */
    public static void updateBuddyPhotoFile(String img_str, byte[] img_data, BuddyRecord be, String avatarPath) {
		String imgPath = new String(img_data);
		String url_ver = img_str.substring("url:".length());
		doNothing("Utils", "====>url_ver is :" + url_ver + ";be.photo_version is " + be.photoVersion);
		if (!url_ver.equals(be.photoVersion)) {
			File fp = new File(avatarPath);
			if (fp.exists()) {
				fp.delete();
			}
			be.photoPath = imgPath;
			be.photoVersion = url_ver;				
		}
    }

    public static boolean isDigit(char c) {
        if (c >= '0' && c <= '9') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes JPEG at quality 90 and overwrites any existing file. If opening or writing throws, it
     * prints the trace and returns false.
     */
    public static boolean saveBitmapJpeg(Bitmap b, String outPath) {
        boolean ret = false;
		try {
			BufferedOutputStream  bos = 
				new BufferedOutputStream(new FileOutputStream(outPath, false));
			b.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
            ret = true;
		} catch (Exception e2) {
			e2.printStackTrace();
		}

        return ret;
    }

	/**
	 * Decodes img_data, rounds the corners with an 8 px radius and writes lossless PNG to path.
	 * Returns false for null or empty data, undecodable bytes or a write failure.
	 */
	public static boolean saveAvatar(String path, byte[] img_data) {
        boolean ret = false;

		if (img_data == null || img_data.length == 0) return false;

		// This fixed directory is created whether or not path lies inside it.
		File file = new File("/sdcard/kouxin/avatar/");
		if (!file.exists()) {
			file.mkdirs();
		}

		Bitmap iconBitmap = BitmapUtils.decodeBytes(img_data, 0, img_data.length);
		if (iconBitmap == null) {
			return false;
		}

		// toRoundedCorners releases the decoded bitmap, so the variable is reassigned to the
		// rounded copy.
		iconBitmap = Utils.toRoundedCorners(iconBitmap, 8);

		try {
			BufferedOutputStream  bos = 
				new BufferedOutputStream(new FileOutputStream(path, false));
			iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			BitmapUtils.recycleBitmap(iconBitmap);

            ret = true;
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * The hash is taken over the string's bytes in the default charset. If MD5 is unavailable the
	 * digest is null, and toHexString then returns null.
	 */
	public static String md5HexOfString(String input) {
		byte[] cipher = md5(input.getBytes());
		return md5Hex(cipher);
    }
	
	public static void initEmotionMap() {
		// Returns early if the map is already built. It also returns early if the arrays differ in
		// length, leaving emotionMap null so emoticons are never applied.
		if (emotionMap != null || emotionNames.length != emotionIcons.length) {
			return;
		}

		emotionMap = new LinkedHashMap(emotionNames.length);
		for (int i = 0; i < emotionNames.length; i++) {
			emotionMap.put(emotionNames[i], emotionIcons[i]);
		}
	}

	/**
	 * When the unknown-sources setting is 0 or missing, this opens the application settings screen
	 * and does not install. Otherwise it launches the package installer on the file.
	 */
	public static void installApk(Context context, String path) {
        int nonMarket = Settings.Secure.getInt(context.getContentResolver(), 
				Settings.Secure.INSTALL_NON_MARKET_APPS, 0);

        if (nonMarket == 0) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)),
                                  "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
	}

    /**
     * Each version needs at least three dot-separated numeric parts, weighted 10000, 100 and 1,
     * and any further parts are ignored. "1.2.10" gives 10210 and "1.3.0" gives 10300, so the
     * result is -90; a negative result means version1 is lower. If version1 fails to parse, both
     * values stay 0 and the result is 0. If only version2 fails, the result is v1.
     */
    public static int compareVersion(String version1, String version2) {
        int v1 = 0;
        int v2 = 0;
        
        try {
            // The character class matches a literal dot.
            String[] eles = version1.split("[\\.]");
            v1 = (Integer.parseInt(eles[0]) * 10000) + (Integer.parseInt(eles[1]) * 100) + Integer.parseInt(eles[2]);

            eles = version2.split("[\\.]");
            v2 = (Integer.parseInt(eles[0]) * 10000) + (Integer.parseInt(eles[1]) * 100) + Integer.parseInt(eles[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return v1 - v2;
    }

    /**
     * Returns false if either number is null. After trimming, equal strings match. Otherwise both
     * must be longer than 6 characters, and their last min(shorter length, 10) characters must
     * match. Example: "99912345678" and "12345678" have lengths 11 and 8, so the last 8 characters
     * of each are compared, and they match.
     */
    public static boolean isSamePhoneNumber(String number1, String number2) {
        boolean bSame = false;
    
        if (number1 != null && number2 != null) {
            number1 = number1.trim();
            number2 = number2.trim();

            if (number1.equals(number2)) {
                bSame = true;
            } else {
                //act only when it is not equal
                if (number1.length() > 6 && number2.length() > 6) {
                    int min_len = number1.length() > number2.length() ? number2.length() : number1.length();
                    if (min_len > 10) {
                        min_len = 10;
                    }
                    String cmp1 = new String(number1.substring(number1.length() - min_len));
                    String cmp2 = new String(number2.substring(number2.length() - min_len));

                    if (cmp1.equals(cmp2)) {
                        bSame = true;
                    }
                }
            }
        }
        return bSame;
    }

    public static boolean isChinese(char c) {
        // This is the CJK Unified Ideographs range U+4E00 to U+9FA5. Extension blocks and CJK
        // punctuation return false.
        if (c >= 0x4e00 && c <= 0x9fa5) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }

        PackageInfo info = null;
        try {
            // NameNotFoundException means the package is not installed and leaves info null.
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            doNothing("Utils", e.toString());
        }
        return info != null;
    }

    public static boolean isLetter(char c) {
        if ((c >= 'A' && c <= 'Z') ||(c >= 'a' && c <= 'z')) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isNetworkConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ni is null when no network is active, which gives false.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        
        return (ni != null && ni.isConnected());
    }

    // Do MD5
    public static byte[] md5(byte input[]) {
        MessageDigest md5 = null;
        try {
			md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
        }
        
        byte[] cipher = null;
        if (md5 != null) {
            md5.update(input);
            cipher = md5.digest();
        }
        
        return cipher;
    }

    // Md5Hex
    public static String md5Hex(byte[] cipher) {
        return toHexString(cipher);
    }
    
    public static int getEmotionCount() {
        // Returns 0 on mismatched arrays, the same case in which initEmotionMap builds no map.
        if (emotionNames.length != emotionIcons.length) {
            return 0;
        }
        return emotionNames.length;
    }

    /**
     * Needs READ_PHONE_STATE. The result can be null, for example when no SIM is present.
     */
    public static String getDeviceId2(Context c) {
        return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static int getSimState2(Context c) {
        return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
    }
    
    public static String getSubscriberId2(Context c) {
        return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }

    /**
     * Keeps only ASCII digits, in order. Example: "(010) 555-12" gives "01055512". Null or empty
     * input returns "".
     */
    public static String extractDigits(String in) {
        String out = "";
        if (TextUtils.isEmpty(in)) {
            return out;
        }
        
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        
        return sb.toString();
    }

    /**
     * True if the directory already exists or was created. False when a file occupies the path or
     * mkdirs fails.
     */
    public static boolean ensureDirectory(String dirPath) {
        File path = new File(dirPath);
        if (path.isDirectory()) {
            return true;
        } else if (!path.exists()) {
            return path.mkdirs();
        }
        
        return false;
    }
    
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // Only regular files are removed; a directory at this path is left alone.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

	// returns [total, available] in MB
	public static int[] getStorageSizeMb() {
		int[] ret = null;
		String state;
		
		state = Environment.getExternalStorageState();
		if (state == null) {
			return ret;
		}
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File path;
			StatFs stat;
			long blockSize, blockCount, availableBlocks;
		
			path = Environment.getExternalStorageDirectory();
			stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			blockCount = stat.getBlockCount();
			availableBlocks = stat.getAvailableBlocks();
			ret = new int[2];
			// The cast to int comes after the first division. With 4096-byte blocks and 1,000,000
			// blocks, 4,096,000,000 bytes / 1024 gives 4,000,000, then / 1024 gives 3906 MB.
			ret[0] = (int)(blockCount * blockSize / 1024) / 1024;
			ret[1] = (int)(availableBlocks * blockSize / 1024) / 1024;
		}

		return ret;
	}

    /**
     * Key bytes come from NativeManager.desKey in the default charset. DESKeySpec uses the first 8
     * bytes and throws if there are fewer. Any failure prints the trace and returns null.
     */
    public static byte[] desEncrypt(byte[] in) {
        byte[] out = null;
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(NativeManager.desKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            
            // using DES in ECB mode
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            out = cipher.doFinal(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return out;
    }

    /**
     * Removes the first listed prefix that begins the number, but a number equal to a prefix is
     * returned unchanged. If no prefix matches and the number is longer than 11 characters,
     * starting with "01" and then a digit from 3 to 8, the leading 0 is dropped. For example,
     * "013912345678" becomes "13912345678". Null or empty input is returned as is.
     */
    public static String stripCountryCode(String in) {
        if ( in != null && in.length() > 0) {
            for (int i = 0; i < phonePrefixes.length; i++) {
                if ( in.startsWith(phonePrefixes[i]) ) {
                    if (in.length() == phonePrefixes[i].length()) {
                        return in;
                    } else {
                        return in.substring(phonePrefixes[i].length());
                    }
                }
            }
            if (in.length() > 11 && in.charAt(0) == '0' && in.charAt(1) == '1' && in.charAt(2) > '2' && in.charAt(2) < '9') {
                return in.substring(1);
            }
        }

        return in;
    }

    public static String normalizePhoneDigits(String in) {
        // Prefixes are stripped before non-digits are removed, so prefixes containing '+' still
        // match.
        String out = Utils.stripCountryCode(in);
        out = Utils.extractDigits(out);
        
        return out;
    }

    public static void deleteRecursively(String path) {
        File f = new File(path);

        if (f.exists() && f.isDirectory()) {

            if ((f.listFiles().length) == 0) {
                f.delete();
            }

            else {

                File[] files = f.listFiles();

                int len = f.listFiles().length;

                for (int i = 0; i < len; i++) {
                    // Subdirectory contents are removed first, because File.delete does not remove
                    // a directory that still has entries.
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i].getAbsolutePath());
                    }
                    files[i].delete();
                }
            }
        }
    }

    public static int getRingerVolume(Context c) {
        AudioManager is = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);

        // Returns the current music stream volume index, from 0 up to that stream's maximum.
        return is.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns true when the input is null, empty or digit-free, or when its digits read as a
     * number below 10. "a-7" gives 7, so true. "(12)" gives 12, so false. "007" reads as 7, so
     * true. Digits too long for a long make parsing throw; number then stays Long.MAX_VALUE and
     * the result is false.
     */
    public static final boolean isInvalidPhoneNumber(String phoneNum) {
		boolean bValid = false;

		if (phoneNum == null || phoneNum.length() == 0) {
			bValid = true;
		} else {
			StringBuffer sb = new StringBuffer();
			int count = phoneNum.length();
			char c;
			for (int i = 0; i < count; i++) {
				c = phoneNum.charAt(i);
				if (isDigit(c)) {
					sb.append(c);
				}
			}
			String numStr = sb.toString();
			if (numStr == null || numStr.length() == 0) {
				bValid = true;
			} else {
				long number = Long.MAX_VALUE;
				try {
					number = Long.parseLong(numStr);
				} catch (Exception e) {
				}
				if (number < 10) {
					bValid = true;
				} else {
					bValid = false;
				}
			}

		}

		return bValid;
    }

    public static String[] getPinyinArray(char c) {
		// If NativeManager.getPinyins returns null, the result falls back to the upper-cased
		// character alone.
		String[] ret = NativeManager.getPinyins(c);
		if(ret == null){
			return new String[]{String.valueOf(c).toUpperCase()};
		}
		return ret;
    }

    public static String getPinyin(char c) {
		String[] ret = NativeManager.getPinyins(c);
		if(ret == null){
			return String.valueOf(c).toUpperCase();
		}
		// Only the first reading is returned when a character has several.
		return ret[0];
    }

    public static String[] toPinyinArray(String in) {
        // Produces one entry per UTF-16 char, so a surrogate pair yields two entries.
        String[] out = new String[in.length()];
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            out[i] = Utils.getPinyin(c);
        }

        return out;
    }
	
	/**
	 * Looks only in DCIM/100ANDRO under external storage. It returns the absolute path of the
	 * newest file accepted by MediaFileFilter, judged by modification time, or null when the
	 * folder is missing or nothing qualifies.
	 */
	public static String getLatestCameraPhotoPath() {
		String path = null;
		
		String dir_path = Environment.getExternalStorageDirectory() + "/DCIM/100ANDRO/";
		File dir = new File(dir_path);
		if (!dir.exists() || !dir.isDirectory()) return path;

		File[] files = dir.listFiles(new MediaFileFilter());
		if (files.length <= 0) return path;

		long latest = 0;
		File cand = null;
		for (int i = 0; i < files.length; ++i){
			// The comparison is strict, so ties keep the file that was listed earlier.
			if (files[i].lastModified() > latest) {
				cand = files[i];
				latest = files[i].lastModified();
			}
		}
		if (cand != null) {
			path = cand.getAbsolutePath();
		}

		return path;
	}
}
