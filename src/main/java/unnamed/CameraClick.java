/*
 * Camera button handler: it creates the shared photo directory if it is missing and stores a fresh
 * target file in the static SettingsMain.cameraFile. It then starts the capture intent for result
 * with request code 3023. If no app can take the picture, it shows a toast instead. The chooser
 * closes in either case.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.settings.SettingsMain;

import java.io.File;

class CameraClick implements View.OnClickListener {
	final ConfirmDialog2 dialog;

	CameraClick(final ConfirmDialog2 d) {
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		// 从摄像头拍照
		try {
			if (!SettingsMain.PHOTO_DIR.exists()) {
				SettingsMain.PHOTO_DIR.mkdirs();
			}
			SettingsMain.cameraFile = new File(SettingsMain.PHOTO_DIR,
					SettingsMain.getPhotoFileName());
			Intent intent = SettingsMain.getTakePictureIntent(SettingsMain.cameraFile);
			dialog.activity
					.startActivityForResult(
							intent,
							3023);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(dialog.context, "not found pic---", Toast.LENGTH_LONG).show();
		}

		dialog.dismiss();
	}
}
