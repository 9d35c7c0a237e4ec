/*
 * Background task that downloads thumbnails for the chat screen's pending downloads map, keyed by
 * uid. It writes each thumbnail to a timestamped jpg on the sd card and records the path on the
 * file row. It then sets the message's outgoing_status to 0 on success or -1 on failure. It loops
 * until the map is empty or the task is cancelled, and it clears the screen's task reference when
 * it ends.
 */
package unnamed;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThumbnailSaveTask extends AsyncTask<Object, Object, Boolean> {

	final SingleChatDetail detail;
	private FilePipeClient imageDownloader = null;

	public ThumbnailSaveTask(SingleChatDetail detail) {
		this.detail = detail;
		imageDownloader = new FilePipeClient();
	}

	/**
	 * 下载缩略图，并保存进数据库记录.
	 */
	protected Boolean saveThumbnails(Object... params) {
		// The outer loop picks up entries that were added while a pass was running. It stops once
		// the map is null or empty, or the task is cancelled.
		while (!isCancelled() && SingleChatDetail.getPendingDownloads(detail) != null
				&& !SingleChatDetail.getPendingDownloads(detail).isEmpty()) {
			
			Set<Map.Entry<String, FileRecord>> entries = SingleChatDetail.getPendingDownloads(detail).entrySet();
			Iterator<Map.Entry<String, FileRecord>> iterator = entries.iterator();

			while (!isCancelled() && iterator.hasNext()) {
				Map.Entry<String, FileRecord> entry = iterator
						.next();
				
				FileRecord fileRecord = entry.getValue();
				
				String uid = entry.getKey();

				boolean result = false;
				// A null result counts as a failed download. The message is then marked -1 and no
				// file is written.
				byte[] data = imageDownloader.downloadWithUid(uid, detail);
				
				if (data != null) {
					// The thumbnail directory is created on demand. mkdirs failing is not checked;
					// the write below would then throw and count as a failure.
					File dir = new File("/sdcard/kouxin/thumb/");
					// 缩略图名默认生成：时间戳+ 后缀
					if (! dir.exists()) {
						dir.mkdirs();
					}
										
					//压缩图片从服务器取，并更新数据和保存文件
					String fileName = "/sdcard/kouxin/thumb/" +
										System.currentTimeMillis() +
										"_rec_compressed.jpg";
					
					FileOutputStream out = null;
					BufferedOutputStream writer = null;
					
					try {
						out = new FileOutputStream(fileName, false);
						writer = new BufferedOutputStream(
								out);
						writer.write(data);
						writer.flush();
						writer.close();
						out.close();
						
						//压缩文件刷了，再更新下文件数据库信息
						ContentValues values = new ContentValues();
						values.put("path", fileName);
						// The path is stored only after the bytes are flushed and closed, so the
						// row never points at a partly written file.
						ChatDataStore.updateFile(
								detail.getContentResolver(),
								fileRecord.id, values, null, null);
						
						result = true;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Every entry gets a status update whatever happened: 0 when the file was saved
				// and -1 when it was not.
				ContentValues values = new ContentValues();
				if (result) {
					values.put("outgoing_status", 0);
				} else {
					values.put("outgoing_status", -1);
				}				
				
				//更新消息状态
				ChatDataStore.updateMessagesById(
						detail.getContentResolver(), fileRecord.messageId, values, null, null);				
	
				// Only successful uids are removed here. Failed ones stay until the entry set is
				// cleared below.
				if (result) {
					SingleChatDetail.getPendingDownloads(detail).remove(uid);
				}
			}

			// Clearing the entry set empties the backing map, so entries that failed in this pass
			// are dropped rather than tried again.
			entries.clear();
		}

		// The reference is cleared when the loop ends, whether by cancel or because the map is
		// empty.
		SingleChatDetail.setPendingDownloadTask(detail, null);

		return true;
	}

	/**
	 * 图片保存结果.
	 */
	protected void onSaveResult(Boolean result) {
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return saveThumbnails(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Cancelling also stops the downloader's current transfer, so doInBackground returns
		// sooner.
		if (imageDownloader != null) {
			imageDownloader.cancel();
		}
		SingleChatDetail.setPendingDownloadTask(detail, null);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onSaveResult(result);
	}

	@Override
	protected void onPreExecute() {
		// Without a buddy entry the task cancels itself before doInBackground runs.
		if (SingleChatDetail.getBuddyEntry(detail) == null) {
			cancel(true);
		}
	}
}
