/*
 * Fetches an avatar in the background and passes the decoded bitmap to one of two screens, chosen
 * by which constructor built the task. doInBackground tests settings: when set it runs loadBitmap
 * with the stored context, otherwise loadAvatar, which also saves the bytes and rounds the image.
 * onPostExecute hands the result to showAvatar, which tests settings again to pick the target
 * view. The detail screen keeps a reference to this task, cleared after an avatar is shown and on
 * cancel.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

/**
 * Downloads one avatar off the UI thread and shows it on the detail screen, or, made by the
 * settings screen, the user's own avatar there.
 */
public class AvatarLoadTask extends AsyncTask {

    final BuddyDetail detail;
	/**
	 * Exactly one of detail and settings is non-null; the work and display branches test settings,
	 * while onCancelled tests detail.
	 */
	final SettingsMain settings;
	/**
	 * Set only by the settings constructor and used only as the download argument in loadBitmap.
	 */
	private Context context = null;

    public AvatarLoadTask(BuddyDetail buddyDetail) {
        this.detail = buddyDetail;
        this.settings = null;
    }

	public AvatarLoadTask(SettingsMain settingsMain, Context applicationContext) {
		super();
		this.detail = null;
		settings = settingsMain;
		this.context = applicationContext;
	}

    // strings[0] identifies the avatar to download, strings[1] is where it is saved
    protected Bitmap loadAvatar(String... strings) {
        Bitmap bitmap = null;
        String md5 = strings[0];
        String avatarPath = strings[1];
        // A null download saves nothing and makes the method return null.
        byte[] avatarData = new FilePipeClient().downloadWithUid(md5, this.detail);
        if (avatarData != null) {
            // The bytes are written before decoding, so the saved file holds the image as
            // downloaded, not the rounded copy.
            Utils.saveAvatar(avatarPath, avatarData);
            Bitmap dec = BitmapUtils.decodeBytes(avatarData, 0, avatarData.length);
            bitmap = Utils.toRoundedCorners(dec, 8);
        }
        return bitmap;
    }

	protected Bitmap loadBitmap(String... params) {
		String path = params[0];
		FilePipeClient  client = new FilePipeClient();
		byte[] bb = client.downloadWithUid(path,context);
		if(bb != null) {
			// decodeByteArray returns null for bytes it cannot decode, so a failed download and
			// undecodable data both yield null.
			Bitmap bp = BitmapFactory.decodeByteArray(bb, 0, bb.length);
			if(bp != null){
				return bp;
			}else
				return null;
		}else
			return null;
		
	}

    protected void showAvatar(Bitmap avatar) {
        if (settings != null) {
            if (avatar != null) {
                // The unrounded image is saved and the corners are rounded only for the view; this
                // branch does not check isCancelled.
                Utils.saveBitmapJpeg(avatar, "/sdcard/kouxin/myavatar.jpg");
                Bitmap bitmap = Utils.toRoundedCorners(avatar, 8);
                SettingsMain.getAvatarView(settings).setImageBitmap(bitmap);
            }
            return;
        }
        // A null avatar or a cancelled task leaves the photo view, the stored bitmap and the task
        // reference unchanged.
        if (avatar != null && !isCancelled()) {
            BuddyDetail.getPhotoView(this.detail).setImageBitmap(avatar);
            BuddyDetail.setAvatarBitmap(this.detail, avatar);
            BuddyDetail.setPhotoLoadTask(this.detail, (AvatarLoadTask) null);
        }
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] objArr) {
        if (settings != null) {
            return loadBitmap((String[]) objArr);
        }
        return loadAvatar((String[]) objArr);
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        if (detail != null) {
            BuddyDetail.setPhotoLoadTask(this.detail, (AvatarLoadTask) null);
        }
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object obj) {
        showAvatar((Bitmap) obj);
    }
}
