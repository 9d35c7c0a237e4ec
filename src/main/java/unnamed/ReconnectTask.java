/*
 * Reconnects the shared client in a background loop, with waits that grow between attempts.
 * onPreExecute registers the task with the service and records whether the client was still logged
 * in. That flag picks the attempt made on each pass: either a plain client reconnect, or a connect
 * to the server URL followed by a register call with the saved account details. The loop ends on
 * cancellation, on a connected client, or when authentication is rejected, which posts a kick-off
 * to the main thread. onPostExecute and onCancelled both clear the service's task slot and its
 * initialized flag.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;

import com.qihoo360.kouxin.service.BgService;

public class ReconnectTask extends AsyncTask<Void, Void, Boolean> {
    final BgService service;
    /**
     * Counts finished passes. It is raised in the finally block and zeroed by resetAttempts, and
     * it drives nextDelay.
     */
    private int attempts = 0;
    private boolean loggingIn = false;
    private MessageRecord2 credentials = null;
    private LoginHelper connector = null;

    public ReconnectTask(BgService s) {
        service = s;
    }

    // delay in seconds before the next attempt, growing with the number of attempts
    private int nextDelay() {
        // For example, attempts 0 waits 0 s, attempts 1 to 2 wait 10 s, 3 to 5 wait 60 s, 6 to 11
        // wait 300 s, and 12 and above wait 900 s.
        return attempts > 11 ? 900
                : attempts > 5 ? 300
                : attempts > 2 ? 60
                : attempts == 0 ? 0 : 10;
    }

    @Override
    protected Boolean doInBackground(Void... arg) {
        return reconnect(arg);
    }

    protected Boolean reconnect(Void... arg) {
        // Only when the client was not logged in does the task load the saved account and connect
        // to the server URL, once, before looping.
        if (!loggingIn) {
            credentials =
                    AccountPrefs.getInstance(service.getApplicationContext()).getAccountInfo();
            connector = LoginHelper.getInstance(service, BgService.client);
            String xmppServerUrl = connector.getXmppServerUrl();

            BgService.client.connectToServerUrl(xmppServerUrl);
        }

        while (!isCancelled()) {
            int delay = nextDelay();
            // Sleeping one second at a time checks for cancellation every second rather than after
            // the whole wait. An interrupt is printed and the countdown goes on.
            while (!isCancelled() && delay > 0) {
                try {
                    Thread.sleep(1000);
                    delay--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (isCancelled()) break;

            // Checked after the wait, so a connection made elsewhere during the wait ends the loop
            // without another attempt.
            if (BgService.client.isConnected()) {
                break;
            }

            try {
                if (loggingIn) {
                    Utils.doNothing("BgService", "ReconnectTask: logging in...");
                    BgService.client.reconnect();
                } else {
                    Utils.doNothing("BgService", "ReconnectTask: reconnecting...");
                    SendResult r = connector.register(credentials.getAccount(),
                            credentials.getNickname(),
                            credentials.getAvatarUrl(),
                            credentials.getRemark());
                    if (r.code != 0) {
                        // An error with no condition whose message contains "authentication
                        // failed" ends the loop, and KickOffRunnable is posted to the main looper.
                        if (r.error.getCondition() == null && r.error.getMessage().contains("authentication failed")) {
                            //send broadcast to notify ui kickoff
                            Handler handler = new Handler(service.getMainLooper());
                            handler.post(new KickOffRunnable(this));
                            break;
                        }
                        Utils.doNothing("BgService", XmppErrorHelper.getErrorMessage(r.error).toString());
                    }
                }

                if (BgService.client.isConnected()) {
                    Utils.doNothing("BgService", "ReconnectTask: reconneting succeeded!");
                    BgService.broadcastConnectionState(service, 0);
                } else if (attempts > 2){
                    BgService.broadcastConnectionState(service, 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Counting happens in finally, so every pass, including one that threw, lengthens
                // the next wait.
                attempts++;
                Utils.doNothing("BgService", "=======>>>>>>attempts TIME IS " + attempts);
            }
        }
        return true;
    }

    void resetAttempts() {
        // Sets the client state back to 2 and zeroes the count, so the next pass waits 0 seconds.
        BgService.client.setState(2);
        attempts = 0;
    }

    protected void finish(Boolean result) {
        BgService.setReconnectTask(service, null);
        BgService.initialized = false;
    }

    @Override
    protected void onCancelled() {
        BgService.setReconnectTask(service, null);
        BgService.initialized = false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finish(result);
    }

    @Override
    protected void onPreExecute() {
        BgService.setReconnectTask(service, this);
        // These steps run before doInBackground, so the service sees this task and initialized is
        // true before any background work starts.
        BgService.initialized = true;

        loggingIn = BgService.client.isLoggedIn();
        BgService.client.setState(2);
    }
}
