/*
 * Shows the buddy-invite menu, which may run on its own or embedded in a parent activity. Three
 * buttons hand off to listener classes. The addressbook-upload flow shows a confirmation dialog,
 * binds the background service, then shows a success dialog. Dialogs are created lazily once and
 * attached to the parent activity when embedded. Static accessors expose the dialog, upload and
 * service-connection state to those helper classes.
 */
package com.qihoo360.kouxin.ui.buddy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

import unnamed.IBgService;
import unnamed.InviteAddBuddyClickListener;
import unnamed.InviteAddressbookHideCallback;
import unnamed.InviteRecommendClickListener;
import unnamed.InviteUploadCallback;
import unnamed.InviteWeiboClickListener;
import unnamed.MutableButtonDialog;
import unnamed.UploadServiceConnection;
import unnamed.Utils;

public class BuddyInviteEntrypoint extends ActivityBase {

    final String tag = "BuddyInviteEntrypoint";
    Dialog inviteDialog = null;
    Dialog successDialog = null;

    private Handler handler = new Handler();

    private IBgService backgroundService = null;
    private ServiceConnection serviceConnection = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass still handles the key first, so standard behaviour such as Back still
        // runs. The return value marks the event consumed only when not embedded, which leaves an
        // embedded instance's keys to the parent as well.
        super.onKeyDown(keyCode, event);
        return !isChild();
    }

    private void showInviteDialog() {
        // Built once and reused; type 0 with a title and message, and the InviteUploadCallback
        // handles the button actions.
        if (inviteDialog == null) {
            InviteUploadCallback actionCallback = new InviteUploadCallback(this);

            // When embedded, the parent activity is used as the dialog's context rather than the
            // child.
            Activity activity = isChild() ? getParent() : this;
            inviteDialog = new MutableButtonDialog(activity, 0,
                    getString(R.string.invite_addressbook_buddy_info_dlg_title),
                    getString(R.string.invite_addressbook_buddy_info_dlg_msg), null, null,
                    actionCallback);
        }
        inviteDialog.show();
    }

    private void uploadAddressbook() {

        Utils.doNothing(tag, "doUploadAddressbook");

        // The connection is kept in a field so it can be read back through getServiceConnection,
        // for example to unbind from the same activity that bound.
        serviceConnection = new UploadServiceConnection(this);

        Utils.doNothing(tag, "doUploadAddressbook --- isChild():" + isChild());

        boolean ret = false;
        // Nested two levels deep, the binding is made on the grandparent, so it is tied to that
        // activity's lifetime; one level deep or standalone, it binds on this activity. The
        // setPackage call limits the implicit action intent to this app's own package.
        if (isChild() && getParent().isChild()) {
            ret = getParent().getParent().bindService(
                    new Intent("com.qihoo360.kouxin.service.BACKGROUND_SERVICE").setPackage(getPackageName()),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            ret = bindService(new Intent("com.qihoo360.kouxin.service.BACKGROUND_SERVICE").setPackage(getPackageName()),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // The bind result is only logged; a failed bind leaves the connection unused and shows no
        // error.
        Utils.doNothing(tag, "doUploadAddressbook --- bindService:" + ret);
    }

    private void showSuccessDialog() {
        // Same lazy single instance as the invite dialog, using type 1 and no title.
        if (successDialog == null) {
            InviteAddressbookHideCallback actionCallback = new InviteAddressbookHideCallback(this);

            Activity activity = isChild() ? getParent() : this;
            successDialog = new MutableButtonDialog(activity, 1,
                    null, getString(R.string.invite_addressbook_buddy_success_dlg_msg), null,
                    null, actionCallback);
        }
        successDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buddy_invite_entrypoint);

        // Cleared here and again on every resume, so the flag stays false whenever this screen is
        // in front.
        MainTabBase.shouldRefresh = false;

        if (!isChild()) {
            TextView top = (TextView) this.findViewById(R.id.buddy_invite_entrypoint_top);
            top.setVisibility(View.VISIBLE);
        }

        Button inviteButton = (Button) this
                .findViewById(R.id.buddy_invite_entrypoint_items_phone);
        inviteButton.setOnClickListener(new InviteAddBuddyClickListener(this));

        Button weiboShareButton = (Button) this
                .findViewById(R.id.buddy_invite_entrypoint_items_sinaWeibo);
        weiboShareButton.setOnClickListener(new InviteWeiboClickListener(this));

        Button inviteFromWeiboButton = (Button) this
                .findViewById(R.id.buddy_invite_entrypoint_items_recommend);

        inviteFromWeiboButton.setOnClickListener(new InviteRecommendClickListener(this));
    }

    @Override
    public void onDestroy() {
        // Only the invite dialog is dismissed here; the success dialog is not dismissed in
        // onDestroy.
        if (inviteDialog != null && inviteDialog.isShowing())
            inviteDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainTabBase.shouldRefresh = false;
    }

    public static void startUploadAddressbook(BuddyInviteEntrypoint bie) {
        bie.uploadAddressbook();
    }

    public static void showInvitePrompt(BuddyInviteEntrypoint bie) {
        bie.showInviteDialog();
    }

    public static void showSuccessPrompt(BuddyInviteEntrypoint bie) {
        bie.showSuccessDialog();
    }

    public static IBgService getBackgroundService(BuddyInviteEntrypoint bie) {
        return bie.backgroundService;
    }

    public static ServiceConnection getServiceConnection(BuddyInviteEntrypoint bie) {
        return bie.serviceConnection;
    }

    public static IBgService setBackgroundService(BuddyInviteEntrypoint bie, IBgService s) {
        bie.backgroundService = s;
        return s;
    }

    public static ServiceConnection setServiceConnection(BuddyInviteEntrypoint bie,
            ServiceConnection s) {
        bie.serviceConnection = s;
        return s;
    }
}
