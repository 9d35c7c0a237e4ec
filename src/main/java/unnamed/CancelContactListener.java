/*
 * Closes the new-contact screen when its view is clicked, so the activity that started it receives
 * RESULT_CANCELED.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.NewContactActivity;

public class CancelContactListener implements View.OnClickListener {

    final NewContactActivity activity;

    public CancelContactListener(NewContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
   }

}
