package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

final class HideOnAnimationEndListener implements Animation.AnimationListener {

	HideOnAnimationEndListener(TextView paramTextView) {
		this.view = paramTextView;
	}

	@Override
	public void onAnimationEnd(Animation paramAnimation) {
		this.view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation paramAnimation) {
	}

	@Override
	public void onAnimationStart(Animation paramAnimation) {
	}

	final TextView view;
}
