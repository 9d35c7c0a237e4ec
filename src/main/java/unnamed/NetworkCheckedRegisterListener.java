/*
 * Guards the SMS registration button. Without a network connection it shows a long toast and
 * stops; otherwise it opens the first step's SMS confirmation dialog through the static helper.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep1;

/**
 * OnClickListener that shows the SMS confirmation dialog after network
 * connectivity has been confirmed
 */
public class NetworkCheckedRegisterListener implements View.OnClickListener {
    final UpSmsRegisterStep1 step;

    public NetworkCheckedRegisterListener(UpSmsRegisterStep1 outer) {
        step = outer;
    }

    @Override
    public void onClick(View v) {
        // confirm network connectivity
        if (!Utils.isNetworkConnected(step)) {
            Toast.makeText(step,
                    step.getString(R.string.error_msg_no_connection_available),
                    Toast.LENGTH_LONG).show();
            return;
        }

        UpSmsRegisterStep1.showSmsConfirmDialog(step);
    }
}
