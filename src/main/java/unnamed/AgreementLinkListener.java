/*
 * Opens the agreement screen when the link is tapped, using the registration step activity both as
 * the Intent's context and as the activity that starts it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.login.AgreementActivity;
import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep1;

/**
 * OnClickListener that launches AgreementActivity
 */
public class AgreementLinkListener implements View.OnClickListener {
    final UpSmsRegisterStep1 step;

    public AgreementLinkListener(UpSmsRegisterStep1 outer) {
        step = outer;
    }

    @Override
    public void onClick(View v) {
        step.startActivity(new Intent(
                step, AgreementActivity.class));
    }
}
