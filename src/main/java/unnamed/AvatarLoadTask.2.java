package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class AvatarLoadTask extends AsyncTask {

	final SettingsMain settings;
	private Context context = null;
	public AvatarLoadTask(SettingsMain settingsMain, Context applicationContext) {
		super();
		settings = settingsMain;
		this.context = applicationContext;
	}
	
	/**
	 * Runs on the worker thread, and params[0] is the download path. Returns null if the download
	 * or the decode yields nothing, and showAvatar then leaves the view unchanged.
	 */
	protected Bitmap loadBitmap(String... params) {
		String path = params[0];
		FilePipeClient  client = new FilePipeClient();
		byte[] bb = client.downloadWithUid(path,context);
		if(bb != null) {
			Bitmap bp = BitmapFactory.decodeByteArray(bb, 0, bb.length);
			if(bp != null){
				return bp;
			}else
				return null;
		}else
			return null;
		
	}
	
	protected void showAvatar(Bitmap on) {
		if (on != null) {
			// The bitmap is saved before toRoundedCorners is applied for display.
			Utils.saveBitmapJpeg(on, "/sdcard/kouxin/myavatar.jpg");
			Bitmap bitmap = Utils.toRoundedCorners(on, 8);
			SettingsMain.getAvatarView(settings).setImageBitmap(bitmap);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadBitmap((String[])params);
	}

		 @Override  
		    protected void onCancelled() {  
		        super.onCancelled();  
		    }  
		  
		    @Override  
		    protected void onPostExecute(Object result) {  
		    	showAvatar((Bitmap)result);
		    }
	
	
}
