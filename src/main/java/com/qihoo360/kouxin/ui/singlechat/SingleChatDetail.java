/*
 * Shows one conversation with a single contact, identified by phone number, and sends text, voice
 * and image messages either over the XMPP chat client held by BgService or as ordinary SMS.
 * onCreate checks the account, reads the number from the launching intent, loads the message
 * cursor and buddy record, wires the views and registers broadcast receivers. onResume refreshes
 * contact and presence data, picks the effective message mode and marks messages read, and onPause
 * and onDestroy undo that setup. Outgoing messages are first written through ChatDataStore, then
 * sent through the chat client, the SMS helpers or an upload task, and their outgoing_status
 * column tracks the result. Voice recording and playback share the recorder, player, handler and
 * timer runnables with separate listener and task classes, which reach this private state through
 * the static accessors at the end of the class.
 */
package com.qihoo360.kouxin.ui.singlechat;

import org.jivesoftware.smack.Chat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.kouxin.MainApplication;
import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityBase;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.MessageForwardActivity;
import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep1;
import com.qihoo360.kouxin.ui.settings.SettingsMain;
import com.qihoo360.kouxin.ui.view.DrawImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AccountPrefs;
import unnamed.AppEnv;
import unnamed.AudioUtil;
import unnamed.BitmapUtils;
import unnamed.BlacklistChecker;
import unnamed.BuddyRecord;
import unnamed.ChatDataStore;
import unnamed.CacheEntry;
import unnamed.ContactData;
import unnamed.ConfirmDialog;
import unnamed.ContactsCacheManager;
import unnamed.FileRecord;
import unnamed.MessageColumns;
import unnamed.MessageInfo;
import unnamed.MessageRecord;
import unnamed.PendingIncomingVoiceManager;
import unnamed.SmackManager;
import unnamed.SmileyPickerDialog;
import unnamed.StatReporter;
import unnamed.UiHelper;
import unnamed.MessageQueryHandler;
import unnamed.PresenceChangeReceiver;
import unnamed.DialogResultListener;
import unnamed.NewChatClickListener2;
import unnamed.InviteSmsClickListener;
import unnamed.SingleChatTask;
import unnamed.MessageContextMenuListener;
import unnamed.MessageActionDismissListener;
import unnamed.VoiceRecordTimerTask;
import unnamed.VoicePlayProgressTask;
import unnamed.EmptyItemClickListener;
import unnamed.VoiceTouchListener;
import unnamed.ChatActionClickListener;
import unnamed.ChatEditClickListener;
import unnamed.NoOpClickListener2;
import unnamed.ChatSendClickListener;
import unnamed.ConnectionChangeReceiver2;
import unnamed.ChatRetryClickListener;
import unnamed.ChatShareClickListener;
import unnamed.BuddyDetailClickListener2;
import unnamed.BuddyDetailOpenClickListener;
import unnamed.NewContactClickListener3;
import unnamed.AddMessageReceiver;
import unnamed.ChatMessageAdapter;
import unnamed.ImageLoadTask;
import unnamed.ImageSaveTask;
import unnamed.UploadTask2;
import unnamed.ThumbnailSaveTask;
import unnamed.PendingChangeReceiver;
import unnamed.PlayVoiceReceiver;
import unnamed.RecordStartTask;
import unnamed.ChatItemHolder;
import unnamed.VoiceDownloadTask;
import unnamed.Utils;

/**
 * SingleChatDetail 单独会话的详情页面
 */
