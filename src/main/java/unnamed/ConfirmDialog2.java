/*
 * Chooser dialog whose content onCreate picks by mode. Mode 0 shows camera and local-image buttons
 * wired to CameraClick and LocalImageClick. A positive mode lists phone numbers, and the mode sets
 * what a tap does: 2 calls, 3 opens a chat, 4 invites. The same row list feeds both the adapter
 * and the item listener, so a clicked position maps straight back to its number.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.qihoo360.kouxin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ConfirmDialog2 extends AlertDialog {
	/**
	 * Package-visible so the click listeners can start activities and show toasts through this
	 * dialog.
	 */
	Context context;
	Activity activity;
	ConcurrentHashMap contacts;
	private ArrayList list;
	private Button cameraButton;
	private Button localImageButton;
	private int mode;

	/**
	 * Leaves mode at 0 and the list null, so this form only suits the image chooser.
	 */
	public ConfirmDialog2(Context ct, Activity ac) {
		super(ct);
		context = ct;
		activity = ac;
	}

	public ConfirmDialog2(Context ct, Activity ac, int m, ConcurrentHashMap cnt) {
		super(ct);
		context = ct;
		activity = ac;
		mode = m;
		contacts = cnt;
		list = new ArrayList();
		int pos = 0;
		int size = cnt.size();
		// Both views of the map advance together, pairing each key, used as the number, with its
		// value, used as the type label.
		Iterator keys = cnt.keySet().iterator();
		Iterator it = cnt.values().iterator();
		while (pos < size) {
			HashMap map = new HashMap();
			map.put("num_type", it.next());
			map.put("number", keys.next());
			list.add(map);
			pos++;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mode == 0) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.choose_dialog, null);
			setContentView(view);
			cameraButton = (Button) findViewById(R.id.cd_btn_from_camera);
			localImageButton = (Button) findViewById(R.id.cd_btn_local_img);
			localImageButton.setOnClickListener(new LocalImageClick(this));
			cameraButton.setOnClickListener(new CameraClick(this));
		} else if (mode > 0) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.choose_list, null);
			ListView lv = (ListView) view.findViewById(R.id.choose_list);
			setContentView(view);
			SimpleAdapter adapter = new SimpleAdapter(context, list,
					R.layout.choose_list_item, new String[] { "num_type",
							"number" }, new int[] { R.id.txt_type,
							R.id.txt_phone_num });
			lv.setAdapter(adapter);
			AdapterView.OnItemClickListener listener = null;
			// A positive mode other than 2, 3 or 4 leaves the listener null, so the rows show but
			// ignore taps.
			switch (mode) {
				case 2 :
					listener = new CallItemClick(this, list);
					break;
				case 3 :
					listener = new ChatItemClick(this, list);
					break;
				case 4 :
					listener = new InviteItemClick(this, list);
					break;
			}
			lv.setOnItemClickListener(listener);
		}
	}
}
