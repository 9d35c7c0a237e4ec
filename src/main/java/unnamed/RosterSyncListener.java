/*
 * Keeps the local buddy table in step with the XMPP roster. Added or updated entries with mutual
 * (both) subscription and a name are looked up in ChatDataStore.buddyCache by the manager's
 * phone-number key. Unknown ones are filled from a vCard fetch, get an avatar file saved, are
 * inserted with isNewBuddy set, and are counted. Cached entries that are updated only get their
 * roster name written, while deleted entries and updates to subscription none remove the matching
 * row. When any buddy was added, the count joins the manager's pendingCount, and a notification
 * opens the buddy list if notify_for_new_buddy is on.
 */
package unnamed;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

import java.util.Collection;

class RosterSyncListener implements RosterListener
{
	final SmackManager manager;
	
	RosterSyncListener(SmackManager manager)
	{
		this.manager = manager;
	}


	@Override
	public void entriesAdded(Collection<String> addresses)
	{
		Utils.doNothing("SmackManager", "RosterListener entriesAdded");
		int count = 0;
		for(String addr : addresses)
		{
			RosterEntry entry = manager.getRoster().getEntry(addr);
			// Only mutual subscriptions with a roster name create buddies; one-way or unnamed
			// entries are skipped and not counted.
			if(entry.getType() == RosterPacket.ItemType.both && entry.getName() != null)
			{
				// The cache is keyed by the manager's phone-number value for the entry, not by
				// JID, so two JIDs that give the same key share one record.
				BuddyRecord br = (BuddyRecord) ChatDataStore.buddyCache.get(manager.getPhoneNumber(entry));
				if(br == null)
				{
					++count;
					Utils.doNothing("SmackManager",  "new buddy: " + addr);
					AccountSession jr = BgService.client.fetchVCard(addr);
					br = new BuddyRecord();
					br.accountName = addr;
					br.rosterName = entry.getName();
					String niki = jr.getNickName();
					// Display name prefers the session nickname, then the roster name.
					if(TextUtils.isEmpty(niki) )
					{
						if(!TextUtils.isEmpty(entry.getName()))
						{
							br.displayName = entry.getName();
						} else
						{
							// With both the nickname and the roster name empty, the display name
							// is an empty string rather than null.
							br.displayName = "";
						}
					} else
					{
						br.displayName = niki;
					}
					// phoneMd5 stores the same key used for the cache lookup above.
					br.phoneMd5 = manager.getPhoneNumber(entry);
					// Flags the buddy as new; this class sets the flag on insert and never clears
					// it.
					br.isNewBuddy = 1;
					
					String mToken = jr.getAvatarType();
					byte[] ico = jr.getAvatar();

					// The avatar path is fixed per account, the MD5 hex of the account name under
					// the avatar directory, so re-adding a buddy writes the same file.
					if (ico != null) {
						// 保存buddy头像值
						String photo_path = "/sdcard/kouxin/avatar/"
								+ Utils.md5HexOfString(br.accountName);
						// A null type or image/jpeg saves the raw bytes and records the path, and
						// a url: type hands the record to updateBuddyPhotoFile. Any other type
						// saves nothing and leaves photoPath unset.
						if (mToken == null) {
							Utils.saveAvatar(photo_path, ico);
							br.photoPath = photo_path;
						} else if (mToken.equals("image/jpeg")) {
							Utils.saveAvatar(photo_path, ico);
							br.photoPath = photo_path;
						}
						else if (mToken.startsWith("url:")) {
							Utils.updateBuddyPhotoFile(mToken, ico, br, photo_path);
						}
					}
					// Each new buddy is inserted as soon as it is built, inside the loop.
					ChatDataStore.insertBuddy(manager.getContext().getContentResolver(), br);
				}
			}
		}
		if(count > 0)
		{
			// pendingCount only grows here, so the notification shows a running total: 2 earlier
			// plus 3 now reads 5.
			manager.pendingCount += count;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(manager.getContext());
			// The preference defaults to false, so no notification appears unless it was enabled,
			// but counting still happens.
			boolean blNotify = prefs.getBoolean("notify_for_new_buddy", false);
			if(blNotify)
			{
				Intent onClickIntent = new Intent(manager.context, MainTabBase.class);
				onClickIntent.setAction("com.qihoo360.kouxin.ACTION_SHOW_BUDDY_LIST");
				// CLEAR_TOP with SINGLE_TOP reuses a MainTabBase already on the stack instead of
				// stacking another.
				onClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				String text = String.format(
								String.format(manager.context.getString(R.string.notification_new_buddys_title), manager.pendingCount)
								);
				Utils.showNotification(
						manager.context, 
						onClickIntent, 
						manager.getContext().getString(R.string.notification_new_buddy_ticker_text), 
						text, 
						manager.getContext().getString(R.string.notification_new_buddys_content), 
						AppEnv.dialogIdLogout,
						false);
			}
		}
	}


	@Override
	public void presenceChanged(Presence presence)
	{
		Utils.doNothing("SmackManager", "RosterListener presenceChanged:" + presence.toXML());
		// Every roster presence change is passed to the manager unfiltered.
		manager.handlePresenceUpdate(presence);
	}

