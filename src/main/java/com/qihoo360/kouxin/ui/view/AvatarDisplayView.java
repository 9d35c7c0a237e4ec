/*
 * ImageView for avatars that keeps a status flag set through setStatus; drawing is left entirely
 * to ImageView.
 */
package com.qihoo360.kouxin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AvatarDisplayView extends ImageView {

	/**
	 * False until setStatus is called.
	 */
	private boolean status = false;

	public AvatarDisplayView(Context context) {
		super(context);
		
	}

	public AvatarDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		
	}

	public AvatarDisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		
	}
	
	public void setStatus(boolean status) {
		this.status = status;
	}
	
	
	
}
