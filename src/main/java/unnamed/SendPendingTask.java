/*
 * AsyncTask that runs sendAllPending off the main thread. Back on the main thread it clears the
 * helper's sending flag and broadcasts a change when the count is above zero. Cancellation also
 * clears the flag, so a new run can start.
 */
package unnamed;

import android.os.AsyncTask;

class SendPendingTask extends AsyncTask {
    final PendingMessageHelper helper;

    public SendPendingTask(PendingMessageHelper pendingMessageHelper) {
        super();
        this.helper = pendingMessageHelper;
    }

    protected Integer sendInBackground(Object... args) {
        return this.helper.sendAllPending();
    }

    protected void updateProgress(Integer... progress) {
    }

    /**
     * A count of 0 means no pending message was processed, so no broadcast is sent.
     */
    protected void postResult(Integer result) {
        this.helper.sending = false;
        if (result.intValue() > 0) {
            this.helper.notifyPendingChanged();
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return sendInBackground(args);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.helper.sending = false;
    }

    @Override
    protected void onPostExecute(Object result) {
        postResult((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }
}
