/*
 * Confirmation dialog whose numeric type chooses the title, message and OK-button listener when
 * onCreate runs. The cancel button always goes to DialogCancelListener. Most OK listeners set the
 * public confirmed flag and dismiss the dialog, some after deleting data first. A static
 * skipNotice flag is shared by every instance and reset to false by the cancel, reconnect and
 * re-choose listeners.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.kouxin.R;

public class ConfirmDialog extends AlertDialog
{
    /**
     * Static, so one value covers every dialog; after class init only setSkipNotice writes it.
     */
    private static boolean skipNotice;
    private Button cancelButton;
    /**
     * Public result flag: false from every constructor, set true by OK listeners that succeed and
     * false by cancel.
     */
    public boolean confirmed;
    Context context;
    /**
     * Only types 1 and 2 read itemId, passing it to their delete listeners; it stays 0 when the
     * two-argument constructor is used.
     */
    private int itemId;
    private TextView titleView;
    private TextView messageView;
    private Button okButton;
    private int type;
    /**
     * buddyName and threadId are set only by the four-argument constructor and read by
     * DeleteBuddyListener for type 3.
     */
    String buddyName;
    int threadId;
    
    static {
        ConfirmDialog.skipNotice = false;
    }
    
    public ConfirmDialog(final Context context, final int type) {
        super(context);
        this.confirmed = false;
        this.type = type;
        this.context = context;
    }
    
    public ConfirmDialog(final Context context, final int type, final int itemId) {
        super(context);
        this.confirmed = false;
        this.type = type;
        this.itemId = itemId;
        this.context = context;
    }
    
    public ConfirmDialog(final Context context, final int type, final int threadId, final String buddyName) {
        super(context);
        this.confirmed = false;
        this.type = type;
        this.threadId = threadId;
        this.buddyName = buddyName;
        this.context = context;
    }
    
    public static void setSkipNotice(final boolean skipNotice) {
        ConfirmDialog.skipNotice = skipNotice;
    }
    
    public static boolean isSkipNotice() {
        return ConfirmDialog.skipNotice;
    }
    
    /**
     * The layout must be set before the findViewById calls, since the views come from base_dialog;
     * the four view fields are null until this runs.
     */
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final View inflate = LayoutInflater.from(this.context).inflate(R.layout.base_dialog, null);
        this.setContentView(inflate);
        this.okButton = (Button) this.findViewById(R.id.ddx_btn_ok);
        this.cancelButton = (Button) this.findViewById(R.id.ddx_btn_cancel);
        this.titleView = (TextView) this.findViewById(R.id.ddx_tv_dialog_title);
        this.messageView = (TextView) this.findViewById(R.id.ddx_tv_dialog_msg);
        final int itemId = this.itemId;
        // Cancel is wired for every type; the switch below only changes the title, the message and
        // the OK action.
        this.cancelButton.setOnClickListener((View.OnClickListener)new DialogCancelListener(this));
        // Types outside 1 to 9 keep the layout's default texts and leave the OK button without a
        // listener.
        switch (this.type) {
            case 1: {
                this.titleView.setText(R.string.delete_title);
                this.messageView.setText(R.string.delete_thread_confirm);
                this.okButton.setOnClickListener((View.OnClickListener)new DeleteSmsListener(this, itemId));
                break;
            }
            case 2: {
                this.titleView.setText(R.string.delete_title);
                this.messageView.setText(R.string.delete_msg_confirm);
                this.okButton.setOnClickListener((View.OnClickListener)new DeleteMessageListener(this, itemId));
                break;
            }
            case 3: {
                this.titleView.setText(R.string.delete_title);
                this.messageView.setText(R.string.delete_buddy_confirm);
                this.okButton.setOnClickListener((View.OnClickListener)new DeleteBuddyListener(this));
                break;
            }
            case 4: {
                // Types 4 to 7, and the titles of 8 and 9, set inline string literals instead of
                // resources.
                this.titleView.setText((CharSequence)"\u9000\u51fa\u63d0\u9192");
                this.messageView.setText((CharSequence)"\u9000\u51fa\u540e\u60a8\u5c06\u65e0\u6cd5\u6536\u53d1\u53e3\u4fe1\u4fe1\u606f\uff0c\u662f\u5426\u8981\u9000\u51fa\uff1f");
                this.okButton.setOnClickListener((View.OnClickListener)new ExitListener(this));
                break;
            }
            case 5: {
                this.titleView.setText((CharSequence)"\u5ffd\u7565\u63d0\u9192");
                this.messageView.setText((CharSequence)"\u5ffd\u7565\u6b64\u4eba\u540e\u60a8\u5c06\u4e0d\u80fd\u5c06\u5176\u6dfb\u52a0\u4e3a\u53e3\u4fe1\u8054\u7cfb\u4eba");
                this.okButton.setOnClickListener((View.OnClickListener)new IgnoreListener(this));
                break;
            }
            case 6: {
                this.titleView.setText((CharSequence)"\u63d0\u9192");
                this.messageView.setText((CharSequence)"\u672c\u64cd\u4f5c\u5c06\u8bbf\u95ee\u4e92\u8054\u7f51,\u662f\u5426\u7ee7\u7eed?");
                this.okButton.setOnClickListener((View.OnClickListener)new ContinueNetworkListener(this));
                break;
            }
            case 7: {
                this.titleView.setText((CharSequence)"\u77ed\u4fe1\u9080\u8bf7");
                this.messageView.setText((CharSequence)"\u4f7f\u7528\u53e3\u4fe1\u514d\u8d39\u804a\u5929,\u53c8\u5feb\u53c8\u7701\u94b1,\u662f\u5426\u53d1\u9001\u77ed\u4fe1\u9080\u8bf7\u5bf9\u65b9?");
                this.okButton.setOnClickListener((View.OnClickListener)new SmsInviteListener(this));
                break;
            }
            case 8: {
                this.titleView.setText((CharSequence)"\u8054\u7f51\u5931\u8d25");
                this.messageView.setText(R.string.warn_reconnect_offline);
                // 8 is View.GONE, so this dialog offers only the OK button, whose listener also
                // clears skipNotice.
                this.cancelButton.setVisibility(8);
                this.okButton.setOnClickListener((View.OnClickListener)new ReconnectListener(this));
                break;
            }
            case 9: {
                this.titleView.setText((CharSequence)"\u5f53\u524d\u4e3a\u77ed\u4fe1\u6a21\u5f0f");
                this.messageView.setText(R.string.warn_rechoose_msg_mode);
                this.okButton.setOnClickListener((View.OnClickListener)new ReChooseModeListener(this));
                break;
            }
        }
    }
}
