/*
 * Handles the JSON reply to an auth-code request from the first registration step. A reply with
 * result 1 moves on to step two with the returned mobile number, and a reg value of 1 marks that
 * activation must be confirmed. Any other result, or a null reply, shows a toast posted through
 * the step's handler. An empty reply shows nothing. The progress dialog is dismissed at the end on
 * every path that does not throw.
 */
package unnamed;

import android.text.TextUtils;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.login.RegisterStep1;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeResponseHandler implements ResultCallback {

    final RegisterStep1 step;

    public AuthCodeResponseHandler(RegisterStep1 outer) {
        step = outer;
    }

    @Override
    public void onResult(RequestTask task, Object result) {
        if (result != null) {
            String jsonData = (String) result;
            if (jsonData != null && jsonData.length() > 0) {
                try {
                    JSONObject response = new JSONObject(jsonData);
                    Utils.doNothing("RegisterStep1", response.toString());
                    if (response.getInt("result") == 1) {
                        JSONObject data = response.getJSONObject("data");
                        String messagePhone = data.getString("mobile");
                        int status = data.getInt("reg");
                        boolean needConfirmActivation = (status == 1);
                        RegisterStep1.proceedToStep2(step, messagePhone,
                                needConfirmActivation);
                    } else {
                        String msgtext = null;
                        // getString throws when msg is missing, so such a reply ends in the catch
                        // and shows no toast. An empty msg falls back to the resource text.
                        if (!TextUtils.isEmpty(response.getString("msg"))) {
                            msgtext = "获取验证码失败" + response.getString("msg");
                        } else {
                            msgtext = step.getString(R.string.reg_fetching_authcode_fail);
                        }
                        step.handler.post(new AuthCodeErrorToast(this, msgtext));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            step.handler.post(new AuthCodeNullToast(this));
            Utils.doNothing("RegisterStep1",
                    "activation returns null!");
        }
        RegisterStep1.getProgressDialog(step).dismiss();
    }
}
