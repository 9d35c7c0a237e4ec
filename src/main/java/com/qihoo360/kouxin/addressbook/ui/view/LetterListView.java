/*
 * Draws a vertical strip of index letters and turns touches on it into letter queries for a
 * SearchCallback. A press switches to the pressed background and text colour and reports a start.
 * Every event while pressed maps its Y position to one letter and reports it. A release restores
 * the normal look and reports a stop. Touch handling and drawing use the same slot height, the
 * view height minus 8 pixels divided by the letter count, so the queried letter is the one drawn
 * under the finger.
 */
package com.qihoo360.kouxin.addressbook.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.kouxin.R;

import unnamed.SearchCallback;

public class LetterListView extends View {

	private SearchCallback listener = null;
	private String[] letters;
	private Paint paint = new Paint();
	private float touchY = 0;
	private boolean touching = false;
	private Bitmap hitPointBitmap = null;
	private int pressedColor = Color.WHITE;
	private int normalColor = 0;
	private int mode = 0;

	public LetterListView(Context context) {
		this(context, null);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextSize(getResources().getDimension(R.dimen.letter_listview_text_size));
		normalColor = getResources().getColor(R.color.letter_listview_text_color);
		paint.setColor(normalColor);
		hitPointBitmap =  ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_hit_point)).getBitmap();
		if(mode == 1)
			letters = context.getResources().getStringArray(R.array.letter_list_recipent);
		else
			letters = context.getResources().getStringArray(R.array.letter_list);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touching = false;
			setBackgroundColor(0);
			paint.setColor(normalColor);
			if(listener != null) {
				listener.onSearchStop();
			}
		} else if(event.getAction() == MotionEvent.ACTION_DOWN) {
			touching = true;
			setBackgroundResource(R.drawable.bg_indexbar); 
			paint.setColor(pressedColor);
			if(listener != null) {
				listener.onSearchStart();
			}
		}

		touchY = event.getY();

		if (touching && listener != null) {
			// Example: a height of 268 and 26 letters give slots of 10. A touch at y 57 gives
			// (57-4)/10 = 5.3, which truncates to index 5. Any y above or below the strip is
			// clamped to the first or last letter.
			float textHeight = (float) (getHeight()-8) / (float) (letters.length);

			int currentSelected = (int) ((event.getY()-4.0F) / textHeight);

			currentSelected = (currentSelected < 0) ? 0 : ( (currentSelected >= letters.length) ? (letters.length-1) : (currentSelected));

			if(listener != null) {
				listener.onSearchQuery(letters[currentSelected]);
			}
		}

		invalidate();

		// Always consumes the event, so the rest of the gesture, including the release, keeps
		// arriving here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int letterCount = letters.length;
		int height = getHeight();
		int width = getWidth();

		float textHeight = (float) (height-8) / (float) letterCount;
		// The first letter's baseline sits one slot below the 4-pixel top margin, and each
		// following letter moves down one slot.
		float textX = 4.0F + textHeight;
		// Text size scales with height per letter; for example, 268*5/6/26 gives about 8.6 for 26
		// letters.
		paint.setTextSize((height * 5 / 6.0F) / (float) letterCount);

		for (int letterIndex = 0; letterIndex < letterCount; letterIndex++) {
			canvas.drawText(letters[letterIndex], (width / 2), (letterIndex * textHeight) + textX, paint);
		}

		// While pressed, the hit-point bitmap is centred horizontally and vertically on the last
		// touch Y.
		if (touching) {
			float x = getWidth() / 2 - hitPointBitmap.getWidth() / 2;
			float y = touchY - hitPointBitmap.getHeight() / 2;
			canvas.drawBitmap(hitPointBitmap, x, y, paint);
		}

	}

	public void setOnTouchingLetterChangedListener(SearchCallback listener) {
		this.listener = listener;
	}

}
