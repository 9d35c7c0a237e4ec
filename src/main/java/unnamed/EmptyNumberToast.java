/*
 * Shows the empty-number error as a long toast on the save listener's activity;
 * SaveContactListener posts it when the number field is blank.
 */
package unnamed;

import android.widget.Toast;

import com.qihoo360.kouxin.R;

class EmptyNumberToast implements Runnable {
    final SaveContactListener saveListener;

    EmptyNumberToast(SaveContactListener saveListener) {
        this.saveListener = saveListener;
    }

    public void run() {
        Toast.makeText(saveListener.activity, R.string.error_empty_number, Toast.LENGTH_LONG).show();
    }
}
