/*
 * Confirms the image preview by returning result code -1 (Activity.RESULT_OK) with the path fixed
 * at construction in the "file_path" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.ImagePreviewActivity;

public class ImagePreviewConfirmListener implements View.OnClickListener {

	final String filePath;
	final ImagePreviewActivity activity;

	public ImagePreviewConfirmListener(ImagePreviewActivity activity,String path) {
		 this.activity = activity;
		filePath = path;
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("file_path",filePath);
		activity.setResult(
				-1, intent);
		activity.finish();
	}
}
