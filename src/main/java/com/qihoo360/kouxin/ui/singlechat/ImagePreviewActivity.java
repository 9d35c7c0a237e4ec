/*
 * Previews the image named by the "file_path" extra at reduced size and offers confirm and cancel
 * buttons; the confirm listener receives the path. An empty path or a failed load shows a short
 * failure toast and closes the activity. The loaded bitmap is recycled in onDestroy.
 */
package com.qihoo360.kouxin.ui.singlechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qihoo360.kouxin.R;

import unnamed.BitmapUtils;
import unnamed.ImagePreviewCancelListener;
import unnamed.ImagePreviewConfirmListener;

public class ImagePreviewActivity extends Activity {
	Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean done = false;
		Intent intent = getIntent();
		String imagePath = intent.getStringExtra("file_path");
		if (!TextUtils.isEmpty(imagePath)) {
			// The 800 is passed to the loader as its sampling bound, so large files are decoded
			// smaller than full size.
			bitmap = BitmapUtils.loadSampledBitmap(imagePath,
					800);
			if (bitmap == null) {
				done = false;
			} else {
				done = true;
				setContentView(R.layout.image_preview);
				ImageView imageView = (ImageView) findViewById(R.id.image_viewer);
				imageView.setImageBitmap(bitmap);
				Button button = (Button)findViewById(R.id.btn_confirm);
				button.setOnClickListener(new ImagePreviewConfirmListener(this, imagePath));
				
				button = (Button)findViewById(R.id.btn_cancel);
				button.setOnClickListener(new ImagePreviewCancelListener(this));
			}
		}
		
		// Also reached when the path is empty, since done stays false.
		if (!done) {
			String msg = "图片打开失败";
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Frees the decoded pixels; bitmap may still be null if loading failed.
		BitmapUtils.recycleBitmap(bitmap);
		super.onDestroy();
	}
}
