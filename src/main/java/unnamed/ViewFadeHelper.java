package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class ViewFadeHelper {
	/**
	 * Fades the view from opaque to transparent over 200 ms, then hides it.
	 */
	public static void fadeOut(TextView textView) {
		Animation anim = new AlphaAnimation(1.0F, 0.0F);
		anim.setDuration(200L);
		textView.startAnimation(anim);
		anim.setAnimationListener(new HideOnAnimationEndListener(textView));
	}
}