public class SingleChatDetail extends ActivityBase implements MediaPlayer.OnCompletionListener,
		MediaRecorder.OnErrorListener, TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * Tag used by most of this class's Utils.doNothing calls; a few calls pass their own literal
	 * tag instead.
	 */
	final String logTag = "SingleChatDetail";//log的 tag，为方便log过滤

	/**
	 * Id of the buddy whose chat is in the foreground: set to buddyId in onResume and back to 0 in
	 * onPause. It stays 0 for a number with no buddy record, because buddyId then keeps its
	 * initial 0.
	 */
	public static int activeChatId = 0;
	/** 打开的对方通话时的电话号码 */
	public static String activePhoneNumber = "";

	/** ListView数据绑定的Adapter */
	private ChatMessageAdapter messageAdapter;
	/** Xmpp对方是否在线的广播 */
	BroadcastReceiver presenceReceiver = new PresenceChangeReceiver(this);
	/** 对方是否在线 */
	private boolean isOnline = false;
	/**
	 * Stored from outside through setVibrator; onPause cancels any vibration still running when
	 * the page leaves the screen.
	 */
	private Vibrator vibrator = null;
	/**
	 * Button that launches the camera; its tag also carries the expected photo path from
	 * launchCamera to the request 3 branch of onActivityResult.
	 */
	private View capPictureView = null;
	/** 发送图片 */
	private View sendImageView = null;
	/**
	 * Created lazily by acquireWakeLock as a non-reference-counted dim-screen lock and released in
	 * onDestroy.
	 */
	private PowerManager.WakeLock wakeLock;

	/** 发送的缩略图限制大小 */
	private int sendThumbSizeLimit;
	/** 已下载的原图缩略图限制大小 */
	private int fullThumbSizeLimit;

	/**
	 * Message list bound to the cursor adapter; setAutoScroll switches its transcript mode.
	 */
	private ListView messageList;

	private TextView buddyNameView;
	private ImageView onlineStateView;
	/**
	 * Hidden whenever the number has no buddy record.
	 */
	private TextView buddyCommentView;
	/**
	 * Shows the phone number as text; updateBuddyPresence blanks it when the number must not be
	 * shown.
	 */
	private TextView phoneNumberView;
	private ImageView buddyPhotoView;
	/**
	 * Visible only when a buddy record exists for the number, set by initMainParam and
	 * refreshBuddyInfo.
	 */
	private ImageView xmppIndicatorView;
	/** 加入更多人按钮 */
	private ImageView addUserView;
	/**
	 * Made visible in onCreate when the number has no buddy record; its click goes to the invite
	 * listener.
	 */
	private ImageView inviteBigView;
	/** 输入控件 */
	private EditText inputEdit;
	/** 更多Dialog表情 */
	private SmileyPickerDialog moreDialog;
	/** 发送接钮 */
	private Button sendButton;
	/** 发送语音文字按钮 */
	private LinearLayout sendVoiceLayout;

	/**
	 * Messages for phoneNumber, queried in initMainParam and handed to the adapter. onDestroy uses
	 * its count to decide between deleting the conversation thread and clearing its unread count.
	 */
	private Cursor messageCursor;
	/**
	 * Id of buddyEntry, or 0 when there is none; stored as senderId on outgoing messages and
	 * published as activeChatId.
	 */
	private int buddyId = 0;

	/** 是否有本地通讯录的显示名字 */
	private boolean hasDisplayName = false;
	/** 本地电话本的显示名字 */
	private String displayName = null;
	/** 是否能够显示电话号码 */
	private boolean canShowPhoneNumber = true;

	/** 当前对方的电话号码 */
	private String phoneNumber = null;
	/** 当前好友信息 */
	private BuddyRecord buddyEntry = null;

	/** 当前信息的发送模式 */
	private int messageMode = 3;
	/** 标记是否处于等待播放语言状态 */
	private boolean pendingVoice = false;

	/**
	 * Runs the asynchronous read-flag updates issued by markMessagesRead, with tokens 2 and 3.
	 */
	private MessageQueryHandler queryHandler = null;

	/** 消息状态变化的广播接收器 */
	private PendingChangeReceiver pendingChangeReceiver = null;
	/** 对方是否有新消息的广播接收器 */
	private AddMessageReceiver addMessageReceiver = null;
	/** 系统软键盘管理 */
	private InputMethodManager inputMethodManager = null;
	/** 音频管理器 */
	private AudioManager audioManager = null;

	/** 录音锁 */
	private byte[] recordLock = new byte[0];
	/** 录音器 */
	private MediaRecorder recorder = null;
	/** 录音文件的绝对路径 */
	private String recordFilePath = null;
	/**
	 * Player for the voice message being played; playVoice creates a fresh one per file and
	 * stopVoice releases it and sets the field back to null.
	 */
	private MediaPlayer voicePlayer = null;
	/** 语音录入触摸时的界面弹出框 */
	private PopupWindow micPopup = null;
	/**
	 * Main-thread handler that runs the record timeout and playback progress runnables; onPause
	 * and cancelRecording remove their callbacks.
	 */
	private Handler handler = new Handler();

	/** 录音弹出框中的话筒图片 */
	private Bitmap micBitmap = null;
	/**
	 * Bubble fill images decoded once in onCreate; resetPlaybackProgress sizes the progress view
	 * from the right-hand one.
	 */
	private Bitmap leftVoiceBackground = null;
	private Bitmap rightVoiceBackground = null;
	/**
	 * Microphone picture inside the recording popup; resetMicView restores its scale and size.
	 */
	private DrawImageView micDrawView = null;
	/**
	 * Values of recordState: stopRecorder resets to type_none, startRecording sets type_pending,
	 * and stopRecorder calls MediaRecorder.stop only in state 2, type_sent.
	 */
	private final int type_none = 0;
	private final int type_pending = 1;
	private final int type_sent = 2;
	private final int typeFailed = 3;
	/**
	 * One minute in milliseconds; sendRecordedVoice caps the stored duration at the matching 60
	 * seconds.
	 */
	private final int MAX_RECORD_TIME_IN_MILLSECS = 60000;
	private final int progressMax = 100;
	/**
	 * Background task that prepares the recorder; the previous one is cancelled before a new one
	 * starts and again in cancelRecording.
	 */
	private RecordStartTask recordTask = null;
	/**
	 * Voice download in progress; downloadMessageFile cancels the previous one and resets that
	 * message's status to 0 before starting another, so one task is tracked at a time.
	 */
	private VoiceDownloadTask downloadTask = null;
	/**
	 * Worker that handles pendingDownloads; queuePendingDownload starts one only when this field
	 * is null, and it can be replaced through setPendingDownloadTask.
	 */
	private ThumbnailSaveTask pendingDownloadTask = null;
	/** 录制语音时的开始时间缓存 */
	private long recordStartTime = 0;
	/**
	 * Cue sound created only when BlacklistChecker reports no blacklist, otherwise null, so
	 * callers of getSoundReadyPlayer must check for null.
	 */
	private MediaPlayer soundReadyPlayer = null;
	/**
	 * Length in milliseconds of the current voice file, taken from MediaPlayer.getDuration in
	 * playVoice; starts at 1 rather than 0.
	 */
	private int playbackDuration = 1;

	/**
	 * Thumbnail bitmaps keyed by file path and held through SoftReference so the system can
	 * reclaim them under memory pressure; created lazily by loadThumb and recycled in onDestroy.
	 */
	private ConcurrentHashMap thumbCache = null;
	/**
	 * File records waiting for the background saver, keyed by an MD5 string; a key already present
	 * is not replaced.
	 */
	private ConcurrentHashMap pendingDownloads = null;
	/** TextView，显示录音时间 */
	private TextView recordTimerView = null;

	private View sendVoiceTextView = null;
	private View sendVoiceIconView = null;
	/** 发送图片和语音布局 */
	private View imageAndVoiceView = null;

	/**
	 * Recording flag that is read and written only through the static accessors below.
	 */
	private boolean recordingActive = false;

	/**
	 * Holds one of the type_ constants; stopRecorder changes it inside the recordLock block.
	 */
	private int recordState = 0;
	/**
	 * Id of the message whose voice is playing, or -1; toggleVoicePlayback compares it with the
	 * tapped id to decide between stopping and playing.
	 */
	private int playingMsgId = -1;
	/**
	 * Avatar download started by loadBuddyAvatar; cancelled in onDestroy if still running.
	 */
	private ImageLoadTask avatarTask;
	/**
	 * File id of the voice being played, taken from the finalyIndex argument of
	 * toggleVoicePlayback.
	 */
	private int playingVoiceIndex = 0;
	/**
	 * Bubble image of the message being played; resetPlaybackProgress empties its fill and
	 * restores its size.
	 */
	private DrawImageView playingProgressView = null;

	/**
	 * Created only for numbers with a buddy record; started in onResume, stopped in onPause, and
	 * its playing queue is cleared when a playback is started with activeQueue true.
	 */
	private PendingIncomingVoiceManager chatSessionHelper = null;

	/**
	 * Registered at most once by initMainParam, guarded by its null check, and unregistered in
	 * onDestroy.
	 */
	private PlayVoiceReceiver playVoiceReceiver = null;

	/**
	 * Registered in onCreate for connection-change broadcasts and unregistered in onDestroy.
	 */
	BroadcastReceiver connectionReceiver = null;

	// 事件处理
	private View.OnClickListener addUserClickListener = new NewChatClickListener2(this);
	private View.OnClickListener inviteClickListener = new InviteSmsClickListener(this);
	/**
	 * Attached to the message list for long presses; onContextItemSelected handles the chosen item
	 * ids 0 to 3.
	 */
	private View.OnCreateContextMenuListener contextMenuListener = new MessageContextMenuListener(this);
	// 录制定时器
	private Runnable recordTimeoutRunnable = new VoiceRecordTimerTask(this);
	// 播放定时器
	private Runnable playbackStopRunnable = new VoicePlayProgressTask(this);

	private AdapterView.OnItemClickListener itemClickListener = new EmptyItemClickListener(this);
	/**
	 * Attached to the voice button in onCreate, next to voiceClickListener on the same view.
	 */
	private View.OnTouchListener voiceTouchListener = new VoiceTouchListener(this);
	/**
	 * Bound to the send button in onCreate.
	 */
	private View.OnClickListener sendClickListener = new ChatEditClickListener(this);
	private View.OnClickListener voiceClickListener = new NoOpClickListener2(this);

	/**
	 * Builds the page in a fixed order: the account check first, then view lookup, intent parsing
	 * through initMainParam, mode selection, receivers, list adapter, recording popup and size
	 * limits. initMainParam must run before the adapter is created because it supplies
	 * messageCursor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 账号未激活或已失效时跳转到注册页面
		if (!AccountPrefs.getInstance(this).isAccountActivated()
				|| !AppEnv.isCurrentAccountValid(this)) {
			// Without an activated, valid account the page opens the first registration step and
			// finishes; nothing below runs, so no receivers or views are set up.
			startActivity(new Intent(this, UpSmsRegisterStep1.class));
			finish();
			return;
		}
		// Keeps the soft keyboard hidden when the page opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.single_dialog_detail);

		// 系统软键盘管理
		inputMethodManager = ((MainApplication) getApplication()).inputMethodManager;

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// 消息ListView
		messageList = (ListView) findViewById(R.id.dialog_dd_detail);
		// Title的好友名称
		buddyNameView = (TextView) findViewById(R.id.dd_buddy_name);
		// Title的好友在线状态
		onlineStateView = (ImageView) findViewById(R.id.dd_buddy_online_state);
		buddyCommentView = (TextView) findViewById(R.id.dd_buddy_comment);
		phoneNumberView = (TextView) findViewById(R.id.icon_online);

		buddyPhotoView = (ImageView) findViewById(R.id.iv_dd_buddy_photo);
		xmppIndicatorView = (ImageView) findViewById(R.id.xmpp_buddy_indicator);
		// 加入更多人按钮
		addUserView = (ImageView) findViewById(R.id.dd_iv_add_user_to_chat);
		// 大的邀请按钮
		inviteBigView = (ImageView) findViewById(R.id.dd_iv_invite_big);
		// 发送接钮
		sendButton = (Button) findViewById(R.id.dd_btn_send);
		// 发送语音文字按钮
		sendVoiceLayout = (LinearLayout) findViewById(R.id.sdd_ll_send_voice);
		// 输入控件
		inputEdit = (EditText) findViewById(R.id.dd_et_input);

		// Default avatar shown until loadBuddyAvatar finds a cached or saved picture.
		buddyPhotoView.setImageResource(R.drawable.photo_big);

		sendVoiceIconView = findViewById(R.id.sdd_ll_send_voice_icon);
		sendVoiceTextView = findViewById(R.id.sdd_ll_send_voice_text);

		imageAndVoiceView = findViewById(R.id.sdd_ll_image_and_voice);

		capPictureView = findViewById(R.id.sdd_ll_cap_picture);
		// Camera capture goes through ChatActionClickListener; launchCamera and onActivityResult
		// complete the flow.
		capPictureView.setOnClickListener(new ChatActionClickListener(this));
		// 发送图片布局
		sendImageView = findViewById(R.id.sdd_ll_send_image);
		sendImageView.setOnClickListener(new ChatSendClickListener(this));
		// 切换在线和离线聊天
		bindChatTypeSwitch();

		// initMainParam returns false only after resolveIntent has opened the forward page and
		// called finish for a sms or smsto intent with no number but a body; the rest of setup is
		// then skipped.
		if (!initMainParam())
			return;

		// 绑定拨打电话事件
		bindDialButton();
		// Without a buddy record the chat is SMS only, so the large invite button is offered; with
		// one, the configured mode is read, and mode 3 without a local contact name warns that SMS
		// cannot be sent right away.
		if (buddyEntry == null) {
			inviteBigView.setVisibility(View.VISIBLE);
		} else {
			messageMode = AppEnv.getMessageMode(this);

			if (messageMode == 3 && hasDisplayName == false) {
				Toast.makeText(
						this,
						"您没有对方的手机号码，短信模式下信息将无法立刻发出。",
						Toast.LENGTH_LONG).show();
			}
		}

		// xmpp连接状态的广播接受者
		connectionReceiver = new ConnectionChangeReceiver2(this);

		IntentFilter filter = new IntentFilter("com.qihoo360.gaoyaguo.connectionchange");
		filter.setPriority(AppEnv.pageSize);
		// Unregistered in onDestroy; the filter priority comes from AppEnv.pageSize.
		registerReceiver(connectionReceiver, filter);
		inputEdit.setSelected(true);
		// Each edit reaches afterTextChanged, which enables the send button only for non-empty
		// input.
		inputEdit.addTextChangedListener(this);

		// 当编辑框为空时, 不能发送短信
		if (TextUtils.isEmpty(inputEdit.getText())) {
			// afterTextChanged fires only on later edits, so the initial empty state is set here.
			sendButton.setEnabled(false);
		}

		// 创建Adapter
		messageList.setDivider(null);
		// Transparent selector so tapped rows show no highlight.
		messageList.setSelector(new ColorDrawable(0));
		// The adapter receives the activity both as Context and as owner; its cursor is
		// messageCursor from initMainParam.
		messageAdapter = new ChatMessageAdapter(this, this, messageCursor);
		messageList.setAdapter(messageAdapter);

		messageList.setOnItemClickListener(this);
		messageList.setOnCreateContextMenuListener(contextMenuListener);

		// Always-scroll plus stack-from-bottom keeps the newest message visible; setAutoScroll
		// turns scrolling off when a file message is tapped and back on when sending.
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		messageList.setStackFromBottom(true);

		// Needs messageList, so it is created after the list is set up; markMessagesRead uses it
		// from onResume.
		queryHandler = new MessageQueryHandler(this, messageList);

		// The popup first gets the voice layout as content and below is switched to the inflated
		// microphone layout; cancelRecording and hideMicPopup dismiss it.
		micPopup = new PopupWindow(sendVoiceLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		micPopup.setBackgroundDrawable(null);

		micBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.sperker_nomal);

		// 获取弹出图片的布局
		View view = LayoutInflater.from(this).inflate(R.layout.popup_mic, null);
		// 获取填充Bitmap的DrawView
		micDrawView = (DrawImageView) view.findViewById(R.id.draw_image_view);
		// The second argument to setBitmap is passed as true for the microphone picture.
		micDrawView.setBitmap(micBitmap, true);
		micPopup.setContentView(view);

		// 录音时的时间控件
		recordTimerView = (TextView) view.findViewById(R.id.record_timer);

		addUserView.setOnClickListener(addUserClickListener);// 加入更多人
		inviteBigView.setOnClickListener(inviteClickListener);// 邀请更多
		sendVoiceLayout.setOnClickListener(voiceClickListener);
		sendVoiceLayout.setOnTouchListener(voiceTouchListener);
		// The send button goes to ChatEditClickListener, which can reach sendTextMessage through
		// invokeSendTextMessage.
		sendButton.setOnClickListener(sendClickListener);// 发送

		// 左边气泡填充图片
		leftVoiceBackground = BitmapFactory.decodeResource(
				this.getResources(),
				R.drawable.voice_chat_bg_left_pressed);
		// 右边气泡的填充图
		rightVoiceBackground = BitmapFactory.decodeResource(
				this.getResources(),
				R.drawable.voice_chat_bg_right_pressed);

		// 消息阻塞变化的广播:
		IntentFilter pendingFilter = new IntentFilter(
				"com.qihoo360.gaoyaguo.message.pendingchange");
		// 消息状态变化的广播接收器
		pendingChangeReceiver = new PendingChangeReceiver(
				this);
		// Receives status changes of pending messages; unregistered in onDestroy.
		registerReceiver(pendingChangeReceiver, pendingFilter);

		// 注册一个接收新消息的广播,刷新聊天室窗口
		IntentFilter addMessageFilter = new IntentFilter("com.qihoo360.gaoyaguo.bgservice.addmessage");
		addMessageReceiver = new AddMessageReceiver(this);
		// New messages from the background service refresh this chat; unregistered in onDestroy.
		registerReceiver(addMessageReceiver, addMessageFilter);

		// The cue sound is created only when not blacklisted, played at half volume on both
		// channels; onDestroy releases it under the same check.
		if (!BlacklistChecker.isBlacklisted()) {
			soundReadyPlayer = MediaPlayer
					.create(this, R.raw.sound_ready);
			soundReadyPlayer.setVolume(0.5f, 0.5f);
		}
		// 图片发送的大小
		sendThumbSizeLimit = getResources().getDimensionPixelSize(R.dimen.send_or_not_downloaded_image_thumb_size_limit);
		// 已下载原图的缩略图大小
		fullThumbSizeLimit = getResources().getDimensionPixelSize(R.dimen.full_downloaded_image_thumb_size_limit);
		// 获取屏幕的高宽
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Small screens cap the input box height: up to 320 pixels tall gets 3 lines, up to 480
		// gets 5, taller screens keep the layout default. For example a display 480 pixels high
		// takes the second branch and gets 5 lines.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		if (displayMetrics.heightPixels <= 320) {
			setMaxLines(3);
		} else if (displayMetrics.heightPixels <= 480) {
			setMaxLines(5);
		}
	}

	/**
	 * Shows the buddy avatar from, in order, the shared image pool entry for the number when its
	 * state is 2 and its bitmap is still alive, then the file saved under the MD5 of the account
	 * name, and finally, only when downloadPic is true and the buddy has a photo path, a
	 * background ImageLoadTask that downloads to that same file. initMainParam passes true and
	 * refreshBuddyInfo passes false, so only the first load can start a download.
	 */
	private void loadBuddyAvatar(final boolean downloadPic) {
		if (buddyEntry == null)
			return;

		final CacheEntry tag = (CacheEntry) ActivityImagePoolBase.imageCache.get(phoneNumber);
		if (tag != null
				&& tag.state == 2
				&& tag.bitmapRef.get() != null) {
			if (tag.bitmapRef != null) {
				buddyPhotoView.setImageBitmap((Bitmap) tag.bitmapRef.get());
			}
		} else {
			// The avatar file name is the MD5 hex of the account name, so one buddy always maps to
			// one file.
			final String dest = "/sdcard/kouxin/avatar/"
					+ Utils.md5HexOfString(buddyEntry.accountName);
			// 刷新好友头像
			final Bitmap buddyBitmap = Utils.decodeBitmapFile(dest);

			if (buddyBitmap != null) {
				buddyPhotoView.setImageBitmap(buddyBitmap);
			} else if (downloadPic && !TextUtils.isEmpty(buddyEntry.photoPath)) {
				avatarTask = new ImageLoadTask(this);
				avatarTask.execute(buddyEntry.photoPath, dest);
			}
		}
	}

	private void setMaxLines(int maxLines) {
		inputEdit.setMaxLines(maxLines);
	}

	/**
	 * Creates a new smiley picker on each call and attaches DialogResultListener to its dismissal.
	 */
	private void showMoreDialog() {
		moreDialog = new SmileyPickerDialog(this);
		moreDialog
				.setOnDismissListener(new DialogResultListener(this));
		moreDialog.show();
	}

	/**
	 * 从系统外部获取参数
	 */
	private boolean initMainParam() {

		// The number comes from the explicit extra and is normalised by
		// Utils.normalizePhoneDigits; without the extra, resolveIntent tries a sms or smsto SENDTO
		// URI.
		phoneNumber = getIntent().getStringExtra("com.qihoo360.gaoyaguo.extra.phonenumber");
		Utils.doNothing(logTag, "initMainParam ------------ mPhonenumber:" + phoneNumber);

		if (phoneNumber != null) {
			phoneNumber = Utils.normalizePhoneDigits(phoneNumber);
		} else {
			if (!resolveIntent()) {
				return false;
			}
		}

		// A non-empty local contact name sets hasDisplayName; nothing in this method sets it back
		// to false.
		ContactData cachedCallerInfo = (ContactData) ContactsCacheManager.entriesByKey.get(phoneNumber);

		if (cachedCallerInfo != null) {
			displayName = cachedCallerInfo.displayName;
		} else {
			displayName = "";
		}

		if (!TextUtils.isEmpty(displayName)) {
			hasDisplayName = true;
		}

		// 获取MessageCursor
		messageCursor = ChatDataStore.queryMessagesByPhone(this, phoneNumber);

		// An empty number cannot identify a chat, so the page finishes; finish only schedules the
		// close, and the rest of this method still runs with buddyEntry null.
		if (TextUtils.isEmpty(phoneNumber)) {
			finish();
		} else {
			buddyEntry = (BuddyRecord) ChatDataStore.buddyCache.get(phoneNumber);
		}

		// With a buddy record the chat can use the network: the number is hidden when there is no
		// local contact name, a voice receiver is registered, and the title prefers the contact
		// name, then the roster name, then the buddy's own display name.
		if (buddyEntry != null) {
			xmppIndicatorView.setVisibility(View.VISIBLE);

			if (!hasDisplayName) {
				canShowPhoneNumber = false;
			}

			buddyId = buddyEntry.id;
			findViewById(R.id.warn_tips).setVisibility(View.GONE);
			chatSessionHelper = new PendingIncomingVoiceManager(this, buddyEntry.id, buddyEntry.accountName);
			IntentFilter voiceIntentFilter = new IntentFilter("com.qihoo360.gaoyaguo.message.onplayvoice");
			// The null check keeps a repeated call from registering the receiver twice.
			if (playVoiceReceiver == null) {
				playVoiceReceiver = new PlayVoiceReceiver(this);
				registerReceiver(playVoiceReceiver, voiceIntentFilter);
			}

			if (displayName != null && displayName.trim().length() != 0) {
				buddyNameView.setText(displayName);
			} else if (!TextUtils.isEmpty(buddyEntry.rosterName)) {
				buddyNameView.setText(buddyEntry.rosterName);
			} else {
				buddyNameView.setText(buddyEntry.displayName);
			}

			loadBuddyAvatar(true);
			buddyPhotoView.setOnClickListener(new BuddyDetailClickListener2(this));
		} else {// 如果buddyEntry为null, 只能按短信模式发送
			// Number-only chats get the SMS hint; a known contact shows its name and a photo that
			// opens its details, while an unknown number shows itself as the title and the
			// add-contact picture.
			xmppIndicatorView.setVisibility(View.GONE);
			updateInputHint(3);

			if (hasDisplayName) {
				buddyNameView.setText(displayName);
				buddyPhotoView.setImageResource(R.drawable.photo_big);
				buddyPhotoView.setOnClickListener(new BuddyDetailOpenClickListener(this));
				phoneNumberView.setText(phoneNumber);
			} else {
				buddyNameView.setText(phoneNumber);
				buddyPhotoView.setImageResource(R.drawable.photo_add_contact);
				buddyPhotoView.setOnClickListener(new NewContactClickListener3(this));
			}

			buddyCommentView.setVisibility(View.GONE);
		}

		return true;
	}

	/**
	 * 判断当号码为空时的情况
	 */
	private boolean resolveIntent() {
		// Reads the number from a sms or smsto SENDTO URI; for example smsto:12345 sets
		// phoneNumber to 12345. When the URI has no number but carries a sms_body extra, the body
		// goes to the forward page and false is returned; every other case returns true, even with
		// phoneNumber still null or empty.
		Intent intent;
		if (isChild()) {// 作为子Activity时取父Activity的Intent
			intent = getParent().getIntent();
		} else {
			intent = getIntent();
		}

		String action = intent.getAction();
		if ("android.intent.action.SENDTO".equals(action)) {
			Uri intentUri = intent.getData();
			if (null != intentUri) {
				String schemeStr = intentUri.getScheme();
				if ("sms".equals(schemeStr) || "smsto".equals(schemeStr)) {
					phoneNumber = intentUri.getSchemeSpecificPart();//获取phoneNumber
					if (TextUtils.isEmpty(phoneNumber)) {
						// 没有号码时, 若带有信息体则转到转发页面
						String smsBody = intent.getStringExtra("sms_body");
						//获取信息体
						Utils.doNothing(logTag, "resolveIntent ------------ action:" + action + " sms_body:" + smsBody);
						if (!TextUtils.isEmpty(smsBody)) {
							Intent i = new Intent(this, MessageForwardActivity.class);
							i.putExtra("com.qihoo360.gaoyaguo.extra.messagebody", smsBody);
							startActivity(i);
							finish();
							return false;
						}
					}
				}
			}
		}
		Utils.doNothing(logTag, "resolveIntent ------------ action:" + action + " mPhonenumber:" + phoneNumber);
		return true;
	}

	/**
	 * Maps the long-pressed row to its message: 0 asks to confirm deletion, 1 forwards the body, 2
	 * plays the voice file, 3 copies the body to the clipboard. Once the menu info is an adapter
	 * info the method returns true, so the event counts as handled even for other ids.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			// Menus not created by the list carry other info types; the failed cast returns false
			// so the event passes on.
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Utils.doNothing(logTag, e.toString());
			return false;
		}

		Cursor cursor = messageAdapter.getCursor();
		cursor.moveToPosition(menuInfo.position);

		if (cursor.getPosition() > -1) {
			MessageRecord message = ChatDataStore.readMessage(cursor);
			switch (item.getItemId()) {
				case 0: {
					ConfirmDialog deleteConfirm = new ConfirmDialog(
							this,
							2,
							message.id);
					// The dismiss listener receives the message so it can act once the dialog
					// closes.
					deleteConfirm.setOnDismissListener(new MessageActionDismissListener(this, message));
					deleteConfirm.show();
					break;
				}
				case 1: {
					String forwardMessage = cursor.getString(cursor.getColumnIndex("body"));
					Intent data = new Intent(this, MessageForwardActivity.class);
					data.putExtra("com.qihoo360.gaoyaguo.extra.messagebody", forwardMessage);
					startActivity(data);
					break;
				}
				case 2:
					// Item 2 passes activeQueue true, which clears the helper's queued playbacks
					// before playing.
					FileRecord fe = ChatDataStore.getFileByMessageId(getContentResolver(), message.id);
					toggleVoicePlayback(message.id, fe.path, fe.id, true, false);
					break;
				case 3: {
					String msgBody = cursor.getString(cursor.getColumnIndex("body"));
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the raw body column of the row.
					clip.setText(msgBody);
					break;
				}
				default:
					break;
			}
		}

		return true;
	}

	/**
	 * Unregisters receivers, cancels background tasks, recycles cached thumbnails and, when a
	 * cursor was loaded, deletes the conversation thread if it has no messages or otherwise zeroes
	 * its unread count, so a chat that was opened but never used leaves no empty thread behind.
	 */
	@Override
	protected void onDestroy() {
		if (addMessageReceiver != null)
			unregisterReceiver(addMessageReceiver);
		if (pendingChangeReceiver != null)
			unregisterReceiver(pendingChangeReceiver);
		if (playVoiceReceiver != null)
			unregisterReceiver(playVoiceReceiver);

		micBitmap = null;
		if (avatarTask != null && !avatarTask.isCancelled()) {
			avatarTask.cancel(true);
		}
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		if (pendingDownloads != null) {
			pendingDownloads.clear();
		}
		if (pendingDownloadTask != null && !pendingDownloadTask.isCancelled()) {
			pendingDownloadTask.cancel(true);
		}
		// Recycles the bitmaps the soft references still hold, then empties the cache.
		if (null != thumbCache && thumbCache.size() > 0) {
			for (Object d : thumbCache.values()) {
				BitmapUtils.recycleBitmap((Bitmap) ((SoftReference) d).get());
			}
			thumbCache.clear();
		}

		if (messageCursor != null) {
			Utils.doNothing(logTag, "onDestroy1 --------------- mCursor.getCount():" + messageCursor.getCount());
			// The thread id is looked up by number because the page keeps no thread id of its own.
			int threadId = ChatDataStore.getThreadIdByPhone(this.getContentResolver(), phoneNumber);

			if (messageCursor.getCount() == 0) {
				ChatDataStore.deleteThread(this.getContentResolver(),
						threadId);
			} else {
				ContentValues threadValues = new ContentValues();
				threadValues.put("unread_count", 0);
				ChatDataStore.updateThread(
						this.getContentResolver(), threadId,
						threadValues, null, null);
			}
		}
		if (connectionReceiver != null)
			unregisterReceiver(connectionReceiver);

		// soundReadyPlayer only exists when onCreate created it under the same blacklist check.
		if (!BlacklistChecker.isBlacklisted()) {
			if (soundReadyPlayer != null)
				soundReadyPlayer.release();
			soundReadyPlayer = null;
		}
		// The wake lock may still be held from a recording; releasing it here keeps the screen
		// from staying dim-locked after the page closes.
		releaseWakeLock();
		super.onDestroy();
	}

	/**
	 * Reverses onResume: stops presence updates, clears the active chat markers, and halts
	 * vibration, recording, playback and queued voice playback so none of them continues after the
	 * page leaves the screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (buddyEntry != null) {
			// Mirrors the condition under which onResume registered the presence receiver.
			unregisterReceiver(presenceReceiver);
		}
		activeChatId = 0;
		activePhoneNumber = "";
		if (vibrator != null) {
			vibrator.cancel();
		}
		cancelRecording();
		// stopVoice resets the status of the playing message before playingMsgId is cleared on the
		// next line.
		stopVoice();
		playingMsgId = -1;
		handler.removeCallbacks(playbackStopRunnable);
		if (chatSessionHelper != null) {
			chatSessionHelper.stop();
		}
	}

	/**
	 * Reloads contact data, then for a buddy registers for presence changes and derives the
	 * effective mode: modes 1 and 3 fall back to 2 when no local contact name is known, so mode 3
	 * with hasDisplayName false becomes 2. It then publishes this chat as active, clears the
	 * notification when the last notified message came from this buddy, starts the voice helper
	 * and marks messages read.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshBuddyInfo();
		if (buddyEntry != null) {
			registerReceiver(presenceReceiver, new IntentFilter(
					"com.qihoo360.gaoyaguo.presence_changed"));
			messageMode = AppEnv.getMessageMode(this);
			Utils.doNothing(logTag, "onResume -------------------- mMessageMode" + messageMode);

			// 没有本地号码时只能按模式2发送
			if ((messageMode == 1
					|| messageMode == 3)
					&& hasDisplayName == false) {
				messageMode = 2;
			}
			// 更新好友在线信息
			updateBuddyPresence();

			updateInputHint(messageMode);
		}

		// Set on every resume, also with buddyId 0 for number-only chats; onPause resets both
		// markers.
		activeChatId = buddyId;
		activePhoneNumber = phoneNumber;

		// The notification is cancelled only when SmackManager's last notified id equals this
		// buddy's id.
		if (SmackManager.lastNotifiedMessageId == buddyId) {
			Utils.cancelNotification(this, AppEnv.dialogIdInvite);
		}
		if (chatSessionHelper != null) {
			chatSessionHelper.start();
		}
		markMessagesRead();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** 更新对方的在线离线状态 */
	private void updateBuddyPresence() {
		// The buddy counts as online only when the connection setting is on, the XMPP client is
		// logged in and connected, and the cached record has type 1; every other case is offline.
		if (!AppEnv.isConnectionTurnedOff(this)
				&& BgService.client.isLoggedIn()
				&& BgService.client.isConnected()
				&& ChatDataStore.buddyCache != null) {
			final BuddyRecord buddy = (BuddyRecord) ChatDataStore.buddyCache.get(phoneNumber);

			if (buddy == null) {
				isOnline = false;
			} else {
				isOnline = (buddy.type == 1);
			}
		} else {
			isOnline = false;
		}

		Utils.doNothing(logTag, "updateBuddyPresence -------------------- canShowPhonenumber "
				+ canShowPhoneNumber + " isOnline " + isOnline);
		// isConnMode reads the stored setting rather than the possibly downgraded messageMode, so
		// with stored mode 1 the hint follows presence: online shows the free-message wording,
		// offline with a shown number the SMS wording.
		boolean isConnMode = AppEnv.getMessageMode(this) == 1;

		if (isOnline) {
			if (canShowPhoneNumber) {//可以显示电话号码
				phoneNumberView.setText(phoneNumber);
			}

			onlineStateView.setVisibility(View.VISIBLE);//显示好友状态，在线
			if (isConnMode) {
				updateInputHint(2);
			}
		} else {
			onlineStateView.setVisibility(View.GONE);//隐藏好友状态
			if (canShowPhoneNumber) {
				phoneNumberView.setText(phoneNumber);
				if (isConnMode) {
					updateInputHint(3);
				}
			} else {
				// Without a displayable number the field is blanked.
				phoneNumberView.setText("");
			}
		}
	}

	/**
	 * Uses the SMS wording for mode 3, or for mode 1 when the buddy is offline; any other mode,
	 * such as 2, gets the free-message wording. sendTextMessage applies the same rule, so the
	 * button label matches how the text will be sent.
	 */
	private void updateInputHint(int msgMode) {
		if (3 == msgMode
				|| (1 == msgMode && !isOnline)) {
			inputEdit.setHint("输入普通信息");
			sendButton.setText("短信");
		} else {
			inputEdit.setHint("输入免费信息");
			sendButton.setText("口信");
		}
	}

	/**
	 * Stops and frees the recorder, cancels a pending start task, hides the microphone popup and
	 * removes the record timeout, so no timer fires after the page pauses.
	 */
	private void cancelRecording() {
		stopRecorder();

		if (recordTask != null) {
			recordTask.cancel(true);//是否中断该后台任务
		}
		if (micPopup.isShowing()) {
			micPopup.dismiss();
		}
		handler.removeCallbacks(recordTimeoutRunnable);
	}

	/**
	 * Under recordLock, calls stop only in state 2, since MediaRecorder.stop throws when recording
	 * never started, then resets and releases the recorder and drops the reference. The state
	 * returns to type_none even when there was no recorder.
	 */
	private void stopRecorder() {
		synchronized (recordLock) {
			if (recorder != null) {
				if (recordState == 2) {
					try {
						// Exceptions from stop and reset are caught so that release still runs.
						recorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					recorder.reset();
				} catch (Exception e) {
					e.printStackTrace();
				}
				recorder.release();
				recorder = null;
			}
			recordState = type_none;
		}
	}

	/**
	 * Prepares a new AMR-NB microphone recorder writing to filepath but does not call start here.
	 * On any failure the partial file is deleted and false is returned; the voice folder is
	 * created first so the output path exists when prepare opens it.
	 */
	private boolean startRecording(String filepath) {
		recordState = type_pending;
		File dir = new File("/sdcard/kouxin/voice/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		boolean result = true;
		try {

			// Any earlier recorder is released first so one instance at a time holds the
			// microphone.
			stopRecorder();
			synchronized (recordLock) {
				if (recorder == null) {
					recorder = new MediaRecorder();
				}

				// Source, output format and encoder are set in the order MediaRecorder requires,
				// before the output file and prepare.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

				recorder.setOutputFile(filepath);
				recorder.prepare();
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;

			File file = new File(filepath);
			if (file.exists()) {
				file.delete();
			}
		}

		return result;
	}

	/** 开始录音方法 */
	private void startVoiceRecord() {

		// Recording needs mounted external storage and a second value from Utils.getStorageSizeMb
		// above 1; either failure shows a toast and returns.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "未检测到存储卡，语音功能暂不可用", Toast.LENGTH_SHORT).show();
			return;
		} else if (Utils.getStorageSizeMb()[1] <= 1) {
			Toast.makeText(this, "存储卡空间不足，无法录音", Toast.LENGTH_SHORT).show();
			return;
		}

		// A playing voice is stopped and its progress bar reset so playback and recording do not
		// overlap.
		if (playingProgressView != null && playingMsgId != -1) {
			resetPlaybackProgress();
			handler.removeCallbacks(playbackStopRunnable);
			stopVoice();
			playingMsgId = -1;
		}

		// The file name is the current time in milliseconds plus .amr inside the voice folder.
		StringBuilder nameBuilder = new StringBuilder("/sdcard/kouxin/voice/");
		nameBuilder.append(System.currentTimeMillis());
		nameBuilder.append(".amr");
		recordFilePath = nameBuilder.toString();
		if (recordTask != null) {
			recordTask.cancel(true);
		}
		recordTask = null;
		// The task shows a wait message and prepares the recorder with recordFilePath; the
		// previous task was cancelled just above.
		recordTask = new RecordStartTask(this, this, "准备录音", "请稍候...");
		recordTask.execute(recordFilePath);
	}

	/** 发送录制完成的语音文件,将其入库,然后发送 */
	private void sendRecordedVoice() {
		// Recordings shorter than one second after recordStartTime are discarded and their file
		// deleted; a release 800 ms after the start shows the too-short toast. Longer ones become
		// a type 2 message with a type 1 file whose additionalInfo is the length in seconds,
		// capped at 60, followed by a double-quote mark, such as 12 and a quote.
		try {
			stopRecorder();

			if (1000 > (System.currentTimeMillis() - recordStartTime)) {// 录的时间太短
				Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
				File file = new File(recordFilePath);
				if (file.exists()) {
					file.delete();
				}
			} else {
				if (!TextUtils.isEmpty(recordFilePath)) {
					int duration = AudioUtil.getAudioSeconds(recordFilePath);
					if (duration > 60) {
						duration = 60;
					}

					MessageRecord mr = new MessageRecord();
					FileRecord fe = new FileRecord();
					mr.senderId = buddyId;
					mr.sendMode = messageMode;
					mr.type = 2;

					fe.type = 1;
					fe.name = "";
					fe.path = recordFilePath;
					fe.additionalInfo = duration + "\"";

					mr.file = fe;

					mr.receivedType = 2;
					mr.time = System.currentTimeMillis();
					mr.phoneNumber = phoneNumber;
					mr.outgoingStatus = 1;
					// Masking with 0x7fffffff keeps the low 31 bits of the send time, so the int
					// cast is never negative.
					mr.msgIdInSendDb = (int) (mr.time & 0x7fffffffL);

					// The row is stored before sending so its status can be updated by the later
					// steps.
					ChatDataStore.addMessage(
							this.getContentResolver(), mr);

					sendFileMessage(mr, fe);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the status column for one message; ids of 0 or below, such as -1 when nothing plays,
	 * are ignored, which lets stopVoice call it without a check.
	 */
	private void updateMessageStatus(int msgId, int status) {
		if (msgId > 0) {
			ContentValues cv = new ContentValues();
			cv.put("status", status);
			ChatDataStore.updateMessagesById(this.getContentResolver(), msgId, cv, null, null);
		}
	}

	/**
	 * Stops any current playback, then treats a second tap on the same message as stop, setting
	 * playingMsgId back to -1 and resetting the bar, or else plays filePath, records finalyIndex,
	 * marks the message status 1 and posts the progress runnable. activeQueue clears the helper's
	 * queue first, and totast suppresses the volume and failure toasts.
	 */
	private void toggleVoicePlayback(int messageId, String filePath, int finalyIndex,
			boolean activeQueue, boolean totast) {
		if (activeQueue && chatSessionHelper != null) {
			chatSessionHelper.clearPlayingQueue();
		}
		try {
			handler.removeCallbacks(playbackStopRunnable);
			stopVoice();

			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(
						this,
						"播放失败，请检查SD卡", Toast.LENGTH_SHORT)
						.show();
			}

			// stopVoice above has already written status 0 for the previous message, before
			// playingMsgId changes here.
			if (playingMsgId == messageId) {
				playingMsgId = -1;
				resetPlaybackProgress();// 重置进度条
			} else {
				playingMsgId = messageId;

				if (playVoice(filePath)) {
					playingVoiceIndex = finalyIndex;
					updateMessageStatus(playingMsgId, 1);
					if (Utils.getRingerVolume(this) == 0 && !totast) {
						Toast.makeText(this, "当前媒体音量为0",
								Toast.LENGTH_SHORT).show();
					}
					// The progress runnable is posted to run as soon as possible after playback
					// starts.
					handler.post(playbackStopRunnable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!totast) {
				Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Resets the playing message's status to 0 and fully releases the player; playingMsgId itself
	 * is left for the caller to clear.
	 */
	private void stopVoice() {
		Utils.doNothing(logTag, "stopVoice ------------------ ");
		updateMessageStatus(playingMsgId, 0);

		if (voicePlayer != null) {
			if (voicePlayer.isPlaying())
				voicePlayer.stop();
			voicePlayer.reset();
			voicePlayer.release();
			voicePlayer = null;
		}
	}

	/**
	 * Builds a new player for each file and prepares it synchronously, so getDuration is valid
	 * before start; the duration in milliseconds is stored for getPlaybackDuration. Any setup
	 * error returns false.
	 */
	private boolean playVoice(String filePath) {
		Utils.doNothing(logTag, "playVoice ------------------ " + filePath);
		boolean result = true;
		try {
			stopVoice();
			voicePlayer = new MediaPlayer();
			// On completion onCompletion runs, which resets the progress and releases the player.
			voicePlayer.setOnCompletionListener(this);
			voicePlayer.setDataSource(filePath);
			voicePlayer.prepare();
			playbackDuration = voicePlayer.getDuration();
			voicePlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Ends a recording gesture: hides the popup first, then stores and sends whatever was
	 * recorded.
	 */
	private void hideMicPopup() {
		if (micPopup.isShowing()) {
			micPopup.dismiss();
		}
		sendRecordedVoice();
	}

	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm
					.newWakeLock(
							PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SingleChatDetail");
			// Without reference counting, any number of acquire calls is undone by a single
			// release.
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		// Releases only a lock that exists and is currently held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * The dial button is shown only when the number may be displayed; onCreate calls this after
	 * initMainParam has set canShowPhoneNumber.
	 */
	private void bindDialButton() {
		Button dialButton = (Button) findViewById(R.id.btn_dial_big);
		if (!canShowPhoneNumber) {
			dialButton.setVisibility(View.GONE);
		} else {
			dialButton.setOnClickListener(new ChatShareClickListener(this));
		}
	}

	private void bindChatTypeSwitch() {
		View switchArea = findViewById(R.id.chattype_switch);
		// The switch area is bound to ChatRetryClickListener.
		switchArea.setOnClickListener(new ChatRetryClickListener(this));
	}

	/** 刷新好友的信息状态 */
	private void refreshBuddyInfo() {
		// Repeats the contact lookup of initMainParam on each resume so the name, avatar and buddy
		// state follow changes in the contacts and buddy caches; unlike initMainParam it registers
		// no receivers, sets no click listeners and passes false so no avatar download starts.
		ContactData cachedCallerInfo = (ContactData) ContactsCacheManager.entriesByKey.get(phoneNumber);

		if (cachedCallerInfo != null) {
			displayName = cachedCallerInfo.displayName;
		} else {
			displayName = "";
		}

		if (!TextUtils.isEmpty(displayName)) {
			// hasDisplayName only changes from false to true here.
			hasDisplayName = true;
		}

		if (TextUtils.isEmpty(phoneNumber)) {
			finish();
		} else {
			buddyEntry = (BuddyRecord) ChatDataStore.buddyCache.get(phoneNumber);
		}

		if (buddyEntry != null) {
			xmppIndicatorView.setVisibility(View.VISIBLE);

			// canShowPhoneNumber likewise only changes from true to false.
			if (!hasDisplayName) {
				canShowPhoneNumber = false;
			}

			if (displayName != null && displayName.trim().length() != 0) {
				buddyNameView.setText(displayName);
			} else if (!TextUtils.isEmpty(buddyEntry.rosterName)) {
				buddyNameView.setText(buddyEntry.rosterName);
			} else {
				buddyNameView.setText(buddyEntry.displayName);
			}

			loadBuddyAvatar(false);
		} else {
			xmppIndicatorView.setVisibility(View.GONE);
			updateInputHint(3);

			if (hasDisplayName) {
				buddyNameView.setText(displayName);
				buddyPhotoView.setImageResource(R.drawable.photo_big);
				phoneNumberView.setText(phoneNumber);
			} else {
				buddyNameView.setText(phoneNumber);
				buddyPhotoView.setImageResource(R.drawable.photo_add_contact);

			}
			buddyCommentView.setVisibility(View.GONE);
		}

	}

	/**
	 * Chooses SMS for mode 3 or for mode 1 with the buddy offline, otherwise the network. Network
	 * text is stored first and sent through sendMessageViaService; in mode 1 a failed send falls
	 * back to SMS. SMS checks the SIM, sends through Utils.sendTextSms and copies the text into
	 * the system SMS store. The input box is cleared whenever something was sent or stored.
	 */
	private void sendTextMessage() {
		String message = inputEdit.getText().toString();
		if (TextUtils.isEmpty(message))
			return;

		boolean sms = false;

		// 短信模式, 或在线模式下对方不在线时按短信发送
		if (3 == messageMode
				|| (1 == messageMode && !isOnline)) {
			sms = true;
		}

		// SMS needs a number that may be shown; a buddy known only through the network, with no
		// local contact, has canShowPhoneNumber false.
		if (sms && (!canShowPhoneNumber || TextUtils.isEmpty(phoneNumber))) {
			Toast.makeText(this, "您没有对方的号码，不能发送短信!", Toast.LENGTH_LONG).show();
			return;
		}

		// 当前是短信的情况下
		if (sms) {
			// Limits are 512 characters by SMS and 2048 over the network, so a 600-character text
			// is rejected only when it would go as SMS.
			if (message.length() > 512) {
				Toast.makeText(this, "短信最多512个字符", Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			// 当前是口信的情况下
			if (message.length() > 2048) {
				Toast.makeText(this, "网络短信最多2048个字符", Toast.LENGTH_LONG).show();
				return;
			}
		}

		if (!sms) {
			StatReporter.increaseStatCounter(10004);
			boolean sentViaXmpp = false;
			MessageRecord msg = new MessageRecord();
			msg.senderId = buddyId;
			msg.sendMode = messageMode;
			msg.body = message;
			msg.type = 1;
			msg.receivedType = 2;
			msg.time = System.currentTimeMillis();
			msg.phoneNumber = phoneNumber;

			msg.outgoingStatus = 1;
			// Same 31-bit mask as for voice messages, giving a non-negative id derived from the
			// send time.
			msg.msgIdInSendDb = (int) (msg.time & 0x7fffffffL);

			ChatDataStore.addMessage(
					this.getContentResolver(),
					msg);

			if (sendMessageViaService(message, msg)) {
				sentViaXmpp = true;
			}

			// 网络发送失败时改用短信发送
			if (messageMode == 1 && !sentViaXmpp) {
				sms = true;
			}

			if (sms) {
				// Fallback without a ready SIM keeps the network row but marks it failed (-1), so
				// a tap can resend it; with a ready SIM the row is deleted because the text is
				// stored again as a system SMS below.
				if (Utils.getSimState2(this) != TelephonyManager.SIM_STATE_READY) {
					ContentValues cv = new ContentValues();
					cv.put("outgoing_status", -1);
					ChatDataStore.updateMessagesById(
							this.getContentResolver(), msg.id, cv, null,
							null);
					inputEdit.getText().clear();
					return;
				} else {
					ChatDataStore.deleteMessage(
							this.getContentResolver(), msg.id);
					Utils.doNothing("deleteMessageById",
							"doStartSendMessage --------------------- msgId:"
									+ msg.id + " msg.body:"
									+ msg.body);
				}
			}
		}

		if (sms) {
			// An SMS-only send with no ready SIM returns without clearing the input, so the text
			// can be sent later.
			if (Utils.getSimState2(this) != TelephonyManager.SIM_STATE_READY) {
				Toast.makeText(
						this,
						R.string.err_sim_not_ready_cannot_sms,
						Toast.LENGTH_SHORT)
						.show();
				return;
			}
			StatReporter.increaseStatCounter(10005);

			Utils.sendTextSms(this, phoneNumber, message);
			// The sent text is also inserted as a sent message in the system SMS provider.
			Utils.insertSms(this, phoneNumber, System.currentTimeMillis(), message,
					Telephony.Sms.MESSAGE_TYPE_SENT, 1);
		}

		inputEdit.getText().clear();

	}

	/**
	 * Sends a stored message through an XMPP chat for the buddy's account and records the result
	 * in outgoing_status: 1 on success, -1 on failure, 0 when no chat could be created. Mode 1
	 * text is the exception: it returns false without touching the row so the caller can fall back
	 * to SMS. Requires a non-null buddyEntry.
	 */
	private boolean sendMessageViaService(String message, MessageRecord msg) {
		Chat aChat = BgService.client.createChat(buddyEntry.accountName);

		Utils.doNothing(logTag, "sendChatMessage =================================== aChat:" + aChat
				+ " mBuddyEntry.account_name:" + buddyEntry.accountName);

		boolean succeeded = false;
		if (aChat == null) {
			if (msg.type == 1 && 1 == messageMode) {
				return succeeded;
			}

			ContentValues statusValues = new ContentValues(1);

			statusValues.put("outgoing_status", 0);

			ChatDataStore.updateMessagesById(
					this.getContentResolver(), msg.id,
					statusValues, null, null);

		} else {

			ContentValues d2 = new ContentValues();

			// 调用xmpp发送消息
			if (1 == msg.type) {
				// 发送文字消息
				succeeded = BgService.client.sendQueuedText(aChat,
						message, msg.msgIdInSendDb,
						messageMode);

				if (!succeeded) {
					if (1 == messageMode) {
						setAutoScroll(true);
						return succeeded;
					}
				}

			} else if (2 == msg.type && msg.file != null) {
				// 发送文件消息
				String type = msg.file.type == 1
						? "voice"
						: "image";

				succeeded = BgService.client.sendMessageWithAttachment(
						aChat, message, type,
						msg.msgIdInSendDb, messageMode);

				if (!succeeded) {
					d2.put("body", message);
				}

			}

			if (succeeded) {
				d2.put("outgoing_status", 1);

			} else {
				d2.put("outgoing_status", -1);

			}

			ChatDataStore.updateMessagesById(
					this.getContentResolver(), msg.id, d2,
					null, null);

		}
		// Scrolling is turned back on so the list follows the updated row.
		setAutoScroll(true);
		return succeeded;
	}

	/**
	 * Volume keys adjust the media stream with flag 1, which shows the system volume bar, so voice
	 * playback volume changes even while nothing plays; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
				isConsumed = true;
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
				isConsumed = true;
				break;

			default:
				isConsumed = super.onKeyDown(keyCode, event);
				break;
		}

		return isConsumed;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// 输入为空时禁用发送按钮
		String inputText = arg0.toString();
		if (!TextUtils.isEmpty(inputText)) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Reads the tapped row's message and view holder, passes them to handleMessageClick, and hides
	 * the keyboard.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		Cursor cursor = messageAdapter.getCursor();
		if (cursor != null) {
			cursor.moveToPosition(position);
			MessageRecord message = ChatDataStore.readMessage(cursor);
			if (message != null) {
				ChatItemHolder holder = (ChatItemHolder) view.getTag();
				handleMessageClick(holder, message);
			}
		}
		// 隐藏输入面板
		inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	/**
	 * Acts on a tapped message by type and direction. Received text does nothing, and sent text
	 * with status -1 is resent. For a type 2 message the file record is loaded: received voice
	 * plays, or downloads when no local path exists; received images open or have the full picture
	 * fetched; failed sent files are resent after setting status 1; other sent files play or open.
	 */
	private void handleMessageClick(ChatItemHolder holder, MessageRecord message) {
		if (message != null) {
			if (message.type == 1) {
				if (message.receivedType == 1) {
					// 接收的文字消息, 不处理
				} else if (message.receivedType == 2) {
					// 发送失败的文字消息, 重新发送
					if (-1 == message.outgoingStatus) {
						if (!sendMessageViaService(message.body, message)) {
							Toast.makeText(this, "网络已断开，请检查网络连接，如连不上您可换成短信模式后发送。",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if (message.type == 2) {
				// Auto scroll is turned off so later list updates keep the current position
				// instead of jumping to the bottom.
				setAutoScroll(false);
				FileRecord fe = ChatDataStore.getFileByMessageId(this.getContentResolver(), message.id);
				if (fe != null) {
					message.file = fe;
					if (message.receivedType == 1) {
						if (fe.type == 1) {
							// The progress view must be set before playback or download so the
							// progress runnable and resetPlaybackProgress update this row.
							playingProgressView = holder.image;
							Utils.doNothing(
									"SingleChatDetail",
									"onQipaoClick ------------------------- mCurrentPlayingProgressView:"
											+ playingProgressView);
							if (TextUtils.isEmpty(fe.path)) {
								downloadMessageFile(message, fe);
							} else {
								toggleVoicePlayback(message.id, fe.path, fe.id, true, false);
							}
						} else if (fe.type == 2) {
							// For received images additionalInfo holds the local full-size path
							// once saved; an empty value means the picture still has to be
							// fetched.
							if (!TextUtils.isEmpty(fe.additionalInfo)) {
								if (!new File(fe.additionalInfo).exists()) {
									Toast.makeText(
											this,
											"打开失败，请检查存储卡！", Toast.LENGTH_SHORT)
											.show();
								} else {
									openImageViewer(fe.additionalInfo);
								}

							} else {
								if (!Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) {
									Toast.makeText(
											this,
											"未检测到SD卡，图片无法下载保存",
											Toast.LENGTH_SHORT).show();
								} else {
									// The download URL keeps only the fileid and sig parameters of
									// the message body.
									new ImageSaveTask(this).execute(
											buildFileUrl(message.body), fe);
								}
							}
						}
					} else if (message.receivedType == 2) {
						// A failed sent file is marked as sending (1) before the retry so the row
						// shows progress at once.
						if (-1 == message.outgoingStatus) {
							ContentValues cv = new ContentValues();
							cv.put("outgoing_status", 1);
							ChatDataStore.updateMessagesById(
									this.getContentResolver(), message.id, cv,
									null, null);
							sendFileMessage(message, fe);
						} else {
							if (fe.type == 1) {
								playingProgressView = holder.image;
								toggleVoicePlayback(message.id, fe.path, fe.id, true, false);
							} else if (fe.type == 2) {
								// Sent images check the thumbnail path in path but open
								// additionalInfo, which sendImage fills with the original image
								// path.
								if (!new File(fe.path).exists()) {
									Toast.makeText(
											this,
											"打开失败，请检查存储卡！", Toast.LENGTH_SHORT)
											.show();
								} else {
									openImageViewer(fe.additionalInfo);
								}
							}
						}
					}
				}
			}
		}
		inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	/**
	 * Without a network the row is set to status 0 and nothing is uploaded. Otherwise it builds a
	 * MessageInfo from the own account and the buddy account (empty for a number without a buddy),
	 * with the original image path for images or the file path for voice, and hands it together
	 * with the message to UploadTask2.
	 */
	private void sendFileMessage(MessageRecord msg, FileRecord fe) {
		setAutoScroll(true);
		if (!Utils.isNetworkConnected(this)) {
			ContentValues cv = new ContentValues();
			cv.put("outgoing_status", 0);
			ChatDataStore.updateMessagesById(
					this.getContentResolver(), msg.id, cv, null,
					null);
		} else {

			MessageInfo mi = new MessageInfo();
			mi.fromId = AccountPrefs.getInstance(
					getApplicationContext()).getAccountInfo().getAccount();
			mi.fromName = AccountPrefs.getInstance(
					getApplicationContext()).getAccountInfo().getAvatarUrl();

			if (buddyEntry == null) {
				mi.toAddress = "";
			} else {
				mi.toAddress = buddyEntry.accountName;
			}
			mi.body = (fe.type == 2 ? fe.additionalInfo
					: fe.path);
			mi.contentType = fe.type;

			new UploadTask2(this, this).execute(mi, msg);

		}
	}

	/**
	 * Files above 35840 bytes (35 KB) are first compressed by BitmapUtils.compressImageFile with
	 * 640 as its size argument; a 100 KB photo goes through compression while a 20 KB one is sent
	 * as is. Missing files and empty paths are ignored.
	 */
	private void sendImageFromPath(String filePath) {

		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				if (file.length() > 35840L) {
					sendImage(BitmapUtils
							.compressImageFile(filePath, 640));
				} else {
					sendImage(filePath);
				}
			}
		}
	}

	/**
	 * Writes a thumbnail of the image, loaded at size 180 and saved as JPEG quality 80, into the
	 * thumb folder, then stores a type 2 message whose file record points at the thumbnail with
	 * the original path in additionalInfo, and sends it. A failure before the insert stores
	 * nothing and shows an open-failed toast.
	 */
	private void sendImage(String imagePath) {
		if (!TextUtils.isEmpty(imagePath)) {
			try {
				Bitmap thumb = BitmapUtils.loadScaledBitmap(imagePath, 180);
				File cacheDir = new File("/sdcard/kouxin/thumb/");
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				String destPath = "/sdcard/kouxin/thumb/"
						+ System.currentTimeMillis() + "_send_thumb.jpg";

				// The thumbnail name combines the current milliseconds with a fixed suffix, so
				// each send writes a new file.
				FileOutputStream destStream = new FileOutputStream(destPath, false);
				thumb.compress(Bitmap.CompressFormat.JPEG, 80, destStream);
				destStream.flush();
				destStream.close();
				BitmapUtils.recycleBitmap(thumb);
				if (!TextUtils.isEmpty(imagePath)) {
					MessageRecord mr = new MessageRecord();
					FileRecord fe = new FileRecord();
					mr.senderId = buddyId;
					mr.sendMode = messageMode;
					mr.type = 2;

					fe.type = 2;
					fe.name = "";
					fe.path = destPath;
					fe.additionalInfo = imagePath;
					mr.file = fe;
					mr.receivedType = 2;
					mr.time = System.currentTimeMillis();
					mr.phoneNumber = phoneNumber;
					mr.outgoingStatus = 1;
					mr.msgIdInSendDb = (int) (mr.time & 0x7fffffffL);

					ChatDataStore.addMessage(
							this.getContentResolver(), mr);

					sendFileMessage(mr, fe);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "打开图像失败。",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/** 打开拍摄图片 */
	private void launchCamera() {
		// Asks the camera app to write into SettingsMain.cameraFile in PHOTO_DIR and stores in the
		// capture button's tag the path the same name would have under DCIM/Camera; the request 3
		// branch of onActivityResult checks that path first.
		if (!SettingsMain.PHOTO_DIR.exists()) {
			SettingsMain.PHOTO_DIR.mkdirs();
		}
		final String name = SettingsMain.getPhotoFileName();
		capPictureView.setTag(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + name);

		SettingsMain.cameraFile = new File(SettingsMain.PHOTO_DIR,
				name);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(SettingsMain.cameraFile));
		startActivityForResult(intent, 3);
	}

	/** 打开选择图片界面, 选择发送的图片 */
	private void launchImagePicker() {
		// Any image type can be picked; the result returns as request 4.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 4 (gallery) and 3 (camera) each resolve a file path and open
		// ImagePreviewActivity as request 5; request 5 with RESULT_OK sends the confirmed path
		// through SingleChatTask. Request 2 finishes this page when the result code is 1.
		if (1 == requestCode) {
			if (resultCode == RESULT_OK) {
				int[] buddyIds = data.getIntArrayExtra("buddyIds");
				if (buddyIds != null && buddyIds.length == 0) {
				}
			}

		} else if (2 == requestCode) {
			if (resultCode == 1) {
				finish();
			}

		} else if (requestCode == 4) { // 选择图片
			if (resultCode == RESULT_OK) {
				Uri imageUri = data.getData();
				Intent preview = new Intent(this, ImagePreviewActivity.class);
				preview.putExtra("file_path", uriToFilePath(imageUri));
				startActivityForResult(preview, 5);
			}
		} else if (requestCode == 3) { // 拍摄图片
			if (resultCode == RESULT_OK) {
				String tagPath = (String) capPictureView.getTag();

				if (!TextUtils.isEmpty(tagPath)) {
					String imgPath = null;

					File file = new File(tagPath);

					// If the tagged path is missing, the newest camera photo is tried; when none
					// is found the tagged path is kept as the target.
					if (!file.exists()) {
						imgPath = Utils.getLatestCameraPhotoPath();

						if (!TextUtils.isEmpty(imgPath)) {
							file = new File(imgPath);
						} else {
							imgPath = tagPath;
						}
					} else {
						imgPath = tagPath;
					}

					// When no file exists at all, the small bitmap in the intent's data extra is
					// saved to imgPath as JPEG quality 80.
					if (!file.exists()) {
						try {
							Bitmap bitmapImg = (Bitmap) data.getExtras().get("data");
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(imgPath, false));

							bitmapImg.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.flush();
							bos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					Intent intent = new Intent(this, ImagePreviewActivity.class);
					intent.putExtra("file_path", imgPath);
					startActivityForResult(intent, 5);
				}
			}
		} else if (requestCode == 5) { // 发送预览确认后的图片
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("file_path");
				if (!TextUtils.isEmpty(filePath)) {
					new SingleChatTask(this, filePath).execute();
				}
			}
			// Runs for every request 5 result, sent or cancelled.
			UiHelper.refreshAfterCapture(this, findViewById(R.id.chatcontainer), handler);
		}
	}

	/**
	 * file URIs give their scheme-specific part directly; content URIs are queried for the
	 * Media.DATA column of the first row. Any other scheme, a null cursor or a query with no rows
	 * returns null.
	 */
	private String uriToFilePath(Uri imageUri) {
		String filePath;
		if ("file".equals(imageUri.getScheme())) {
			filePath = imageUri.getSchemeSpecificPart();
		} else {
			if ("content".equals(imageUri.getScheme())) {
				Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(Media.DATA);
						String filePath2 = cursor.getString(columnIndex);
						cursor.close();
						return filePath2;
					}
					cursor.close();
				}
			}
			Utils.doNothing(logTag, "UriToFilePath >> return = \"\" | Uri = " + imageUri.toString());
			filePath = null;
		}
		return filePath;
	}

	/**
	 * Runs when a voice ends: drops the progress runnable, empties the bar and releases the player
	 * before clearing playingMsgId, the same teardown as a second tap on the message.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Utils.doNothing(logTag, "mMediaPlayer ------------------------ onCompletion !");

		handler.removeCallbacks(playbackStopRunnable);
		resetPlaybackProgress();

		stopVoice();

		playingMsgId = -1;

	}

	/**
	 * Sets the fill scale to 0 and sizes the view to the right-hand bubble image for either bubble
	 * side.
	 */
	private void resetPlaybackProgress() {
		if (playingProgressView != null) {
			playingProgressView.setWidthScale(0.0);
			playingProgressView.setLayoutParams(new FrameLayout.LayoutParams(rightVoiceBackground
					.getWidth(), rightVoiceBackground.getHeight()));
		}

	}

	/** 重置录音弹出框中的话筒图片 */
	private void resetMicView() {
		// Restores the full microphone picture, clipped and filled vertically, centred at its
		// bitmap size.
		micDrawView.clipEnabled = true;
		micDrawView.fillVertically = true;
		micDrawView.setHeightScale(1.0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(micBitmap.getWidth(), micBitmap.getHeight());
		params.gravity = Gravity.CENTER;
		micDrawView.setLayoutParams(params);
	}

	/**
	 * Formats milliseconds as 00:ss from whole seconds, truncating the remainder; 7500 gives 00:07
	 * and 42000 gives 00:42.
	 */
	private String formatDuration(long duration) {
		StringBuffer buffer = new StringBuffer("00:");
		int i = (int) (duration / 1000);
		if (i < 10) {
			buffer.append("0");
		}
		buffer.append(i);
		return buffer.toString();
	}

	@Override
	public void onError(MediaRecorder mediaRecorder, int what, int extra) {
	}

	/**
	 * ALWAYS_SCROLL moves the list to the end on every data change, while DISABLED leaves the
	 * scroll position where it is.
	 */
	private void setAutoScroll(boolean isAutoScroll) {
		if (isAutoScroll) {
			messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else {
			messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		}
	}

	/** 由图片地址生成只含fileid和sig参数的下载地址 */
	private String buildFileUrl(String imgUrl) {
		// Keeps the part before the question mark and only the fileid and sig parameters;
		// path?a=1&fileid=7&sig=ab&t=2 becomes path?fileid=7&sig=ab. A URL without fileid= is
		// returned unchanged; fileid and sig must each be followed by another parameter.
		int start = imgUrl.indexOf("fileid=");
		if (start < 0) {
			return imgUrl;
		}
		String fileId = imgUrl.substring(start, imgUrl.indexOf("&", start));
		String baseUrl = imgUrl.substring(0, imgUrl.indexOf("?"));
		start = imgUrl.indexOf("sig=");
		int end = imgUrl.indexOf("&", start);
		String sig = imgUrl.substring(start, end);
		String newImgUrl = baseUrl + "?" + fileId + "&" + sig;
		return newImgUrl;
	}

	/** 将缩略图地址中的thumbid转换为fileid参数 */
	private String rebuildThumbUrl(String imgUrl) {
		// Takes everything after thumbid= as the id and rebuilds the URL with fileid and sig;
		// path?sig=ab&x=1&thumbid=9 becomes path?fileid=9&sig=ab. thumbid must be the last
		// parameter and sig must be followed by another one.
		int start = imgUrl.indexOf("thumbid=");
		if (start < 0) {
			return imgUrl;
		}
		start = start + 8;
		String thumbId = imgUrl.substring(start);
		String baseUrl = imgUrl.substring(0, imgUrl.indexOf("?"));
		start = imgUrl.indexOf("sig=");
		int end = imgUrl.indexOf("&", start);
		String sig = imgUrl.substring(start, end);
		String newImgUrl = baseUrl + "?" + "fileid=" + thumbId + "&" + sig;
		return newImgUrl;
	}

	/**
	 * Shows a thumbnail from the soft-reference cache, or decodes the file and caches it. An
	 * undecodable file falls back by calling itself with the key default_thumb, which decodes the
	 * pic_default resource and caches it under that key.
	 */
	private void loadThumb(ImageView iv, String filePath, int position) {
		if (thumbCache == null) {
			thumbCache = new ConcurrentHashMap();
		}
		if ("default_thumb".equals(filePath)
				&& (!thumbCache.contains("default_thumb")
						|| ((SoftReference) thumbCache.get("default_thumb")).get() == null)) {
			Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_default);
			thumbCache.put("default_thumb", new SoftReference(b));
			iv.setImageBitmap(b);
		} else if (thumbCache.containsKey(filePath) && ((SoftReference) thumbCache.get(filePath)).get() != null) {
			iv.setImageBitmap((Bitmap) ((SoftReference) thumbCache.get(filePath)).get());
		} else {
			Bitmap b = BitmapUtils.loadBitmap(filePath);
			if (b != null) {
				thumbCache.put(filePath, new SoftReference(b));
				iv.setImageBitmap(b);
			} else {
				loadThumb(iv, "default_thumb", position);
			}
		}
	}

	/**
	 * Issues two background updates through queryHandler: token 2 sets read=1 on unread chat
	 * messages with this exact number, and token 3 does the same for system SMS whose address ends
	 * with the number, so an address with a prefix in front of the number also matches.
	 */
	private void markMessagesRead() {
		ContentValues cv = new ContentValues(1);
		cv.put("read", 1);

		queryHandler.startUpdate(
				2,
				this, MessageColumns.CONTENT_URI, cv,
				"phone_number=? and read=0",
				new String[] { String.valueOf(phoneNumber) });

		ContentValues cv2 = new ContentValues(1);
		cv2.put("read", 1);

		queryHandler.startUpdate(
				3,
				this, Telephony.Sms.CONTENT_URI, cv2,
				"address like ? and read=0",
				new String[] { "%" + phoneNumber });
	}

	private void openImageViewer(String imgPath) {
		// The viewer receives the image path in the file_path extra.
		Intent intent = new Intent(this, ImageViewerActivity.class);
		intent.putExtra("file_path", imgPath);
		startActivity(intent);
	}

	/** 当需要下载接收的录音文件的时候, 开启下载录音文件的线程 */
	private void downloadMessageFile(MessageRecord message, FileRecord fe) {

		Utils.doNothing(logTag, " ------------------------fe.path is isEmpty ! begin download");
		// A tap on a voice row with status 1 counts as a running download: the status goes back to
		// 0 and the current task is cancelled. Otherwise any earlier download is cancelled and its
		// row reset to 0, then a new VoiceDownloadTask fetches the URL in the message body into
		// fe.
		if (1 == message.outgoingStatus) {
			// 正在下载中, 再次点击则停止下载
			ContentValues cv = new ContentValues();
			cv.put("outgoing_status", 0);
			ChatDataStore.updateMessagesById(
					this.getContentResolver(), message.id, cv,
					null, null);
			if (downloadTask != null) // 停止语音下载的线程
			{
				downloadTask.cancel(true);
			}
		} else {
			// 数据下载的地址
			String url = message.body;

			// 如果当前有下载的线程, 则取消该线程,并重置其数据库中的状态
			if (downloadTask != null && downloadTask.messageId > 0) {
				ContentValues cv = new ContentValues();
				cv.put("outgoing_status", 0);
				ChatDataStore.updateMessagesById(
						this.getContentResolver(),
						downloadTask.messageId,
						cv, null, null);
				downloadTask.cancel(true);
			}

			// 执行语音的下载
			downloadTask = new VoiceDownloadTask(this, this, message.id);
			downloadTask.execute(url, fe);

		}
	}

	/**
	 * 将FileRecord数据添加到等待下载中的pendingDownloads表中
	 */
	private void queuePendingDownload(String md5Key, FileRecord fe) {
		// Adds fe under md5Key unless the key is already queued and starts the ThumbnailSaveTask
		// when none is set; both are created lazily and onDestroy clears the map and cancels the
		// task.
		if (pendingDownloads == null) {
			// 初始化等待下载的表
			pendingDownloads = new ConcurrentHashMap();
		}
		if (!pendingDownloads.containsKey(md5Key)) {
			pendingDownloads.put(md5Key, fe);
		}

		if (pendingDownloadTask == null) {
			pendingDownloadTask = new ThumbnailSaveTask(this);
			pendingDownloadTask.execute();
		}
	}

	// 供监听器和后台任务访问的方法

	public static Runnable getRecordTimeoutRunnable(SingleChatDetail detail) {
		// The static methods below give the listener and task classes access to private state;
		// each takes the activity instance as its first argument.
		return detail.recordTimeoutRunnable;
	}

	public static int getRecordState(SingleChatDetail detail) {
		return detail.recordState;
	}

	/**
	 * Sends the recording without hiding the popup, unlike invokeHideMicPopup.
	 */
	public static void invokeSendRecordedVoice(SingleChatDetail detail) {
		detail.sendRecordedVoice();
	}

	public static void invokeReleaseWakeLock(SingleChatDetail detail) {
		detail.releaseWakeLock();
	}

	public static void invokeSendTextMessage(SingleChatDetail detail) {
		detail.sendTextMessage();
	}

	public static Bitmap getLeftVoiceBackground(SingleChatDetail detail) {
		return detail.leftVoiceBackground;
	}

	public static int getSendThumbSizeLimit(SingleChatDetail detail) {
		return detail.sendThumbSizeLimit;
	}

	public static Bitmap getRightVoiceBackground(SingleChatDetail detail) {
		return detail.rightVoiceBackground;
	}

	public static void invokeAcquireWakeLock(SingleChatDetail detail) {
		detail.acquireWakeLock();
	}

	public static void invokeResetMicView(SingleChatDetail detail) {
		detail.resetMicView();
	}

	public static Vibrator getVibrator(SingleChatDetail detail) {
		return detail.vibrator;
	}

	public static MediaPlayer getSoundReadyPlayer(SingleChatDetail detail) {
		return detail.soundReadyPlayer;
	}

	public static LinearLayout getSendVoiceLayout(SingleChatDetail detail) {
		return detail.sendVoiceLayout;
	}

	/**
	 * Callers that lock on this array serialise with stopRecorder and with the recorder setup in
	 * startRecording.
	 */
	public static byte[] getRecordLock(SingleChatDetail detail) {
		return detail.recordLock;
	}

	public static void invokeStopRecorder(SingleChatDetail detail) {
		detail.stopRecorder();
	}

	public static boolean isPendingVoice(SingleChatDetail detail) {
		return detail.pendingVoice;
	}

	public static boolean isBuddyOnline(SingleChatDetail detail) {
		return detail.isOnline;
	}

	public static int getMessageMode(SingleChatDetail detail) {
		return detail.messageMode;
	}

	/**
	 * Null until queuePendingDownload runs for the first time.
	 */
	public static ConcurrentHashMap getPendingDownloads(SingleChatDetail detail) {
		return detail.pendingDownloads;
	}

	public static ImageView getBuddyPhotoView(SingleChatDetail detail) {
		return detail.buddyPhotoView;
	}

	/**
	 * Setters return the value they stored, so a caller can assign and use it in one expression.
	 */
	public static int setPlayingMsgId(SingleChatDetail detail, int playingMsgId) {
		detail.playingMsgId = playingMsgId;
		return playingMsgId;
	}

	public static Vibrator setVibrator(SingleChatDetail detail, Vibrator vibrator) {
		detail.vibrator = vibrator;
		return vibrator;
	}

	public static DrawImageView setPlayingProgressView(SingleChatDetail detail, DrawImageView view) {
		detail.playingProgressView = view;
		return view;
	}

	public static String getPhoneNumber(SingleChatDetail detail) {
		return detail.phoneNumber;
	}

	public static String invokeFormatDuration(SingleChatDetail detail, long duration) {
		return detail.formatDuration(duration);
	}

	public static ImageLoadTask setAvatarTask(SingleChatDetail detail, ImageLoadTask task) {
		detail.avatarTask = task;
		return task;
	}

	public static ThumbnailSaveTask setPendingDownloadTask(SingleChatDetail detail, ThumbnailSaveTask task) {
		detail.pendingDownloadTask = task;
		return task;
	}

	public static void invokeToggleVoicePlayback(SingleChatDetail detail, int messageId, String filePath,
			int finalyIndex, boolean activeQueue, boolean totast) {
		detail.toggleVoicePlayback(messageId, filePath, finalyIndex, activeQueue, totast);
	}

	public static void invokeLoadThumb(SingleChatDetail detail, ImageView iv, String filePath, int position) {
		detail.loadThumb(iv, filePath, position);
	}

	public static void invokeDownloadMessageFile(SingleChatDetail detail, MessageRecord message, FileRecord fe) {
		detail.downloadMessageFile(message, fe);
	}

	public static void invokeSendImageFromPath(SingleChatDetail detail, String filePath) {
		detail.sendImageFromPath(filePath);
	}

	public static void invokeQueuePendingDownload(SingleChatDetail detail, String md5Key, FileRecord fe) {
		detail.queuePendingDownload(md5Key, fe);
	}

	public static void invokeSetAutoScroll(SingleChatDetail detail, boolean isAutoScroll) {
		detail.setAutoScroll(isAutoScroll);
	}

	public static boolean invokeSendMessageViaService(SingleChatDetail detail, String message, MessageRecord msg) {
		return detail.sendMessageViaService(message, msg);
	}

	/**
	 * Changes the mode used by the next send without touching the stored setting, which onResume
	 * reads again.
	 */
	public static int setMessageMode(SingleChatDetail detail, int messageMode) {
		detail.messageMode = messageMode;
		return messageMode;
	}

	public static long setRecordStartTime(SingleChatDetail detail, long recordStartTime) {
		detail.recordStartTime = recordStartTime;
		return recordStartTime;
	}

	public static String invokeRebuildThumbUrl(SingleChatDetail detail, String imgUrl) {
		return detail.rebuildThumbUrl(imgUrl);
	}

	public static void invokeUpdateBuddyPresence(SingleChatDetail detail) {
		detail.updateBuddyPresence();
	}

	public static void invokeSendFileMessage(SingleChatDetail detail, MessageRecord msg, FileRecord fe) {
		detail.sendFileMessage(msg, fe);
	}

	public static boolean setRecordingActive(SingleChatDetail detail, boolean recordingActive) {
		detail.recordingActive = recordingActive;
		return recordingActive;
	}

	/**
	 * In the shown code this setter is the only way recordState reaches 2, the state in which
	 * stopRecorder calls MediaRecorder.stop.
	 */
	public static int setRecordState(SingleChatDetail detail, int recordState) {
		detail.recordState = recordState;
		return recordState;
	}

	public static ChatMessageAdapter getMessageAdapter(SingleChatDetail detail) {
		return detail.messageAdapter;
	}

	public static boolean invokeStartRecording(SingleChatDetail detail, String filepath) {
		return detail.startRecording(filepath);
	}

	public static boolean setPendingVoice(SingleChatDetail detail, boolean pendingVoice) {
		detail.pendingVoice = pendingVoice;
		return pendingVoice;
	}

	public static PopupWindow getMicPopup(SingleChatDetail detail) {
		return detail.micPopup;
	}

	public static void invokeLaunchCamera(SingleChatDetail detail) {
		detail.launchCamera();
	}

	public static void invokeLaunchImagePicker(SingleChatDetail detail) {
		detail.launchImagePicker();
	}

	/**
	 * Null for numbers without a buddy record.
	 */
	public static BuddyRecord getBuddyEntry(SingleChatDetail detail) {
		return detail.buddyEntry;
	}

	public static void invokeShowMoreDialog(SingleChatDetail detail) {
		detail.showMoreDialog();
	}

	public static EditText getInputEdit(SingleChatDetail detail) {
		return detail.inputEdit;
	}

	public static int getPlayingMsgId(SingleChatDetail detail) {
		return detail.playingMsgId;
	}

	public static Runnable getPlaybackStopRunnable(SingleChatDetail detail) {
		return detail.playbackStopRunnable;
	}

	public static Handler getHandler(SingleChatDetail detail) {
		return detail.handler;
	}

	public static void invokeStopVoice(SingleChatDetail detail) {
		detail.stopVoice();
	}

	public static long getRecordStartTime(SingleChatDetail detail) {
		return detail.recordStartTime;
	}

	public static void invokeHideMicPopup(SingleChatDetail detail) {
		detail.hideMicPopup();
	}

	public static boolean isRecordingActive(SingleChatDetail detail) {
		return detail.recordingActive;
	}

	public static MediaRecorder getRecorder(SingleChatDetail detail) {
		return detail.recorder;
	}

	public static TextView getRecordTimerView(SingleChatDetail detail) {
		return detail.recordTimerView;
	}

	public static DrawImageView getMicDrawView(SingleChatDetail detail) {
		return detail.micDrawView;
	}

	public static MediaPlayer getVoicePlayer(SingleChatDetail detail) {
		// Null after stopVoice until the next playVoice creates a player.
		return detail.voicePlayer;
	}

	public static int getPlaybackDuration(SingleChatDetail detail) {
		return detail.playbackDuration;
	}

	public static DrawImageView getPlayingProgressView(SingleChatDetail detail) {
		// The bubble view that resetPlaybackProgress and the progress runnable update; it can be
		// null before any voice was tapped.
		return detail.playingProgressView;
	}

	public static void invokeResetPlaybackProgress(SingleChatDetail detail) {
		detail.resetPlaybackProgress();
	}

	public static boolean getHasDisplayName(SingleChatDetail detail) {
		return detail.hasDisplayName;
	}

	public static void invokeStartVoiceRecord(SingleChatDetail detail) {
		detail.startVoiceRecord();
	}

	public static RecordStartTask getRecordTask(SingleChatDetail detail) {
		return detail.recordTask;
	}
}
