package com.qihoo360.kouxin;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;

import unnamed.ChatDataStore;

/** What the chat tests share: two buddies, the app logged in as one, the other's own client online. */
public abstract class BuddyChatBase {
    protected AppHarness.Account me, buddy;
    protected XMPPConnection other;
    protected PacketCollector inbox;

    @After
    public void tearDown() throws Exception {
        if (other != null) {
            other.disconnect();
        }
        AppHarness.stopAll();
    }

    /** Sets the two buddies up; inAddressBook also puts the buddy in the phone's address book. */
    protected void buddies(boolean inAddressBook) throws Exception {
        me = AppHarness.newAccount("Me");
        buddy = AppHarness.newAccount("Buddy");
        AppHarness.befriend(me, buddy);
        AppHarness.signIn(me);
        if (inAddressBook) {
            AppHarness.addContact("Buddy", buddy.mobile);
        }
        AppHarness.startServices();
        // Stored, not only cached: the chat screen takes the buddy's id from the record.
        AppHarness.waitFor("the buddy", 20000, () -> ChatDataStore.buddyCache.containsKey(buddy.mobile)
                && ChatDataStore.buddyCache.get(buddy.mobile).id > 0);
        other = AppHarness.client(buddy, "kouxin");
        inbox = other.createPacketCollector(new PacketTypeFilter(Message.class));
    }
}
