package unnamed;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

/**
 * Reports each restored contact to the restore task, as the count so far and the total, and
 * counts it on the screen for the result.
 */
public class RestoreProgressListener implements EntryHandler {
    final ContactRestoreTask task;
    private int count = 0;

    public RestoreProgressListener(ContactRestoreTask task) {
        this.task = task;
    }

    @Override
    public void start() {
        count = 0;
    }

    @Override
    public void addEntry(VCardEntry entry) {
        count++;
        DataManageActivity.incrementCount(task.activity);
        task.postProgress(count, task.recoverMode);
    }

    @Override
    public void end() {
    }
}
