/*
 * Downloads a received image in the background and records its progress in the message row's
 * outgoing_status column. The values match the incoming labels the chat adapter shows: 1 while
 * downloading, 2 once saved, -1 on failure. On success the saved file path is also written to the
 * file record's additional_info.
 */
package unnamed;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageSaveTask extends AsyncTask {
    final SingleChatDetail detail;
    private FilePipeClient fetcher = null;

    public ImageSaveTask(SingleChatDetail detail) {
        super();
        this.detail = detail;
        if (null == fetcher) {
            fetcher = new FilePipeClient();
        }
    }

    // Actual download method, run in the task thread
    protected Boolean saveImage(Object... params) {
        // Expects the image URL followed by the FileRecord whose file and message rows are
        // updated.
        String url = (String) params[0];
        FileRecord fe = (FileRecord) params[1];

        ContentValues cv = new ContentValues();
        // Marks the message as downloading before the network call, so the list can show that
        // state while bytes arrive.
        cv.put("outgoing_status", 1);
        ChatDataStore.updateMessagesById(detail.getContentResolver(), fe.messageId, cv, null, null);

        byte[] raw = fetcher.downloadWithUid(url, detail);
        if (raw != null) {
            String path = "/sdcard/kouxin/image/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name is current milliseconds plus a fixed suffix, so repeated downloads of the
            // same image produce separate files.
            path += System.currentTimeMillis() + "_rec_original.jpg";

            try {
                FileOutputStream outStream = new FileOutputStream(path, false);
                BufferedOutputStream out = new BufferedOutputStream(outStream);
                out.write(raw);
                out.flush();
                out.close();
                outStream.close();

                // The same ContentValues object is reused, so it is cleared before each update to
                // keep earlier columns out of the next write.
                cv.clear();
                cv.put("additional_info", path);
                ChatDataStore.updateFile(detail.getContentResolver(), fe.id, cv, null, null);

                cv.clear();
                cv.put("outgoing_status", 2);
                ChatDataStore.updateMessagesById(detail.getContentResolver(), fe.messageId, cv, null, null);

                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when the download returned null or writing the file threw, so the message ends
        // in the failed state.
        cv.clear();
        cv.put("outgoing_status", -1);
        ChatDataStore.updateMessagesById(detail.getContentResolver(), fe.messageId, cv, null, null);

        return false;
    }

    protected void handleResult(Boolean bd) {
    }

    @Override
    protected Object doInBackground(Object[] o) {
        return saveImage((Object[]) o);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (fetcher != null) {
            fetcher.cancel();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((Boolean) o);
    }

}
