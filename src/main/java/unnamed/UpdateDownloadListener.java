/*
 * Handles a dialog button press by stopping any unfinished update download held by the tab,
 * installing a fresh download task in its place, and starting it on the saved update URL.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

public class UpdateDownloadListener implements DialogInterface.OnClickListener {
    final MainTabBase tab;

    public UpdateDownloadListener(MainTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel only when a task exists and is not already cancelled; the `which` button is
        // ignored.
        if (MainTabBase.getDownloadTask(tab) != null
                && !MainTabBase.getDownloadTask(tab).isCancelled()) {
            MainTabBase.getDownloadTask(tab).cancel(true);
        }
        MainTabBase.setDownloadTask(tab, null);
        MainTabBase.setDownloadTask(tab, new UpdateDownloadTask(tab, tab, "下载中",
                "请稍候"));

        // The single argument passed is the URL from the stored app update info.
        MainTabBase.getDownloadTask(tab).execute(
                new String[]{AccountPrefs.getInstance(tab).getAppUpdateInfo().url});

    }
}
