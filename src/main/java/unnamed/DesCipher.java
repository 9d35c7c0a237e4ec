/*
 * Encrypts and decrypts byte arrays with DES, using the provider's default mode and padding for
 * "DES" and a key built from the bytes of NativeManager.desKey. Both methods rebuild the key and
 * cipher on every call. On any failure they print the stack trace and return null instead of
 * throwing, so callers must check for null.
 */
package unnamed;

import android.util.Log;

import com.qihoo360.kouxin.support.NativeManager;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static byte[] desEncrypt(byte[] buffer) {
        byte[] data = null;
        try {
            SecureRandom sr = new SecureRandom();
            // getBytes uses the platform default charset, so the key bytes depend on it.
            // DESKeySpec takes the first eight bytes and throws if there are fewer.
            DESKeySpec dks = new DESKeySpec(NativeManager.desKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);

            data = cipher.doFinal(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static byte[] desDecrypt(byte[] buffer) {
        byte[] data = null;
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(NativeManager.desKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key, sr);

            // The input must be ciphertext made by desEncrypt under the same key; otherwise
            // doFinal throws and null is returned.
            data = cipher.doFinal(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
