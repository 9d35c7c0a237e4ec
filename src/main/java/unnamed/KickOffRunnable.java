/*
 * Turns the connection setting off, then sends two broadcasts: one for logout and one for the
 * kick-off dialog. ReconnectTask posts it to the main looper.
 */
package unnamed;

import android.content.Intent;

class KickOffRunnable implements Runnable {
    final ReconnectTask task;

    KickOffRunnable(ReconnectTask task) {
        this.task = task;
    }

    public void run() {
        AppEnv.setConnectionTurnedOff(task.service, true);
        Intent intentComm = new Intent("com.qihoo360.gaoyaguo.message.logout");
        task.service.sendBroadcast(intentComm);

        intentComm = new Intent("com.qihoo360.gaoyaguo.kickoffdlg");
        task.service.sendBroadcast(intentComm);
    }
}
