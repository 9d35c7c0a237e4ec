/*
 * Feeds the snapshot's bitmaps to a list or grid view. The count is the length of
 * GroupChatSnapshot.getPhotos. Each cell is an ImageView sized to the static item width and height
 * and stretched with FIT_XY.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qihoo360.kouxin.ui.groupchat.GroupChatSnapshot;

public class SnapshotImageAdapter extends BaseAdapter {
	final GroupChatSnapshot snapshot;
    public SnapshotImageAdapter(GroupChatSnapshot aSnapshot, Context c) {
		super();
		this.snapshot = aSnapshot;
		context = c;
	}
	private Context context;

    @Override
    public int getCount() {
    	return GroupChatSnapshot.getPhotos(snapshot).length;

    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed; callers reach the bitmaps only through getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view keeps its size and scale type, so only the bitmap is replaced.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(//
            		GroupChatSnapshot.getItemWidth(), GroupChatSnapshot.getItemHeight()));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageBitmap(GroupChatSnapshot.getPhotos(snapshot)[position]);
        return imageView;
    }
 }
