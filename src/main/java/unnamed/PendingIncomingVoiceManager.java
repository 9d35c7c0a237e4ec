/*
 * Two-stage pipeline for incoming voice messages. A broadcast receiver feeds message ids into
 * incomingQueue. The incoming thread looks up each message, downloads its audio bytes, writes them
 * to an .amr file, records the path and duration, and updates outgoing_status. It then queues a
 * PlayingVoice for the playing thread, which broadcasts each item for playback. Each thread waits
 * on its own lock object when its queue is empty and is woken by notifyAll after a put. start
 * launches both threads and the receiver; stop tears all three down and resets the status of a
 * download still in progress.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PendingIncomingVoiceManager {
    private String account = null;
    private Context context = null;
    private Thread incomingThread = null;
    /**
     * Zero-length arrays used only as monitors: incomingLock wakes the download loop, and
     * playingLock wakes the broadcast loop.
     */
    private final byte[] incomingLock = new byte[0];
    /**
     * Stop flags that each loop checks once per pass. They are set by stop and by the loops' own
     * exception paths, and cleared by start.
     */
    private boolean incomingStopped = false;
    private IncomingVoiceReceiver incomingReceiver = null;
    /**
     * Raw-typed queues: incomingQueue holds IncomingVoiceInfo items and playingQueue holds
     * PlayingVoice items.
     */
    private BlockingQueue incomingQueue;
    private Thread playingThread = null;
    private final byte[] playingLock = new byte[0];
    private boolean playingStopped = false;
    private BlockingQueue playingQueue;
    private FilePipeClient voiceCodec = null;
    /**
     * Set to 1 while a download is under way, together with downloadingMessageId. If stop runs
     * while it is 1, stop writes status 0 back to that message.
     */
    private int downloading = 0;
    private int downloadingMessageId = 0;
    private int slot = 0;

    public PendingIncomingVoiceManager(Context paramContext, int paramInt, String paramString) {
        this.context = paramContext;
        this.slot = paramInt;
        this.account = paramString;
        this.voiceCodec = new FilePipeClient();
        this.incomingQueue = new LinkedBlockingQueue();
        this.playingQueue = new LinkedBlockingQueue();
    }

    /**
     * Sends the PlayingVoice as a Serializable extra, so receivers must read it back under the
     * same extra key.
     */
    private void sendPlayVoiceBroadcast(PlayingVoice paramQueuedPlayingVoice) {
        Utils.doNothing("PendingIncomingVoiceManager", "sendOnPlayVoiceBroadCast ---------- QueuedPlayingVo:" + paramQueuedPlayingVoice.messageId);
        Intent localIntent = new Intent("com.qihoo360.gaoyaguo.message.onplayvoice");
        localIntent.putExtra("com.qihoo360.gaoyaguo.extra.playingvo", paramQueuedPlayingVoice);
        this.context.sendBroadcast(localIntent);
    }

    /**
     * Cancels voiceCodec before setting the flag, so an in-flight download is asked to stop as
     * well. The interrupt wakes the thread if it is waiting on incomingLock, and incomingLoop then
     * ends.
     */
    private void stopIncomingThread() {
        this.voiceCodec.cancel();
        this.incomingStopped = true;
        if (this.incomingThread != null) {
            this.incomingThread.interrupt();
        }
        this.incomingThread = null;
        Utils.doNothing("PendingIncomingVoiceManager", "IncomingVoiceThread ------- stop !");
    }

    /**
     * The interrupt breaks the playing thread out of its wait, and playingLoop's exception path
     * then ends it. Queued items are dropped, so nothing queued before stop is broadcast
     * afterwards.
     */
    private void stopPlayingThread() {
        this.playingStopped = true;
        if (this.playingThread != null) {
            this.playingThread.interrupt();
        }
        this.playingThread = null;
        this.playingQueue.clear();
        Utils.doNothing("PendingIncomingVoiceManager", "PlayingThread ------- stop !");
    }

    /**
     * Takes one item per pass and sleeps on playingLock once the queue is empty. poll never
     * blocks, so an empty queue yields null, which simply falls through to the wait.
     */
    final void playingLoop() {
        while (!this.playingStopped) {
            try {
                PlayingVoice localPlayingVoice = (PlayingVoice) this.playingQueue.poll();
                if (localPlayingVoice != null) {
                    Utils.doNothing("PendingIncomingVoiceManager", "mPlayingQueue.poll ------------------------- vo.path:" + localPlayingVoice.path);
                    // An item taken while external storage is not mounted is discarded, not put
                    // back, because its file is on /sdcard.
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        sendPlayVoiceBroadcast(localPlayingVoice);
                    }
                }
                // Waits only when nothing is left. The notifyAll that incomingLoop issues after
                // each put, on this same lock, ends the wait.
                if (this.playingQueue.isEmpty()) {
                    synchronized (this.playingLock) {
                        Utils.doNothing("PendingIncomingVoiceManager", "PLAYQ_LOCK ------------------------- wait ...");
                        this.playingLock.wait();
                    }
                    continue;
                }
            } catch (Exception localException) {
                localException.printStackTrace();
                this.playingStopped = true;
                this.playingQueue.clear();
            }
        }
    }

    /**
     * Handles one queued id per pass: set status 1, download, save the file, then set status 2, or
     * -1 if no bytes came back. On success it hands the file to the playing queue. When the queue
     * is empty it waits on incomingLock until putIncomingVoice or an interrupt wakes it.
     */
    final void incomingLoop() {
        while (!this.incomingStopped) {
            try {
                Utils.doNothing("PendingIncomingVoiceManager", "mIncomingVoiceQueue ------------------------- size:" + this.incomingQueue.size());
                IncomingVoiceInfo localIncomingVoiceInfo = (IncomingVoiceInfo) this.incomingQueue.poll();
                Utils.doNothing("PendingIncomingVoiceManager", "qivvo ------------------------- qivvo:" + localIncomingVoiceInfo);
                if (localIncomingVoiceInfo != null) {
                    Utils.doNothing("PendingIncomingVoiceManager", "mIncomingVoiceQueue.poll ------------------------- qivvo.messageid:" + localIncomingVoiceInfo.messageId + " SimState:" + Utils.getSimState2(this.context));
                    // Without mounted external storage the id is discarded and the message status
                    // is left unchanged.
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        MessageRecord localMessageRecord = ChatDataStore.getMessageById(this.context.getContentResolver(), localIncomingVoiceInfo.messageId);
                        FileRecord localFileRecord = ChatDataStore.getFileByMessageId(this.context.getContentResolver(), localMessageRecord.id);
                        ContentValues localContentValues2 = new ContentValues();
                        // Status 1 is written before the download starts. It later becomes 2 once
                        // bytes arrive, -1 if none arrive, or 0 if stop runs mid-download.
                        localContentValues2.put("outgoing_status", Integer.valueOf(1));
                        ChatDataStore.updateMessagesById(this.context.getContentResolver(), localMessageRecord.id, localContentValues2, null, null);
                        this.downloading = 1;
                        this.downloadingMessageId = localMessageRecord.id;
                        // The file name is the current time in tenths of a second, e.g. 1234567 ms
                        // divided by 100 gives 12345, so the path is
                        // /sdcard/kouxin/voice/12345.amr.
                        String str1 = "" + System.currentTimeMillis() / 100L;
                        // A null result takes the else branch below: the message gets status -1
                        // and nothing is queued for playing.
                        byte[] arrayOfByte = this.voiceCodec.downloadWithUid(localMessageRecord.body, this.context);
                        if (arrayOfByte != null) {
                            // The voice directory is created on first use, and mkdirs also creates
                            // any missing parent directories.
                            File localFile = new File("/sdcard/kouxin/voice/");
                            if (!localFile.exists()) {
                                localFile.mkdirs();
                            }
                            String str2 = "/sdcard/kouxin/voice/" + str1 + ".amr";
                            try {
                                FileOutputStream localFileOutputStream = new FileOutputStream(str2, false);
                                BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(localFileOutputStream);
                                localBufferedOutputStream.write(arrayOfByte);
                                localBufferedOutputStream.flush();
                                localBufferedOutputStream.close();
                                localFileOutputStream.close();
                                ContentValues localContentValues3 = new ContentValues();
                                localContentValues3.put("path", str2);
                                // The duration is stored as the seconds followed by a double-quote
                                // character, e.g. 7 seconds is stored as 7 then ".
                                localContentValues3.put("additional_info", AudioUtil.getAudioSeconds(str2) + "\"");
                                ChatDataStore.updateFile(this.context.getContentResolver(), localFileRecord.id, localContentValues3, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ContentValues localContentValues4 = new ContentValues();
                                localContentValues4.put("outgoing_status", Integer.valueOf(-1));
                                ChatDataStore.updateMessagesById(this.context.getContentResolver(), localMessageRecord.id, localContentValues4, null, null);
                            }
                            ContentValues localContentValues5 = new ContentValues();
                            localContentValues5.put("outgoing_status", Integer.valueOf(2));
                            ChatDataStore.updateMessagesById(this.context.getContentResolver(), localMessageRecord.id, localContentValues5, null, null);
                            // Clearing the flag here tells stop there is no longer a message to
                            // reset.
                            this.downloading = 0;
                            Utils.doNothing("PendingIncomingVoiceManager", "downloadFile ok ------- filepath:" + str2);
                            // The put and notifyAll run while holding playingLock, because
                            // notifyAll requires owning that monitor. This wakes playingLoop if it
                            // is waiting.
                            synchronized (this.playingLock) {
                                PlayingVoice localPlayingVoice = new PlayingVoice();
                                localPlayingVoice.messageId = localMessageRecord.id;
                                localPlayingVoice.attachmentId = localFileRecord.id;
                                localPlayingVoice.path = str2;
                                try {
                                    this.playingQueue.put(localPlayingVoice);
                                    this.playingLock.notifyAll();
                                    Utils.doNothing("PendingIncomingVoiceManager", "mPlayingQueue put ------- vo.path:" + localPlayingVoice.path);
                                } catch (InterruptedException localInterruptedException) {
                                    localInterruptedException.printStackTrace();
                                }
                            }
                        } else {
                            ContentValues localContentValues1 = new ContentValues();
                            localContentValues1.put("outgoing_status", Integer.valueOf(-1));
                            ChatDataStore.updateMessagesById(this.context.getContentResolver(), localMessageRecord.id, localContentValues1, null, null);
                        }
                    }
                }
                // Waits only when the queue is empty, so ids that arrived during a download are
                // handled straight away.
                if (this.incomingQueue.isEmpty()) {
                    synchronized (this.incomingLock) {
                        Utils.doNothing("PendingIncomingVoiceManager", "INCOM_LOCK ------------------------- wait ...");
                        this.incomingLock.wait();
                    }
                    continue;
                }
            } catch (Exception localException2) {
                // Only an interrupt, which stopIncomingThread sends, ends the loop and clears the
                // queue. Any other exception is printed and the next pass continues.
                localException2.printStackTrace();
                if (localException2 instanceof InterruptedException) {
                    this.incomingStopped = true;
                    this.incomingQueue.clear();
                }
            }
        }
    }

    /**
     * Resets both stop flags, so a manager stopped earlier can start again with fresh threads.
     * Both threads start before the receiver is registered, so every broadcast id has a running
     * consumer.
     */
    public void start() {
        this.incomingStopped = false;
        this.incomingThread = new IncomingVoiceThread(this);
        this.incomingThread.setName("InTread");
        this.incomingThread.start();
        Utils.doNothing("PendingIncomingVoiceManager", "IncomingVoiceThread ------- start !");
        this.playingStopped = false;
        this.playingThread = new PlayingThread(this);
        this.playingThread.setName("PlayTread");
        this.playingThread.start();
        Utils.doNothing("PendingIncomingVoiceManager", "PlayingThread ------- start !");
        IntentFilter localIntentFilter = new IntentFilter("com.qihoo360.gaoyaguo.message.incomingvoice");
        this.incomingReceiver = new IncomingVoiceReceiver(this);
        this.context.registerReceiver(this.incomingReceiver, localIntentFilter);
    }

    /**
     * Runs on the receiver's thread. A LinkedBlockingQueue built without a capacity has no
     * practical bound, so put does not block. The notifyAll wakes incomingLoop if it is waiting on
     * an empty queue.
     */
    public void putIncomingVoice(int paramInt) {
        IncomingVoiceInfo localIncomingVoiceInfo = new IncomingVoiceInfo();
        localIncomingVoiceInfo.messageId = paramInt;
        try {
            this.incomingQueue.put(localIncomingVoiceInfo);
            Utils.doNothing("PendingIncomingVoiceManager", "putIncomingVoice2Queue ------------------------- vo.messageid:" + localIncomingVoiceInfo.messageId);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (this.incomingLock) {
            this.incomingLock.notifyAll();
        }
    }

    /**
     * Stops the download thread first, then the playing thread, then unregisters the receiver so
     * no new ids arrive.
     */
    public void stop() {
        stopIncomingThread();
        stopPlayingThread();
        if (this.incomingReceiver != null) {
            this.context.unregisterReceiver(this.incomingReceiver);
        }
        if (1 == this.downloading) {
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("outgoing_status", Integer.valueOf(0));
            ChatDataStore.updateMessagesById(this.context.getContentResolver(), this.downloadingMessageId, localContentValues, null, null);
        }
    }

    /**
     * Drops voices not yet broadcast. An item playingLoop has already taken is still sent.
     */
    public void clearPlayingQueue() {
        this.playingQueue.clear();
        Utils.doNothing("PendingIncomingVoiceManager", "clearPlayingQueue ------- clearPlayingQueue !");
    }
}
