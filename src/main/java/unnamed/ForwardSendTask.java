package unnamed;

import java.util.Arrays;
import org.jivesoftware.smack.Chat;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.MessageForwardActivity;

public class ForwardSendTask extends AsyncTask {

	private Context context = null;
	private ProgressDialogHelper sender = null;

	public ForwardSendTask(final MessageForwardActivity activity, final Context context, final String title, final String message) {
		super();
		this.activity = activity;
		this.context = context;
		this.sender = new ProgressDialogHelper(context, this, title, message);
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		return this.sendMessages(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.sender.dismiss();
	}

	@Override
	protected void onPostExecute(final Object result) {
		this.onSendComplete((Integer) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.sender.setHorizontal();
		this.sender.show();
	}

	/**
	 * Reads the selected positions and displayItems from the activity off the UI thread, so
	 * neither list may change while the send runs. Only params[0] is used as the body, and the
	 * result is 0 in every case.
	 */
	protected Integer sendMessages(final String... params) {
		final String body = params[0];
		final int mode = AppEnv.getMessageMode(this.context);
		final int size = MessageForwardActivity.getSelectedPositions(this.activity).size();
		this.sender.setMax(size);
		for (int i = 0; i < size; i++) {
			final int position = (Integer) MessageForwardActivity.getSelectedPositions(this.activity).get(i);
			final ContactProfile contact = (ContactProfile) this.activity.displayItems.get(position);
			if (contact != null) {
				String number;
				// When the contact's tag is set, it takes priority over the display label as the
				// address.
				if (contact.tag != null) {
					number = (String) contact.tag;
				} else {
					number = contact.displayLabel;
				}

				// A contact with no address is skipped but still advances the progress bar. A null
				// contact is skipped without advancing it, so the bar can stop short of its max.
				if (!TextUtils.isEmpty(number)) {
					final BuddyRecord buddy = (BuddyRecord) ChatDataStore.buddyCache.get(number);
					boolean isContact = false;
					boolean sendBySms;
					// SMS is chosen when the number is not in the buddy cache. It is also chosen
					// when the number is in the contacts cache and either the mode is 3, or the
					// mode is 1 and the buddy's type is 0. A cached buddy missing from the
					// contacts cache always goes by chat.
					if (buddy != null) {
						isContact = ContactsCacheManager.entriesByKey.containsKey(number);
						sendBySms = isContact && (3 == mode || 1 == mode && buddy.type == 0);
					} else {
						sendBySms = true;
					}

					// buddy is non-null here, because an unknown number always takes the SMS
					// branch.
					if (!sendBySms) {
						final MessageRecord record = new MessageRecord();
						record.senderId = buddy.id;
						record.body = body;
						record.type = 1;
						record.receivedType = 2;
						record.time = System.currentTimeMillis();
						record.phoneNumber = number;
						record.outgoingStatus = 1;
						// Keeps the low 31 bits of the timestamp, so the int id is never negative.
						// For example, a time of 0x180000005 gives 5.
						record.msgIdInSendDb = (int) (record.time & 0x7fffffffL);
						// In mode 1, a buddy who is not in the contacts cache is sent with mode 2.
						// Every other case keeps the current mode.
						if (1 == mode && !isContact) {
							record.sendMode = 2;
						} else {
							record.sendMode = mode;
						}
						// The record is stored with outgoing status 1 before any chat is created.
						ChatDataStore.addMessage(this.activity.getContentResolver(), record);

						final Chat chat = BgService.client.createChat(buddy.accountName);
						Utils.doNothing("PeopleSelectActivity",
								"doInBackground =================================== aChat:" + chat + " be.account_name:"
								+ buddy.accountName);
						// Without a chat, the stored record's outgoing status is set to 0. With a
						// chat, it becomes 1 if sendQueuedText succeeds and -1 if it fails.
						if (chat == null) {
							ContentValues values = new ContentValues(1);
							values.put("outgoing_status", Integer.valueOf(0));
							ChatDataStore.updateMessagesById(this.activity.getContentResolver(), record.id, values, null, null);
						} else {
							final boolean success = BgService.client.sendQueuedText(chat, body, record.msgIdInSendDb, record.sendMode);
							Utils.doNothing("PeopleSelectActivity",
									"sendMessage =================================== success:" + success);
							ContentValues values = new ContentValues();
							if (success) {
								values.put("outgoing_status", Integer.valueOf(1));
							} else {
								values.put("outgoing_status", Integer.valueOf(-1));
							}
							ChatDataStore.updateMessagesById(this.activity.getContentResolver(), record.id, values, null, null);
						}
					} else {
						// After sending, the SMS is also written to the SMS store with the current
						// time and the fixed values 2 and 1 passed to insertSms.
						Utils.sendTextSms(this.activity, number, body);
						Utils.insertSms(this.context, number, System.currentTimeMillis(), body, 2, 1);
					}
				}
				this.sender.setProgress(i + 1);
			}
		}

		return 0;
	}

	protected void onSendComplete(final Integer result) {
		this.sender.dismiss();
		Toast.makeText(this.context, "发送完毕", Toast.LENGTH_SHORT).show();
		this.activity.finish();
	}

	final MessageForwardActivity activity;
}
