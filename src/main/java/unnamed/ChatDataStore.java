/*
 * Static helpers that read and write chat data through a ContentResolver: buddies, recommended
 * buddies, conversation threads, messages, attached files, group chats and subscribed XMPP
 * contacts, each behind its own content URI. The read* methods turn a cursor row into a record
 * object by looking up every column by name, and the insert and add methods turn record objects
 * back into ContentValues. Adding a message first finds or creates its thread with
 * updateThreadForMessage and only then inserts the message, so each thread row carries a summary
 * of its latest message and an unread counter. Deleting a message recomputes that summary from the
 * messages that remain. A static buddy map keyed by phone hash and a static lock object held
 * around message and file writes are shared by all callers in the process.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds no instance state: every member except the private constructor is static, so callers pass
 * the ContentResolver or Activity on each call.
 */
public class ChatDataStore
{
  /**
   * Columns that readThread maps into ThreadRecord. readThread finds columns by name, so this
   * order only matters to code that reads the cursors from queryThreads or queryThreadsByType by
   * position.
   */
  public static final String[] threadProjection = { "_id", "buddy_id", "buddy_display_name", "last_msg_body", "last_msg_time", "last_msg_receive_type", "last_msg_type", "last_msg_file_type", "unread_count", "chat_type", "group_id", "phone_number" };

  /**
   * Buddy table columns. is_new_buddy is the only column here that recommendProjection lacks,
   * which matches readRecommendBuddy never reading that field.
   */
  public static final String[] buddyProjection = { "_id", "display_name", "roster_name", "account_name", "phone_md5", "email_md5", "photo_path", "photo_version", "status", "type", "source_type", "modified", "recommend_path", "is_new_buddy", "friends_in_common" };
  public static final String[] recommendProjection = { "_id", "display_name", "roster_name", "account_name", "phone_md5", "email_md5", "photo_path", "photo_version", "status", "type", "source_type", "modified", "recommend_path", "friends_in_common" };
  /**
   * Every message query in this class uses this projection, so each MessageRecord from readMessage
   * has all these fields filled. The attached file is not part of it and has to be fetched with
   * getFileByMessageId.
   */
  public static final String[] messageProjection = { "_id", "body", "read", "time", "sender_id", "send_mode", "type", "receive_type", "outgoing_status", "thread_id", "chat_type", "group_name", "phone_number", "status", "msg_id_in_send_db" };
  /**
   * Columns of a file row, read by getFileByMessageId and mapped by readFile.
   */
  public static final String[] fileProjection = { "_id", "name", "path", "message_id", "thread_id", "type", "size", "status", "additional_info" };
  /**
   * Group chat columns: a display name, the account_name that updateThreadForMessage matches
   * against a message's groupName, and ten member slots.
   */
  public static final String[] groupProjection = { "_id", "display_name", "account_name", "member1", "member2", "member3", "member4", "member5", "member6", "member7", "member8", "member9", "member10" };
  /**
   * from is an SQL keyword, so the column is written in SQLite's square-bracket quoting to make it
   * usable in a projection.
   */
  public static final String[] weiboProjection = { "_id", "weibo_id", "weibo_token", "[from]" };
  /**
   * Buddies keyed by phoneMd5. insertBuddy adds entries, deleteBuddy removes them, clearAll
   * empties the map and countCachedPhones looks thread phone numbers up in it. loadBuddyCache
   * builds a fresh map of the same shape but does not assign it here. ConcurrentHashMap rejects
   * null keys, so a record with a null phoneMd5 makes put or remove throw.
   */
  public static ConcurrentHashMap<String, BuddyRecord> buddyCache = new ConcurrentHashMap<String, BuddyRecord>();

  /**
   * Used only as a monitor. addMessage, addMessages and getFileByMessageId synchronize on it, so
   * within one process a message insert and its file insert cannot interleave with another of
   * those blocks. Other writes in this class do not take it.
   */
  private static byte[] writeLock = new byte[0];
  /**
   * Columns of a subscription row, mapped into SubscribeRecord by readXmppContact.
   */
  public static final String[] xmppProjection = { "_id", "jid", "nickname", "status", "photouri" };

  /**
   * Not instantiable; all access goes through the static methods.
   */
  private ChatDataStore()
  {
  }

  /**
   * Counts thread rows whose phone_number is a key in buddyCache. The cache keys are phoneMd5
   * values, so a thread counts only when its stored phone_number equals that hash string. Example:
   * threads with numbers A, B and null and cache keys {A, C} give 1. A null cursor or an empty
   * result returns 0.
   */
  public static int countCachedPhones(ContentResolver paramContentResolver)
  {
    Cursor localCursor = paramContentResolver.query(ThreadContract.CONTENT_URI, threadProjection, null, null, "last_msg_time DESC");
    if ((localCursor == null) || (localCursor.getCount() == 0))
      return 0;
    int i = 0;
    localCursor.moveToFirst();
    // str is declared outside the loop, so a row without the column would be checked against the
    // previous row's value. phone_number is in threadProjection, so in practice each row reads its
    // own value.
    String str = null;
    do
    {
      int j = localCursor.getColumnIndex("phone_number");
      if (j >= 0)
        str = localCursor.getString(j);
      // containsKey throws on a null key, so a thread row with a null phone_number is not counted.
      if ((str != null) && buddyCache.containsKey(str))
        ++i;
    }
    while (localCursor.moveToNext());
    localCursor.close();
    Utils.doNothing("stat", "num is " + i);
    return i;
  }

