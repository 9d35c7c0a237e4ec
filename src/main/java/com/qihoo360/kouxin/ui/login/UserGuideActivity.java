/*
 * Shows a set of guide pages held in a ViewFlipper and turned by swiping. onCreate builds a
 * GestureDetector from a GuideGestureListener that is given the page count, and attaches a
 * GuideTouchListener to every page. Those helpers reach the detector and flipper through the
 * static accessors and turn pages through showNextPage and showPreviousPage. Each turn slides
 * pages over 300 ms and, when the dots array is set, moves the highlighted indicator dot.
 */
package com.qihoo360.kouxin.ui.login;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.qihoo360.kouxin.R;

import unnamed.GuideGestureListener;
import unnamed.GuideTouchListener;

public class UserGuideActivity extends Activity {

	// 手势
	private GestureDetector gestureDetector;
	private ViewFlipper flipper;
	private ImageView[] dots = null;

	/**
	 * 滑动动画
	 */
	private Animation createSlideAnimation(float fromX, float toX, float fromY,
			float toY, long duration) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF,
				toY);
		animation.setDuration(duration);
		return animation;
	}
	/**
	 * 显示下一页 从右侧向左侧滑动
	 */
	private void showNextPage() {
		updateDots(1);
		Animation in = createSlideAnimation(1.0f, 0, 0, 0, 300);
		Animation out = createSlideAnimation(0, -1.0f, 0, 0, 300);
		flipper.setInAnimation(in);
		flipper.setOutAnimation(out);
		flipper.showNext();
	}

	/**
	 * Reads the displayed index before the flip, so it must run before showNext or showPrevious.
	 * dots[index + forward] is the target page's dot, so calling with +1 on the last page or -1 on
	 * the first goes out of the array's bounds.
	 */
	private void updateDots(int forward) {
		if (dots != null) {
			int index = flipper.getDisplayedChild();
			ImageView curr = dots[index];
			ImageView next = dots[index + forward];
			curr.setImageResource(R.drawable.guide_dot_nromal);
			next.setImageResource(R.drawable.guide_dot_pressed);

			// The new dot fades in over 300 ms, and fill-after keeps it fully visible once the
			// fade ends.
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(300);
			animation.setFillAfter(true);
			next.startAnimation(animation);
		}
	}

	/**
	 * 显示上一页 从左侧到右侧滑动
	 */
	private void showPreviousPage() {
		updateDots(-1);
		Animation in = createSlideAnimation(-1.0f, 0, 0, 0, 300);
		Animation out = createSlideAnimation(0, 1.0f, 0, 0, 300);
		flipper.setInAnimation(in);
		flipper.setOutAnimation(out);
		flipper.showPrevious();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide);

		// 使用手势控制 跳转
		flipper = (ViewFlipper) findViewById(R.id.view_flipper);

		// The gesture listener is given the page count.
		gestureDetector = new GestureDetector(this, new GuideGestureListener(
				this, flipper.getChildCount()));

		int count = flipper.getChildCount();
		// Every page gets its own touch listener, so touches on any page reach the helper
		// listener.
		for (int i = 0; i < count; ++i) {
			(flipper.getChildAt(i)).setOnTouchListener(new GuideTouchListener(
					this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static ViewFlipper getFlipper(UserGuideActivity owner) {
		return owner.flipper;
	}

	public static GestureDetector getGestureDetector(UserGuideActivity owner) {
		return owner.gestureDetector;
	}

	public static void showNextPage(UserGuideActivity owner) {
		owner.showNextPage();
	}

	public static void showPreviousPage(UserGuideActivity owner) {
		owner.showPreviousPage();
	}
}
