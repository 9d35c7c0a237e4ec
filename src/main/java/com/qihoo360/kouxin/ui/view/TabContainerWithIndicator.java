/*
 * LinearLayout that holds a TabSizeChangedListener given through setOnSizeChangedListener. Its
 * size-change callback is overridden with an empty body, so it neither calls the base class nor
 * reacts to resizing.
 */
package com.qihoo360.kouxin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.TabSizeChangedListener;

public class TabContainerWithIndicator extends LinearLayout {
	private TabSizeChangedListener sizeChangedListener = null;
	
	public TabContainerWithIndicator(Context context) {
		super(context);
	}

	public TabContainerWithIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}
	
	public void setOnSizeChangedListener(TabSizeChangedListener listener) {
		sizeChangedListener = listener;
	}
}
