/*
 * Draws the BuddyRecommend screen's recommendations, one MessageRecord2 per row, showing a name
 * and, for status 1, a match description, an add button and an avatar. Rows read getRemark as the
 * name, getAccount as the account, getPriority as the status, getStatusText as a distance,
 * getLastMessage as the avatar source and getLocalId as the avatar flags. The constructor starts
 * an ImageLoaderThread on the screen, and getView queues avatar loads there when the shared image
 * cache has no live bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;

public class RecommendAdapter extends BaseAdapter {

    final BuddyRecommend recommend;

    private final LayoutInflater inflater;

    public RecommendAdapter(BuddyRecommend recommend, Context context) {
        super();
        this.recommend = recommend;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recommend.imageLoader = new ImageLoaderThread(recommend);
        this.recommend.imageLoader.setName("BuddyRecommend_LoaderThread");
        this.recommend.imageLoader.start();
    }

    @Override
    public int getCount() {
        return BuddyRecommend.getRecommendations(recommend).size();
    }

    @Override
    public Object getItem(int position) {
        return BuddyRecommend.getRecommendations(recommend).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.buddyrecommend_item, parent, false);
            viewHolder = new RecommendViewHolder(recommend);

            LoadRequest loadItem = new LoadRequest(recommend);
            loadItem.imageView = (ImageView)convertView.findViewById(R.id.contact_photo);
            viewHolder.avatar = loadItem;

            viewHolder.nameText = (TextView)convertView.findViewById(R.id.contact_name);
            viewHolder.numberText = (TextView)convertView.findViewById(R.id.contact_number);
            viewHolder.inviteButton = (ImageView)convertView.findViewById(R.id.btn_invite);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecommendViewHolder)convertView.getTag();
        }

        MessageRecord2 record = (MessageRecord2)BuddyRecommend.getRecommendations(recommend).get(
                position);
        viewHolder.nameText.setText(record.getRemark());
        // A fresh RecommendTag is made on each bind with the position, getAvatarUrl in account and
        // getAccount in number.
        RecommendTag tag = new RecommendTag(recommend);
        tag.position = position;
        tag.account = record.getAvatarUrl();
        tag.number = record.getAccount();
        viewHolder.nameText.setTag(tag);

        int status = record.getPriority();
        String message = record.getStatusText();

        // Only status 1 shows the distance line and the add button; any other status hides both
        // and loads no avatar.
        if (status == 1) {
            viewHolder.numberText.setVisibility(View.VISIBLE);
            float distance = 0.0F;
            try {
                // Null or non-numeric text falls back to 0, which still yields a description; for
                // example "1.5" becomes 1.5F before getMatchDescription.
                distance = Float.parseFloat(message);
            } catch (Exception e) {
            }
            message = BuddyRecommend.getMatchDescription(recommend, distance);
            viewHolder.numberText.setText(message);
            viewHolder.inviteButton.setVisibility(View.VISIBLE);
            viewHolder.inviteButton.setImageResource(R.drawable.btn_add_buddy);
            String account = record.getAccount();
            // The description shown is also given to the click listener, which sends it with the
            // add request.
            viewHolder.inviteButton.setOnClickListener(new InviteClickListener2(this, account,
                    message));
        } else {
            viewHolder.numberText.setVisibility(View.GONE);
            viewHolder.inviteButton.setVisibility(View.GONE);
        }

        int flags = record.getLocalId();
        // The path is cleared on every bind and set only when a load is queued, so a recycled row
        // keeps no old path.
        viewHolder.avatar.avatarPath = "";
        viewHolder.avatar.phoneNumber = record.getAccount();
        viewHolder.avatar.accountName = record.getAccount();

        viewHolder.avatar.imageView.setImageResource(R.drawable.photo_big);
        // Avatars are looked up only for status 1 with positive flags, keyed by account, and a
        // load is queued only when the avatar source is non-empty.
        if (status == 1 && flags > 0) {
            CacheEntry e = ActivityImagePoolBase.imageCache.get(viewHolder.avatar.phoneNumber);
            // state 2: the bitmap is held by a soft reference that may have been cleared
            if (e == null || (e.state == 2 && e.bitmapRef.get() == null)) {
                viewHolder.avatar.flags = flags;
                String avatar = record.getLastMessage();
                if (!TextUtils.isEmpty(avatar)) {
                    viewHolder.avatar.avatarPath = avatar;
                    recommend.imageLoader.addRequest(viewHolder.avatar);
                }
            } else if (e.state == 2) {
                Bitmap bitmap = e.bitmapRef.get();
                viewHolder.avatar.imageView.setImageBitmap(bitmap);
            }
        }

        return convertView;
    }
}
