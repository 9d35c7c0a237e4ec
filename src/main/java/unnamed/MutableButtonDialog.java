/*
 * Message dialog with an optional title, icon and message, and either two buttons or one, chosen
 * by mode. onCreate applies everything from values fixed at construction. OkClick, CancelClick and
 * CancelListener read the package-visible mode and callback to report the user's choice to the
 * DialogCallback, which may be null.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;

public class MutableButtonDialog extends AlertDialog {
	int mode;
	DialogCallback callback;
	private String title;
	private int iconResId = 0;
	private String message;
	private String okText;
	private String cancelText;
	private Button okButton;
	private Button cancelButton;
	private Context context;

	/**
	 * A non-zero id is set as the icon image's background; 0 means no icon.
	 */
	public MutableButtonDialog(Context context, int mode, String title,
			int id, String message, String ok, String cancel,
			DialogCallback callback) {
		super(context);
		this.context = context;
		this.mode = mode;
		this.title = title;
		iconResId = id;
		this.message = message;
		okText = ok;
		cancelText = cancel;
		this.callback = callback;
	}

	/**
	 * Leaves iconResId at 0, so onCreate never touches the icon view.
	 */
	public MutableButtonDialog(Context context, int mode, String title,
			String message, String ok, String cancel, DialogCallback callback) {
		super(context);
		this.context = context;
		this.mode = mode;
		this.title = title;
		this.message = message;
		okText = ok;
		cancelText = cancel;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.mutable_btn_dlg, null);
		setContentView(view);
		TextView tv = (TextView) findViewById(R.id.ddx_tv_dialog_title);
		// A null or empty title hides the title view instead of showing blank text.
		if (!TextUtils.isEmpty(title)) {
			tv.setText(title);
		} else {
			tv.setVisibility(View.GONE);
		}
		if (iconResId != 0) {
			ImageView image = (ImageView) findViewById(R.id.ddx_image);
			image.setVisibility(View.VISIBLE);
			image.setBackgroundResource(iconResId);
		}
		tv = (TextView) findViewById(R.id.ddx_tv_dialog_msg);
		if (!TextUtils.isEmpty(message)) {
			tv.setText(message);
		} else {
			tv.setVisibility(View.GONE);
		}
		// mode 0 shows two buttons, any other mode a single OK button
		if (mode == 0) {
			findViewById(R.id.ddx_single_btn_ok).setVisibility(View.GONE);
			okButton = (Button) findViewById(R.id.ddx_dual_btn_ok);
			cancelButton = (Button) findViewById(R.id.ddx_dual_btn_cancel);
			cancelButton.setOnClickListener(new CancelClick(this));
			// An empty label keeps the layout's own button text; the OK label below follows the
			// same rule.
			if (!TextUtils.isEmpty(cancelText)) {
				cancelButton.setText(cancelText);
			}
		} else {
			// Single-button mode hides the whole dual-button row and uses the separate single OK
			// button.
			findViewById(R.id.ddx_ll_bottom_btn).setVisibility(View.GONE);
			okButton = (Button) findViewById(R.id.ddx_single_btn_ok);
		}
		okButton.setOnClickListener(new OkClick(this));
		if (!TextUtils.isEmpty(okText)) {
			okButton.setText(okText);
		}
		// Cancelling the dialog itself goes through CancelListener rather than CancelClick.
		this.setOnCancelListener(new CancelListener(this));
	}
}
