package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

/**
 * Downloads one avatar off the UI thread and shows it on the detail screen.
 */
public class AvatarLoadTask extends AsyncTask {

    final BuddyDetail detail;

    public AvatarLoadTask(BuddyDetail buddyDetail) {
        this.detail = buddyDetail;
    }

    // strings[0] identifies the avatar to download, strings[1] is where it is saved
    protected Bitmap loadAvatar(String... strings) {
        // Null on a failed download; raw bytes are saved before decoding, then rounded with radius
        // 8.
        Bitmap bitmap = null;
        String md5 = strings[0];
        String avatarPath = strings[1];
        byte[] avatarData = new FilePipeClient().downloadWithUid(md5, this.detail);
        if (avatarData != null) {
            Utils.saveAvatar(avatarPath, avatarData);
            Bitmap dec = BitmapUtils.decodeBytes(avatarData, 0, avatarData.length);
            bitmap = Utils.toRoundedCorners(dec, 8);
        }
        return bitmap;
    }

    protected void showAvatar(Bitmap avatar) {
        // A null result or a cancellation leaves the view and the task reference untouched.
        if (avatar != null && !isCancelled()) {
            BuddyDetail.getPhotoView(this.detail).setImageBitmap(avatar);
            BuddyDetail.setAvatarBitmap(this.detail, avatar);
            BuddyDetail.setPhotoLoadTask(this.detail, (AvatarLoadTask) null);
        }
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] objArr) {
        // execute must receive a String[], or this cast fails.
        return loadAvatar((String[]) objArr);
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        BuddyDetail.setPhotoLoadTask(this.detail, (AvatarLoadTask) null);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object obj) {
        showAvatar((Bitmap) obj);
    }
}
