package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.ListView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import com.qihoo360.kouxin.ui.singlechat.ImagePreviewActivity;
import com.qihoo360.kouxin.ui.singlechat.ImageViewerActivity;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import unnamed.AppEnv;
import unnamed.ChatDataStore;
import unnamed.FileRecord;
import unnamed.MessageRecord;
import unnamed.Utils;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaChatTest extends BuddyChatBase {
    private SingleChatDetail chat;

    private void chatWithBuddy() throws Exception {
        AppHarness.ownCard();
        buddies(true);
        chat = AppHarness.open(SingleChatDetail.class, new Intent(AppHarness.app(), SingleChatDetail.class)
                .putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", buddy.mobile));
    }

    /** The file's URL that the buddy's client got, checked to carry the kind of file. */
    private String receivedFileUrl(String kind) {
        Message m = (Message) inbox.nextResult(20000);
        assertNotNull(m);
        PacketExtension oob = m.getExtension("x", "jabber:x:oob");
        assertNotNull(oob);
        assertTrue(oob.toXML().contains("<desc>" + kind + "</desc>"));
        return m.getBody();
    }

    private byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url + "&uid=" + buddy.jid).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void recordedVoicesReachTheBuddy() throws Exception {
        chatWithBuddy();
        for (int i = 1; i <= 2; i++) {
            byte[] voice = record(i);
            assertArrayEquals(voice, download(receivedFileUrl("voice")));
        }
    }

    @Test
    public void aVoiceToAnOfflineBuddyOffersAnSmsToTellThem() throws Exception {
        AppEnv.saveMessageMode(AppHarness.app(), 1);
        chatWithBuddy();
        AppHarness.waitFor("the buddy online", 10000, () -> SingleChatDetail.isBuddyOnline(chat));
        other.disconnect();
        AppHarness.waitFor("the buddy offline", 10000, () -> !SingleChatDetail.isBuddyOnline(chat));
        record(3);
        AppHarness.waitFor("the offer", 20000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppHarness.answerDialog(true);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(buddy.mobile, sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).contains("语音消息"));
    }

    /** Holds the voice button, lets the phone's recorder write a file, and lets go. */
    private byte[] record(int n) throws Exception {
        android.view.View button = chat.findViewById(R.id.sdd_ll_send_voice);
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppHarness.waitFor("recording", 5000, () -> SingleChatDetail.getRecordState(chat) == 2);
        ShadowMediaRecorder recorder = shadowOf(SingleChatDetail.getRecorder(chat));
        byte[] voice = amr(n);
        Files.write(new File(recorder.getOutputPath()).toPath(), voice);
        Thread.sleep(1200);
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1200, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        return voice;
    }

    private static byte[] amr(int n) {
        byte[] voice = Arrays.copyOf("#!AMR\n".getBytes(), 6 + 32 * 10);
        Arrays.fill(voice, 6, voice.length, (byte) n);
        return voice;
    }

    @Test
    public void aVoiceFromTheBuddyIsDownloadedAndPlayed() throws Exception {
        chatWithBuddy();
        sendFile(amr(7), false, "voice", "601");
        AppHarness.waitFor("the voice played", 20000, () -> SingleChatDetail.getPlayingMsgId(chat) > 0);
        MessageRecord voice = ChatDataStore.getMessageById(chat.getContentResolver(), SingleChatDetail.getPlayingMsgId(chat));
        FileRecord file = ChatDataStore.getFileByMessageId(chat.getContentResolver(), voice.id);
        assertArrayEquals(amr(7), Files.readAllBytes(new File(file.path).toPath()));
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(file.path),
                shadowOf(SingleChatDetail.getVoicePlayer(chat)).getDataSource());

        sendFile(amr(8), false, "voice", "602");
        AppHarness.waitFor("the second voice", 20000, () -> SingleChatDetail.getPlayingMsgId(chat) != voice.id
                && SingleChatDetail.getPlayingMsgId(chat) > 0);
    }

    /** The buddy's client uploads a file to the files endpoint and sends its URL. */
    private void sendFile(byte[] bytes, boolean image, String kind, String id) throws Exception {
        String url = upload(buddy.jid, bytes, image);
        Message m = new Message(me.jid + "@chat.example", Message.Type.chat);
        m.setPacketID(id);
        m.setProperty("msgType", "msg");
        m.setBody(url);
        DefaultPacketExtension oob = new DefaultPacketExtension("x", "jabber:x:oob");
        oob.setValue("url", org.jivesoftware.smack.util.StringUtils.escapeForXML(url));
        oob.setValue("desc", kind);
        m.addExtension(oob);
        other.sendPacket(m);
    }

    private static String upload(String uid, byte[] bytes, boolean image) throws Exception {
        String sig = Utils.md5HexOfString("format=json" + "uid=" + uid + "files.example");
        HttpURLConnection c = (HttpURLConnection) new URL("http://files.example/upload_new.php?format=json&uid="
                + uid + "&sig=" + sig).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        if (image) {
            c.setRequestProperty("X-Image", "png");
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes());
            out.write(bytes);
            out.write("\r\n--part--\r\n".getBytes());
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void picturesFromTheGalleryArePreviewedAndReachTheBuddy() throws Exception {
        chatWithBuddy();
        for (int color : new int[] {0xFF3D7CC9, 0xFF28A96B}) {
            File picture = new File(AppHarness.app().getCacheDir(), color + ".jpg");
            Files.write(picture.toPath(), jpeg(color));
            chat.findViewById(R.id.sdd_ll_send_image).performClick();
            Intent pick = shadowOf(AppHarness.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            AppHarness.result(chat, 4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            ImagePreviewActivity preview = (ImagePreviewActivity) AppHarness.next();
            preview.findViewById(R.id.btn_confirm).performClick();
            Intent confirmed = shadowOf(preview).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
            AppHarness.result(chat, 5, Activity.RESULT_OK, confirmed);

            String url = receivedFileUrl("image");
            assertTrue(url.matches(".*fileid=.*&sig=.*&thumbid=[0-9a-f]+$"));
            assertTrue(download(url).length > 0);
        }
    }

    @Test
    public void aPictureFromTheBuddyShowsItsThumbnailAndOpensInTheViewer() throws Exception {
        chatWithBuddy();
        sendFile(jpeg(0xFFE0822A), true, "image", "701");
        ListView rows = chat.findViewById(R.id.dialog_dd_detail);
        AppHarness.waitFor("the picture", 10000, () -> rows.getChildCount() == 1);
        MessageRecord picture = ChatDataStore.readMessage((android.database.Cursor) rows.getAdapter().getItem(0));
        AppHarness.waitFor("the thumbnail", 10000, () -> !ChatDataStore.getFileByMessageId(
                chat.getContentResolver(), picture.id).path.isEmpty());

        rows.performItemClick(rows.getChildAt(0), 0, picture.id);
        AppHarness.waitFor("the picture saved", 10000, () -> !ChatDataStore.getFileByMessageId(
                chat.getContentResolver(), picture.id).additionalInfo.isEmpty());
        rows.performItemClick(rows.getChildAt(0), 0, picture.id);
        ImageViewerActivity viewer = (ImageViewerActivity) AppHarness.next();
        assertFalse(viewer.isFinishing());
    }
}
