/*
 * Runs on the thread that created it and turns two message codes into adapter calls: 1 refreshes
 * the list after lookups, and 2 starts the query thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class CallsLogAdapterHandler extends Handler {
    final CallsLogAdapter adapter;
    CallsLogAdapterHandler(CallsLogAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                adapter.notifyDataSetChanged();
                break;
            case 2:
                adapter.startThread();
                break;
        }
    }
}
