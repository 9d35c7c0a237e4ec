package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

class InviteDismissListener2 implements DialogInterface.OnDismissListener {

	InviteDismissListener2(InviteClickListener paramAddBuddyActivity, Activity paramActivity) {
		this.parentListener = paramAddBuddyActivity;
		this.activity = paramActivity;
	}

	@Override
	public void onDismiss(DialogInterface paramDialogInterface) {
		// The cast relies on this listener being set only on a ConfirmDialog, which is how
		// InviteClickListener uses it.
		ConfirmDialog cd = (ConfirmDialog)paramDialogInterface;
		if (cd.confirmed) {
			if(Utils.getSimState2(activity) != 5){
				Toast.makeText(activity, R.string.err_sim_not_ready_cannot_sms, Toast.LENGTH_SHORT).show();				
			} else if(!AddBuddyActivity.getSelectedNumbers(parentListener.activity).isEmpty()){
				InviteSmsTask taskInvite = new InviteSmsTask(parentListener.activity, parentListener.activity, "邀请短信", "发送中...");
				AddBuddyActivity.setSearchTask(parentListener.activity, taskInvite);
				String[] params = new String[]{AddBuddyActivity.getInviteSms(parentListener.activity)};
				AddBuddyActivity.getSearchTask(parentListener.activity).execute(params);
			}			  			
		  }
	}
	
	final Activity activity;
	final InviteClickListener parentListener;
}