	@Override
	public void entriesDeleted(Collection<String> addresses)
	{
		Utils.doNothing("SmackManager", "RosterListener entriesDeleted");
		// Each removed address is looked up by account, and only a row with a positive id is
		// deleted; addresses with no local buddy are ignored.
		for(String addr : addresses){
			ContentResolver cr = manager.getContext().getContentResolver();
			BuddyRecord buddy = ChatDataStore.getBuddyByAccount(cr, addr);
			if(buddy != null && buddy.id > 0)
			{
				ChatDataStore.deleteBuddy(cr,buddy.id);
			}
		}
	}


	@Override
	public void entriesUpdated(Collection<String> addresses)
	{
		Utils.doNothing("SmackManager", "RosterListener entriesUpdated: " + addresses);
		int count = 0;
		for(String addr : addresses)
		{
			RosterEntry entry = manager.getRoster().getEntry(addr);
			RosterPacket.ItemType type = entry.getType();

			// Unnamed entries are skipped for every subscription type, so an unnamed entry that
			// moves to none is not deleted.
			if(entry.getName() == null)
				continue;

			if(type == RosterPacket.ItemType.both)
			{
				BuddyRecord br = (BuddyRecord) ChatDataStore.buddyCache.get(manager.getPhoneNumber(entry));
				// A cached buddy only gets roster_name refreshed in the table and the cache; an
				// empty name leaves values empty, and the update still runs.
				if(br != null)
				{
					ContentValues values = new ContentValues();
					if(!TextUtils.isEmpty(entry.getName()))
					{
						values.put("roster_name", entry.getName());
						br.rosterName = entry.getName();
					}
					ChatDataStore.updateBuddy(manager.getContext().getContentResolver(), br.id, values, null, null);
					continue;
				}
				
				// Reached only for uncached buddies, so the null check below always holds.
				++count;
				Utils.doNothing("SmackManager",  "new buddy: " + addr);
				AccountSession jr = BgService.client.fetchVCard(addr);
				// Example: nickname N with roster name R gives displayName N and rosterName N; an
				// empty nickname gives displayName R, and rosterName is not set, unlike in
				// entriesAdded.
				if(br == null)
				{
					br = new BuddyRecord();
					br.accountName = addr;
					String niki = jr.getNickName();
					// A nickname sets both displayName and rosterName; the roster-name fallback
					// sets only displayName.
					if(!TextUtils.isEmpty(niki) )
					{
						br.displayName= niki;
						br.rosterName= niki;
					} else if(!TextUtils.isEmpty(entry.getName()))
					{
						br.displayName = entry.getName();
					} else
					{
						br.displayName = "";
					}
					br.phoneMd5 = manager.getPhoneNumber(entry);
					br.isNewBuddy = 1;

					// The avatar follows the same rules as in entriesAdded: the path comes from
					// the account MD5, null or image/jpeg types are saved raw, and url: types go
					// to updateBuddyPhotoFile.
					String mToken = jr.getAvatarType();
					byte[] ico = jr.getAvatar();

					if (ico != null) {
						// 保存buddy头像值
						String photo_path = "/sdcard/kouxin/avatar/"
								+ Utils.md5HexOfString(br.accountName);
						if (mToken == null) {
							Utils.saveAvatar(photo_path, ico);
							br.photoPath = photo_path;
						} else if (mToken.equals("image/jpeg")) {
							Utils.saveAvatar(photo_path, ico);
							br.photoPath = photo_path;
						}
						else if (mToken.startsWith("url:")) {
							Utils.updateBuddyPhotoFile(mToken, ico, br, photo_path);
						}
					}
					ChatDataStore.insertBuddy(manager.getContext().getContentResolver(), br);
				}

			} else if(type == RosterPacket.ItemType.none)
			{
				// Subscription none removes the local buddy as entriesDeleted does; from, to and
				// remove types pass through unchanged.
				ContentResolver cr = manager.getContext().getContentResolver();
				BuddyRecord buddy = ChatDataStore.getBuddyByAccount(cr, addr);
				if(buddy != null && buddy.id > 0)
				{
					ChatDataStore.deleteBuddy(cr,buddy.id);
				}
			}
		}
		if(count > 0)
		{
			// Same accumulation and preference-gated notification as in entriesAdded, counting
			// only buddies inserted in this call.
			manager.pendingCount += count;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(manager.getContext());
			boolean blNotify = prefs.getBoolean("notify_for_new_buddy", false);
			if(blNotify)
			{
				Intent onClickIntent = new Intent(manager.context, MainTabBase.class);
				onClickIntent.setAction("com.qihoo360.kouxin.ACTION_SHOW_BUDDY_LIST");
				onClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				String text = String.format(
								manager.context.getString(R.string.notification_new_buddys_title,manager.pendingCount)
								);
				Utils.showNotification(
						manager.context, 
						onClickIntent, 
						manager.getContext().getString(R.string.notification_new_buddy_ticker_text), 
						text, 
						manager.getContext().getString(R.string.notification_new_buddys_content), 
						AppEnv.dialogIdLogout,
						false);
			}
		}
	}
}
