/*
 * Broadcast receiver bound to one ActivityBase that finishes that activity on any broadcast it
 * receives, whatever the intent's action or extras.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.support.ActivityBase;

public class ActivityFinishReceiver extends BroadcastReceiver{
	
	final ActivityBase activity;
	
	public ActivityFinishReceiver(ActivityBase activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent){
		activity.finish();
	}
}
