/*
 * Downloads the account's avatar in the background and decodes it into a Bitmap; back on the UI
 * thread it saves a JPEG copy and shows a rounded version in the account screen's vcard photo
 * view. A null result from either download or decode leaves the current picture untouched.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

public class AvatarLoadTask2 extends AsyncTask<String, Void, Bitmap> {
    final SettingMyAccount account;
    private Context context = null;

    public AvatarLoadTask2(SettingMyAccount account, Context context) {
        this.account = account;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return loadAvatar(urls);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        applyAvatar(result);
    }

    /**
     * Only urls[0] is used, as the photo path for FilePipeClient.downloadWithUid; a null byte
     * array or undecodable data both yield null.
     */
    protected Bitmap loadAvatar(String... urls) {
        String photoPath = urls[0];
        FilePipeClient client = new FilePipeClient();
        byte[] photoData = client.downloadWithUid(photoPath, context);
        if (photoData != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(photoData, 0,
                    photoData.length);
            if (bmp != null) {
                return bmp;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    protected void applyAvatar(Bitmap avatar) {
        if (avatar != null) {
            Utils.saveBitmapJpeg(avatar, "/sdcard/kouxin/myavatar.jpg");
            // Rounding uses a radius argument of 8; the saved JPEG keeps the unrounded original.
            final Bitmap optimizedAvatar = Utils.toRoundedCorners(avatar, 8);
            SettingMyAccount.getVcardPhoto(this.account).setImageBitmap(
                    optimizedAvatar);
        }
    }
}
