/*
 * Intercepts incoming SMS broadcasts when the app is not in SMS message mode. onReceive uses
 * reflection to check whether the broadcast is ordered, and only then does handleOrderSms decode
 * the PDUs. Decoding first uses the public SmsMessage API; if that throws, it uses the internal
 * GSM or CDMA classes, chosen by the intent's from extra. A decoded message stops the broadcast
 * from going further and is stored through Utils.insertSms.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class SmsReceiver extends BroadcastReceiver {
    final BgService service;

    public SmsReceiver(BgService service) {
        this.service = service;
    }

    private void handleOrderSms(Context context, Intent intent) {
        Utils.doNothing("BgService", " ----------------------------- handleOrderSms");
        // Stays null when no decoder yields a sender, and then nothing is aborted or stored.
        String address = null;
        // set when the public SmsMessage API fails and the internal telephony classes are used instead
        boolean useInternalApi = false;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Each element is one part of the message. A long SMS arrives as several parts, which
            // are joined in order below.
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus != null) {
                SmsMessage[] msgs = null;
                com.android.internal.telephony.gsm.SmsMessage[] gsmMsgs = null;
                com.android.internal.telephony.cdma.SmsMessage[] cdmaMsgs = null;
                StringBuffer body = null;
                try {
                    msgs = new SmsMessage[pdus.length];
                    Utils.doNothing("BgService", " ----------------------------- pdus.length:" + pdus.length);
                    for (int i = 0; i < pdus.length; i++) {
                        // Any exception here switches to the internal classes. This includes
                        // reading msgs[0] from an empty pdus array; in that case the internal path
                        // fails the same way and address stays null.
                        msgs[i] = SmsMessage
                                .createFromPdu((byte[]) pdus[i]);
                    }
                    useInternalApi = false;
                    address = msgs[0].getOriginatingAddress();
                } catch (Exception e1) {
                    useInternalApi = true;
                    e1.printStackTrace();
                }

                try {
                    if (useInternalApi) {
                        cdmaMsgs = new com.android.internal.telephony.cdma.SmsMessage[pdus.length];
                        // Exactly "CDMA" selects the CDMA class; any other value, including a
                        // missing extra, selects GSM.
                        String mode = intent.getStringExtra("from");
                        Utils.doNothing("BgService",
                                " ----------------------------- mode:" + mode);
                        if ("CDMA".equals(mode)) {
                            for (int i = 0; i < pdus.length; i++) {
                                cdmaMsgs[i] = com.android.internal.telephony.cdma.SmsMessage
                                        .createFromPdu((byte[]) pdus[i]);
                            }
                            // The sender comes from the first part only, while the bodies of all
                            // parts are concatenated.
                            address = cdmaMsgs[0].getOriginatingAddress();
                            body = new StringBuffer();
                            for (int i = 0; i < cdmaMsgs.length; i++) {
                                body.append(cdmaMsgs[i].getDisplayMessageBody());
                            }
                        } else {
                            gsmMsgs = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];
                            for (int i = 0; i < pdus.length; i++) {
                                gsmMsgs[i] = com.android.internal.telephony.gsm.SmsMessage
                                        .createFromPdu((byte[]) pdus[i]);
                            }
                            address = gsmMsgs[0].getOriginatingAddress();
                            body = new StringBuffer();
                            for (int i = 0; i < gsmMsgs.length; i++) {
                                body.append(gsmMsgs[i].getDisplayMessageBody());
                            }
                        }
                    } else {
                        // On the public-API path the address was already read above, so only the
                        // body is built here.
                        body = new StringBuffer();
                        for (int i = 0; i < msgs.length; i++) {
                            body.append(msgs[i].getDisplayMessageBody());
                        }
                    }
                } catch (Exception e) {
                    // A decode failure is logged and printed; whether anything is stored
                    // afterwards depends only on whether address was set.
                    Utils.doNothing("BgService", e.toString());
                    e.printStackTrace();
                }
                if (address != null) {
                    Utils.doNothing("BgService", " ----------------------------- addr:"
                            + address + " body:" + body.toString());
                    // Stops receivers of lower priority from getting this ordered broadcast. It is
                    // reached only when an address was decoded.
                    abortBroadcast();
                    if (SingleChatDetail.activePhoneNumber.equals(Utils
                            .normalizePhoneDigits(address))) {
                    }
                    // The time stored is the moment of handling, not the timestamp carried in the
                    // PDU.
                    Utils.insertSms(context, address, System.currentTimeMillis(),
                            body.toString(), 1, 3);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.doNothing("BgService", "onReceive ----------------------------- android.provider.Telephony.SMS_RECEIVED");
        if (!AppEnv.isMessageModeSms(service)) {
            boolean currentresult = false;
            // The reflective call runs only when getSdkVersion() is above 4. Otherwise
            // currentresult stays false and nothing is handled.
            if (Utils.getSdkVersion() > 4) {
                try {
                    // Looks up isOrderedBroadcast on BroadcastReceiver and invokes it on this
                    // receiver. Any failure is logged and leaves currentresult false.
                    currentresult = (Boolean) android.content.BroadcastReceiver.class
                            .getDeclaredMethod("isOrderedBroadcast").invoke(
                                    this);
                } catch (Exception e) {
                    Utils.doNothing("BgService", "invoke error " + e.toString());
                }
            }
            // Only ordered broadcasts reach handleOrderSms, where abortBroadcast is called.
            if (currentresult) {
                handleOrderSms(context, intent);
            }
        }
    }
}
