/*
 * Validates and saves the new-contact form. A blank name or number posts an error toast and leaves
 * the screen open. Otherwise the contact is saved, a success or failure toast shows, and the name
 * is cached for the number whichever way the save went. The activity then finishes with result -1,
 * which is RESULT_OK.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.ui.NewContactActivity;

public class SaveContactListener implements View.OnClickListener {
    final NewContactActivity activity;

    public SaveContactListener(NewContactActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String name = activity.nameEditText.getEditableText().toString();
        if (TextUtils.isEmpty(name)) {
            activity.handler.post(new EmptyNameToast(this));
            return;
        }
        String phoneNumber = activity.numberEditText.getEditableText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            activity.handler.post(new EmptyNumberToast(this));
            return;
        }
        boolean result = NewContactActivity.saveContactOf(activity);
        if (result) {
            Toast.makeText(activity, R.string.success_add_new_contact, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.error_add_new_contact, Toast.LENGTH_LONG).show();
        }
        ContactsCacheManager.cacheName(phoneNumber, name);
        activity.setResult(-1);
        activity.finish();
    }
}
