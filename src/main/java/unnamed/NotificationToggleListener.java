/*
 * Makes a notification settings button act like a checkbox. Touch down shows the pressed
 * background, and cancel clears it. Touch up clears it too, flips the stored boolean preference
 * for that button, updates the check icon and commits. Turning button 1 or 2 on or off also
 * enables or disables button 3 or 4.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.settings.SettingsMessageNotification;

public class NotificationToggleListener  implements View.OnTouchListener
{
	final SettingsMessageNotification notification;
	
	public NotificationToggleListener(SettingsMessageNotification notification)
	{
		this.notification =notification;
	}
	
	@Override
	public boolean onTouch(View v,MotionEvent m)
	{
	  int pId=0;
	  SharedPreferences sp=null;
	  SharedPreferences.Editor spe=null;
	  Button b=null;
		 
		if(m.getAction() == m.ACTION_DOWN)
		{
			 v.getBackground().setState(new int[]{android.R.attr.state_pressed});
		}
		 else if(m.getAction() == m.ACTION_UP)
		 {
			 v.getBackground().setState(new int[]{android.R.attr.state_empty});
			 
			 
			 b = (Button)v;
			 // pId indexes the parallel arrays of preference keys and default values, so it must
			 // be a valid index into both.
			 pId = SettingsMessageNotification.findButtonIndex(notification,b);
			  
			 sp  = PreferenceManager.getDefaultSharedPreferences(notification);
			 boolean isChecked=false;
			 // The new value is the opposite of the stored one, with the default used when the key
			 // is unset; stored true becomes false.
			 isChecked=!sp.getBoolean(SettingsMessageNotification.getPreferenceKeys()[pId], SettingsMessageNotification.getDefaultValues()[pId]);
			 int checkRId=isChecked?R.drawable.checked:R.drawable.unchecked;
			   
			 b.setCompoundDrawablesWithIntrinsicBounds(0,0,checkRId,0);
			 spe = sp.edit();
			 spe.putBoolean(SettingsMessageNotification.getPreferenceKeys()[pId], isChecked);
			 // commit writes synchronously on the UI thread, before the dependent buttons are
			 // updated.
			 spe.commit();
			 
			 // When off, the dependent button is disabled and shown unchecked, and its own stored
			 // preference is left unchanged; when on, its icon is refreshed through
			 // refreshCheckState.
			 if(pId==1)
			 {
				 SettingsMessageNotification.getItemButtons(notification)[3].setEnabled(isChecked);
				 if(isChecked)
				 {
					SettingsMessageNotification.refreshCheckState(notification,3);
				 }
				 else
				 {
					SettingsMessageNotification.getItemButtons(notification)[3].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.unchecked,0);
				 }
			 }
			 else if(pId == 2)
			 {
				 SettingsMessageNotification.getItemButtons(notification)[4].setEnabled(isChecked);
				if(isChecked)
				{
				  SettingsMessageNotification.refreshCheckState(notification,4);
				}
				else
				{
				  SettingsMessageNotification.getItemButtons(notification)[4].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.unchecked,0);
				}
			 }
		}
		else if(m.getAction()== m.ACTION_CANCEL)
		{
		      v.getBackground().setState(new int[]{ android.R.attr.state_empty});
		}
		
		// Returning true consumes every event, so the view's own touch and click handling never
		// runs.
		return true;
	}
}
