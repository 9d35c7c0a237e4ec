/*
 * Shows the empty-name error as a long toast on the save listener's activity; SaveContactListener
 * posts it when the name field is blank.
 */
package unnamed;

import android.widget.Toast;

import com.qihoo360.kouxin.R;

class EmptyNameToast implements Runnable {
    final SaveContactListener saveListener;

    EmptyNameToast(SaveContactListener saveListener) {
        this.saveListener = saveListener;
    }

    public void run() {
        Toast.makeText(saveListener.activity, R.string.error_empty_name, Toast.LENGTH_LONG).show();
    }
}
