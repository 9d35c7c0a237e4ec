/*
 * Downloads one voice attachment for a chat message. onPreExecute checks for a mounted card, free
 * space and a buddy entry, and marks the message as downloading with status 1. doInBackground
 * fetches the bytes by uid, writes an .amr file and stores its path and length on the file row.
 * onPostExecute sets status 2 or -1 and, on success, starts playback of the new file.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class VoiceDownloadTask extends AsyncTask<Object, Object, Boolean> {

	final SingleChatDetail detail;
	private Context context = null;
	/**
	 * Id of the chat message being downloaded. It is set back to 0 once the result has been
	 * handled.
	 */
	public int messageId = 0;
	
	private FileRecord message = null;
	
	private String filePath = null;
	private FilePipeClient downloader = null;

	public VoiceDownloadTask(SingleChatDetail detail, Context c, int msgId) {
		this.detail = detail;
		context = c;
		messageId = msgId;
		downloader = new FilePipeClient();
	}

	/**
	 * 下载音频文件.
	 */
	protected Boolean downloadVoice(Object... params) {
		String uid = (String)params[0];
		message = (FileRecord) params[1];
		Boolean result = false;
		// File names are in tenths of a second, for example 123456 ms gives 1234.amr. Two
		// downloads in the same tenth would share a name.
		long timestamp = System.currentTimeMillis() / 100;
		
		File dir = null;
		// The download uses the context passed to the constructor. A null result skips the write
		// and returns false.
		byte[] data = downloader.downloadWithUid(uid, context);
		
		if (data != null) {			
			dir = new File("/sdcard/kouxin/voice/");
			if (! dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = null;
			BufferedOutputStream writer = null;
			// Files are written without append, so an existing file with the same name is
			// replaced.
			filePath = "/sdcard/kouxin/voice/" + timestamp + ".amr";
			try {
				out = new FileOutputStream(filePath, false);
				writer = new BufferedOutputStream(out);
				writer.write(data);
				writer.flush();
				writer.close();
				out.close();
				
				//更新语音文件地址及信息
				ContentValues values = new ContentValues();
				values.put("path", filePath);
				// The length is stored as seconds followed by a double quote, for example 5
				// seconds becomes 5".
				values.put("additional_info", 
						AudioUtil.getAudioSeconds(filePath) + "\"");
				
				ChatDataStore.updateFile(detail.getContentResolver(), 
						message.id, values, null, null);
				
				result = true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * 语音下载结果.
	 */
	protected void onDownloadFinished(Boolean result) {
		ContentValues values = new ContentValues();
		// A failure marks the message -1 and shows a toast. A success marks it 2.
		if (! result) {
			values.put("outgoing_status", -1);
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
		} else {
			values.put("outgoing_status", 2);
		}
		ChatDataStore.updateMessagesById(
				detail.getContentResolver(), messageId, values, null, null);
		
		if (result) {
			// Playback starts only after a successful download, with the new file path and the
			// attachment's file id.
			SingleChatDetail.invokeToggleVoicePlayback(detail, messageId, filePath, message.id, true, false);
		}
		// The reset happens after the status update, which uses the id.
		messageId = 0;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return downloadVoice(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if (downloader != null) {
			downloader.cancel();
		}
		
		// When cancelled, the file row is marked 2 only if the record was already read and has a
		// non-empty path.
		if (message != null && ! TextUtils.isEmpty(message.path)) {
			ContentValues values = new ContentValues(1);
			values.put("outgoing_status", 2);
			
			ChatDataStore.updateFile(
					detail.getContentResolver(), message.id, values, null, null);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadFinished(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The checks run in order: card mounted, then storage size, then buddy entry. The first
		// one that fails cancels the task before any download.
		if (! Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(detail, "未检测到存储卡，语音无法下载保存", Toast.LENGTH_SHORT)
				.show();
			cancel(true);
		} else if (Utils.getStorageSizeMb()[1] < 1) {
			// The download is cancelled when the second value returned by getStorageSizeMb is
			// below 1.
			Toast.makeText(detail, "存储空间不足，无法下载", Toast.LENGTH_SHORT).show();
			cancel(true);
		} else if (SingleChatDetail.getBuddyEntry(detail) == null) {
			cancel(true);
		} else {
			ContentValues values = new ContentValues();
			// Status 1 is written only when every check passed and the download is about to start.
			values.put("outgoing_status", 1);
			ChatDataStore.updateMessagesById(
					detail.getContentResolver(), messageId, values, null, null);
		}
	}
}
