/*
 * Closes the image preview with result code 0, which is Activity.RESULT_CANCELED, and no data.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.ImagePreviewActivity;

public class ImagePreviewCancelListener implements View.OnClickListener {

	final ImagePreviewActivity activity;

	public ImagePreviewCancelListener(ImagePreviewActivity activity) {
		 this.activity = activity;
	}

	public void onClick(View v) {
		activity.setResult(0);
		activity.finish();
	}
}
