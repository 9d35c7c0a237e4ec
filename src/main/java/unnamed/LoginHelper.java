/*
 * Process-wide helper for logging in after registration. It validates phone, password and nickname
 * input, fetches the chat server address, logs in through the SmackManager and, on success, starts
 * the background sync task. Later it binds the background service for the address book upload and
 * keeps the connection in serviceConnection so that LoginServiceConnection can unbind it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class LoginHelper {

    SmackManager accountApi = null;
    Context context = null;
    IBgService remoteService = null;
    private static LoginHelper instance = null;
    ServiceConnection serviceConnection = null;

    private LoginHelper(Context c, SmackManager api) {
        // The application context is stored so that the singleton does not keep a reference to the
        // calling activity.
        context = c.getApplicationContext();
        accountApi = api;
    }

    final void startUploadAddressbook4(){
        Utils.doNothing("LoginHelper", " -------------------------------- startUploadAddressbook() " );
        // ready to upload addr4
        // bind service to upload addr4
        serviceConnection = new LoginServiceConnection(this);
        context.bindService(new Intent("com.qihoo360.kouxin.service.BACKGROUND_SERVICE").setPackage(context.getPackageName()),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only the first call's context and api are used; the arguments of later calls are ignored.
     */
    public static LoginHelper getInstance(Context c, SmackManager api) {
        if (instance == null)
            instance = new LoginHelper(c, api);
        return instance;
    }

    public static boolean isValidPhone(String phone) {
        String digits = Utils.extractDigits(phone);
        int len = digits.length();
        if (len != 11)
            return false;
        // Equal lengths mean the input had no non-digit characters. "13800000000" passes, while
        // "138-0000-0000" has 11 digits but 13 characters and fails.
        if (len != phone.length())
            return false;
        // check N[0]
        if (digits.charAt(0) != '1')
            return false;
        // check N[1]
        if (digits.charAt(1) != '3' && digits.charAt(1) != '4'
                && digits.charAt(1) != '5' && digits.charAt(1) != '8')
            return false;
        // check rest of the characters
        for (int i = 2; i < len; ++i) {
            if ((int) digits.charAt(i) < (int) '0'
                    || (int) digits.charAt(i) > (int) '9')
                return false;
        }
        return true;
    }

    // -2 invalid char
    // -1 invalid length
    // 0 success
    public static int validatePassword(String password) {
        String trimmed = password.trim();
        int len = trimmed.length();

        // Length is measured after trimming, and every character must be printable ASCII from '!'
        // to '~'. So "abc 123" (7 characters) returns -2 because of the inner space, and "abc12"
        // returns -1.
        if (len < 6 || len > 16)
            return -1;
        for (int i = 0; i < len; ++i) {
            char c = trimmed.charAt(i);
            if ((int) c < (int) '!' || (int) c > (int) '~')
                return -2;
        }
        return 0;
    }

    public static boolean isValidNickname(String nickname) {
        int len = nickname.length();
        // Length counts UTF-16 units, so an empty nickname or one longer than 32 units fails.
        if (len == 0 || len > 32)
            return false;
        return true;
    }

   public  String getXmppServerUrl(){
        String urlDispatchd = "http://dispatch.example";
        HttpClient2 client = new HttpClient2();
        byte[] data = client.download(urlDispatchd);
        if (data != null) {
            String str = new String(data);
            Utils.doNothing("LoginHelper", "getXmppServerURLFromDispatchd -------------------- " + str);
            // The body is returned only when a colon appears after its first character. A failed
            // download or any other body gives null.
            if(str.indexOf(":") >0){
                return str;
            }
        }
         return null;
    }

    public SendResult register(String jid, String account, String password, String nickname){
        SendResult result = accountApi.login(jid, account);
        if (result.code == 0) {
            // The argument order must match the indices that syncAccountData reads.
            new AddressbookUploadTask(this, context).execute(jid, account, password, nickname);
        }
        return result;
    }
}
