package unnamed;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * The downloaded backup: checked against its MD5, decrypted and unzipped into the cache file that
 * ContactRestoreTask reads, then counted and handed to the screen's handler to restore.
 */
public class RecoverProgressCallback implements ResultCallback {
	final DataManageActivity activity;

	public RecoverProgressCallback(DataManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(RequestTask request, Object result) {
		if (DataManageActivity.getProgressDialog(activity) != null) {
			DataManageActivity.getProgressDialog(activity).dismiss();
			DataManageActivity.setProgressDialog(activity, null);
		}
		ResponseData response = result == null ? null : ProtocolUtils.parseBinaryResponse((byte[]) result);
		if (response == null || response.getRetcode() != 0) {
			DataManageActivity.getHandler(activity).obtainMessage(result == null ? -1 : 1, response).sendToTarget();
			return;
		}
		byte[] data = response.getData();
		byte[] plain = data != null && Utils.md5Hex(Utils.md5(data)).equalsIgnoreCase(response.getMd5Data()) ? DesCipher.desDecrypt(data) : null;
		File file = new File(activity.getCacheDir(), "contact_backup_temp");
		if (plain == null || !ProtocolUtils.gunzipToFile(new ByteArrayInputStream(plain), file)) {
			response.setRetcode(1);
			response.setDesc(activity.getString(R.string.datamanage_backup_read_error));
			DataManageActivity.getHandler(activity).obtainMessage(1, response).sendToTarget();
			return;
		}
		DataManageActivity.getHandler(activity).obtainMessage(2, countCards(file), 0, plain).sendToTarget();
	}

	private static int countCards(File file) {
		int count = 0;
		try {
			TimedLineReader reader = new TimedLineReader(new InputStreamReader(new FileInputStream(file), SessionHolder.charset));
			for (String line; (line = reader.readLine()) != null; ) {
				if (line.equalsIgnoreCase("BEGIN:VCARD")) {
					count++;
				}
			}
			reader.close();
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}
}
