/*
 * EditText that, on every text change, hands its whole text (from 0 to its length) to
 * Utils.applyEmotions with its context, whatever range actually changed.
 */
package com.qihoo360.kouxin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.Utils;

public class EmotionCapableEditor extends EditText {

	public EmotionCapableEditor(Context context) {
		super(context);
	}
	
	public EmotionCapableEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmotionCapableEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		Utils.applyEmotions(this.getContext(), text, 0, text.length());
	}
	
}
