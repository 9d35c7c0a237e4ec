/*
 * Shows the call history for one phone number taken from the launching intent. The header holds
 * the contact name, the number with its location, and the photo, and the list shows that number's
 * calls newest first through CallLogAdapter. The dial and message buttons act on the same number.
 * A long press on a row adds one menu item; choosing it opens a confirmation dialog whose OK
 * button is handled by a CallLogDeleteListener holding this activity. The static accessors at the
 * end give code outside the class the number and the duration formatting.
 */
package com.qihoo360.kouxin.addressbook.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import unnamed.ContactUtils;
import unnamed.ProjectionColumns;
import unnamed.CallLogAdapter;
import unnamed.CallLogDeleteListener;
import unnamed.PhoneLocationLookup;
import unnamed.AccountPrefs;
import unnamed.Utils;

public class CallsLogDetail extends ListActivity implements View.OnClickListener {

    /**
     * Read from the "key_number" extra in onCreate; the buttons, the call-log query and
     * getPhoneNumber all use this value.
     */
    private String phoneNumber = null;

    /**
     * Read from the "key_name" extra, then replaced by the private-number label when the number is
     * not a valid phone number.
     */
    private String contactName = null;

    private TextView typeLabel = null;

    /**
     * Assigned only when the call-log query returns a cursor, so it stays null for an empty number
     * or a failed query.
     */
    private CallLogAdapter adapter = null;

    @Override
    public void onClick(View v) {
        // Both buttons act on phoneNumber: one dials it, the other opens a single chat with it
        // passed as an extra.
        switch (v.getId()) {
        // 点击进行拨号
            case R.id.btn_dial:
                Utils.dialPhone(this, phoneNumber);
                break;
            // 点击进行短信对话
            case R.id.btn_msg:
                Intent intent = new Intent(this, SingleChatDetail.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", this.phoneNumber);
                startActivity(intent);
                break;
        }
    }

    /**
     * Splits whole seconds into minutes and leftover seconds. For example, 125 gives 125 / 60 = 2
     * minutes and 125 - 120 = 5 seconds; anything under 60 stays at 0 minutes.
     */
    private String formatDuration(long duration) {
        long minutes = 0;
        long seconds = duration;

        if (seconds >= 60) {
            minutes = (seconds / 60);
            seconds -= minutes * 60;
        }

        return getString(R.string.callDetailsDurationFormat, minutes, seconds);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.callslog_detail);
        ImageView photoView = (ImageView) findViewById(R.id.vcard_photo);
        TextView buddyNameView = (TextView) this.findViewById(R.id.vcard_buddyname);
        TextView buddyNameLabel = (TextView) this.findViewById(R.id.vcard_buddyname_lbl);
        TextView nameView = (TextView) this.findViewById(R.id.vcard_name);

        buddyNameLabel.setText("电话:");
        // The launching intent must carry extras, because getExtras() returns null otherwise and
        // this line would throw.
        phoneNumber = getIntent().getExtras().getString("key_number");
        contactName = getIntent().getExtras().getString("key_name");

        LinearLayout ll_action = (LinearLayout) findViewById(R.id.ll_action);

        if (! TextUtils.isEmpty(phoneNumber)) {

            // A number judged invalid is shown as a private number, with the default photo and the
            // action bar hidden, and no location lookup is done.
            if (Utils.isInvalidPhoneNumber(phoneNumber)) {
                contactName = getString(R.string.private_num);
                photoView.setImageResource(R.drawable.photo_big);
                ll_action.setVisibility(View.GONE);
            } else {
                ll_action.setVisibility(View.VISIBLE);
                // When a location is found it is appended after a space, for example "number
                // location"; otherwise the bare number is shown.
                String local = PhoneLocationLookup.lookupPhoneLocation(this, phoneNumber);
                if (! TextUtils.isEmpty(local)) {
                    buddyNameView.setText(phoneNumber + " " + local);
                } else {
                    buddyNameView.setText(phoneNumber);
                }

                Bitmap bmp = ContactUtils.loadContactPhoto(this, phoneNumber);
                if (bmp != null) {
                    photoView.setImageBitmap(bmp);
                } else {
                    photoView.setImageResource(R.drawable.photo_big);
                }
            }
            // The query matches the number exactly, bound through the placeholder, and sorts by
            // call date descending so the newest call is on top.
            String where = CallLog.Calls.NUMBER + "=?";
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    ProjectionColumns.callLogProjection, where, new String[] { phoneNumber },
                    CallLog.Calls.DATE + " DESC");

            if (cursor != null) {
                // The activity manages the cursor, which ties its deactivate and close steps to
                // the activity lifecycle.
                startManagingCursor(cursor);
                adapter = new CallLogAdapter(this, this, cursor);
                ListView list = getListView();
                // Registering this activity here is what makes onCreateContextMenu run for long
                // presses on rows.
                list.setOnCreateContextMenuListener(this);
                ContactUtils.setFastScrollEnabled(list, true);
                list.setAdapter(adapter);
            }

            findViewById(R.id.btn_dial).setOnClickListener(this);
            findViewById(R.id.btn_msg).setOnClickListener(this);

        } else {
            ll_action.setVisibility(View.GONE);
        }

        // The name line falls back to the number when there is no name.
        if (! TextUtils.isEmpty(contactName)) {
            nameView.setText(contactName);
        } else if (!TextUtils.isEmpty(phoneNumber)) {
            nameView.setText(phoneNumber);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The preference is read on every resume, so a changed rotation setting applies when the
        // user returns to this screen.
        if (AccountPrefs.getInstance(this).isTurnOffAutoRotation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo menuInfo;

        try{
            menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("CallsLogDetail", "bad menuInfoIn", e);
            return false;
        }

        switch (item.getItemId())
        {
            // The id 4 is the one given to the single item added in onCreateContextMenu.
            case 4:
            {
                // The first showDialog call with this id builds the dialog through onCreateDialog.
                showDialog(R.id.dialog_delete_callslog_the_number);
                break;
            }
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfoIn) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo)menuInfoIn;
        } catch (ClassCastException e) {
            Log.e("CallsLogDetail", "bad menuInfoIn", e);
            return;
        }

        // The adapter returns its cursor for the pressed position, and the remove item is added
        // only when that cursor is non-null.
        Cursor cursor = (Cursor) adapter.getItem(menuInfo.position);
        if (cursor != null) {
            cursor.getString(1);
            menu.add(0, 4, 0, R.string.recentCalls_removeFromRecentList);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    protected Dialog onCreateDialog(int resId) {
        Dialog dialog;
        switch (resId)
        {
            case R.id.dialog_delete_callslog_the_number:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.delete_callslog_the_number_confirmation)
                       .setNegativeButton(android.R.string.cancel, null)
                       .setPositiveButton(android.R.string.ok, new CallLogDeleteListener(this, null));
                dialog = builder.create();
                break;
            }
        default:
                dialog = super.onCreateDialog(resId);
                break;
        }
        return dialog;
    }

    public static String getPhoneNumber(CallsLogDetail owner) {
        return owner.phoneNumber;
    }

    public static String formatDuration(CallsLogDetail owner, long duration) {
        return owner.formatDuration(duration);
    }
}
