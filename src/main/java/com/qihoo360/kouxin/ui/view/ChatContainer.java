/*
 * LinearLayout around the chat input that, on every resize, judges whether the soft keyboard is
 * showing and posts message 1 to a ChatContainerHandler on the main looper, with arg1 set to
 * View.GONE when it is and View.VISIBLE when not. The input field and the image/voice panel are
 * looked up lazily on the first resize, and the panel is exposed through a static accessor.
 * Setting the public enabled flag to false stops these messages.
 */
package com.qihoo360.kouxin.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.qihoo360.kouxin.R;

import unnamed.ChatContainerHandler;

public class ChatContainer extends LinearLayout {
	private final String tag = "ChatContainer";
	public boolean enabled = true;
	
	private View editInput = null;
	private View imageVoiceContainer = null;
	
	/**
	 * Screen density used to turn 100 dp into pixels; 0 until init runs.
	 */
	private float density = 0;
	
	private Handler handler = null;
	
	public ChatContainer(Context context) {
		super(context);
		init();
	}

	public ChatContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public static View getImageVoiceContainer(ChatContainer container) {
		return container.imageVoiceContainer;
	}
	
	private void init() {
		density = getResources().getDisplayMetrics().density;
		handler = new ChatContainerHandler(this, getContext().getMainLooper());
	}
	
	/**
	 * Keyboard is assumed open only in portrait, when the container is at least 100 dp shorter
	 * than the screen and the input method is active on the edit field. Example: density 2.0 gives
	 * 200 px; screen 1280 px and container 1000 px differ by 280 px, which passes.
	 */
	private boolean isSoftKeyboardVisible(int containerHeight) {
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 1. 屏幕方向是否是竖屏
		// 2. 高度之差不小于100dp
		// 3. 软键盘处于激活状态
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) &&
				(screenHeight - containerHeight >= 100 * density) &&
				imm.isActive(editInput);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Children are searched on resize rather than in the constructors, since they may not yet
		// exist when the container is constructed.
		if (editInput == null) {
			editInput = findViewById(R.id.dd_et_input);
		}
		if (imageVoiceContainer == null) {
			imageVoiceContainer = findViewById(R.id.sdd_ll_image_and_voice);
		}

		if (enabled) {
			// Skips zero sizes, missing children and an unset density, so the height comparison
			// only runs with usable values.
			if (w > 0 && h > 0 && editInput != null &&
					imageVoiceContainer != null && density > 0.1) {
				
				if (isSoftKeyboardVisible(h)) {
					Message msg = handler.obtainMessage(1);
					msg.arg1 = View.GONE;
					msg.sendToTarget();
				} else {
					Message msg = handler.obtainMessage(1);
					msg.arg1 = View.VISIBLE;
					msg.sendToTarget();
				}
			}
		}
	}
}
