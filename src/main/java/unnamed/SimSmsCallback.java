/*
 * Handles confirmation of the SMS registration dialog. When the SIM is ready it hashes the device
 * id joined to the subscriber id and sends the hex MD5 as an SMS body to a fixed number. It then
 * opens step two with the same hash; otherwise it shows a toast.
 */
package unnamed;

import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep1;

public class SimSmsCallback extends DialogCallback {

    final UpSmsRegisterStep1 step;

    public SimSmsCallback(UpSmsRegisterStep1 outer) {
        super();
        step = outer;
    }

    @Override
    public void onConfirm() {
        // 5 means SIM_STATE_READY
        if (Utils.getSimState2(step) != 5) {
            Toast.makeText(step, R.string.err_sim_not_ready_cannot_sms,
                    Toast.LENGTH_SHORT).show();
        } else {
            // send predefined sms
            String simSerialNumber = Utils.getDeviceId2(step)
                    + Utils.getSubscriberId2(step);
            // The concatenation is hashed, so the same hash both goes into the SMS and is handed
            // to step two.
            simSerialNumber = Utils.md5HexOfString(simSerialNumber);
            Utils.sendTextSms(step, "1069000012345678",
                    simSerialNumber);
            // open step 2
            UpSmsRegisterStep1.openStep2(step, simSerialNumber);
        }
    }

    @Override
    public void onCancel() {
        // do nothing
    }

}
