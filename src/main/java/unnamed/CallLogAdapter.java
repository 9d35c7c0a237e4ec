/*
 * Shows each row of a call-log cursor as one list item with the call's date, its duration and a
 * call-type icon. The adapter framework calls newView to inflate an item and cache its three child
 * views in a holder stored as the view's tag. It then calls bindView to fill those views from the
 * cursor's current row, so bindView relies on a view made by newView. The three icons are loaded
 * once in the constructor and shared by all rows.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.ui.CallsLogDetail;

import java.text.SimpleDateFormat;

public class CallLogAdapter extends CursorAdapter {
    /**
     * Formats call times as month and day followed by the hour and minute on a 24-hour clock.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm");
    final CallsLogDetail detail;
    private final LayoutInflater inflater;
    private Drawable missedIcon;
    private Drawable outgoingIcon;
    private Drawable incomingIcon;
    
    public CallLogAdapter(CallsLogDetail detail, Context context, Cursor cursor) {
        super(context, cursor);
        this.detail = detail;
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        incomingIcon = context.getResources().getDrawable(R.drawable.call_log_type_incoming);
        outgoingIcon = context.getResources().getDrawable(R.drawable.call_log_type_outgoing);
        missedIcon = context.getResources().getDrawable(R.drawable.call_log_type_missed);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ItemViewHolder tag = (ItemViewHolder)view.getTag();
        // Columns are read by position: 2 is the call date in milliseconds, 3 the duration and 4
        // the call type, so the cursor's projection must keep that order.
        int type = cursor.getInt(4);
        long callDate = cursor.getLong(2);
        long duration = cursor.getLong(3);
        tag.titleView.setText(dateFormat.format(Long.valueOf(callDate)));
        
        tag.subtitleView.setText(CallsLogDetail.formatDuration(detail, duration));
        switch (type) {
	        case CallLog.Calls.INCOMING_TYPE:
	            tag.avatarView.setImageDrawable(incomingIcon);
	            break;
	        case CallLog.Calls.OUTGOING_TYPE:
	            tag.avatarView.setImageDrawable(outgoingIcon);
	            break;
	        case CallLog.Calls.MISSED_TYPE:
	            tag.avatarView.setImageDrawable(missedIcon);
	            break;
	        default:
	            break;
        }
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
        View tempView = inflater.inflate(R.layout.callslog_detail_list_item, null);
        ItemViewHolder holder = new ItemViewHolder();
        holder.titleView = ((TextView) (tempView.findViewById(R.id.date)));
        holder.subtitleView = ((TextView) (tempView.findViewById(R.id.duration)));
        holder.avatarView = (ImageView) tempView.findViewById(R.id.call_type_icon);
        tempView.setTag(holder);
        return tempView;
    }
    
}
