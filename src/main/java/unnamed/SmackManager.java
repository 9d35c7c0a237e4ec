/*
 * Wraps one Smack XMPP connection for the Android app: it builds the server configuration from
 * stored preferences, registers packet providers and discovery features, connects, logs in, and
 * sends chat, queued, attachment and ack messages. Listener objects built around this instance are
 * attached in connect(), and the package-private handle and mark methods turn inbound packets into
 * ChatDataStore rows and in-app broadcasts. The connected and loggedIn flags gate most send and
 * roster calls. connect(), reached through restart(), must run before login, and login sets
 * loggedIn before flushing pending messages. syncRoster reconciles the server roster with
 * ChatDataStore.buddyCache and refreshes vCards of already known buddies only after 24 hours have
 * passed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.pubsub.provider.EventProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemsProvider;
import org.jivesoftware.smackx.pubsub.provider.PubSubProvider;
import org.jivesoftware.smackx.search.UserSearch;

public class SmackManager {
	public static final String[] chatStateLabels = { "Writing...", "Active", "Paused", "Inactive", "Gone..." };
	private static final String TAG = "SmackManager";
	/**
	 * Static, so it is shared by every instance. handleIncomingMessage sets it to the sender's
	 * buddy id each time it shows a new-message notification.
	 */
	public static int lastNotifiedMessageId = 0;
	public int pendingCount = 0;
	/** The last connection state announced: 0 online, 1 offline, 2 connecting, 3 failed. */
	public int state = 0;
	private String queuedMessageType = "qmsg";

	Context context = null;
	/**
	 * Created by connect() when null and set back to null by disconnect(), so the next connect()
	 * builds a fresh connection from whatever serverConfig then holds.
	 */
	XmppConnectionWrapper connection = null;
	/**
	 * Replaced wholesale by setServer. A connection that already exists keeps the configuration it
	 * was built with until disconnect() clears it.
	 */
	private ConnectionConfiguration serverConfig = null;
	/**
	 * Built after each successful login and set to null in disconnect().
	 */
	private OfflineManager chatSession = null;
	/**
	 * Filled lazily by getRoster() from the live connection and cleared in disconnect(), so it
	 * never outlives its connection.
	 */
	private Roster roster = null;
	/**
	 * Set true only at the end of connect(), after every listener is attached, and cleared in
	 * disconnect(). reconnect() proceeds only while it is false and does not set it.
	 */
	boolean connected = false;
	/**
	 * Set only after a successful login and cleared only by logout(). disconnect() leaves it
	 * untouched, which is what lets reconnect() run after a dropped connection.
	 */
	private boolean loggedIn = false;
	/**
	 * The PacketListener attached in connect() with an AcceptAllFilter, so it sees every packet,
	 * and removed again in disconnect().
	 */
	private final PacketListener connectionListener = new ReceivedPacketLogger(this);
	private KeepAliveManager keepAliveManager = null;

	ErrorCallback eventListener = null;
	Handler mainHandler = null;

	/**
	 * The Smack ConnectionListener registered through addConnectionListener in connect() and
	 * removed in disconnect().
	 */
	private ConnectionListener packetListener = new SmackConnectionListener(this);
	private PacketListener messageFilter = new CustomMessageLogger(this);
	/**
	 * Added to the connection's ChatManager in connect() and removed in disconnect().
	 */
	private ChatManagerListener chatManagerListener = new ChatCreatedListener(this);
	/**
	 * Added to the roster only after login succeeds, because the roster is read from an
	 * authenticated connection.
	 */
	private RosterListener rosterListener = new RosterSyncListener(this);
	/**
	 * Attached in connect() together with a PresenceTypeFilter, and removed first in disconnect().
	 */
	PacketListener presenceFilter = new PresenceSubscribeHandler(this);

	private List pendingList = null;
	/**
	 * findThread searches this list linearly by id.
	 */
	private List threads = new ArrayList();
	/**
	 * Posted on mainHandler by startIdleTimer. At most one copy is pending at a time.
	 */
	private Runnable idleTimeoutTask = new PeriodicReconnectTask(this);
	/**
	 * Maps a roster JID to the CELL number from its vCard. Only non-empty numbers are stored, so a
	 * JID without one triggers a vCard request on every lookup.
	 */
	private final HashMap<String, String> phoneNumbers = new HashMap<String, String>();
	/**
	 * Its sendPendingMessage() runs at the end of each successful login.
	 */
	PendingMessageHelper pendingMessageHelper = null;

	/**
	 * Builds the main-thread handler and helpers, then the server configuration from the stored
	 * host and port. It also sets process-wide Smack options and registers packet providers. The
	 * provider registration goes to the ProviderManager singleton, so it affects every connection
	 * in the process.
	 */
	public SmackManager(Context context) {
		this.context = context;

		// Bound to the main looper, so the idle-timeout task posted by startIdleTimer runs on the
		// UI thread.
		mainHandler = new Handler(getContext().getMainLooper());
		keepAliveManager = new KeepAliveManager(context, this);
		pendingMessageHelper = new PendingMessageHelper(context, this);

		String host = AccountPrefs.getInstance(context).getXmppServerIp();
		int port = AccountPrefs.getInstance(context).getXmppServerPort();
		setServer(host, port);

		serverConfig.setReconnectionAllowed(true);
		serverConfig.setSocketFactory(null);
		// This is a static setting, so every Smack request in the process waits at most 15 seconds
		// for a reply before failing.
		SmackConfiguration.setPacketReplyTimeout(15000);
		// A negative interval turns off Smack's own whitespace keep-alive. Pings are sent instead
		// by keepAlive() through KeepAliveManager.
		SmackConfiguration.setKeepAliveInterval(-1);
		registerProviders(ProviderManager.getInstance());
	}

	/**
	 * Discards the old configuration and builds a new one for host and port with the fixed service
	 * name. It only affects connections created after the call.
	 */
	private void setServer(String host, int port) {
		serverConfig = null;
		serverConfig = new ConnectionConfiguration(host, port, "chat.example");
		serverConfig.setReconnectionAllowed(true);
		serverConfig.setSocketFactory(null);
	}

	/**
	 * Finds the outgoing row whose stored send id equals the packet id and writes status 2 to it.
	 * For example, packet id "42" updates rows where receive_type=2 and msg_id_in_send_db=42.
	 */
	void markOutgoingSent(Message msg) {
		// Integer.valueOf throws NumberFormatException for an id that is not a decimal integer,
		// and that exception propagates to the caller.
		int messageId = Integer.valueOf(msg.getPacketID());
		ContentValues values = new ContentValues();
		// Status 2 marks the outgoing row (receive_type=2) as sent. Status 3 in markOutgoingFailed
		// marks it as delivered. Rows are matched by the packet id stored in msg_id_in_send_db.
		values.put("outgoing_status", 2);
		String where = "receive_type=2 and msg_id_in_send_db=" + messageId;

		ChatDataStore.updateMessagesById(context.getContentResolver(), 0, values, where, null);
	}

	/**
	 * Turns one inbound chat message into a stored MessageRecord. The steps run in order: a
	 * duplicate check, classification by the out-of-band description, storage, an in-app
	 * broadcast, and a status-bar notification unless the sender's chat is open. offinemsg is
	 * dereferenced when isOffline is true, so it must be non-null in that case.
	 */
	void handleIncomingMessage(Message message, boolean isOffline, DelayInformation offinemsg) {
		Utils.doNothing(TAG, "dealIncomingMessage:" + message.toXML());

		String fromAddress = StringUtils.parseBareAddress(message.getFrom());
		String messageBody = message.getBody();
		// A packet id that is not numeric throws here, before anything is stored.
		int messageId = Integer.valueOf(message.getPacketID());
		Utils.doNothing(TAG, "[from]:" + fromAddress);
		Utils.doNothing(TAG, "[body]:" + messageBody);

		// A sender unknown to the local buddy table yields null. Such messages are then skipped by
		// the body-and-buddy check below.
		BuddyRecord thisBuddy = ChatDataStore.getBuddyByAccount(
				getContext().getContentResolver(), fromAddress);
		MessageRecord smo = null;

		// Uses the remote packet id, sender and body, so a message delivered twice, for instance
		// live and again from offline storage, is stored only once.
		if (isDuplicateMessage(thisBuddy, messageId, messageBody)) {
			Utils.doNothing(TAG, "Duplicate message, drop it!");
			return;
		}

		int msgType = 0;

		// The cast relies on XmppOobParser being registered for jabber:x:oob in registerProviders.
		// msgType becomes 1 for "voice" and 2 for "image". Any other description, or no extension
		// at all, leaves it at 0 (plain text).
		PacketExtension ext = message.getExtension("jabber:x:oob");
		if (ext != null) {
			XmppOobExtension oob = (XmppOobExtension) ext;
			String url = oob.getUrl();
			String desc = oob.getDesc();
			Utils.doNothing(TAG, "[url]:" + url);
			Utils.doNothing(TAG, "[desc]:" + desc);

			if ("voice".equals(desc)) {
				msgType = 1;
			} else if ("image".equals(desc)) {
				msgType = 2;
			}
		}

		// Nothing is stored or announced unless the message has a body and comes from a known
		// buddy.
		if (messageBody != null && thisBuddy != null) {
			smo = new MessageRecord();
			smo.phoneNumber = thisBuddy.phoneMd5;
			smo.senderId = thisBuddy.id;
			smo.body = messageBody;
			// deal voice message
			if (1 == msgType) {
				FileRecord dlo = new FileRecord();
				dlo.type = 1;
				dlo.path = "";
				dlo.name = "";
				dlo.additionalInfo = "";
				smo.file = dlo;
				smo.type = 2;
			} else if (2 == msgType) {
				FileRecord dlo = new FileRecord();
				dlo.type = 2;
				dlo.path = "";
				dlo.name = "";
				dlo.additionalInfo = "";
				smo.file = dlo;
				smo.type = 2;
				//set new unread message voice image flag
				smo.status = 0;
			} else {
				smo.type = 1;
			}
			
			// 1 marks an incoming row. Outgoing rows use 2, which is what the markOutgoing methods
			// match on.
			smo.receivedType = 1;
			// No notification is needed only when SingleChatDetail has this sender's chat open.
			// For example, activeChatId 7 and senderId 7 give read=1 and no alert, while
			// activeChatId 0 always notifies.
			boolean needNotify = !(SingleChatDetail.activeChatId > 0 && SingleChatDetail.activeChatId == smo.senderId);
			smo.read = needNotify ? 0 : 1;
			// Offline messages keep the server's delay stamp in milliseconds, so they sort by
			// original send time. If parsing fails, the receive time is used instead.
			if (isOffline) {
				String stamp = String.valueOf(offinemsg.getStamp().getTime());
				Utils.doNothing(TAG, "offinemsg ---------- stamp:" + stamp);
				long l = System.currentTimeMillis();
				try {
					l = Long.parseLong(stamp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				smo.time = l;
			} else {
				smo.time = System.currentTimeMillis();
			}
			// Storing the remote packet id is what lets isDuplicateMessage recognise a later copy.
			smo.msgIdInSendDb = messageId;

			ChatDataStore.addMessage(getContext().getContentResolver(), smo);
			
			Intent intent = new Intent(
					"com.qihoo360.gaoyaguo.bgservice.addmessage");
			intent.putExtra("com.qihoo360.gaoyaguo.extra.thread_id",
					smo.threadId);
			// Limiting the broadcast to this app's package keeps other apps from receiving it.
			intent.setPackage(getContext().getPackageName());
			getContext().sendBroadcast(intent);

			// notify about an incoming voice message in the open chat
			if (!isOffline && 1 == msgType && SingleChatDetail.activeChatId > 0 && SingleChatDetail.activeChatId == smo.senderId) {
				//current thread uid and current message send by uid in one chat thread
				broadcastIncomingVoice(smo.id);
			}

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getContext());

			// Notification is on when the preference has never been set.
			if (needNotify && prefs.getBoolean("notify_for_new_message", true)) {

				Intent i = new Intent(getContext(), MainTabBase.class);
				i.setAction("com.qihoo360.kouxin.START_CHAT_BY_THREAD_ID");
				// CLEAR_TOP together with SINGLE_TOP brings an existing MainTabBase to the front
				// instead of stacking a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("com.qihoo360.gaoyaguo.extra.thread_id",
						smo.threadId);
				i.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber",
						thisBuddy.phoneMd5);
				i.putExtra("com.qihoo360.gaoyaguo.extra.frommsgnotify","1");

				// Text messages show their body. Voice and image messages show a localised
				// placeholder instead.
				String smsFrom = null;
				if (msgType == 0) {
					smsFrom = messageBody;
				} else if (1 == msgType) {
					smsFrom = getContext().getString(
							R.string.notification_new_message_vocie);
				} else if (2 == msgType) {
					smsFrom = getContext().getString(
							R.string.notification_new_message_image);
				}

				// Prefers the phone-book name for the buddy's number and falls back to the buddy's
				// display name.
				String contactName = ContactUtils.getContactName(
						context.getContentResolver(), thisBuddy.phoneMd5);

				if (contactName == null) {
					contactName = thisBuddy.displayName;
				}
				String alertBody = String
						.format(getContext().getString(
								R.string.notification_new_message_content),
								contactName, smsFrom);

				Utils.showNotification(
						getContext(),
						i,
						alertBody,
						getContext().getString(
								R.string.notification_new_message_title),
						alertBody,
						AppEnv.dialogIdInvite,
						prefs.getBoolean("sound_notify_for_new_message", true));

				lastNotifiedMessageId = thisBuddy.id;

				// Only in message mode 2, and only while the new-mode warning has not yet been
				// shown, is the warning flagged for display.
				if (AppEnv.getMessageMode(getContext()) == 2
						&& !AccountPrefs.getInstance(getContext())
								.isNewmodewarnShowed()) {
					AccountPrefs.getInstance(getContext())
							.setShouldshowNewmodewarn(true);
				}
			}
		}
	}

	/**
	 * Only available and unavailable presences are handled. They set the cached buddy's type to 1
	 * or 0 and broadcast the buddy's phone number. All other presence types, and senders not in
	 * the roster or the cache, are ignored.
	 */
	void handlePresenceUpdate(Presence presence) {
		Presence.Type presenceType = presence.getType();
		Utils.doNothing(TAG,
				"handleBuddyStatusUpdate ----------------------------- presenceFrom:"
						+ presence.getFrom() + " presenceType:" + presenceType);
		if (presenceType == Presence.Type.available
				|| presenceType == Presence.Type.unavailable) {
			// getBuddy returns null while not connected, so presences arriving then are dropped.
			RosterEntry buddy = this
					.getBuddy(StringUtils.parseBareAddress(presence.getFrom()));
			if (buddy == null) {
				return;
			}
			// On the first sight of a JID this may block on a vCard request for up to the
			// 15-second reply timeout.
			String username = getPhoneNumber(buddy);

			BuddyRecord sbe = (BuddyRecord) ChatDataStore.buddyCache.get(username);
			if (sbe == null) {
				return;
			}
			if (presenceType == Presence.Type.available) {
				sbe.type = 1;
			} else if (presenceType == Presence.Type.unavailable) {
				sbe.type = 0;
			}

			Intent intent = new Intent("com.qihoo360.gaoyaguo.presence_changed");
			intent.putExtra(
					"com.qihoo360.gaoyaguo.extra.presence_changed_number",
					username);
			intent.setPackage(getContext().getPackageName());
			getContext().sendBroadcast(intent);
		}
	}


	// *************************************************************************************
	// PRIVATE HELPER METHODS
	// *************************************************************************************

	private void registerProviders(ProviderManager pm) {
		Utils.doNothing(TAG, "configure");
		pm.addIQProvider("query",
				"http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		pm.addIQProvider("query",
				"http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
		pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());
		pm.addExtensionProvider("delay", "urn:xmpp:delay",
				new DelayInfoProvider());
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		ChatStateExtension.Provider chatStateProvider = new ChatStateExtension.Provider();
		pm.addExtensionProvider("active",
				"http://jabber.org/protocol/chatstates", chatStateProvider);
		pm.addExtensionProvider("composing",
				"http://jabber.org/protocol/chatstates", chatStateProvider);
		pm.addExtensionProvider("paused",
				"http://jabber.org/protocol/chatstates", chatStateProvider);
		pm.addExtensionProvider("inactive",
				"http://jabber.org/protocol/chatstates", chatStateProvider);
		pm.addExtensionProvider("gone",
				"http://jabber.org/protocol/chatstates", chatStateProvider);
		pm.addIQProvider("pubsub",
				"http://jabber.org/protocol/pubsub", new PubSubProvider());
		pm.addExtensionProvider("items",
				"http://jabber.org/protocol/pubsub", new ItemsProvider());
		pm.addExtensionProvider("items",
				"http://jabber.org/protocol/pubsub", new ItemsProvider());
		pm.addExtensionProvider("item",
				"http://jabber.org/protocol/pubsub", new ItemProvider());
		pm.addExtensionProvider("items", "http://jabber.org/protocol/pubsub#event", new ItemsProvider());
		pm.addExtensionProvider("item", "http://jabber.org/protocol/pubsub#event", new ItemProvider());
		pm.addExtensionProvider("event",
				"http://jabber.org/protocol/pubsub#event", new EventProvider());
		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
		pm.addIQProvider("offline",
				"http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
		pm.addExtensionProvider("offline",
				"http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
		pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
		pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
		pm.addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());
		pm.addExtensionProvider("x", "jabber:x:oob", new XmppOobParser());
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
	}

	/**
	 * Reports true only when an incoming row already exists with the same sender, remote id and
	 * body. The body is bound as a selection argument rather than concatenated. A null buddy, an
	 * id of 0 or below, a null cursor or a query exception all yield false, so such messages are
	 * treated as new.
	 */
	private boolean isDuplicateMessage(BuddyRecord buddy, long cloudId,
			String msgBody) {
		if (buddy != null && cloudId > 0) {
			try {
				String where = "sender_id=" + buddy.id
						+ " and receive_type=1 and msg_id_in_send_db=" + cloudId
						+ " and body=?";
				Cursor c = context.getContentResolver().query(MessageColumns.CONTENT_URI,
						new String[] { "_id" }, where,
						new String[] { msgBody }, null);
				if (c != null) {
					int count = c.getCount();
					c.close();
					return count > 0;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Echoes the received packet id in a new message marked "ack", so the sender can match the
	 * acknowledgement to its own row. It returns false when Smack reports an XMPPException.
	 */
	boolean sendAck(Chat chat, Message message) {
		Message ackMessage = new Message();
		ackMessage.setPacketID(message.getPacketID());
		ackMessage.setProperty("msgType", "ack");

		try {
			chat.sendMessage(ackMessage);
			return true;
		} catch (XMPPException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Matches the same outgoing row as markOutgoingSent, but writes status 3 instead of 2.
	 */
	void markOutgoingFailed(Message msg) {
		int messageId = Integer.valueOf(msg.getPacketID());
		ContentValues values = new ContentValues();
		values.put("outgoing_status", 3);
		String where = "receive_type=2 and msg_id_in_send_db=" + messageId;

		ChatDataStore.updateMessagesById(context.getContentResolver(), 0, values, where, null);
	}

	/**
	 * Reacts to vCard-update presence extensions. When the extension names tags, a "nickname" tag
	 * updates the display name and an "avatar" tag triggers a vCard fetch. When no tags are named,
	 * the vCard is fetched and both nickname and avatar are refreshed. All changed columns are
	 * written in one update.
	 */
	void handleRosterUpdate(Presence update) {
		Collection ext = update.getExtensions();

		for (PacketExtension e : (Collection<PacketExtension>) ext) {
			if (VCardUpdateExtension.isVCardUpdate(e)
					&& e instanceof DefaultPacketExtension) {
				String phone = StringUtils.parseBareAddress(update.getFrom());
				BuddyRecord thisBuddy = ChatDataStore.getBuddyByAccount(getContext().getContentResolver(),
						phone);
				// break leaves the extension loop entirely, so the rest of this presence is
				// skipped for unknown or uncached buddies.
				if (thisBuddy == null) {
					break;
				}
				BuddyRecord sbe = (BuddyRecord) ChatDataStore.buddyCache.get(thisBuddy.phoneMd5);
				if (sbe == null) {
					break;
				}
				Collection<String> itemName;
				DefaultPacketExtension itemsUpdate = (DefaultPacketExtension) e;
				itemName = (Collection<String>) itemsUpdate.getNames();
				boolean needUpdate = false;
				boolean needFetchvcard = false;
				ContentValues values = new ContentValues();
				AccountSession session = null;
				
				if (itemName.size() > 0) {
					for(String tag:itemName) {
						if (tag.equals("nickname")) {
							String nickname = itemsUpdate.getValue(tag);
							if (!TextUtils.isEmpty(nickname)
									&& !nickname.equals(sbe.displayName)) {
								// The roster name follows the new nickname only while it still
								// equals the display name. A roster name that differs from the
								// display name is left alone, and only the display name changes.
								if(sbe.displayName.equals(sbe.rosterName)) {
									values.put("roster_name", nickname);
									sbe.rosterName = nickname;
									RosterEntry rosterBuddy = this.getBuddy(sbe.accountName);
									if(rosterBuddy != null) {
										rosterBuddy.setName(nickname);
									}
								}
								values.put("display_name", nickname);
								sbe.displayName = nickname;
								needUpdate = true;
							}
							Utils.doNothing(TAG, "======>>>>>>sbe.display_name is "+sbe.displayName);
						} else if (tag.equals("avatar")) {
							needFetchvcard = true;
						} else if (tag.equals("phone")) {
							// phone number changes are not handled
						}

					}
				} else {
					if(!needUpdate) {
						session = fetchVCard(phone);
					}
					String nickname = session.getNickName();
					if (!TextUtils.isEmpty(nickname)
							&& !nickname.equals(sbe.displayName)) {
						if(sbe.displayName.equals(sbe.rosterName)) {
							values.put("roster_name", nickname);
							sbe.rosterName = nickname;
							RosterEntry rosterBuddy = this.getBuddy(sbe.accountName);
							if(rosterBuddy != null) {
								rosterBuddy.setName(nickname);
							}
						}
						values.put("display_name", nickname);
						sbe.displayName = nickname;
						needUpdate = true;
					}
					needFetchvcard = true;
				
				}
				// A null avatar type or image/jpeg is written to a file named by the MD5 hex of
				// the account name. A "url:" type is handed to Utils.updateBuddyPhoto. Any other
				// type leaves the photo unchanged.
				if(needFetchvcard) {
					if(session == null) {
						session = fetchVCard(phone);
					}
					String atype = session.getAvatarType();
					byte[] avatar = session.getAvatar();
					if (avatar != null) {
						String avatarpath = "/sdcard/kouxin/avatar/"
								+ Utils.md5HexOfString(sbe.accountName);
						if (atype == null) {
							Utils.saveAvatar(avatarpath, avatar);
							values.put("photo_path", avatarpath);
							sbe.photoPath = avatarpath;
							needUpdate = true;
						} else {
							Utils.doNothing(TAG, "====>atype is :" + atype);
							if(atype.equals("image/jpeg")) {
								Utils.saveAvatar(avatarpath, avatar);
								values.put("photo_path", avatarpath);
								sbe.photoPath = avatarpath;
								needUpdate = true;
							} else {
								if (atype.startsWith("url:")) {
									Utils.updateBuddyPhoto(getContext(), atype,
											avatar, sbe, values, avatarpath);
								}
							}
						}

					}
				}
				if (values.size() > 0) {
					ChatDataStore.updateBuddy(getContext().getContentResolver(), sbe.id,
						values, null, null);
				}
				
			}
		}
	}

	/**
	 * Works like sendAck but marks the echo "reqack", which messageTypeOf maps to 7.
	 */
	boolean sendReqAck(Chat chat, Message message) {
		Message ackMessage = new Message();
		ackMessage.setPacketID(message.getPacketID());
		ackMessage.setProperty("msgType", "reqack");

		try {
			chat.sendMessage(ackMessage);
			return true;
		} catch (XMPPException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * A "req" is answered with a "reqack" while this client is logged in, when it names the
	 * message it asks about.
	 */
	boolean needsReqAck(Message msg) {
		return isLoggedIn() && !TextUtils.isEmpty(msg.getPacketID());
	}

	/**
	 * Appends the fixed service domain when the name contains no "@". For example, "user1" becomes
	 * "user1@" plus that domain. Anything already containing "@", with or without a resource, is
	 * returned unchanged.
	 */
	public static String withDomain(String user) {
		int index = user.indexOf("@");
		if (index < 0) {
			return user + "@chat.example";
		}

		return user;
	}

	/**
	 * Package-scoped broadcast carrying the stored message id, sent only for live voice messages
	 * in the open chat.
	 */
	private void broadcastIncomingVoice(int messageid) {
		Utils.doNothing(TAG,
				"sendIncomingVoiceBroadCast ---------- messageid:" + messageid);
		Intent intent = new Intent(
				"com.qihoo360.gaoyaguo.message.incomingvoice");
		intent.putExtra("com.qihoo360.gaoyaguo.extra.messageid", messageid);
		intent.setPackage(getContext().getPackageName());
		getContext().sendBroadcast(intent);
	}

	/**
	 * Looks up the outgoing row by packet id. If it is a non-empty text message (type 1) whose
	 * buddy has a phoneMd5 value, it sends the body by SMS, records it in the SMS store and
	 * deletes the chat row. Any exception returns false. Because the row is deleted last, it
	 * survives if sending throws.
	 */
	private boolean sendSmsInstead(Message msg) {
		try {
			int messageId = Integer.valueOf(msg.getPacketID());
			String where = "receive_type=2 and msg_id_in_send_db="
					+ messageId;
			MessageRecord sbo = ChatDataStore.queryMessage(
					context.getContentResolver(), where, null, null);
			if (sbo == null || sbo.type != 1
					|| TextUtils.isEmpty(sbo.body)) {
				return false;
			}

			BuddyRecord buddy = ChatDataStore.getBuddyById(
					context.getContentResolver(), sbo.senderId);
			if (buddy == null) {
				return false;
			}

			String username = buddy.phoneMd5;
			if (TextUtils.isEmpty(username)) {
				return false;
			}

			Utils.sendTextSms(context, username, sbo.body);
			Utils.insertSms(context, username,
					System.currentTimeMillis(), sbo.body, 2, 1);
			ChatDataStore.deleteMessage(context.getContentResolver(), sbo.id);
			Utils.doNothing("deleteMessageById",
					"sendSmsInstead --------------------- msgId:" + messageId
							+ " msg.body:" + msg.getBody());
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Maps the msgType property to a code. For example, "qmsg" gives 2 and "reqack" gives 7. A
	 * missing or empty property gives 9, and any unrecognised non-empty value is treated like
	 * "msg" and gives 1.
	 */
	int messageTypeOf(Message msg) {
		String type = (String) msg.getProperty("msgType");
		if (TextUtils.isEmpty(type)) {
			return 9;
		} else if (type.equals("msg")) {
			return 1;
		} else if (type.equals("qmsg")) {
			return 2;
		} else if (type.equals("ack")) {
			return 3;
		} else if (type.equals("recv")) {
			return 4;
		} else if (type.equals("acked")) {
			return 5;
		} else if (type.equals("req")) {
			return 6;
		} else if (type.equals("reqack")) {
			return 7;
		} else if (type.equals("typing")) {
			return 8;
		} else {
			return 1;
		}
	}

	/**
	 * Sets the static discovery identity, then advertises avatar, nick, caps and MUC features on
	 * the current connection's discovery manager. It needs connection to be non-null, which is why
	 * login calls it after restart().
	 */
	private void registerFeatures() {
		ServiceDiscoveryManager.setIdentityName("kouxin");
		ServiceDiscoveryManager.setIdentityType("phone");

		// Use manager to get "our features" and add features
		ServiceDiscoveryManager dsm = ServiceDiscoveryManager.getInstanceFor(connection);
		if (dsm == null)
			dsm = new ServiceDiscoveryManager(connection);

		dsm.addFeature("urn:xmpp:avatar:metadata");
		dsm.addFeature("urn:xmpp:avatar:metadata+notify");
		dsm.addFeature("urn:xmpp:avatar:data");
		dsm.addFeature("http://jabber.org/protocol/disco#info");
		dsm.addFeature("http://jabber.org/protocol/caps");
		dsm.addFeature("http://jabber.org/protocol/nick");
		dsm.addFeature("http://jabber.org/protocol/nick+notify");
		dsm.addFeature("http://jabber.org/protocol/muc");
	}

	/**
	 * Removing before posting keeps at most one timeout pending. The delay is 2 × 60 × 1000 =
	 * 120,000 ms.
	 */
	final void startIdleTimer() {
		mainHandler.removeCallbacks(idleTimeoutTask);
		mainHandler.postDelayed(idleTimeoutTask, 2 * 60 * 1000);
	}

	final void cancelIdleTimer() {
		mainHandler.removeCallbacks(idleTimeoutTask);
	}



	/**
	 * Calls restart() so a fresh connection exists, then authenticates if needed, sets up the
	 * roster and the offline manager. On any exception it returns code -1 without changing
	 * loggedIn. error is filled from an XMPPException, or built from its message when that
	 * exception carries no XMPPError. Other exception types leave error unset.
	 */
	public SendResult login(String username, String password) {
		SendResult result = new SendResult();
		try {
			restart();
			registerFeatures();
			// A connection kept after a network error logs in again by itself in connect().
			if (!connection.isAuthenticated()) {
				connection.login(username, password);
			}
			// login success then add roster listener
			if (getRoster() != null) {
				getRoster().addRosterListener(rosterListener);
				// In manual mode Smack does not answer subscription requests itself, so they are
				// left to the presence listeners.
				getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
			}
			Utils.doNothing(TAG, "login --------------------------------- userName="+username);
			chatSession = new OfflineManager(
					connection);
			
			Utils.doNothing(TAG, "login success!");
		} catch (Exception ex) {
			ex.printStackTrace();
			result.code = -1;
			if (ex instanceof XMPPException) {
				result.error = ((XMPPException) ex)
						.getXMPPError();
				if (result.error == null) {
					result.error = new XMPPError(-1, ex.getMessage());
				}
			}

			Utils.doNothing(TAG, "login fail! " + ex.getMessage() + " [e]"
					+ ex.getClass());
			return result;
		}

		// loggedIn is set before the pending flush, so the send methods' isLoggedIn checks already
		// pass during it.
		loggedIn = true;
		AccountPrefs.getInstance(getContext()).setLoginLogic(Boolean.valueOf(true));
		pendingMessageHelper.sendPendingMessage();
		return result;
	}

	/**
	 * Sent as an ordered broadcast, so receivers run one at a time in priority order.
	 */
	public void broadcastConnectionChange(int state) {
		Intent intent = new Intent("com.qihoo360.gaoyaguo.connectionchange");
		intent.putExtra("com.qihoo360.gaoyaguo.extra.connectionstate", state);
		getContext().sendOrderedBroadcast(intent, null);
	}

	/**
	 * Stores the new state first, so receivers of the broadcast that read state see the announced
	 * value.
	 */
	public void setState(int state) {
		this.state = state;
		broadcastConnectionChange(state);
	}

	public void setEventListener(ErrorCallback list) {
		eventListener = list;
	}

	/**
	 * Expects "host:port". For example, "host:5222" gives host "host" and port 5222, and any parts
	 * after a second colon are ignored. A missing or non-numeric port throws inside the try and
	 * leaves both the configuration and the preferences unchanged. The new server is used only by
	 * a connection created later.
	 */
	public void connectToServerUrl(String xmppUrl) {
		if (xmppUrl != null) {
			//do connect to xmpp server by xmpr url
			String[] xmpphost = xmppUrl.split(":");
			try {
				String xmpphostip = xmpphost[0];
				int xmppport = Integer.parseInt(xmpphost[1]);
				setServer(xmpphostip, xmppport);
				
				AccountPrefs.getInstance(getContext()).setXmppServerIp(xmpphostip);
				AccountPrefs.getInstance(getContext()).setXmppServerPort(xmppport);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Utils.doNothing(TAG, "getXmppServerURLFromDispatchd url == null");
		}
	}

	/**
	 * Opens the socket first, then attaches the connection, packet, chat and presence listeners,
	 * starts the idle timer, and only then sets connected. If connection.connect() throws, the
	 * exception propagates with no listeners attached and connected unchanged.
	 */
	public boolean connect() throws XMPPException {
		if (connection == null) {
			connection = new XmppConnectionWrapper(serverConfig);
		}

		AcceptAllFilter connectionFilter = new AcceptAllFilter(
				this);
		PresenceTypeFilter chatFilter = new PresenceTypeFilter(this);
		connection.connect();
		connection.addConnectionListener(packetListener);
		connection.addPacketListener(connectionListener, connectionFilter);
		connection.getChatManager().addChatListener(chatManagerListener);
		connection.addPacketListener(presenceFilter, chatFilter);
		startIdleTimer();

		Utils.doNothing(TAG, "connect success!");

		connected = true;
		return true;
	}

	/**
	 * Any failure during the save is reduced to false.
	 */
	public boolean saveVCard(AccountSession session) {
		try {
			session.save(connection);
			return true;
		} catch (Exception e) {
			Utils.doNothing(TAG, "saveUserVCard fail! " + e.getMessage());
			return false;
		}
	}

	/** Changes the password of the logged-in XMPP account. */
	public boolean changePassword(String password) {
		try {
			connection.getAccountManager().changePassword(password);
			return true;
		} catch (Exception e) {
			Utils.doNothing(TAG, "changePassword fail! " + e.getMessage());
			return false;
		}
	}

	/**
	 * The text is sent as a bare body without a msgType property, which messageTypeOf on a
	 * receiving client classifies as 9.
	 */
	public boolean sendChatText(Chat chat, String text) {
		if (!isConnected() || !isLoggedIn()) {
			return false;
		}

		try {
			chat.sendMessage(text);
		} catch (Exception ex) {
			Utils.doNothing(TAG, "sendTextMessage fail! " + ex.getMessage());
			return false;
		}

		Utils.doNothing(TAG, "sendTextMessage success! " + text);

		return true;
	}

	/**
	 * Uses the local message id as the packet id, so an echoed ack and markOutgoingSent or
	 * markOutgoingFailed can find the row again. For example, messageId 42 with threadReceiveType
	 * 1 sends id "42" marked "qmsg", while type 2 sends "msg".
	 */
	public boolean sendQueuedText(Chat chat, String text, int messageId, int threadReceiveType) {
		if (!isConnected() || !isLoggedIn()) {
			return false;
		}

		try {
			Message message = new Message();
			message.setPacketID(String.valueOf(messageId));
			message.setProperty("msgType", (threadReceiveType == 2)?"msg":"qmsg");
			message.setBody(text);
			chat.sendMessage(message);
		} catch (Exception ex) {
			Utils.doNothing(TAG, "sendTextMessage fail! " + ex.getMessage());
			return false;
		}

		Utils.doNothing(TAG, "sendTextMessage success! " + text);

		return true;
	}

	/**
	 * Always marked "msg" and typed normal. The body text is also passed, together with the url,
	 * to an XmppOobExtension attached to the message.
	 */
	public boolean sendMessageWithAttachment(Chat chat, String text, String url,
			int messageId, int threadReceiveType) {
		if (!isConnected() || !isLoggedIn()) {
			return false;
		}

		try {
			Message message = new Message();
			message.setPacketID(String.valueOf(messageId));
			message.setProperty("msgType", "msg");
			message.setBody(text);
			message.setType(Message.Type.normal);

			XmppOobExtension ext = new XmppOobExtension(text, url);
			message.addExtension(ext);
			chat.sendMessage(message);
		} catch (Exception ex) {
			Utils.doNothing(TAG, "sendTextMessage fail! " + ex.getMessage());
			return false;
		}

		Utils.doNothing(TAG, "sendTextMessage success! " + text);
		return true;
	}

	/**
	 * Returns the first record with the given id, or null when none matches.
	 */
	public ThreadRecord findThread(int threadId) {
		Iterator i = threads.iterator();

		while (i.hasNext()) {
			ThreadRecord info = (ThreadRecord) i.next();
			if (info.id == threadId) {
				return info;
			}
		}

		return null;
	}

	/**
	 * Appends a fixed resource to the given address, so the caller should pass a bare JID. It
	 * returns null unless both logged in and connected.
	 */
	public Chat createChat(String phoneNumber) {
		if (!isLoggedIn() || !isConnected()) {
			return null;
		}

		String from = phoneNumber + "/kouxin";
		return connection.getChatManager().createChat(from, null);

	}

	/**
	 * Runs only when a connection exists, the user is logged in and connected is false. It reopens
	 * the socket only; listeners and the connected flag are left as they are.
	 */
	public boolean reconnect() {
		if (connection == null || !isLoggedIn() || connected) {
			return false;
		}

		try {
			connection.connect();
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Sends a subscribe presence whose status carries the display name, through BgService.client's
	 * connection. It returns true once the packet is handed over, without waiting for an answer.
	 */
	public boolean addBuddyWithName(String user, String name) {
		if (!isConnected() || getRoster() == null) {
			return false;
		}
		Presence request = new Presence(Presence.Type.subscribe);
		request.setStatus(name);
		request.setTo(user);
		BgService.client.getConnection().sendPacket(request);
		return true;
	}

	public void disconnect() {
		// Listener removal and socket close each have their own try, so a failure removing
		// listeners still closes the connection. One shut down on a network error is closed too,
		// or Smack would log it in again.
		if (connection != null) {
			try {
				if (getRoster() != null) {
					getRoster().removeRosterListener(rosterListener);
				}
				connection.removePacketListener(presenceFilter);
				connection.getChatManager().removeChatListener(chatManagerListener);
				connection.removePacketListener(connectionListener);
				connection.removeConnectionListener(packetListener);
				// Removes the app's notice notification, identified by AppEnv.dialogIdNotice.
				Utils.cancelNotification(BgService.client.getContext(),AppEnv.dialogIdNotice);

				chatSession = null;
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				Utils.doNothing(TAG, "disconnect step1!");
				connection.disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			Utils.doNothing(TAG, "disconnect step2!");
			cancelIdleTimer();
		}

		// These resets sit outside the null check, so the fields are cleared even when no
		// connection existed. loggedIn is deliberately kept.
		connection = null;
		roster = null;
		connected = false;
		Utils.doNothing(TAG, "disconnect done!");
	}

	/**
	 * Disconnects only when the socket is open. A non-null but closed connection is reused by
	 * connect().
	 */
	public void restart() throws XMPPException {
		if (connection != null && connection.isConnected()) {
			disconnect();
		}
		connect();
	}

	/**
	 * Same as addBuddyWithName but without a status text.
	 */
	public boolean addBuddy(String user) {
		if (!isConnected() || getRoster() == null) {
			return false;
		}
		Presence request = new Presence(Presence.Type.subscribe);
		request.setTo(user);
		BgService.client.getConnection().sendPacket(request);
		return true;
	}

	/**
	 * Returns null while not connected. Roster entries are keyed by bare JID, so a full JID with a
	 * resource finds nothing.
	 */
	public RosterEntry getBuddy(String jid) {
		if (!isConnected() || getRoster() == null) {
			return null;
		}

		RosterEntry re = getRoster().getEntry(jid);
		return re;
	}

	/**
	 * The phone number of a roster entry: the CELL number of the buddy's vCard, which the
	 * registration server fills in. An entry whose vCard has none is known by its account name.
	 */
	String getPhoneNumber(RosterEntry entry) {
		String jid = entry.getUser();
		String phone = phoneNumbers.get(jid);
		if (phone == null) {
			// fetchVCard returns an unloaded session when the request fails, which yields an empty
			// number here. An empty number falls back to the JID's local part, for example "user"
			// for "user@host/res", and is not cached.
			phone = fetchVCard(jid).getPhoneHome("CELL");
			if (TextUtils.isEmpty(phone)) {
				return StringUtils.parseName(jid);
			}
			phoneNumbers.put(jid, phone);
		}
		return phone;
	}

	/**
	 * Clearing loggedIn before disconnecting stops reconnect() from reopening the connection.
	 */
	public void logout() {
		loggedIn = false;
		AccountPrefs.getInstance(getContext()).setLoginLogic(Boolean.valueOf(false));
		disconnect();
	}

	/**
	 * Pings only while logged in.
	 */
	public void keepAlive() {
		if (loggedIn) {
			keepAliveManager.sendPing();
		}
	}

	/**
	 * Sends an unsubscribe presence. The roster entry itself is not removed here.
	 */
	public boolean removeBuddy(String user) {
		if (!isConnected() || getRoster() == null) {
			return false;
		}

		Presence request = new Presence(Presence.Type.unsubscribe);
		request.setTo(user);
		BgService.client.getConnection().sendPacket(request);

		Utils.doNothing(TAG, "removeBuddy success! user:"+user);
		return true;
	}


	/**
	 * Returns Smack's collection of entries, or null when not connected or no roster is available.
	 */
	public Collection fetchRoster() {
		Utils.doNothing(TAG, "======>>>>after login success,do get roster from server---------------");
		if (!isConnected() || getRoster() == null) {
			return null;
		}
		Collection buddyList = getRoster().getEntries();
		Utils.doNothing(TAG, "getBuddyList size:" + buddyList.size());
		return buddyList;
	}

	/**
	 * Writes the string to the connection's writer exactly as given, with no escaping. Any
	 * exception, including a null connection, gives false.
	 */
	public boolean sendRawXml(String xml) {
		try {
			connection.getXmlWriter().write(xml);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Appends the domain when the JID has none. On failure it still returns the session object,
	 * which syncRoster tests with isLoaded().
	 */
	public AccountSession fetchVCard(String jid) {
		AccountSession session = null;

		try {
			session = new AccountSession();
			session.load(connection, withDomain(jid));
		} catch (Exception e) {
			Utils.doNothing(TAG, "getUserVCard fail! " + e.getMessage());
		}

		return session;
	}

	public XmppConnectionWrapper getConnection() {
		return connection;
	}



	/**
	 * Runs only when the persisted login flag is set and the connection is up. It deletes cached
	 * buddies missing from the roster and inserts new mutual, named entries. It then announces
	 * availability, fetches vCards for new entries, and for all entries once the 24-hour interval
	 * has passed. AppEnv.enabled stays false for the duration, and a final broadcast signals
	 * completion. A null roster skips everything, including that broadcast.
	 */
	public void syncRoster() {
		if (AccountPrefs.getInstance(getContext()).isLoginLogic() && connected) {
			Collection allBuddies = fetchRoster();
			if (allBuddies != null) {
				AppEnv.enabled = false;

				Iterator i = allBuddies.iterator();
				HashMap usernames = new HashMap();

				while (i.hasNext()) {
					RosterEntry entry = (RosterEntry) i.next();
					// Each getPhoneNumber call may block on a vCard request. Two entries with the
					// same number collapse into one key, and the later one wins.
					usernames.put(getPhoneNumber(entry), entry);
				}
				java.util.Iterator it = ChatDataStore.buddyCache.values()
						.iterator();

				while (it.hasNext()) {
					BuddyRecord sbe = (BuddyRecord) it.next();
					// Cache entries are keyed by phoneMd5, which is compared against the phone
					// numbers collected above.
					if (!usernames.containsKey(sbe.phoneMd5)) {
						int buddyId = sbe.id;
						ChatDataStore.deleteBuddy(
								getContext().getContentResolver(), buddyId);
					}
				}
				boolean should_fetch_vcard = false;
				long vcardtimestamp = AccountPrefs
						.getInstance(context).getLastFetchVcardTime();
				long now = System.currentTimeMillis();
				// 24 × 3600 × 1000 = 86,400,000 ms. For example, a last fetch 25 hours ago gives
				// 90,000,000 ms, which triggers a refresh of every entry.
				if (now - vcardtimestamp > 24 * 3600 * 1000) {
					should_fetch_vcard = true;
				}
				ArrayList tobeupdatednames = new ArrayList();
				i = allBuddies.iterator();
				// Checking connected on each pass stops the loop early if disconnect() runs
				// meanwhile.
				while (connected && i.hasNext()) {

					RosterEntry rosterEntry = (RosterEntry) i
							.next();
					if (rosterEntry == null) {
						continue;
					}
					String re_username = rosterEntry.getUser();
					String re_name = rosterEntry.getName();
					String p = getPhoneNumber(rosterEntry);
					// Only mutual subscriptions with a roster name are stored. One-way or pending
					// entries are skipped.
					if (rosterEntry.getType() != RosterPacket.ItemType.both) {
						continue;
					}
					if (re_name == null) {
						continue;
					}
					Utils.doNothing(TAG,
							"===============>>>rosterEntry display name is "
									+ re_name + ";re_username is " + re_username+";roster phone number is "+p);
					if (TextUtils.isEmpty(re_username)) {
						re_username = "";
					}

					// New entries always get a vCard fetch. Entries already cached get one only
					// when the refresh is due.
					if (!ChatDataStore.buddyCache.containsKey(p)) {
						Utils.doNothing(TAG,
								"==============>>>>rosterEntry.username:"
										+ re_username + ";re_name is " + re_name);
						BuddyRecord sbe = new BuddyRecord();
						sbe.accountName = rosterEntry.getUser();
						if (!TextUtils.isEmpty(rosterEntry.getName())) {
							sbe.displayName = rosterEntry.getName();
							sbe.rosterName = rosterEntry.getName();
						}
						sbe.phoneMd5 = p;
						sbe.isNewBuddy = 0;

						if (sbe.phoneMd5 == null) {
							sbe.phoneMd5 = "";
						}
						RosterPacket.ItemStatus xks = rosterEntry.getStatus();
						if (xks != null) {
							sbe.status = xks.toString();
						}
						ChatDataStore.insertBuddy(getContext()
							.getContentResolver(), sbe);
						tobeupdatednames.add(rosterEntry);
					} else if (should_fetch_vcard){
						tobeupdatednames.add(rosterEntry);
					}
					Utils.doNothing(TAG, "rosterEntry.username:"
							+ re_username);

				}
				
				// Availability is announced after the local buddy list is built and before the
				// slower vCard fetches.
				if (connected && this.connection != null) {
					this.connection
							.sendPacket(new Presence(
									Presence.Type.available));
				}

				for (RosterEntry entry : (ArrayList< RosterEntry >) tobeupdatednames) {
					String username = entry.getUser();
					if (entry.getName() == null) {
					}
					String p = getPhoneNumber(entry);

					Utils.doNothing(TAG, "fetching VCard for :"
							+ username);
					// The fetch goes through BgService.client rather than this instance.
					AccountSession session = BgService.client.fetchVCard(username);
					if (session.isLoaded()) {
						BuddyRecord sbe = (BuddyRecord) ChatDataStore.buddyCache.get(p);
						if (sbe != null) {
							ContentValues values = new ContentValues();
							String nickname = session.getNickName();
							if (!TextUtils.isEmpty(nickname)
									&& !nickname.equals(sbe.displayName)) {
								// Same rule as in handleRosterUpdate: the roster name follows the
								// nickname only while the two names still match.
								if(sbe.displayName.equals(sbe.rosterName)) {
									sbe.rosterName = nickname;
									values.put("roster_name", nickname);
									entry.setName(nickname);
								}
								sbe.displayName = nickname;
								values.put("display_name", nickname);

							}
							Utils.doNothing(TAG, "===============>>>displayname is "+nickname);
							String atype = session.getAvatarType();
							byte[] avatar = session.getAvatar();
							if (avatar != null) {
								String avatarpath = "/sdcard/kouxin/avatar/"
										+ Utils.md5HexOfString(sbe.accountName);
								if (atype == null) {
									Utils.saveAvatar(avatarpath, avatar);
									values.put("photo_path", avatarpath);
									sbe.photoPath = avatarpath;
								} else {
									Utils.doNothing(TAG, "====>atype is :" + atype);
									if(atype.equals("image/jpeg")) {
										Utils.saveAvatar(avatarpath, avatar);
										values.put("photo_path", avatarpath);
										sbe.photoPath = avatarpath;
									} else if (atype.startsWith("url:")) {
										sbe.photoPath = avatarpath;
										Utils.updateBuddyPhoto(getContext(), atype,
												avatar, sbe, values, avatarpath);
									}
								}

							}

							if (values.size() > 0) {
								ChatDataStore.updateBuddy(getContext()
										.getContentResolver(), sbe.id,
										values, null, null);
							}
							try {
								// A 50 ms pause after each cached buddy whose vCard loaded. For
								// example, 20 such buddies add about one second.
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				}

				tobeupdatednames.clear();

				// The timestamp advances only after a full refresh, so inserts of new buddies do
				// not reset the 24-hour window.
				if (should_fetch_vcard) {
					AccountPrefs
							.getInstance(context)
							.setLastFetchVcardTime(System.currentTimeMillis());
				}
				AppEnv.enabled = true;
				Intent intent = new Intent(
						"com.qihoo360.gaoyaguo.load_buddy_finish");
				getContext().sendBroadcast(intent);

			}

		}
	}

	/**
	 * Caches the connection's roster on first use. It returns null while no connection exists.
	 */
	public Roster getRoster() {
		if (roster == null && connection != null) {
			roster = connection.getRoster();
		}
		return roster;
	}

	/**
	 * Loads the logged-in user's own vCard and returns the session even when loading fails.
	 */
	public AccountSession fetchOwnVCard() {
		AccountSession session = null;

		try {
			session = new AccountSession();
			session.load(connection);
		} catch (Exception e) {
			Utils.doNothing(TAG, "getUserVCard fail! " + e.getMessage());
		}

		return session;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Each call creates and starts a new OutgoingStatusResetTask.
	 */
	public void startSyncTask() {
		OutgoingStatusResetTask syncTask = new OutgoingStatusResetTask(
				this);

		syncTask.execute(new Void[0]);
	}

	public Context getContext() {
		return context;
	}

}
