/*
 * Runs the service's recommended-buddy load on a background thread for the runnable that created
 * it. It always returns true and ignores the load's own result.
 */
package unnamed;

import android.os.AsyncTask;

import com.qihoo360.kouxin.service.BgService;

class PeriodicSyncTask extends AsyncTask<Void, Void, Boolean> {
    final PeriodicSyncRunnable runner;

    PeriodicSyncTask(PeriodicSyncRunnable runner) {
        this.runner = runner;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        return syncPeriodically(arg0);
    }

    protected Boolean syncPeriodically(Void... arg0) {
        BgService.loadRecommendedBuddies(runner.service);
        return true;
    }
}
