/*
 * Cancel button handler: sets the screen's download flag, which stops a running copy loop and
 * blocks installation, then closes the screen.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.update.UpdateScreen;

public class CancelClickListener implements View.OnClickListener{
	
	final UpdateScreen	screen;

	public CancelClickListener(UpdateScreen screen){
		this.screen = screen;
	}

	@Override
	public void onClick(View v)
	{
		UpdateScreen.setDownloadStarted(screen, true);
		screen.finish();
	}
}
