/*
 * Shows the image named by the "file_path" extra, decoded without sampling, with the path printed
 * under it. An empty path or a failed load shows a failure toast and finishes the activity before
 * any layout is set. onDestroy recycles the bitmap.
 */
package com.qihoo360.kouxin.ui.singlechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.kouxin.R;

import unnamed.BitmapUtils;

public class ImageViewerActivity extends Activity {
	Bitmap bitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean done = false;
		Intent intent = getIntent();
		String imagePath = intent.getStringExtra("file_path");
		if (!TextUtils.isEmpty(imagePath)) {
			bitmap = BitmapUtils.loadBitmap(imagePath);
			if (bitmap == null) {
				done = false;
			} else {
				done = true;
				setContentView(R.layout.image_viewer);
				ImageView imageView = (ImageView) findViewById(R.id.image_viewer);
				imageView.setImageBitmap(bitmap);
				TextView textView = (TextView) findViewById(R.id.tv_file_path);
				textView.setText(imagePath);
			}
		}
		
		// Covers both the empty path and the null bitmap cases.
		if (!done) {
			String msg = "图片打开失败";
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The bitmap may be null when loading failed.
		BitmapUtils.recycleBitmap(bitmap);
		super.onDestroy();
	}
}