  /**
   * Deletes a buddy by row id together with its single-chat thread. It loads the buddy (returning
   * 0 if there is none), drops the cache entry, and deletes the first chat_type 0 thread whose
   * phone_number equals the buddy's phoneMd5 through deleteThread. It then deletes the buddy row
   * and returns that delete count. A failure while finding or deleting the thread returns 0 before
   * the buddy row is touched, but the cache entry is already gone by then.
   */
  public static int deleteBuddy(ContentResolver paramContentResolver, int paramInt)
  {
    BuddyRecord localBuddyRecord = getBuddyById(paramContentResolver, paramInt);
    if (localBuddyRecord == null)
      return 0;
    // If phoneMd5 is null, remove throws here, outside the try below, because ConcurrentHashMap
    // accepts no null keys.
    if (buddyCache != null)
      buddyCache.remove(localBuddyRecord.phoneMd5);
    try
    {
      // String.valueOf turns a null phoneMd5 into the text "null", so the query then only matches
      // a thread stored with that literal value.
      Cursor localCursor = paramContentResolver.query(ThreadContract.CONTENT_URI, new String[] { "_id" }, "chat_type=0 and phone_number=?", new String[] { String.valueOf(localBuddyRecord.phoneMd5) }, null);
      if ((localCursor != null) && (localCursor.getCount() > 0))
      {
        int i = 0;
        // Only the first matching thread is removed; if several single-chat threads share the
        // value, the others stay.
        if (localCursor.moveToFirst())
          i = localCursor.getInt(0);
        localCursor.close();
        deleteThread(paramContentResolver, i);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return 0;
    }
    // This line is reached only after the thread lookup and deletion ran without an exception.
    return paramContentResolver.delete(ContentUris.withAppendedId(BuddyColumns.CONTENT_URI, paramInt), null, null);
  }

  /**
   * Deletes one message by id and then rebuilds the summary of the thread for its phone number.
   * The message's phone_number and type are read first because both are needed after the row is
   * gone. Type 2 triggers removal of the attached file from disk and of its file rows. The phone
   * number selects the remaining messages, and the newest of them becomes the thread's last
   * message. Returns the number of message rows deleted.
   */
  public static int deleteMessage(ContentResolver paramContentResolver, int paramInt)
  {
    Object localObject1 = "";
    // The default is 1 so that, if the message row cannot be read, no file cleanup is attempted.
    int i = 1;
    try
    {
      Cursor localCursor = paramContentResolver.query(ContentUris.withAppendedId(MessageColumns.CONTENT_URI, paramInt), new String[] { "phone_number", "type" }, null, null, null);
      if (localCursor != null)
      {
        if (localCursor.moveToFirst())
        {
          localObject1 = localCursor.getString(0);
          i = localCursor.getInt(1);
        }
        localCursor.close();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Type 2 marks a message with a file, the same value that addMessage and
    // updateThreadForMessage check before using MessageRecord.file.
    if (i == 2)
    {
      try
      {
        // Only the first file row's path is removed from disk, but the delete below removes every
        // file row with this message_id.
        Cursor localCursor = paramContentResolver.query(FileColumns.CONTENT_URI, new String[] { "path" }, "message_id=" + paramInt, null, null);
        if (localCursor != null)
        {
          if (localCursor.moveToFirst())
          {
            String str = localCursor.getString(0);
            if (!(TextUtils.isEmpty(str)))
            {
              File localFile = new File(str);
              if (localFile.exists())
                localFile.delete();
            }
          }
          localCursor.close();
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      // This runs even if reading the path failed, so no file row outlives its message through
      // this method.
      paramContentResolver.delete(FileColumns.CONTENT_URI, "message_id=" + paramInt, null);
    }
    int j = paramContentResolver.delete(ContentUris.withAppendedId(MessageColumns.CONTENT_URI, paramInt), null, null);
    // An empty or null number skips the summary refresh, so a thread found by buddy_id in
    // updateThreadForMessage keeps its old summary after this delete.
    if (!TextUtils.isEmpty((CharSequence)localObject1))
      try
      {
        // The match is on phone_number only, not on chat_type. Sorting by time DESC puts the
        // newest remaining message on the first row.
        Cursor localCursor = paramContentResolver.query(MessageColumns.CONTENT_URI, messageProjection, "phone_number=?", new String[] { String.valueOf(localObject1) }, "time DESC");
        if (localCursor != null)
        {
          ContentValues localContentValues = new ContentValues();
          if (localCursor.moveToFirst())
          {
            MessageRecord localMessageRecord = readMessage(localCursor);
            FileRecord localFileRecord;
            localContentValues.put("buddy_id", Integer.valueOf(localMessageRecord.senderId));
            localContentValues.put("last_msg_body", localMessageRecord.body);
            localContentValues.put("last_msg_time", Long.valueOf(localMessageRecord.time));
            localContentValues.put("last_msg_type", Integer.valueOf(localMessageRecord.type));
            // last_msg_file_type is written only when the newest message is type 2 and has a file
            // row. Otherwise the thread keeps whatever file type it had before.
            if (localMessageRecord.type == 2)
            {
              localFileRecord = getFileByMessageId(paramContentResolver, localMessageRecord.id);
              if (localFileRecord != null)
                localContentValues.put("last_msg_file_type", Integer.valueOf(localFileRecord.type));
            }
            localContentValues.put("last_msg_receive_type", Integer.valueOf(localMessageRecord.receivedType));
          }
          else
          {
            // With no messages left, the thread stays but is reset to an empty body, type -1,
            // receive type 1 and the current time. That time puts it first in the last_msg_time
            // DESC order used by queryThreads.
            localContentValues.put("last_msg_body", "");
            localContentValues.put("last_msg_time", Long.valueOf(System.currentTimeMillis()));
            localContentValues.put("last_msg_type", Integer.valueOf(-1));
            localContentValues.put("last_msg_receive_type", Integer.valueOf(1));
          }
          // This updates every thread row with this phone_number, whatever its chat_type.
          updateThreadByPhone(paramContentResolver, (String)localObject1, localContentValues, null, null);
          localCursor.close();
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    return j;
  }

  /**
   * Empties the recommended-buddy table. Any exception is swallowed without logging, so callers
   * get no signal of failure.
   */
  public static void deleteRecommendBuddies(ContentResolver paramContentResolver)
  {
    try
    {
      paramContentResolver.delete(RecommendBuddyColumns.CONTENT_URI, null, null);
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Deletes recommended buddies by account name only after a query confirms at least one exists.
   * Every row with that account_name is deleted, not just the first one.
   */
  public static void deleteRecommendBuddy(ContentResolver paramContentResolver, String paramString)
  {
    Cursor localCursor = paramContentResolver.query(RecommendBuddyColumns.CONTENT_URI, recommendProjection, "account_name=?", new String[] { paramString }, null);
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
      {
        paramContentResolver.delete(RecommendBuddyColumns.CONTENT_URI, "account_name=?", new String[] { paramString });
        BuddyRecord localBuddyRecord = readRecommendBuddy(localCursor);
        localBuddyRecord.sourceType = 1;
      }
      localCursor.close();
    }
  }

  /**
   * Deletes a thread and the rows that belong to it, and returns the count of thread rows deleted,
   * or 0 if the id is unknown. For a group thread (chatType 1), the group chat row named by
   * groupId is deleted first. Messages and file rows are removed by thread_id; unlike
   * deleteMessage, this does not delete files on disk.
   */
  public static int deleteThread(ContentResolver paramContentResolver, int paramInt)
  {
    ThreadRecord localThreadRecord = getThreadById(paramContentResolver, paramInt);
    if (localThreadRecord == null)
      return 0;
    if (localThreadRecord.chatType == 1)
      paramContentResolver.delete(ContentUris.withAppendedId(GroupChatColumns.CONTENT_URI, localThreadRecord.groupId), null, null);
    paramContentResolver.delete(MessageColumns.CONTENT_URI, "thread_id=" + paramInt, null);
    paramContentResolver.delete(FileColumns.CONTENT_URI, "thread_id=" + paramInt, null);
    return paramContentResolver.delete(ContentUris.withAppendedId(ThreadContract.CONTENT_URI, paramInt), null, null);
  }

  /**
   * Returns 0 without deleting when no contact has this jid. Otherwise it deletes every row with
   * that jid and returns how many were deleted.
   */
  public static int deleteXmppContact(ContentResolver paramContentResolver, String paramString)
  {
    if (getXmppContactByJid(paramContentResolver, paramString) == null)
      return 0;
    return paramContentResolver.delete(SubscribeColumns.CONTENT_URI, "jid=?", new String[] { String.valueOf(paramString) });
  }

  /**
   * Wipes the eight tables this class uses and then the buddy cache. The deletes run in order, and
   * the first exception stops the rest and returns false: earlier tables stay emptied, while later
   * ones and the cache stay as they were.
   */
  public static boolean clearAll(ContentResolver paramContentResolver)
  {
    try
    {
      paramContentResolver.delete(BuddyColumns.CONTENT_URI, null, null);
      paramContentResolver.delete(RecommendBuddyColumns.CONTENT_URI, null, null);
      paramContentResolver.delete(MessageColumns.CONTENT_URI, null, null);
      paramContentResolver.delete(ThreadContract.CONTENT_URI, null, null);
      paramContentResolver.delete(FileColumns.CONTENT_URI, null, null);
      paramContentResolver.delete(GroupChatColumns.CONTENT_URI, null, null);
      paramContentResolver.delete(WeiboContract.CONTENT_URI, null, null);
      paramContentResolver.delete(SubscribeColumns.CONTENT_URI, null, null);
      if (buddyCache != null)
        buddyCache.clear();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Counts messages with receive_type 1 and read 0. String.format builds the selection
   * "receive_type=1 and read=0". Any exception, including the one a null cursor causes at
   * getCount, is caught and yields 0.
   */
  public static int countUnreadMessages(ContentResolver paramContentResolver)
  {
    int i = 0;
    try
    {
      String str = String.format("%s=%d and %s=%d", "receive_type", Integer.valueOf(1), "read", Integer.valueOf(0));
      Cursor localCursor = paramContentResolver.query(MessageColumns.CONTENT_URI, new String[] { "_id" }, str, null, null);
      i = localCursor.getCount();
      localCursor.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return i;
  }

  /**
   * Counts subscribed XMPP contacts. The finally block closes the cursor both on the normal return
   * and on the exception path. A null cursor or an exception gives 0.
   */
  public static int countXmppContacts(ContentResolver paramContentResolver)
  {
    int i = 0;
    Cursor localCursor = null;
    try
    {
      localCursor = paramContentResolver.query(SubscribeColumns.CONTENT_URI, new String[] { "_id" }, null, null, null);
      if (localCursor != null)
        i = localCursor.getCount();
      return i;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
    return 0;
  }

  /**
   * Returns the _id of the first thread with this phone_number, whatever its chat_type, or 0 when
   * none matches or the query fails. A null number is sent as the text "null".
   */
  public static int getThreadIdByPhone(ContentResolver paramContentResolver, String paramString)
  {
    int i = 0;
    try
    {
      Cursor localCursor = paramContentResolver.query(ThreadContract.CONTENT_URI, new String[] { "_id" }, "phone_number=?", new String[] { String.valueOf(paramString) }, null);
      if (localCursor != null)
      {
        if (localCursor.moveToFirst())
          i = localCursor.getInt(localCursor.getColumnIndex("_id"));
        localCursor.close();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return i;
  }

  /**
   * Returns the first contact with this jid. It returns null when there is no such contact, when
   * the cursor is null, or when the query throws.
   */
  public static SubscribeRecord getXmppContactByJid(ContentResolver paramContentResolver, String paramString)
  {
    try
    {
      Cursor localCursor = paramContentResolver.query(SubscribeColumns.CONTENT_URI, xmppProjection, "jid=?", new String[] { paramString }, null);
      if (localCursor != null)
      {
        SubscribeRecord localSubscribeRecord = null;
        if (localCursor.moveToFirst())
          localSubscribeRecord = readXmppContact(localCursor);
        localCursor.close();
        return localSubscribeRecord;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Returns only buddies with source_type 1, in the provider's default order because the sort
   * order is null.
   */
  public static ArrayList queryAllBuddies(ContentResolver paramContentResolver)
  {
    return queryBuddiesBySourceType(paramContentResolver, 1, null);
  }

  /**
   * paramString is the SQL ORDER BY clause, or null for the provider's default order. The
   * source_type value is concatenated into the selection. The result is an empty list when nothing
   * matches and null only when the cursor is null or reading fails.
   */
  public static ArrayList queryBuddiesBySourceType(ContentResolver paramContentResolver, int paramInt, String paramString)
  {
    try
    {
      Cursor localCursor = paramContentResolver.query(BuddyColumns.CONTENT_URI, buddyProjection, "source_type=" + paramInt, null, paramString);
      if (localCursor != null)
      {
        ArrayList localArrayList = new ArrayList(localCursor.getCount());
        // A new cursor sits before the first row, so moveToNext visits every row, starting with
        // the first.
        while (localCursor.moveToNext())
          localArrayList.add(readBuddy(localCursor));
        localCursor.close();
        return localArrayList;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Returns a live cursor over the chat_type 0 messages for one number, in the provider's default
   * order. managedQuery ties the cursor to the activity's lifecycle, so the activity, not the
   * caller, closes it.
   */
  public static Cursor queryMessagesByPhone(Activity paramActivity, String paramString)
  {
    try
    {
      Cursor localCursor = paramActivity.managedQuery(MessageColumns.CONTENT_URI, messageProjection, "phone_number=? and chat_type=0", new String[] { String.valueOf(paramString) }, null);
      return localCursor;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Returns messages with receive_type 2 and outgoing_status below 2, that is 0 or 1. The
   * selection ignores type, so any kind of message with those two values is included, and
   * MessageRecord.file stays unset. The finally block closes the cursor once the list is built.
   */
  public static ArrayList queryPendingFileMessages(ContentResolver paramContentResolver)
  {
    Cursor localCursor = null;
    try
    {
      localCursor = paramContentResolver.query(MessageColumns.CONTENT_URI, messageProjection, "receive_type=2 and outgoing_status<2", null, null);
      if (localCursor != null)
      {
        ArrayList localArrayList = new ArrayList(localCursor.getCount());
        while (localCursor.moveToNext())
          localArrayList.add(readMessage(localCursor));
        return localArrayList;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
    return null;
  }

  /**
   * Reads every recommended buddy. isNewBuddy stays unset on these records because
   * readRecommendBuddy does not read that column.
   */
  public static ArrayList queryRecommendBuddies(ContentResolver paramContentResolver)
  {
    try
    {
      Cursor localCursor = paramContentResolver.query(RecommendBuddyColumns.CONTENT_URI, recommendProjection, null, null, null);
      if (localCursor != null)
      {
        ArrayList localArrayList = new ArrayList(localCursor.getCount());
        while (localCursor.moveToNext())
          localArrayList.add(readRecommendBuddy(localCursor));
        localCursor.close();
        return localArrayList;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Activity-managed cursor over all threads, with the newest last_msg_time first.
   */
  public static Cursor queryThreads(Activity paramActivity)
  {
    try
    {
      Cursor localCursor = paramActivity.managedQuery(ThreadContract.CONTENT_URI, threadProjection, null, null, "last_msg_time DESC");
      return localCursor;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Only chat types 0 and 1 act as a filter. Any other value, such as 2 or -1, falls back to
   * queryThreads and lists all threads.
   */
  public static Cursor queryThreadsByType(Activity paramActivity, int paramInt)
  {
    if ((paramInt != 0) && (paramInt != 1))
      return queryThreads(paramActivity);
    try
    {
      String str1 = "chat_type=" + paramInt;
      String str2 = "last_msg_time DESC";
      Cursor localCursor = paramActivity.managedQuery(ThreadContract.CONTENT_URI, threadProjection, str1, null, str2);
      return localCursor;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * paramString is the ORDER BY clause, and null keeps the provider's order. As in
   * queryBuddiesBySourceType, no match gives an empty list and only a null cursor or a failure
   * gives null.
   */
  public static ArrayList queryXmppContacts(ContentResolver paramContentResolver, String paramString)
  {
    try
    {
      Cursor localCursor = paramContentResolver.query(SubscribeColumns.CONTENT_URI, xmppProjection, null, null, paramString);
      if (localCursor != null)
      {
        ArrayList localArrayList = new ArrayList(localCursor.getCount());
        while (localCursor.moveToNext())
          localArrayList.add(readXmppContact(localCursor));
        localCursor.close();
        return localArrayList;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Orders by _id descending, so rows with higher ids come first.
   */
  public static ArrayList queryXmppContactsDesc(ContentResolver paramContentResolver)
  {
    return queryXmppContacts(paramContentResolver, "_id DESC");
  }

  /**
   * Maps the current cursor row to a new BuddyRecord. Each column is looked up by name and read
   * only when its index is 0 or more, so a cursor with a narrower projection leaves the missing
   * fields at their defaults. displayName and rosterName are never null afterwards: a missing
   * column or an SQL NULL becomes "". The cursor is neither moved nor closed.
   */
  public static BuddyRecord readBuddy(Cursor paramCursor)
  {
    if (paramCursor == null)
      return null;
    BuddyRecord localBuddyRecord = new BuddyRecord();
    int i = paramCursor.getColumnIndex("_id");
    if (i >= 0)
      localBuddyRecord.id = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("display_name");
    if (i >= 0)
      localBuddyRecord.displayName = paramCursor.getString(i);
    if (localBuddyRecord.displayName == null)
      localBuddyRecord.displayName = "";
    i = paramCursor.getColumnIndex("roster_name");
    if (i >= 0)
      localBuddyRecord.rosterName = paramCursor.getString(i);
    if (localBuddyRecord.rosterName == null)
      localBuddyRecord.rosterName = "";
    i = paramCursor.getColumnIndex("account_name");
    if (i >= 0)
      localBuddyRecord.accountName = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("phone_md5");
    if (i >= 0)
      localBuddyRecord.phoneMd5 = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("email_md5");
    if (i >= 0)
      localBuddyRecord.emailMd5 = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("photo_path");
    if (i >= 0)
      localBuddyRecord.photoPath = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("photo_version");
    if (i >= 0)
      localBuddyRecord.photoVersion = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("status");
    if (i >= 0)
      localBuddyRecord.status = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("type");
    if (i >= 0)
      localBuddyRecord.type = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("source_type");
    if (i >= 0)
      localBuddyRecord.sourceType = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("modified");
    if (i >= 0)
      localBuddyRecord.modified = paramCursor.getLong(i);
    i = paramCursor.getColumnIndex("recommend_path");
    if (i >= 0)
      localBuddyRecord.recommendPath = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("friends_in_common");
    if (i >= 0)
      localBuddyRecord.friendsInCommon = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("is_new_buddy");
    if (i >= 0)
      localBuddyRecord.isNewBuddy = paramCursor.getInt(i);
    return localBuddyRecord;
  }

  /**
   * Uses the same by-name mapping as readBuddy, for file rows. No field has its null replaced, so
   * name, path and additionalInfo can be null.
   */
  public static FileRecord readFile(Cursor paramCursor)
  {
    if (paramCursor == null)
      return null;
    FileRecord localFileRecord = new FileRecord();
    int i = paramCursor.getColumnIndex("_id");
    if (i >= 0)
      localFileRecord.id = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("name");
    if (i >= 0)
      localFileRecord.name = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("path");
    if (i >= 0)
      localFileRecord.path = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("message_id");
    if (i >= 0)
      localFileRecord.messageId = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("thread_id");
    if (i >= 0)
      localFileRecord.threadId = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("type");
    if (i >= 0)
      localFileRecord.type = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("size");
    if (i >= 0)
      localFileRecord.size = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("status");
    if (i >= 0)
      localFileRecord.status = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("additional_info");
    if (i >= 0)
      localFileRecord.additionalInfo = paramCursor.getString(i);
    return localFileRecord;
  }

  /**
   * Maps one message row. The receive_type column goes to receivedType. The attached file is not
   * loaded; callers that need it pass the id read here to getFileByMessageId.
   */
  public static MessageRecord readMessage(Cursor paramCursor)
  {
    if (paramCursor == null)
      return null;
    MessageRecord localMessageRecord = new MessageRecord();
    int i = paramCursor.getColumnIndex("_id");
    if (i >= 0)
      localMessageRecord.id = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("body");
    if (i >= 0)
      localMessageRecord.body = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("read");
    if (i >= 0)
      localMessageRecord.read = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("time");
    if (i >= 0)
      localMessageRecord.time = paramCursor.getLong(i);
    i = paramCursor.getColumnIndex("sender_id");
    if (i >= 0)
      localMessageRecord.senderId = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("send_mode");
    if (i >= 0)
      localMessageRecord.sendMode = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("type");
    if (i >= 0)
      localMessageRecord.type = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("receive_type");
    if (i >= 0)
      localMessageRecord.receivedType = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("outgoing_status");
    if (i >= 0)
      localMessageRecord.outgoingStatus = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("thread_id");
    if (i >= 0)
      localMessageRecord.threadId = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("chat_type");
    if (i >= 0)
      localMessageRecord.chatType = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("group_name");
    if (i >= 0)
      localMessageRecord.groupName = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("phone_number");
    if (i >= 0)
      localMessageRecord.phoneNumber = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("status");
    if (i >= 0)
      localMessageRecord.status = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("msg_id_in_send_db");
    if (i >= 0)
      localMessageRecord.msgIdInSendDb = paramCursor.getInt(i);
    return localMessageRecord;
  }

  /**
   * Differs from readBuddy in two ways: is_new_buddy is never read, and only displayName has null
   * turned into "", so rosterName may stay null.
   */
  public static BuddyRecord readRecommendBuddy(Cursor paramCursor)
  {
    if (paramCursor == null)
      return null;
    BuddyRecord localBuddyRecord = new BuddyRecord();
    int i = paramCursor.getColumnIndex("_id");
    if (i >= 0)
      localBuddyRecord.id = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("display_name");
    if (i >= 0)
      localBuddyRecord.displayName = paramCursor.getString(i);
    if (localBuddyRecord.displayName == null)
      localBuddyRecord.displayName = "";
    i = paramCursor.getColumnIndex("roster_name");
    if (i >= 0)
      localBuddyRecord.rosterName = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("account_name");
    if (i >= 0)
      localBuddyRecord.accountName = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("phone_md5");
    if (i >= 0)
      localBuddyRecord.phoneMd5 = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("email_md5");
    if (i >= 0)
      localBuddyRecord.emailMd5 = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("photo_path");
    if (i >= 0)
      localBuddyRecord.photoPath = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("photo_version");
    if (i >= 0)
      localBuddyRecord.photoVersion = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("status");
    if (i >= 0)
      localBuddyRecord.status = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("type");
    if (i >= 0)
      localBuddyRecord.type = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("source_type");
    if (i >= 0)
      localBuddyRecord.sourceType = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("modified");
    if (i >= 0)
      localBuddyRecord.modified = paramCursor.getLong(i);
    i = paramCursor.getColumnIndex("recommend_path");
    if (i >= 0)
      localBuddyRecord.recommendPath = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("friends_in_common");
    if (i >= 0)
      localBuddyRecord.friendsInCommon = paramCursor.getInt(i);
    return localBuddyRecord;
  }

  /**
   * Maps one thread row. The chatType and groupId read here are what deleteThread uses to decide
   * whether a group chat row must be deleted too.
   */
  public static ThreadRecord readThread(Cursor paramCursor)
  {
    if (paramCursor == null)
      return null;
    ThreadRecord localThreadRecord = new ThreadRecord();
    int i = paramCursor.getColumnIndex("_id");
    if (i >= 0)
      localThreadRecord.id = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("buddy_id");
    if (i >= 0)
      localThreadRecord.buddyId = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("buddy_display_name");
    if (i >= 0)
      localThreadRecord.buddyDisplayName = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("last_msg_body");
    if (i >= 0)
      localThreadRecord.lastMsgBody = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("last_msg_time");
    if (i >= 0)
      localThreadRecord.lastMsgTime = paramCursor.getLong(i);
    i = paramCursor.getColumnIndex("last_msg_type");
    if (i >= 0)
      localThreadRecord.lastMsgType = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("last_msg_file_type");
    if (i >= 0)
      localThreadRecord.lastMsgFileType = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("last_msg_receive_type");
    if (i >= 0)
      localThreadRecord.lastMsgReceiveType = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("unread_count");
    if (i >= 0)
      localThreadRecord.unreadCount = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("chat_type");
    if (i >= 0)
      localThreadRecord.chatType = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("group_id");
    if (i >= 0)
      localThreadRecord.groupId = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("phone_number");
    if (i >= 0)
      localThreadRecord.phoneNumber = paramCursor.getString(i);
    return localThreadRecord;
  }

  /**
   * Maps one subscription row. status is read as a string here, unlike the integer status of
   * messages and files.
   */
  public static SubscribeRecord readXmppContact(Cursor paramCursor)
  {
    if (paramCursor == null)
      return null;
    SubscribeRecord localSubscribeRecord = new SubscribeRecord();
    int i = paramCursor.getColumnIndex("_id");
    if (i >= 0)
      localSubscribeRecord.id = paramCursor.getInt(i);
    i = paramCursor.getColumnIndex("jid");
    if (i >= 0)
      localSubscribeRecord.jid = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("nickname");
    if (i >= 0)
      localSubscribeRecord.nickname = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("status");
    if (i >= 0)
      localSubscribeRecord.status = paramCursor.getString(i);
    i = paramCursor.getColumnIndex("photouri");
    if (i >= 0)
      localSubscribeRecord.photoUri = paramCursor.getString(i);
    return localSubscribeRecord;
  }

  /**
   * Inserts a buddy unless one with the same account_name already exists; in that case it returns
   * null and changes nothing. On success it parses the new row id into paramBuddyRecord.id and
   * returns the URI. A failed insert returns null.
   */
  public static Uri insertBuddy(ContentResolver paramContentResolver, BuddyRecord paramBuddyRecord)
  {
    if (getBuddyByAccount(paramContentResolver, paramBuddyRecord.accountName) != null)
      return null;
    // The cache takes the caller's object itself, so later changes to the record show in the
    // cache. The entry is added before the insert and stays even if the insert fails.
    buddyCache.put(paramBuddyRecord.phoneMd5, paramBuddyRecord);
    // Turns a null displayName into "" the same way readBuddy does, so a stored record and the one
    // read back agree.
    if (paramBuddyRecord.displayName == null)
      paramBuddyRecord.displayName = "";
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("display_name", paramBuddyRecord.displayName);
    localContentValues.put("roster_name", paramBuddyRecord.rosterName);
    localContentValues.put("account_name", paramBuddyRecord.accountName);
    localContentValues.put("phone_md5", paramBuddyRecord.phoneMd5);
    localContentValues.put("email_md5", paramBuddyRecord.emailMd5);
    localContentValues.put("photo_path", paramBuddyRecord.photoPath);
    localContentValues.put("photo_version", paramBuddyRecord.photoVersion);
    localContentValues.put("status", paramBuddyRecord.status);
    localContentValues.put("type", Integer.valueOf(paramBuddyRecord.type));
    localContentValues.put("source_type", Integer.valueOf(paramBuddyRecord.sourceType));
    localContentValues.put("modified", Long.valueOf(paramBuddyRecord.modified));
    localContentValues.put("is_new_buddy", Integer.valueOf(paramBuddyRecord.isNewBuddy));
    localContentValues.put("recommend_path", paramBuddyRecord.recommendPath);
    localContentValues.put("friends_in_common", Integer.valueOf(paramBuddyRecord.friendsInCommon));
    try
    {
      Uri localUri = paramContentResolver.insert(BuddyColumns.CONTENT_URI, localContentValues);
      // Takes the second path segment as the id, so a returned URI whose two-segment path ends in
      // 17 sets id 17. A null URI, a missing segment or non-numeric text ends in the catch, and
      // the method returns null.
      paramBuddyRecord.id = Integer.parseInt((String)localUri.getPathSegments().get(1));
      Utils.doNothing("DATA", "buddy._id ---------------------------------- " + paramBuddyRecord.id);
      return localUri;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Inserts a recommended buddy with no duplicate check and no cache update. displayName is stored
   * as given, null included, and is_new_buddy is not written. The id is parsed from the returned
   * URI as in insertBuddy.
   */
  public static Uri insertRecommendBuddy(ContentResolver paramContentResolver, BuddyRecord paramBuddyRecord)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("display_name", paramBuddyRecord.displayName);
    localContentValues.put("roster_name", paramBuddyRecord.rosterName);
    localContentValues.put("account_name", paramBuddyRecord.accountName);
    localContentValues.put("phone_md5", paramBuddyRecord.phoneMd5);
    localContentValues.put("email_md5", paramBuddyRecord.emailMd5);
    localContentValues.put("photo_path", paramBuddyRecord.photoPath);
    localContentValues.put("photo_version", paramBuddyRecord.photoVersion);
    localContentValues.put("status", paramBuddyRecord.status);
    localContentValues.put("type", Integer.valueOf(paramBuddyRecord.type));
    localContentValues.put("source_type", Integer.valueOf(paramBuddyRecord.sourceType));
    localContentValues.put("modified", Long.valueOf(paramBuddyRecord.modified));
    localContentValues.put("recommend_path", paramBuddyRecord.recommendPath);
    localContentValues.put("friends_in_common", Integer.valueOf(paramBuddyRecord.friendsInCommon));
    try
    {
      Uri localUri = paramContentResolver.insert(RecommendBuddyColumns.CONTENT_URI, localContentValues);
      paramBuddyRecord.id = Integer.parseInt((String)localUri.getPathSegments().get(1));
      Utils.doNothing("DATA", "addRecommandBuddy buddy.account_name ---------------------------------- " + paramBuddyRecord.accountName);
      return localUri;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Stores one message. A zero time is first replaced by the current time. updateThreadForMessage
   * then finds or creates the thread and writes the summary, and a thread id of 0 or less returns
   * false before any message row exists. The message is then inserted and its id taken from the
   * returned URI. For type 2 with a file attached, a file row is inserted with the new message and
   * thread ids, and that insert's result becomes the return value.
   */
  public static boolean addMessage(ContentResolver paramContentResolver, MessageRecord paramMessageRecord)
  {
    ContentValues localContentValues = new ContentValues();
    if (paramMessageRecord.time == 0L)
      paramMessageRecord.time = System.currentTimeMillis();
    // The thread update runs before the message insert and outside writeLock. If the insert then
    // fails, the thread already shows this message as its last one and its unread count already
    // includes it.
    paramMessageRecord.threadId = updateThreadForMessage(paramContentResolver, paramMessageRecord);
    Utils.doNothing("addMessage", "msg.thread_id " + paramMessageRecord.threadId);
    if (paramMessageRecord.threadId <= 0)
      return false;
    localContentValues.put("body", paramMessageRecord.body);
    localContentValues.put("read", Integer.valueOf(paramMessageRecord.read));
    localContentValues.put("time", Long.valueOf(paramMessageRecord.time));
    localContentValues.put("sender_id", Integer.valueOf(paramMessageRecord.senderId));
    localContentValues.put("send_mode", Integer.valueOf(paramMessageRecord.sendMode));
    localContentValues.put("type", Integer.valueOf(paramMessageRecord.type));
    localContentValues.put("receive_type", Integer.valueOf(paramMessageRecord.receivedType));
    localContentValues.put("outgoing_status", Integer.valueOf(paramMessageRecord.outgoingStatus));
    localContentValues.put("thread_id", Integer.valueOf(paramMessageRecord.threadId));
    localContentValues.put("chat_type", Integer.valueOf(paramMessageRecord.chatType));
    localContentValues.put("group_name", paramMessageRecord.groupName);
    localContentValues.put("phone_number", paramMessageRecord.phoneNumber);
    localContentValues.put("status", Integer.valueOf(paramMessageRecord.status));
    localContentValues.put("msg_id_in_send_db", Integer.valueOf(paramMessageRecord.msgIdInSendDb));
    try
    {
      // The insert and the file insert that depends on its id share one hold of the lock. So
      // getFileByMessageId, which takes the same lock, cannot run between them in this process.
      synchronized (writeLock)
      {
        Uri localUri = paramContentResolver.insert(MessageColumns.CONTENT_URI, localContentValues);
        paramMessageRecord.id = Integer.parseInt((String)localUri.getPathSegments().get(1));
        Utils.doNothing("addMessage", "---------------------- " + paramMessageRecord.phoneNumber + " " + paramMessageRecord.body);
        if ((paramMessageRecord.type == 2) && (paramMessageRecord.file != null))
        {
          paramMessageRecord.file.messageId = paramMessageRecord.id;
          paramMessageRecord.file.threadId = paramMessageRecord.threadId;
          boolean bool2 = insertMessageFile(paramContentResolver, paramMessageRecord.file);
          return bool2;
        }
        return true;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }

  /**
   * Writes one file row. Callers must already have set messageId and threadId, as addMessage does.
   * It returns false only if the insert throws.
   */
  private static boolean insertMessageFile(ContentResolver paramContentResolver, FileRecord paramFileRecord)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("name", paramFileRecord.name);
    localContentValues.put("path", paramFileRecord.path);
    localContentValues.put("message_id", Integer.valueOf(paramFileRecord.messageId));
    localContentValues.put("thread_id", Integer.valueOf(paramFileRecord.threadId));
    localContentValues.put("type", Integer.valueOf(paramFileRecord.type));
    localContentValues.put("size", Integer.valueOf(paramFileRecord.size));
    localContentValues.put("status", Integer.valueOf(paramFileRecord.status));
    localContentValues.put("additional_info", paramFileRecord.additionalInfo);
    try
    {
      paramContentResolver.insert(FileColumns.CONTENT_URI, localContentValues);
      return true;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }

  /**
   * Inserts all records with one bulkInsert, then refreshes the thread of each record. Unlike
   * addMessage, each record's threadId is stored as given rather than resolved first. Record ids
   * stay unset, msg_id_in_send_db and attached files are not written, and the result is always
   * true.
   */
  public static boolean addMessages(ContentResolver paramContentResolver, MessageRecord[] paramArrayOfMessageRecord)
  {
    ContentValues[] arrayOfContentValues = new ContentValues[paramArrayOfMessageRecord.length];
    for (int i = 0; i < paramArrayOfMessageRecord.length; ++i)
    {
      arrayOfContentValues[i] = new ContentValues();
      MessageRecord localMessageRecord = paramArrayOfMessageRecord[i];
      // Uses the same zero-time default as addMessage. The updated time is also what
      // updateThreadForMessage later writes as last_msg_time.
      if (localMessageRecord.time == 0L)
        localMessageRecord.time = System.currentTimeMillis();
      arrayOfContentValues[i].put("body", paramArrayOfMessageRecord[i].body);
      arrayOfContentValues[i].put("read", Integer.valueOf(paramArrayOfMessageRecord[i].read));
      arrayOfContentValues[i].put("time", Long.valueOf(paramArrayOfMessageRecord[i].time));
      arrayOfContentValues[i].put("sender_id", Integer.valueOf(paramArrayOfMessageRecord[i].senderId));
      arrayOfContentValues[i].put("send_mode", Integer.valueOf(paramArrayOfMessageRecord[i].sendMode));
      arrayOfContentValues[i].put("type", Integer.valueOf(paramArrayOfMessageRecord[i].type));
      arrayOfContentValues[i].put("receive_type", Integer.valueOf(paramArrayOfMessageRecord[i].receivedType));
      arrayOfContentValues[i].put("outgoing_status", Integer.valueOf(paramArrayOfMessageRecord[i].outgoingStatus));
      arrayOfContentValues[i].put("thread_id", Integer.valueOf(paramArrayOfMessageRecord[i].threadId));
      arrayOfContentValues[i].put("chat_type", Integer.valueOf(paramArrayOfMessageRecord[i].chatType));
      arrayOfContentValues[i].put("group_name", paramArrayOfMessageRecord[i].groupName);
      arrayOfContentValues[i].put("phone_number", paramArrayOfMessageRecord[i].phoneNumber);
      arrayOfContentValues[i].put("status", Integer.valueOf(paramArrayOfMessageRecord[i].status));
    }
    // The bulk insert and the thread updates run under one hold of the lock, so within this
    // process they do not interleave with addMessage.
    synchronized (writeLock)
    {
      paramContentResolver.bulkInsert(MessageColumns.CONTENT_URI, arrayOfContentValues);
      // one thread update per message, in array order, so each unread message counts and the
      // last one stored for a number gives its thread summary
      for (MessageRecord localMessageRecord1 : paramArrayOfMessageRecord)
        updateThreadForMessage(paramContentResolver, localMessageRecord1);
      return true;
    }
  }

  /**
   * Inserts a contact with no check for a duplicate jid. true only means the insert call did not
   * throw.
   */
  public static boolean insertXmppContact(ContentResolver paramContentResolver, SubscribeRecord paramSubscribeRecord)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("jid", paramSubscribeRecord.jid);
    localContentValues.put("nickname", paramSubscribeRecord.nickname);
    localContentValues.put("status", paramSubscribeRecord.status);
    localContentValues.put("photouri", paramSubscribeRecord.photoUri);
    try
    {
      paramContentResolver.insert(SubscribeColumns.CONTENT_URI, localContentValues);
      return true;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }

  /**
   * Runs any selection with its arguments and ORDER BY clause and returns only the first row, or
   * null. Example: selection "thread_id=?" with order "time DESC" gives the newest message of that
   * thread.
   */
  public static MessageRecord queryMessage(ContentResolver paramContentResolver, String paramString1, String[] paramArrayOfString, String paramString2)
  {
    try
    {
      Cursor localCursor = paramContentResolver.query(MessageColumns.CONTENT_URI, messageProjection, paramString1, paramArrayOfString, paramString2);
      if (localCursor != null)
      {
        MessageRecord localMessageRecord = null;
        if (localCursor.moveToFirst())
          localMessageRecord = readMessage(localCursor);
        localCursor.close();
        return localMessageRecord;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the first file row of a message, or null. The message id is concatenated into the
   * selection.
   */
  public static FileRecord getFileByMessageId(ContentResolver paramContentResolver, int paramInt)
  {
    try
    {
      // Taking writeLock makes this read wait while addMessage or addMessages is writing.
      synchronized (writeLock)
      {
        Cursor localCursor = paramContentResolver.query(FileColumns.CONTENT_URI, fileProjection, "message_id=" + paramInt, null, null);
        if (localCursor != null)
        {
          FileRecord localFileRecord = null;
          if (localCursor.moveToFirst())
            localFileRecord = readFile(localCursor);
          localCursor.close();
          return localFileRecord;
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Finds the message through its id appended to the content URI. Returns null when the message is
   * absent or the query fails.
   */
  public static MessageRecord getMessageById(ContentResolver paramContentResolver, int paramInt)
  {
    try
    {
      Cursor localCursor = paramContentResolver.query(ContentUris.withAppendedId(MessageColumns.CONTENT_URI, paramInt), messageProjection, null, null, null);
      if (localCursor != null)
      {
        MessageRecord localMessageRecord = null;
        if (localCursor.moveToFirst())
          localMessageRecord = readMessage(localCursor);
        localCursor.close();
        return localMessageRecord;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the first buddy with this account_name, or null. insertBuddy proceeds only when this
   * returns null.
   */
  public static BuddyRecord getBuddyByAccount(ContentResolver paramContentResolver, String paramString)
  {
    try
    {
      Cursor localCursor = paramContentResolver.query(BuddyColumns.CONTENT_URI, buddyProjection, "account_name=?", new String[] { paramString }, null);
      if (localCursor != null)
      {
        BuddyRecord localBuddyRecord = null;
        if (localCursor.moveToFirst())
          localBuddyRecord = readBuddy(localCursor);
        localCursor.close();
        return localBuddyRecord;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Reads from the provider, not from buddyCache, so it also finds rows the cache may be missing.
   */
  public static BuddyRecord getBuddyByPhoneMd5(ContentResolver paramContentResolver, String paramString)
  {
    try
    {
      Cursor localCursor = paramContentResolver.query(BuddyColumns.CONTENT_URI, buddyProjection, "phone_md5=?", new String[] { String.valueOf(paramString) }, null);
      if (localCursor != null)
      {
        BuddyRecord localBuddyRecord = null;
        if (localCursor.moveToFirst())
          localBuddyRecord = readBuddy(localCursor);
        localCursor.close();
        return localBuddyRecord;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Finds one buddy through its id appended to the content URI. Returns null when the buddy is
   * absent or the query fails; deleteBuddy stops on that null.
   */
  public static BuddyRecord getBuddyById(ContentResolver paramContentResolver, int paramInt)
  {
    try
    {
      Cursor localCursor = paramContentResolver.query(ContentUris.withAppendedId(BuddyColumns.CONTENT_URI, paramInt), buddyProjection, null, null, null);
      if (localCursor != null)
      {
        BuddyRecord localBuddyRecord = null;
        if (localCursor.moveToFirst())
          localBuddyRecord = readBuddy(localCursor);
        localCursor.close();
        return localBuddyRecord;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Builds a new map from every buddy row, keyed by phoneMd5, and does not assign it to
   * buddyCache. When two buddies share a phoneMd5, the later row wins. A row with a null phoneMd5
   * makes put throw, and nothing here catches it. A null cursor gives an empty map.
   */
  public static ConcurrentHashMap loadBuddyCache(ContentResolver paramContentResolver)
  {
    ConcurrentHashMap localConcurrentHashMap = new ConcurrentHashMap();
    Cursor localCursor = paramContentResolver.query(BuddyColumns.CONTENT_URI, buddyProjection, null, null, null);
    if (localCursor != null)
    {
      while (localCursor.moveToNext())
      {
        BuddyRecord localBuddyRecord = readBuddy(localCursor);
        localConcurrentHashMap.put(localBuddyRecord.phoneMd5, localBuddyRecord);
      }
      localCursor.close();
    }
    return localConcurrentHashMap;
  }

  /**
   * Finds one thread through its id appended to the content URI. Returns null when the thread is
   * absent or the query fails, and deleteThread then returns 0.
   */
  public static ThreadRecord getThreadById(ContentResolver paramContentResolver, int paramInt)
  {
    try
    {
      Cursor localCursor = paramContentResolver.query(ContentUris.withAppendedId(ThreadContract.CONTENT_URI, paramInt), threadProjection, null, null, null);
      if (localCursor != null)
      {
        ThreadRecord localThreadRecord = null;
        if (localCursor.moveToFirst())
          localThreadRecord = readThread(localCursor);
        localCursor.close();
        return localThreadRecord;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Updates one buddy by id, with the selection and arguments narrowing further, and returns the
   * updated row count. buddyCache is not touched, so cached records can differ from the table
   * afterwards.
   */
  public static int updateBuddy(ContentResolver paramContentResolver, int paramInt, ContentValues paramContentValues, String paramString, String[] paramArrayOfString)
  {
    return paramContentResolver.update(ContentUris.withAppendedId(BuddyColumns.CONTENT_URI, paramInt), paramContentValues, paramString, paramArrayOfString);
  }

  /**
   * Updates one file row by id and returns the updated row count, for example to change status or
   * path after a transfer step.
   */
  public static int updateFile(ContentResolver paramContentResolver, int paramInt, ContentValues paramContentValues, String paramString, String[] paramArrayOfString)
  {
    return paramContentResolver.update(ContentUris.withAppendedId(FileColumns.CONTENT_URI, paramInt), paramContentValues, paramString, paramArrayOfString);
  }

  /**
   * Table-wide update: a null selection changes every message row.
   */
  public static int updateMessages(ContentResolver paramContentResolver, ContentValues paramContentValues, String paramString, String[] paramArrayOfString)
  {
    return paramContentResolver.update(MessageColumns.CONTENT_URI, paramContentValues, paramString, paramArrayOfString);
  }

  /**
   * A positive id targets that one message. 0 or a negative id falls back to the whole table; for
   * example, id 0 with selection "thread_id=5" updates every message of thread 5.
   */
  public static int updateMessagesById(ContentResolver paramContentResolver, int paramInt, ContentValues paramContentValues, String paramString, String[] paramArrayOfString)
  {
    Object localObject = MessageColumns.CONTENT_URI;
    if (paramInt > 0)
      localObject = ContentUris.withAppendedId(MessageColumns.CONTENT_URI, paramInt);
    return paramContentResolver.update((Uri)localObject, paramContentValues, paramString, paramArrayOfString);
  }

  /**
   * Updates one thread by id with the caller's selection further narrowing, and returns the
   * updated row count.
   */
  public static int updateThread(ContentResolver paramContentResolver, int paramInt, ContentValues paramContentValues, String paramString, String[] paramArrayOfString)
  {
    return paramContentResolver.update(ContentUris.withAppendedId(ThreadContract.CONTENT_URI, paramInt), paramContentValues, paramString, paramArrayOfString);
  }

  /**
   * The rows are chosen by phone_number alone, and the selection and arguments passed in are not
   * used. A null number becomes the text "null".
   */
  public static int updateThreadByPhone(ContentResolver paramContentResolver, String paramString1, ContentValues paramContentValues, String paramString2, String[] paramArrayOfString)
  {
    return paramContentResolver.update(ThreadContract.CONTENT_URI, paramContentValues, "phone_number=?", new String[] { String.valueOf(paramString1) });
  }

  /**
   * Copies a message into its thread as the last message and returns the thread id, creating the
   * thread if none exists. Group messages (chatType 1) are matched through the group chat row
   * whose account_name equals groupName. Other messages match a chat_type 0 thread with the same
   * phone number, or with the same buddy_id when the number is empty. An unread message (read 0)
   * raises unread_count by one, for example from 3 to 4, and a new thread starts at 1. Returns 0
   * when the group is unknown or the thread insert fails.
   */
  public static int updateThreadForMessage(ContentResolver paramContentResolver, MessageRecord paramMessageRecord)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("buddy_id", Integer.valueOf(paramMessageRecord.senderId));
    localContentValues.put("last_msg_body", paramMessageRecord.body);
    localContentValues.put("last_msg_time", Long.valueOf(paramMessageRecord.time));
    localContentValues.put("last_msg_type", Integer.valueOf(paramMessageRecord.type));
    if ((paramMessageRecord.type == 2) && (paramMessageRecord.file != null))
      localContentValues.put("last_msg_file_type", Integer.valueOf(paramMessageRecord.file.type));
    localContentValues.put("last_msg_receive_type", Integer.valueOf(paramMessageRecord.receivedType));
    // phone_number is written for group threads too, so a group thread's number follows its latest
    // message.
    localContentValues.put("phone_number", paramMessageRecord.phoneNumber);
    if (paramMessageRecord.chatType == 1)
    {
      int j = 0;
      // Only the first matching group row is used; its _id becomes the group_id the thread must
      // carry.
      Cursor localCursor = paramContentResolver.query(GroupChatColumns.CONTENT_URI, new String[] { "_id" }, "account_name=?", new String[] { paramMessageRecord.groupName }, null);
      if (localCursor != null)
      {
        if (localCursor.moveToFirst())
          j = localCursor.getInt(0);
        localCursor.close();
      }
      // With no group row, no thread is created and 0 is returned, which makes addMessage return
      // false without storing the message.
      if (j <= 0)
        return 0;
      // The group id is concatenated into the selection; a group thread must match both chat_type
      // 1 and this group_id.
      Cursor localThreadCursor = paramContentResolver.query(ThreadContract.CONTENT_URI, new String[] { "_id", "unread_count" }, "chat_type=1 and group_id=" + j, null, null);
      if ((localThreadCursor != null) && (localThreadCursor.moveToFirst()))
      {
        int k = localThreadCursor.getInt(0);
        int l = localThreadCursor.getInt(1);
        localThreadCursor.close();
        // The stored count is read, raised in Java and written back. For a read message,
        // unread_count is left out of the update, so the stored count stays as it was.
        if (paramMessageRecord.read == 0)
        {
          ++l;
          localContentValues.put("unread_count", Integer.valueOf(l));
        }
        paramContentResolver.update(ContentUris.withAppendedId(ThreadContract.CONTENT_URI, k), localContentValues, null, null);
        return k;
      }
      if (localThreadCursor != null)
        localThreadCursor.close();
      // A new group thread gets chat_type 1 and its group_id. The single-chat insert further down
      // leaves chat_type out of its values.
      localContentValues.put("chat_type", Integer.valueOf(1));
      localContentValues.put("group_id", Integer.valueOf(j));
      if (paramMessageRecord.read == 0)
        localContentValues.put("unread_count", Integer.valueOf(1));
      try
      {
        // The new thread id is the second path segment of the returned URI. A null URI or a bad
        // segment ends in the catch, and the method returns 0.
        return Integer.parseInt((String)paramContentResolver.insert(ThreadContract.CONTENT_URI, localContentValues).getPathSegments().get(1));
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    else
    {
      String str;
      String[] arrayOfString;
      // With no phone number, the thread is found by buddy_id, which is concatenated into the
      // selection as a quoted value: senderId 12 gives buddy_id='12'.
      if (TextUtils.isEmpty(paramMessageRecord.phoneNumber))
      {
        str = "buddy_id='" + paramMessageRecord.senderId + "'";
        arrayOfString = null;
      }
      else
      {
        str = "phone_number=?";
        arrayOfString = new String[] { paramMessageRecord.phoneNumber };
      }
      // Both branches add chat_type=0, so a group thread that shares the number or buddy is never
      // picked.
      Cursor localCursor = paramContentResolver.query(ThreadContract.CONTENT_URI, new String[] { "_id", "unread_count" }, "chat_type=0 and " + str, arrayOfString, null);
      if ((localCursor != null) && (localCursor.moveToFirst()))
      {
        int k = localCursor.getInt(0);
        int l = localCursor.getInt(1);
        localCursor.close();
        if (paramMessageRecord.read == 0)
        {
          ++l;
          localContentValues.put("unread_count", Integer.valueOf(l));
        }
        paramContentResolver.update(ContentUris.withAppendedId(ThreadContract.CONTENT_URI, k), localContentValues, null, null);
        return k;
      }
      if (localCursor != null)
        localCursor.close();
      if (paramMessageRecord.read == 0)
        localContentValues.put("unread_count", Integer.valueOf(1));
      // For a type 3 message, a newly created thread also gets the name that
      // ContactUtils.getContactName returns for the number. Existing threads keep their current
      // name.
      if (paramMessageRecord.type == 3)
        localContentValues.put("buddy_display_name", ContactUtils.getContactName(paramContentResolver, paramMessageRecord.phoneNumber));
      try
      {
        return Integer.parseInt((String)paramContentResolver.insert(ThreadContract.CONTENT_URI, localContentValues).getPathSegments().get(1));
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return 0;
  }

  /**
   * Updates nickname, status and photo of the contact whose row id is paramInt; the jid is not
   * changed. true means the update did not throw, even when no row matched.
   */
  public static boolean updateXmppContact(ContentResolver paramContentResolver, SubscribeRecord paramSubscribeRecord, int paramInt)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("nickname", paramSubscribeRecord.nickname);
    localContentValues.put("status", paramSubscribeRecord.status);
    localContentValues.put("photouri", paramSubscribeRecord.photoUri);
    try
    {
      paramContentResolver.update(ContentUris.withAppendedId(SubscribeColumns.CONTENT_URI, paramInt), localContentValues, null, null);
      return true;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }
}
