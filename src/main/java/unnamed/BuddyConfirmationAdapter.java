/*
 * Backs the list of pending subscription requests held by a BuddySubscribeConfirmation. Rows come
 * from its confirmations list, and each row binds accept and reject buttons to that request's
 * account. removeBuddy is the shared path both listeners take after answering a request. The
 * constructor also gives the activity a fresh pending-request set and starts an ImageLoaderThread;
 * shutdown quits that thread's looper and nulls the field.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.BuddySubscribeConfirmation;

import java.util.concurrent.CopyOnWriteArraySet;

public class BuddyConfirmationAdapter extends BaseAdapter {
	final BuddySubscribeConfirmation confirmation;
    /**
     * Shown in a row whose request has no status text; it is read from resources once, in the
     * constructor.
     */
    private String defaultDescription = null;

    private final LayoutInflater inflater;
    
    public BuddyConfirmationAdapter(BuddySubscribeConfirmation aConfirmation, Context context) {
        super();
        this.confirmation = aConfirmation;
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        confirmation.pendingRequests = new CopyOnWriteArraySet<LoadRequest>();
        confirmation.helper = new ImageLoaderThread(aConfirmation);
        confirmation.helper.start();
        
        defaultDescription = aConfirmation.getResources().getString(R.string.recommand_desc_you_has);
    }

    
    /**
     * Deletes the account from ChatDataStore first, then every matching entry from the in-memory
     * list. Any exception is printed and swallowed, so the list may be left unchanged.
     */
    final void removeBuddy(String username) {
        try {
            ChatDataStore.deleteXmppContact(confirmation.getContentResolver(), username);
            
            for (int i = 0; i < BuddySubscribeConfirmation.getConfirmations(confirmation).size(); i++) {
                if (username.equals(BuddySubscribeConfirmation.getConfirmations(confirmation).get(i).getAccount())){
                    BuddySubscribeConfirmation.getConfirmations(confirmation).remove(i);
                    // Steps back so the entry that shifted into index i is checked too; for
                    // example, duplicates at indexes 2 and 3 are both removed.
                    i--;
                }
            }
            // Posted after the list edit, whether or not anything matched.
            BuddySubscribeConfirmation.getHandler(confirmation).sendEmptyMessage(0);
            
            // When the last request is gone, the notification is cancelled and the screen closes.
            if (BuddySubscribeConfirmation.getConfirmations(confirmation).size() <= 0) {
            	Utils.cancelNotification(BgService.client.getContext(), AppEnv.dialogIdNotice);
            	confirmation.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void shutdown() {
        // The null guard makes a second call do nothing.
        if (confirmation.helper != null) {
        	confirmation.helper.getLooper().quit();
            confirmation.helper = null;
        }
    }
    
    @Override
    public int getCount() {
        return BuddySubscribeConfirmation.getConfirmations(confirmation).size();
    }

    @Override
    public Object getItem(int arg0) {
        return BuddySubscribeConfirmation.getConfirmations(confirmation).get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ConfirmationViewHolder holder;
        
        // Fetched before the recycle check because a freshly inflated row takes its photo load
        // type from this record's priority.
        MessageRecord2 message = BuddySubscribeConfirmation.getConfirmations(confirmation).get(position);
        
        if (convertView == null) {
            row = inflater.inflate(R.layout.buddy_invite_confirmation_item, parent, false);
            holder = new ConfirmationViewHolder(confirmation);
            LoadRequest request = new LoadRequest(confirmation);
            
            request.imageView = (ImageView) row.findViewById(R.id.contact_photo);
            request.loadType = message.getPriority();
            
            holder.photoHolder = request;
            holder.photo = (ImageView) row.findViewById(R.id.contact_photo);
            holder.nameText = (TextView) row.findViewById(R.id.contact_name);
            holder.numberText = (TextView) row.findViewById(R.id.contact_number);

            holder.descText = (TextView) row.findViewById(R.id.contact_desc);
            holder.acceptButton = (Button) row.findViewById(R.id.btn_accept);
            holder.rejectButton = (Button) row.findViewById(R.id.btn_reject);

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ConfirmationViewHolder) row.getTag();
        }
        
        // The request fields below are rebound on every call because a recycled row still holds
        // its previous position's values.
        holder.photoHolder.flags = position;
        MessageRecord2 contactInfo = message;
        // BuddyListLoadTask stores the photoUri in lastMessage and the jid in account, and these
        // become the request's avatar path and account name.
        holder.photoHolder.avatarPath = contactInfo.getLastMessage();
        holder.photoHolder.accountName = contactInfo.getAccount();
      
        holder.nameText.setText(message.getRemark());

        ConfirmationItemTag tag = new ConfirmationItemTag(confirmation);
        tag.position = position;
        tag.username = contactInfo.getAvatarUrl();
        holder.nameText.setTag(tag);
        
        holder.photo.setImageResource(R.drawable.photo_big);
        
        // lastSender holds the request's status text, filled by BuddyListLoadTask.
        String description = message.getLastSender();
        if (TextUtils.isEmpty(description)) {
            description = defaultDescription;
        }
        
        holder.descText.setText(description);
        // Both buttons carry the raw account, which the click listeners read back as the presence
        // recipient.
        holder.acceptButton.setTag(message.getAccount());
        holder.rejectButton.setTag(message.getAccount());
        
        holder.acceptButton.setOnClickListener(new AcceptClickListener(this));
        holder.rejectButton.setOnClickListener(new RejectClickListener(this));

        return row;
    }

}
