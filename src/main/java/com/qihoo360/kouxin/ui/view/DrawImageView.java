/*
 * Draws a bitmap at its natural size clipped to a visible rectangle that grows from the top-left
 * corner, so the image can be revealed gradually. setBitmap fills one visible dimension fully and
 * leaves the other for setWidthScale or setHeightScale to set as a fraction of the image size.
 * Nothing beyond the base View is drawn unless clipEnabled is true.
 */
package com.qihoo360.kouxin.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawImageView extends View {
	private Bitmap bitmap;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Visible region in pixels; both start at 0, so nothing shows until set.
	 */
	private int visibleWidth = 0;
	private int visibleHeight = 0;
	public boolean clipEnabled = false;
	public int index = -1;
	public boolean fillVertically;
	
	public DrawImageView(Context context) {
		super(context);
	}
	
	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Example: image width 200 and scale 0.25 give a visible width of 50; the cast truncates.
	 */
	public void setWidthScale(double scale) {
		visibleWidth = (int) (imageWidth * scale);
		invalidate();
	}
	
	public void setHeightScale(double scale) {
		visibleHeight = (int) (imageHeight * scale);
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Requires setBitmap to have been called first, since the bitmap is drawn unchecked.
		if (clipEnabled) {
			canvas.clipRect(0, 0, visibleWidth, visibleHeight);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}
	
	public void setBitmap(Bitmap bitmap, boolean clipByWidth) {
		this.bitmap = bitmap;
		this.fillVertically = clipByWidth;
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		// Only one visible dimension is set here; the other keeps its previous value, which starts
		// at 0.
		if (clipByWidth) {
			visibleWidth = imageWidth;
		} else {
			visibleHeight = imageHeight;
		}
		// Lays the view out at the bitmap's own size, so the parent is expected to be a
		// FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageHeight);		
		setLayoutParams(params);
	}
	
	/**
	 * Resets both visible dimensions to the full new size; neither the bitmap nor the layout
	 * params change.
	 */
	public void setSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
		visibleWidth = imageWidth;
		visibleHeight = imageHeight;
	}
}
