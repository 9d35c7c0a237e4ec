/*
 * Local-image button handler: it starts SettingsMain's pick-image intent for result with request
 * code 3021 and shows a toast if no app can handle it. The chooser is dismissed in every case.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.settings.SettingsMain;

class LocalImageClick implements View.OnClickListener {
	final ConfirmDialog2 dialog;

	LocalImageClick(final ConfirmDialog2 d) {
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		// 选择本地图片
		try {
			Intent intent = SettingsMain.getPickImageIntent();
			dialog.activity.startActivityForResult(intent, 3021);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(dialog.context, "----not found pic data---", Toast.LENGTH_LONG).show();
		}

		dialog.dismiss();
	}
}
