/*
 * Shows the warn_offline text as a toast with duration 0, which is Toast.LENGTH_SHORT, on the
 * BuddyRecommend screen reached through the listener's adapter.
 */
package unnamed;

import android.widget.Toast;

import com.qihoo360.kouxin.R;

class OfflineWarningRunnable implements Runnable {

    final InviteClickListener2 listener;

    OfflineWarningRunnable(InviteClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.adapter.recommend,
                listener.adapter.recommend.getString(R.string.warn_offline), 0).show();
    }
}
