/*
 * Lists the friends held by an InviteWeiboBuddy screen, showing each row's nickname, a match line
 * and an add or invite button chosen by the friend's priority. The constructor gives the screen a
 * fresh pending-request set and starts a named ImageLoaderThread. getView then either shows a
 * cached bitmap from the shared image pool or queues the row's LoadRequest on that thread. Each
 * invite button gets an InviteClickListener3 holding the row's position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.buddy.InviteWeiboBuddy;

import java.util.concurrent.CopyOnWriteArraySet;

public class InviteWeiboAdapter extends BaseAdapter {
	final InviteWeiboBuddy buddy;
	private final LayoutInflater inflater;
    
    public InviteWeiboAdapter(InviteWeiboBuddy aBuddy, Context context) {
        super();
        this.buddy = aBuddy;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        buddy.pendingRequests = new CopyOnWriteArraySet<LoadRequest>();
        buddy.imageLoader = new ImageLoaderThread(aBuddy);
        buddy.imageLoader.setName("BuddyInvite_LoaderThread");
        buddy.imageLoader.start();
    }
    
    @Override
    public int getCount() {
        return InviteWeiboBuddy.getFriends(buddy).size();
    }

    @Override
    public Object getItem(int arg0) {
        return InviteWeiboBuddy.getFriends(buddy).get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Utils.doNothing("BuddyInvite", "------------------------------------------------getView.position:" + position);
        View row;
        InviteViewHolder holder;
        
        MessageRecord2 message = InviteWeiboBuddy.getFriends(buddy).get(position);
        
        if (convertView == null) {
            row = inflater.inflate(R.layout.invite_weibo_buddy_item, parent, false);
            holder = new InviteViewHolder(buddy);
            LoadRequest request = new LoadRequest(buddy);
            
            request.imageView = (ImageView) row.findViewById(R.id.contact_photo);
            request.loadType = message.getPriority();
            
            holder.photoHolder = request;
            holder.photo = (ImageView) row.findViewById(R.id.contact_photo);
            holder.nameText = (TextView) row.findViewById(R.id.contact_name);
            holder.numberText = (TextView) row.findViewById(R.id.contact_number);

            holder.inviteButton = (ImageView) row.findViewById(R.id.btn_invite);

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (InviteViewHolder) row.getTag();
        }

        // Rebound on every call because a recycled row still holds the previous position's request
        // data.
        holder.photoHolder.flags = position;
        MessageRecord2 contactInfo = message;
        holder.photoHolder.avatarPath = contactInfo.getLastMessage();
        // accountName gets a fixed prefix before the account, unlike the confirmation list, which
        // passes the bare account.
        holder.photoHolder.accountName = "sinaweibo:" + contactInfo.getAccount();
        // phoneNumber doubles as the image cache key below. It is built from the number
        // LoadWeiboFriendsTask parsed into the timestamp, so 12345 gives weibo12345.
        holder.photoHolder.phoneNumber = "weibo" + contactInfo.getTimestamp();

        holder.nameText.setText(message.getRemark());

        InviteItemTag tag = new InviteItemTag(buddy);
        tag.position = position;
        
        holder.nameText.setTag(tag);
        
        int aPriority = message.getPriority();
        
        // Made visible first because the last branch may have hidden the button on a recycled row.
        holder.inviteButton.setVisibility(View.VISIBLE);
        // Priority 2 hides the match line and shows the invite icon. Priority 1 shows a match line
        // formatted with the count 1 and the add icon. Any other priority hides both the line and
        // the button.
        if (aPriority == 2) {
            holder.numberText.setVisibility(View.GONE);// GONE 不占位
            holder.inviteButton.setImageResource(R.drawable.btn_invite);
        } else if (aPriority == 1) {
            holder.numberText.setVisibility(View.VISIBLE);
            
            String person = String.format(buddy.getResources().getString(R.string.matched_friends), //
                    Integer.valueOf(1));
            holder.numberText.setText(person);
            holder.inviteButton.setImageResource(R.drawable.btn_add_buddy);
        } else {
            holder.numberText.setVisibility(View.GONE);
            holder.inviteButton.setVisibility(View.GONE);
        }

        // The button's tag holds the priority, while the listener gets the position.
        holder.inviteButton.setTag(Integer.valueOf(aPriority));
        
        Integer target = Integer.valueOf(position);
        holder.inviteButton.setOnClickListener(new InviteClickListener3(this, target));
        
        // The placeholder is set before the cache lookup, so a recycled row never keeps another
        // friend's photo while a load is pending.
        holder.photo.setImageResource(R.drawable.photo_big);
        
        CacheEntry entry = (CacheEntry) ActivityImagePoolBase.imageCache.get(holder.photoHolder.phoneNumber);
     
        // queue a load when nothing is cached or the loaded bitmap was collected
        if (entry == null || entry.state == 2 && entry.bitmapRef.get() == null) {
            buddy.imageLoader.addRequest(holder.photoHolder);
        }
        else {
            // An entry in any state other than 2 is neither queued again nor drawn, leaving the
            // placeholder in place.
            if (entry.state == 2) {
                Bitmap bitmap = (Bitmap) entry.bitmapRef.get();
                holder.photo.setImageBitmap(bitmap);
            }
        }

        
        
        return row;
    }

}
