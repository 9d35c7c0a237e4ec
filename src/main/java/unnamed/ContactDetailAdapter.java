/*
 * Feeds one contact's phone numbers, held by the ContactDetail passed in, into list rows. Each
 * entry is a Map read by the keys "num_type" and "number". A row shows both values and wires its
 * dial icon to a DialClickListener for that number and its SMS icon to an SmsClickListener. A null
 * number list gives a count of zero.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.ui.ContactDetail;

import java.util.Map;

public class ContactDetailAdapter extends BaseAdapter{

	final ContactDetail contactDetail;
	private Context context;
	private final LayoutInflater inflater;
	public ContactDetailAdapter(ContactDetail detail, Context context) {
		this.contactDetail = detail;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		if (ContactDetail.getPhoneNumbers(contactDetail) != null) {
			return ContactDetail.getPhoneNumbers(contactDetail).size();
		} else {
			return 0;
		}
		
	}

	public Object getItem(int position) {
		if (ContactDetail.getPhoneNumbers(contactDetail) != null) {
			return ContactDetail.getPhoneNumbers(contactDetail).get(position);
		} else {
			return null;
		}
		
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Reuses the recycled row when one is given, otherwise inflates a new one without attaching it
	 * to parent. Both listeners are created again on each bind, so a recycled row never dials the
	 * number it showed before.
	 */
	public View getView(int position, View v, ViewGroup parent) {
		View sourceView = null;
		
		if (ContactDetail.getPhoneNumbers(contactDetail) == null) {
			return null;
		}
		
		Context context = this.context;
		
		if (v == null) {
			sourceView = inflater.inflate(R.layout.contacts_detail_list_item, parent, false);
		} else {
			sourceView = v;
		}

		TextView phoneNumType = (TextView) sourceView.findViewById(R.id.detail_phone_num_type);
		ImageView dailImageView = (ImageView) sourceView.findViewById(R.id.detail_iv_dail);
		ImageView smsImageView = (ImageView) sourceView.findViewById(R.id.detail_iv_sms);
		
		Map item = (Map)ContactDetail.getPhoneNumbers(contactDetail).get(position);
		String numberType = (String)item.get("num_type");
		String number = (String)item.get("number");
		// Type and number are joined by one space; for example type "Mobile" with number "12345"
		// displays as "Mobile 12345".
		String displayPhone = numberType+" "+number;
		
		phoneNumType.setText(displayPhone);
		dailImageView.setOnClickListener(new DialClickListener(this, context, number));
		smsImageView.setOnClickListener(new SmsClickListener(this));
		
		return sourceView;
	}

}
