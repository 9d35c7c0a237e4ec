/*
 * Exposes nine SQLite tables (buddy, recommandbuddy, message, thread, file, group_chat,
 * ignoredbuddy, weibo, subscribe) through a ContentProvider, addressing each table either whole or
 * by a single numeric row id in the URI. A static UriMatcher turns every incoming URI into an
 * integer code, and each of query, insert, bulkInsert, update, delete and getType switches on that
 * code to pick the table name, the id restriction and, for queries, a projection map. Insert and
 * bulkInsert share buildInsertRequest, which validates the URI, copies the values and fills in
 * per-table defaults or required keys before the row is written. The DatabaseHelper created in
 * onCreate is the only shared instance state, so onCreate must run before any other method. Every
 * successful write calls notifyChange so that cursors returned by query, which are registered on
 * their own URI, can reload.
 */
package com.qihoo360.kouxin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import unnamed.BuddyColumns;
import unnamed.DatabaseHelper;
import unnamed.FileColumns;
import unnamed.GroupChatColumns;
import unnamed.IgnoredBuddyColumns;
import unnamed.MessageColumns;
import unnamed.ProviderRequest;
import unnamed.RecommendBuddyColumns;
import unnamed.SubscribeColumns;
import unnamed.ThreadContract;
import unnamed.WeiboContract;

/**
 * Holds no per-request state: each call builds its own query builder, ContentValues copy or WHERE
 * string, and the static matcher and maps are never changed after class loading.
 */
public class Provider extends ContentProvider
{
    /**
     * Built with NO_MATCH as the root code, so match() returns -1 for any URI outside the
     * registered patterns and every switch below falls to its default branch for it.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    private static HashMap buddyProjectionMap; // a mapping from the external column names to the internal representation in buddy table 
    private static HashMap messageProjectionMap; // a mapping from the external column names to the internal representation in message table
    private static HashMap threadProjectionMap; // a mapping from the external column names to the internal representation in thread table
    /**
     * Like the three maps above, every entry maps a column name to itself, so the maps add no
     * renaming; they list which columns query can return, and a column added to a table must also
     * be added to its map to be selectable through this provider.
     */
    private static HashMap fileProjectionMap;
    private static HashMap groupChatProjectionMap;
    private static HashMap ignoredBuddyProjectionMap;
    private static HashMap weiboProjectionMap;
    private static HashMap subscribeProjectionMap;
    private static HashMap recommandBuddyProjectionMap;
    
    /**
     * Assigned only in onCreate and then used by every data method to obtain a writable or
     * readable SQLiteDatabase.
     */
    private DatabaseHelper dbHelper; 
    
    /**
     * Codes come in pairs, an odd code for a whole table and the next even code for one row of the
     * same table; the values only need to be distinct, since they are used solely as switch
     * labels.
     */
    private static final int URI_BUDDY = 1; // handle the table of buddy with kouxin:///buddy
    private static final int URI_BUDDY_ID = 2; // handle a single row in buddy with kouxin:///buddy/id
    
    private static final int URI_MESSAGE = 3; // handle the table of message with kouxin:///message
    private static final int URI_MESSAGE_ID = 4; // handle a single row in message with kouxin:///message/id
    
    private static final int URI_THREAD = 5; // handle the table of thread with kouxin:///thread
    private static final int URI_THREAD_ID = 6; // handle a single row in thread with kouxin:///thread/id
    
    private static final int URI_FILE = 7; // handle the table of file with kouxin:///file
    private static final int URI_FILE_ID = 8; // handle a single row in file with kouxin:///file/id
    
    private static final int URI_GROUP_CHAT = 9; //handle the table of group chat with kouxin:///group_chat
    private static final int URI_GROUP_CHAT_ID = 10; // handle a single row in group chat with kouxin:///group_chat/id
    
    private static final int URI_IGNORED_BUDDY = 11; //handle the table of ignored buddy with kouxin:///ignoredbuddy
    private static final int URI_IGNORED_BUDDY_ID = 12; // handle a single row in ignored buddy with kouxin:///ignoredbuddy/id
    
    private static final int URI_WEIBO = 13; // handle the table of weibo with kouxin:///weibo
    private static final int URI_WEIBO_ID = 14; // handle a single row in weibo with kouxin:///weibo/id
    
    private static final int URI_SUBSCRIBE = 15; // handle the table of subscribe with kouxin:///subscribe
    private static final int URI_SUBSCRIBE_ID = 16; // handle a single row in subscribe with kouxin:///subscribe/id
    
    
    private static final int URI_RECOMMENDBUDDY = 17; // handle the table of recommandbuddy with kouxin:///recommandbuddy
    private static final int URI_RECOMMENDBUDDY_ID = 18; // handle a single row in recommandbuddy with kouxin:///recommandbuddy/id
    
    /**
     * Runs once when the class is loaded, before any provider instance exists, so the matcher and
     * all projection maps are ready before onCreate or any query; everything here is static and
     * shared across instances.
     */
    static
    {
        /**
         * using the addURI(String authority, String path, int code) method to map content URIs to numeric codes.
         * Once you have defined the mapping, you can use match(URI) to produce a numeric code
         * for the URI and use a switch statement to select the desired result.
         */
        uriMatcher.addURI("com.qihoo360.kouxin", "buddy", URI_BUDDY); // build the table of buddy with kouxin:///buddy
        // The "#" wildcard matches a numeric path segment only, so buddy/42 yields URI_BUDDY_ID
        // while buddy/abc or buddy/42/x yields NO_MATCH and is rejected with
        // IllegalArgumentException by the methods below.
        uriMatcher.addURI("com.qihoo360.kouxin", "buddy/#", URI_BUDDY_ID); // build a single row in buddy with kouxin:///buddy/id
        
        uriMatcher.addURI("com.qihoo360.kouxin", "recommandbuddy", URI_RECOMMENDBUDDY); // build the table of recommandbuddy with kouxin:///recommandbuddy
        uriMatcher.addURI("com.qihoo360.kouxin", "recommandbuddy/#", URI_RECOMMENDBUDDY_ID); // build a single row in recommandbuddy with kouxin:///recommandbuddy/id
        
        uriMatcher.addURI("com.qihoo360.kouxin", "message", URI_MESSAGE); // build the table of message with kouxin:///message
        uriMatcher.addURI("com.qihoo360.kouxin", "message/#", URI_MESSAGE_ID); // build a single row in message with kouxin:///message/id
        
        uriMatcher.addURI("com.qihoo360.kouxin", "thread", URI_THREAD); // build the table of thread with kouxin:///thread
        uriMatcher.addURI("com.qihoo360.kouxin", "thread/#", URI_THREAD_ID); // build a single row in thread with kouxin:///thread/id
        
        uriMatcher.addURI("com.qihoo360.kouxin", "file", URI_FILE); // build the table of file with kouxin:///file
        uriMatcher.addURI("com.qihoo360.kouxin", "file/#", URI_FILE_ID); // build a single row in file with kouxin:///file/id
        
        uriMatcher.addURI("com.qihoo360.kouxin", "group_chat", URI_GROUP_CHAT); // build the table of group chat with kouxin:///group_chat
        uriMatcher.addURI("com.qihoo360.kouxin", "group_chat/#", URI_GROUP_CHAT_ID); // build a single row in group chat with kouxin:///group_chat/id
        
        // Path strings happen to equal the table names used later, but nothing links them: the
        // switches in each method hard-code the table name separately, so renaming a path here
        // does not rename the table.
        uriMatcher.addURI("com.qihoo360.kouxin", "ignoredbuddy", URI_IGNORED_BUDDY);
        uriMatcher.addURI("com.qihoo360.kouxin", "ignoredbuddy/#", URI_IGNORED_BUDDY_ID);
       
        uriMatcher.addURI("com.qihoo360.kouxin", "weibo", URI_WEIBO); // build the table of weibo with kouxin:///weibo
        uriMatcher.addURI("com.qihoo360.kouxin", "weibo/#", URI_WEIBO_ID); // build a single row in weibo with kouxin:///weibo/id
        
        uriMatcher.addURI("com.qihoo360.kouxin", "subscribe", URI_SUBSCRIBE); // build the table of subscribe with kouxin:///subscribe
        uriMatcher.addURI("com.qihoo360.kouxin", "subscribe/#", URI_SUBSCRIBE_ID); // build a single row in subscribe with kouxin:///subscribe/id
        
        //construct and initialize the needed projection maps
        recommandBuddyProjectionMap = new HashMap();
        // A null projection on a recommandbuddy URI selects the value side of every entry here, so
        // this list is also the default column set returned for that table.
        recommandBuddyProjectionMap.put("_id", "_id");
        recommandBuddyProjectionMap.put("display_name", "display_name");
        recommandBuddyProjectionMap.put("roster_name", "roster_name");
        recommandBuddyProjectionMap.put("account_name", "account_name");
        recommandBuddyProjectionMap.put("phone_md5", "phone_md5");
        recommandBuddyProjectionMap.put("email_md5", "email_md5");
        recommandBuddyProjectionMap.put("photo_path", "photo_path");
        recommandBuddyProjectionMap.put("status", "status");
        recommandBuddyProjectionMap.put("type", "type");
        recommandBuddyProjectionMap.put("source_type", "source_type");
        recommandBuddyProjectionMap.put("photo_version", "photo_version");
        recommandBuddyProjectionMap.put("modified", "modified");
        recommandBuddyProjectionMap.put("recommend_path", "recommend_path");
        recommandBuddyProjectionMap.put("friends_in_common", "friends_in_common");       
        
        buddyProjectionMap = new HashMap();
        buddyProjectionMap.put("_id", "_id");
        buddyProjectionMap.put("display_name", "display_name");
        buddyProjectionMap.put("roster_name", "roster_name");
        buddyProjectionMap.put("account_name", "account_name");
        buddyProjectionMap.put("phone_md5", "phone_md5");
        buddyProjectionMap.put("email_md5", "email_md5");
        buddyProjectionMap.put("photo_path", "photo_path");
        buddyProjectionMap.put("status", "status");
        buddyProjectionMap.put("type", "type");
        buddyProjectionMap.put("source_type", "source_type");
        buddyProjectionMap.put("photo_version", "photo_version");
        buddyProjectionMap.put("modified", "modified");
        buddyProjectionMap.put("recommend_path", "recommend_path");
        // is_new_buddy appears only in the buddy map, not in the recommandbuddy map above, so that
        // column can be requested through buddy URIs only.
        buddyProjectionMap.put("is_new_buddy", "is_new_buddy");
        buddyProjectionMap.put("friends_in_common", "friends_in_common");
        
        messageProjectionMap = new HashMap();
        messageProjectionMap.put("_id", "_id");
        messageProjectionMap.put("body", "body");
        messageProjectionMap.put("read", "read");
        messageProjectionMap.put("time", "time");
        messageProjectionMap.put("sender_id", "sender_id");
        messageProjectionMap.put("send_mode", "send_mode");
        messageProjectionMap.put("type", "type");
        messageProjectionMap.put("receive_type", "receive_type");
        messageProjectionMap.put("outgoing_status", "outgoing_status");
        messageProjectionMap.put("thread_id", "thread_id");
        messageProjectionMap.put("chat_type", "chat_type");
        messageProjectionMap.put("group_name", "group_name");
        messageProjectionMap.put("phone_number", "phone_number");
        messageProjectionMap.put("status", "status");
        messageProjectionMap.put("msg_id_in_send_db", "msg_id_in_send_db");

        
        threadProjectionMap = new HashMap();
        threadProjectionMap.put("_id", "_id");
        threadProjectionMap.put("buddy_id", "buddy_id");
        threadProjectionMap.put("buddy_display_name", "buddy_display_name");
        threadProjectionMap.put("last_msg_body", "last_msg_body");
        threadProjectionMap.put("last_msg_time", "last_msg_time");
        threadProjectionMap.put("last_msg_type", "last_msg_type");
        threadProjectionMap.put("last_msg_file_type", "last_msg_file_type");
        threadProjectionMap.put("last_msg_receive_type", "last_msg_receive_type");
        threadProjectionMap.put("unread_count", "unread_count");
        threadProjectionMap.put("chat_type", "chat_type");
        threadProjectionMap.put("group_id", "group_id");
        threadProjectionMap.put("phone_number", "phone_number"); 
        
        fileProjectionMap = new HashMap();
        fileProjectionMap.put("_id", "_id");
        fileProjectionMap.put("name", "name");
        fileProjectionMap.put("path", "path");
        fileProjectionMap.put("message_id", "message_id");
        fileProjectionMap.put("thread_id", "thread_id");
        fileProjectionMap.put("type", "type");
        fileProjectionMap.put("size", "size");
        fileProjectionMap.put("status", "status");
        fileProjectionMap.put("additional_info", "additional_info");
        
        groupChatProjectionMap = new HashMap();
        groupChatProjectionMap.put("_id", "_id");
        groupChatProjectionMap.put("display_name", "display_name");
        groupChatProjectionMap.put("account_name", "account_name");
        // Group chat members are exposed as ten fixed columns, member1 through member10, rather
        // than as rows of a separate table.
        groupChatProjectionMap.put("member1", "member1");
        groupChatProjectionMap.put("member2", "member2");
        groupChatProjectionMap.put("member3", "member3");
        groupChatProjectionMap.put("member4", "member4");
        groupChatProjectionMap.put("member5", "member5");
        groupChatProjectionMap.put("member6", "member6");
        groupChatProjectionMap.put("member7", "member7");
        groupChatProjectionMap.put("member8", "member8");
        groupChatProjectionMap.put("member9", "member9");
        groupChatProjectionMap.put("member10", "member10");
        
        ignoredBuddyProjectionMap = new HashMap();
        ignoredBuddyProjectionMap.put("_id", "_id");
        ignoredBuddyProjectionMap.put("phone_number", "phone_number");
        ignoredBuddyProjectionMap.put("email", "email");
        ignoredBuddyProjectionMap.put("source_type", "source_type");
        ignoredBuddyProjectionMap.put("type", "type");
        ignoredBuddyProjectionMap.put("add_time", "add_time");
        
        weiboProjectionMap = new HashMap();
        weiboProjectionMap.put("_id", "_id");
        weiboProjectionMap.put("weibo_id", "weibo_id");
        weiboProjectionMap.put("weibo_token", "weibo_token");
        // The column name is written in square brackets because SQLite accepts brackets as
        // identifier quoting and from is an SQL keyword; callers must request it as "[from]" for
        // the map lookup to succeed.
        weiboProjectionMap.put("[from]", "[from]");
                
        subscribeProjectionMap = new HashMap();
        subscribeProjectionMap.put("_id", "_id");
        subscribeProjectionMap.put("jid", "jid");
        subscribeProjectionMap.put("nickname", "nickname");
        subscribeProjectionMap.put("status", "status");
        subscribeProjectionMap.put("photouri", "photouri");
    }
    
    /**
     * Inserts each element separately through buildInsertRequest and db.insert, without an
     * enclosing transaction, so if validation throws for element 3 of 5 the first two rows stay
     * written and no change notification is sent; values must be non-null since its length is read
     * directly.
     */
    @Override
    /**
     * return the number of successfully inserted rows
     */
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        int numInserted = 0;
        // Keeps only the URI of the most recent successful row, so one notification goes out for
        // the whole batch; for rows inserted with ids 5, 6 and 7 observers are notified once with
        // the URI ending in /7.
        Uri resultUri = null;
        
        ProviderRequest req = null;
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < values.length; i++)
        {
            // The same uri is matched again for every element, so all rows of one batch go to the
            // same table and any defaults are added per row.
            req = buildInsertRequest(uri, values[i]);

            // req.selection carries the table name chosen by buildInsertRequest; db.insert returns
            // -1 on failure, and such a row is skipped and not counted, so four values with one
            // failing insert return 3.
            long rowId = db.insert(req.selection, null, req.values);
            if (rowId > 0)
            {
                resultUri = ContentUris.withAppendedId(req.uri, rowId);
                numInserted++;
            }
        }
        // When no row was inserted, including an empty values array, resultUri stays null and no
        // notification is sent, and the method returns 0.
        if (resultUri != null)
        {
            getContext().getContentResolver().notifyChange(resultUri, null);
        }
        
        return numInserted;
    }
    
    

    /**
     * Table codes pass the caller's where and selectionArgs straight to SQLite; row codes build
     * "_id=<segment>" and AND it with the caller's where. For buddy/42 with where "a=1 OR b=2" the
     * clause becomes "_id=42 AND (a=1 OR b=2)", and the parentheses keep the OR from widening the
     * match beyond row 42. A null or empty where on a table URI removes every row of that table.
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs)
    {        
        SQLiteDatabase db = dbHelper.getWritableDatabase(); // Opens the db for writing
        int ret = 0;
        
        switch (uriMatcher.match(uri)) 
        {
           case URI_BUDDY:
               ret = db.delete("buddy", where, selectionArgs); // Deletes using the selections and the same schema as the table
               break;
               
           case URI_BUDDY_ID:
               // Path segments of buddy/42 are ["buddy", "42"], so index 1 is the id; the
               // matcher's "#" pattern has already guaranteed that this segment is numeric.
               String buddyId = uri.getPathSegments().get(1); // Gets the row id from the uri path
               String conditionKey = "_id=" + buddyId;
               // If there were additional selection criteria, append them to the "id" selection.
               String additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
               // The id part contains no "?" placeholders, so selectionArgs bind only to
               // placeholders in the caller's where, in order.
               ret = db.delete("buddy", conditionKey + additionalClause, selectionArgs);
               break;
           
           case URI_MESSAGE:
               ret = db.delete("message", where, selectionArgs); // Deletes using the selections and the same schema as the table
               break;
               
           case URI_MESSAGE_ID:
               String messageId = uri.getPathSegments().get(1); // Gets the row id from the uri path
               conditionKey = "_id=" + messageId;
               // If there were additional selection criteria, append them to the "id" selection.
               additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
               ret = db.delete("message", conditionKey + additionalClause, selectionArgs);
               break;
               
           case URI_THREAD:
               ret = db.delete("thread", where, selectionArgs); // Deletes using the selections and the same schema as the table
               break;
               
           case URI_THREAD_ID:
               String threadId = uri.getPathSegments().get(1); // Get a specific row indicated by id, or it might have additional selections
               conditionKey = "_id=" + threadId;
               // If there were additional selection criteria, append them to the "id" selection.
               additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
               ret = db.delete("thread", conditionKey + additionalClause, selectionArgs);
               
               break;
           
           case URI_FILE:
               ret = db.delete("file", where, selectionArgs);
               break;
               
           case URI_FILE_ID:
               String fileId = uri.getPathSegments().get(1);
               conditionKey = "_id=" + fileId;
               additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
               ret = db.delete("file", conditionKey + additionalClause, selectionArgs);
               break;
               
           case URI_GROUP_CHAT:
               ret = db.delete("group_chat", where, selectionArgs);
               break;
               
           case URI_GROUP_CHAT_ID:
               String groupChatId = uri.getPathSegments().get(1);
               conditionKey = "_id=" + groupChatId;
               additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
               ret = db.delete("group_chat", conditionKey + additionalClause, selectionArgs);
               break;
               
           case URI_IGNORED_BUDDY:
               ret = db.delete("ignoredbuddy", where, selectionArgs);
               break;
            
           case URI_IGNORED_BUDDY_ID:
               // If there were additional selection criteria, append them to the "id" selection.
               String ignoredBuddyId = uri.getPathSegments().get(1);
               conditionKey = "_id=" + ignoredBuddyId;
               additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
               ret = db.delete("ignoredbuddy", conditionKey + additionalClause, selectionArgs);
               break;
               
           case URI_WEIBO:
               ret = db.delete("weibo", where, selectionArgs);
               break;
           
           case URI_WEIBO_ID:
               String weiboId = uri.getPathSegments().get(1);
               conditionKey = "_id=" + weiboId;
               additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
               ret = db.delete("weibo", conditionKey + additionalClause, selectionArgs);
               break;
               
           case URI_SUBSCRIBE:
               ret = db.delete("subscribe", where, selectionArgs);
               break;
           
           case URI_SUBSCRIBE_ID:
               String subscribeId = uri.getPathSegments().get(1);
               conditionKey = "_id=" + subscribeId;
               additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
               ret = db.delete("subscribe", conditionKey + additionalClause, selectionArgs);
               break;
            
           case URI_RECOMMENDBUDDY:
              ret = db.delete("recommandbuddy", where, selectionArgs); // Deletes using the selections and the same schema as the table
              break;
           
           case URI_RECOMMENDBUDDY_ID:
              String recommendbuddyid = uri.getPathSegments().get(1); // Gets the row id from the uri path
              conditionKey = "_id=" + recommendbuddyid;
              // If there were additional selection criteria, append them to the "id" selection.
              additionalClause = !TextUtils.isEmpty(where) ? " AND (" + where + ")" : "";
              ret = db.delete("recommandbuddy", conditionKey + additionalClause, selectionArgs);
              break;
               
           default:
               // Throwing here skips the notifyChange below, so an unrecognised URI neither
               // changes data nor wakes observers.
               throw new IllegalArgumentException("Unknown URI " + uri); // If the incoming URI was not one we know how to handle, throws an exception       
        }

        // Notifies observers registered against the provided content URI.
        getContext().getContentResolver().notifyChange(uri, null);
        
        // ret is the number of deleted rows, 0 when, for example, the id in the URI does not
        // exist; observers were notified above even in that case.
        return ret;
    }

    /**
     * Returns the "vnd.android.cursor.dir/" form for whole-table codes and the
     * "vnd.android.cursor.item/" form for single-row codes, with the table name as the last part
     * of the subtype; unrecognised URIs throw instead of returning null.
     */
    @Override
    public String getType(Uri uri)
    {
        // The empty initial value is never returned, because every case of the switch either
        // assigns a type or throws.
        String contentType = "";
        
        // Chooses the MIME type based on the incoming URI pattern
        switch (uriMatcher.match(uri)) 
        {
            case URI_RECOMMENDBUDDY:
                // If the pattern is for recommandbuddy,
                contentType = "vnd.android.cursor.dir/vnd.qihoo360.kouxin.provider.recommandbuddy";
                break;
            
            case URI_RECOMMENDBUDDY_ID:
                // If the pattern is for recommandbuddy_id
                contentType = "vnd.android.cursor.item/vnd.qihoo360.kouxin.provider.recommandbuddy";
                break;
            
            case URI_BUDDY:
                // If the pattern is for buddy, return buddy MIME type
                contentType = "vnd.android.cursor.dir/vnd.qihoo360.kouxin.provider.buddy";
                break;
                    
            case URI_BUDDY_ID:
                // If the pattern is for buddy_id
                contentType = "vnd.android.cursor.item/vnd.qihoo360.kouxin.provider.buddy";
                break;
                
            case URI_MESSAGE:
                contentType = "vnd.android.cursor.dir/vnd.qihoo360.kouxin.provider.message";
                break;
                
            case URI_MESSAGE_ID:
                contentType = "vnd.android.cursor.item/vnd.qihoo360.kouxin.provider.message";
                break;
                
            case URI_THREAD:
                contentType = "vnd.android.cursor.dir/vnd.qihoo360.kouxin.provider.thread";
                break;
                
            case URI_THREAD_ID:
                contentType = "vnd.android.cursor.item/vnd.qihoo360.kouxin.provider.thread";
                break;
                
            case URI_FILE:
                contentType = "vnd.android.cursor.dir/vnd.qihoo360.kouxin.provider.file";
                break;
                
            case URI_FILE_ID:
                contentType = "vnd.android.cursor.item/vnd.qihoo360.kouxin.provider.file";
                break;
                
            case URI_GROUP_CHAT:
                contentType = "vnd.android.cursor.dir/vnd.qihoo360.kouxin.provider.group_chat";
                break;
                
            case URI_GROUP_CHAT_ID:
                contentType = "vnd.android.cursor.item/vnd.qihoo360.kouxin.provider.group_chat";
                break;
                
            case URI_IGNORED_BUDDY:
                contentType = "vnd.android.cursor.dir/vnd.qihoo360.kouxin.provider.ignoredbuddy";
                break;
                
            case URI_IGNORED_BUDDY_ID:
                contentType = "vnd.android.cursor.item/vnd.qihoo360.kouxin.provider.ignoredbuddy";
                break;
                
            case URI_WEIBO:
                contentType = "vnd.android.cursor.dir/vnd.qihoo360.kouxin.ui.weibo";
                break;
                
            case URI_WEIBO_ID:
                contentType = "vnd.android.cursor.item/vnd.qihoo360.kouxin.ui.weibo";
                break;
            
            case URI_SUBSCRIBE:
                contentType = "vnd.android.cursor.dir/vnd.qihoo360.kouxin.ui.subscribe";
                break;
                
            case URI_SUBSCRIBE_ID:
                contentType = "vnd.android.cursor.item/vnd.qihoo360.kouxin.ui.subscribe";
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        return contentType;
    }

    //helper method which packages the different values the insert operations needs.
    private ProviderRequest buildInsertRequest(Uri uri, ContentValues values)
    {
        // Collects three things in the request: selection receives the target table name, which
        // insert and bulkInsert pass as db.insert's table argument; values receives the completed
        // copy of the caller's values; uri receives the base URI that the new row id is appended
        // to.
        ProviderRequest req = new ProviderRequest(this);
     
        // Validates the incoming URI. Only the full provider URI is allowed for inserts.
        if (uriMatcher.match(uri) != URI_BUDDY && uriMatcher.match(uri) != URI_MESSAGE && uriMatcher.match(uri) != URI_THREAD 
            && uriMatcher.match(uri) != URI_FILE && uriMatcher.match(uri) != URI_GROUP_CHAT && uriMatcher.match(uri) != URI_IGNORED_BUDDY 
            && uriMatcher.match(uri) != URI_WEIBO && uriMatcher.match(uri) != URI_RECOMMENDBUDDY
            && uriMatcher.match(uri) != URI_SUBSCRIBE)
        {
            // Only the nine whole-table codes pass this check, so inserting into a row URI such as
            // buddy/5 throws here before any database access.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A map to hold the new record's values.
        ContentValues tmpValues;
        // If the incoming values map is not null, uses it for the new values.
        if (values != null)
        {
            // Copies the caller's values so that the defaults added below never appear in the
            // caller's ContentValues object; a null argument is treated like an empty set of
            // values.
            tmpValues = new ContentValues(values);
        }
        else tmpValues = new ContentValues(); // Otherwise, create a new value map
        
        // Gets the current system time in milliseconds
        Long now = Long.valueOf(System.currentTimeMillis());
        
        //initialize the select target table, resultUri, table column default value
        String targetTable = "";
        // The result URI comes from the table's contract class rather than from the incoming uri,
        // so the URI returned and notified after insert has that class's CONTENT_URI as its base.
        Uri resultUri = null;
        // Each branch either supplies defaults for missing keys (recommandbuddy, buddy, message,
        // thread) or throws when required keys are missing (file, group_chat, ignoredbuddy, weibo,
        // subscribe).
        if (uriMatcher.match(uri) == URI_RECOMMENDBUDDY)
            {
            targetTable = "recommandbuddy";
            resultUri = RecommendBuddyColumns.CONTENT_URI;
            
            //construct default value for recommandbuddy table
            if (tmpValues.containsKey("display_name") == false) 
            {
                // Only an absent key gets the default; a display_name key present with a null
                // value passes containsKey and is inserted as null.
                tmpValues.put("display_name", "unnamed");
            }
            //is sure that whenever a record is created, the recommandbuddy table gets modified. 
            if (tmpValues.containsKey("modified") == false)
            {
                // modified is stamped with the current time in milliseconds only when a row is
                // created here; update never touches it, so callers that update a row must set
                // modified themselves if they rely on it.
                tmpValues.put("modified", now);
            }
        }
        else if (uriMatcher.match(uri) == URI_BUDDY)
        {
            targetTable = "buddy";
            resultUri = BuddyColumns.CONTENT_URI;
            
            //construct default value for buddy table
            if (tmpValues.containsKey("display_name") == false) 
            {
                tmpValues.put("display_name", "unnamed");
            }
            //is sure that whenever a record is created, the buddy table gets modified. 
            if (tmpValues.containsKey("modified") == false)
            {
                tmpValues.put("modified", now);
            }
        }
        else if (uriMatcher.match(uri) == URI_MESSAGE)
        {
            targetTable = "message";
            resultUri = MessageColumns.CONTENT_URI;
            
            // A message without body is stored with the placeholder text instead of failing the
            // insert.
            if (tmpValues.containsKey("body") == false)
            {
                tmpValues.put("body", "Unknown message");
            }
        }
        else if (uriMatcher.match(uri) == URI_THREAD)
        {
            targetTable = "thread";
            resultUri = ThreadContract.CONTENT_URI;
            
            // Mirrors the message default so a thread row always has some last_msg_body text after
            // insert.
            if (tmpValues.containsKey("last_msg_body") == false)
            {
                tmpValues.put("last_msg_body", "Unknown message");
            }
        }
        else if (uriMatcher.match(uri) == URI_FILE)
        {
            targetTable = "file";
            resultUri = FileColumns.CONTENT_URI;
            
            // All three keys must be present; missing any one of name, path or message_id throws,
            // while a present key holding null still passes because only key presence is tested.
            if ( (tmpValues.containsKey("name") == false) 
                    || (tmpValues.containsKey("path") == false)
                    || (tmpValues.containsKey("message_id") == false) )
            {
                throw new IllegalArgumentException("File name, path and corresponding message ID can not be empty!");
            }
            
        }
        else if (uriMatcher.match(uri) == URI_GROUP_CHAT)
        {
            targetTable = "group_chat";
            resultUri = GroupChatColumns.CONTENT_URI;
            
            // The && means either display_name or account_name alone is enough; the insert is
            // rejected only when both are missing.
            if ( (tmpValues.containsKey("display_name") == false)
                    && (tmpValues.containsKey("account_name") == false) )
            {
                throw new IllegalArgumentException("Group chat diaplay name and account name can not be both empty!");
            }
        }
        else if (uriMatcher.match(uri) == URI_IGNORED_BUDDY)
        {
            targetTable = "ignoredbuddy";
            resultUri = IgnoredBuddyColumns.CONTENT_URI;
                        
            // Unlike group_chat, both phone_number and add_time are required here; missing either
            // one throws.
            if ( (tmpValues.containsKey("phone_number") == false)
                   || (tmpValues.containsKey("add_time") == false) )
            {
                throw new IllegalArgumentException("IgnoredBuddy PHONE_NUM ,ADD_TIME can not be empty!");
            }
        }
        else if (uriMatcher.match(uri) == URI_WEIBO)
        {
            targetTable = "weibo";
            resultUri = WeiboContract.CONTENT_URI;
                        
            // Both weibo_id and weibo_token must be present for a weibo row to be built.
            if ( (tmpValues.containsKey("weibo_id") == false)
                 || (tmpValues.containsKey("weibo_token") == false) )
            {
                throw new IllegalArgumentException("Weibo id ,token can not be empty!");
            }
        }
        else if (uriMatcher.match(uri) == URI_SUBSCRIBE)
        {
            targetTable = "subscribe";
            resultUri = SubscribeColumns.CONTENT_URI;
                        
            // Only jid is required for a subscribe row; every other column is left to whatever the
            // table itself supplies.
            if ( (tmpValues.containsKey("jid") == false) )
            {
                throw new IllegalArgumentException("Subscribe id ,token can not be empty!");
            }
        }
        
        // Every code accepted by the check above has a branch in the chain, so targetTable and
        // resultUri are always set by the time they are stored here.
        req.selection = targetTable;
        req.values = tmpValues;
        req.uri = resultUri;
        return req;
    }
    
    
    /**
     * Returns the new row's URI, built from the contract class's CONTENT_URI and the new row id,
     * and notifies that row URI rather than the incoming table URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        ProviderRequest req = buildInsertRequest(uri, values);
            
        SQLiteDatabase db = dbHelper.getWritableDatabase();  // Opens the db for writing
        // db.insert returns -1 when the row cannot be written; the check below treats any id that
        // is not positive as a failure.
        long rowId = db.insert(req.selection, null, req.values);
        
        // If the insert succeeded, the record's ID exists
        if (rowId > 0)
        {
            // Creates a URI with the appropriate record ID patter, then notify the URI changes
            Uri buddyUri = ContentUris.withAppendedId(req.uri, rowId);
            // Cursors from query watch their URI together with its descendants, so a cursor opened
            // on the table URI also hears about this row-level notification.
            getContext().getContentResolver().notifyChange(buddyUri, null);
            // Returns the Uri pointing to the new record
            return buddyUri;
        }
                
        // If the insert didn't succeed, then the rowId is <= 0. Throws an exception.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only constructs the helper and reports success; no database is requested here, since each
     * data method asks the helper for one when it runs.
     */
    @Override
    public boolean onCreate()
    {
        /**
         * Creates a new database helper object, sets up the provider.
         */

        dbHelper = new DatabaseHelper(getContext());
        return true;
    }
    
    /**
     * Works in three passes over the same matcher code: choose the table, then set the projection
     * map and any id restriction, then choose the sort order. The builder combines the appended
     * _id restriction with the caller's selection using AND, so for recommandbuddy/9 with
     * selection "status=0" only row 9 is returned, and only if its status is 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = ""; 
        
        // An unknown URI throws in this first switch, so the default branches of the two later
        // switches are reached only when no sort-order case applies.
        switch (uriMatcher.match(uri))
        {
            case URI_RECOMMENDBUDDY:
                qb.setTables("recommandbuddy");
                break;
            case URI_RECOMMENDBUDDY_ID:
                qb.setTables("recommandbuddy");
                break;
            case URI_BUDDY:
                //If this is a query for a whole buddy table, query the table specified by the buddy table;
                qb.setTables("buddy");
                break;
            
            case URI_BUDDY_ID:
                // If this is a query for an individual buddy record, query the buddy table
                qb.setTables("buddy");
                break;
            
            case URI_MESSAGE:
                // If this is a query for a whole message table, query the table specified by the message table
                qb.setTables("message");
                break;
            
            case URI_MESSAGE_ID:
                // If this is a query for an individual messgae record, query the message table specified by the message table 
                qb.setTables("message");
                break;
            
            case URI_THREAD:
                qb.setTables("thread");
                break;
                
            case URI_THREAD_ID:
                qb.setTables("thread");
                break;
             
            case URI_FILE:
                qb.setTables("file");
                break;
                
            case URI_FILE_ID:
                qb.setTables("file");
                break;
            
            case URI_GROUP_CHAT:
                qb.setTables("group_chat");
                break;
                
            case URI_GROUP_CHAT_ID:
                qb.setTables("group_chat");
                break;
                
            case URI_IGNORED_BUDDY:
                qb.setTables("ignoredbuddy");
                break;
                
            case URI_IGNORED_BUDDY_ID:
                qb.setTables("ignoredbuddy");
                break;
                
            case URI_WEIBO:
                qb.setTables("weibo");
                break;
                
            case URI_WEIBO_ID:
                qb.setTables("weibo");
                break;
                
            case URI_SUBSCRIBE:
                qb.setTables("subscribe");
                break;
                
            case URI_SUBSCRIBE_ID:
                qb.setTables("subscribe");
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        switch (uriMatcher.match(uri))
        {            
            case URI_RECOMMENDBUDDY:
                //If the query is for the whole recommandbuddy table, sets its projection map
                qb.setProjectionMap(recommandBuddyProjectionMap);
                break;
            case URI_RECOMMENDBUDDY_ID:
                //If the query is for a recommandbuddyId, appends the required selection
                qb.setProjectionMap(recommandBuddyProjectionMap);
                // appendWhere adds the id to the builder's own WHERE, separate from the caller's
                // selection, so selectionArgs still bind only to placeholders in the caller's
                // selection.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case URI_BUDDY:
                //If the query is for the whole buddy table, sets its projection map
                qb.setProjectionMap(buddyProjectionMap);                
                break;
            case URI_BUDDY_ID:
                //If the query is for a buddyId, appends the required selection
                qb.setProjectionMap(buddyProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case URI_MESSAGE:
                qb.setProjectionMap(messageProjectionMap);
                break;
            case URI_MESSAGE_ID:
                qb.setProjectionMap(messageProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case URI_THREAD:
                qb.setProjectionMap(threadProjectionMap);
                break;
            case URI_THREAD_ID:
                qb.setProjectionMap(threadProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case URI_FILE:
                qb.setProjectionMap(fileProjectionMap);
                break;
            case URI_FILE_ID:
                qb.setProjectionMap(fileProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case URI_GROUP_CHAT:
                qb.setProjectionMap(groupChatProjectionMap);
                break;
            case URI_GROUP_CHAT_ID:
                qb.setProjectionMap(groupChatProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case URI_IGNORED_BUDDY:
                qb.setProjectionMap(ignoredBuddyProjectionMap);
                break;
            case URI_IGNORED_BUDDY_ID:
                qb.setProjectionMap(ignoredBuddyProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case URI_WEIBO:
                //If the query is for the whole weibo table, sets its projection map
                qb.setProjectionMap(weiboProjectionMap);                
                break;
            case URI_WEIBO_ID:
                //If the query is for a weiboId, appends the required selection
                qb.setProjectionMap(weiboProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));                
                break;
            case URI_SUBSCRIBE:
                qb.setProjectionMap(subscribeProjectionMap);
                break;
            case URI_SUBSCRIBE_ID:
                qb.setProjectionMap(subscribeProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            default:
                break;
        }
        
        // If no sort order is specified, uses the default
        if (TextUtils.isEmpty(sortOrder))
        {
            // Only whole-table codes get "_id ASC"; single-row codes keep the empty orderBy, and
            // the builder then emits no ORDER BY, which is harmless because at most one row
            // matches.
            switch(uriMatcher.match(uri))
            {
            case URI_RECOMMENDBUDDY:
                orderBy = "_id ASC"; // Ascending order of id
                break;
            case URI_BUDDY:
                orderBy = "_id ASC"; // Ascending order of id
                break;
                
            case URI_MESSAGE:
                orderBy = "_id ASC"; // Ascending order of id
                break;
                
            case URI_THREAD:
                orderBy = "_id ASC"; // Ascending order of id
                break;
            
            case URI_FILE:
                orderBy = "_id ASC";
                break;
                
            case URI_GROUP_CHAT:
                orderBy = "_id ASC";
                break;
                
            case URI_IGNORED_BUDDY:
                orderBy = "_id ASC";
                break;
                
            case URI_WEIBO:
                orderBy = "_id ASC";
                break;
            
            case URI_SUBSCRIBE:
                orderBy = "_id ASC";
                break;
                    
            default:
                break;   
            }
            
        }
        else
        {
            // otherwise, uses the incoming sort order
            orderBy = sortOrder; // Use sort order defined by the caller
        }
        
        // Get a read only database, then run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Strict mode makes the builder check the caller's selection on its own before running the
        // combined statement, so a selection that only works by closing the builder's own
        // parentheses is rejected.
        qb.setStrict(true);
        // No grouping or HAVING clause is ever applied; a null projection returns every column
        // listed in the chosen projection map.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        
        // The cursor watches the incoming URI and its descendants, so a cursor opened on a table
        // URI is told about inserts (notified on the row URI) as well as updates and deletes on
        // that table URI.
        c.setNotificationUri(getContext().getContentResolver(), uri); // Registers to watch a content URI for changes
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs)
    {
        // Opens the database for writing before the URI is checked, so an unknown URI still
        // requests a writable database and then throws in the default branch.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int ret = 0;
        
        // Mirrors delete: table codes pass where through unchanged, while row codes AND
        // "_id=<segment>" with the caller's where in parentheses; values is handed to SQLite as
        // given, with no defaults added and no required keys checked, unlike insert.
        switch (uriMatcher.match(uri)) 
        {

            case URI_BUDDY:
                ret = db.update("buddy", values, where, selectionArgs);
                break;

            case URI_BUDDY_ID:
                // For buddy/42 with where "status=?" and args ["1"], the clause becomes "_id=42
                // AND (status=?)" and only row 42 is changed, and only if its status is 1.
                String buddyId = uri.getPathSegments().get(1); // gets the value
                /*
                 * Starts a final WHERE clause by restricting it to the desired buddyId
                 */
                String conditionKey = "_id" + "=" + buddyId;
                
                // If there were additional selection criteria, append them to the buddyId selection.
                String additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
                ret = db.update("buddy", values, conditionKey + additionalClause, selectionArgs);
                
                break;
                
            case URI_MESSAGE:
                ret = db.update("message", values, where, selectionArgs);
                break;
                
            case URI_MESSAGE_ID:
                String messageId = uri.getPathSegments().get(1);
                conditionKey = "_id=" + messageId; 
                additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
                ret = db.update("message", values, conditionKey + additionalClause, selectionArgs);
                
                break;
                
            case URI_THREAD:
                ret = db.update("thread", values, where, selectionArgs);
                break;
                
            case URI_THREAD_ID:
                String threadId = uri.getPathSegments().get(1);
                conditionKey = "_id=" + threadId;
                additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
                ret = db.update("thread", values, conditionKey + additionalClause, selectionArgs);
                break;
                
            case URI_FILE:
                ret = db.update("file", values, where, selectionArgs);
                break;
            
            case URI_FILE_ID:
                String fileId = uri.getPathSegments().get(1);
                conditionKey = "_id=" + fileId;
                additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
                ret = db.update("file", values, conditionKey + additionalClause, selectionArgs);
                break;
                
            case URI_GROUP_CHAT:
                ret = db.update("group_chat", values, where, selectionArgs);
                break;
                
            case URI_GROUP_CHAT_ID:
                String groupChatId = uri.getPathSegments().get(1);
                conditionKey = "_id=" + groupChatId;
                additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
                ret = db.update("group_chat", values, conditionKey + additionalClause, selectionArgs);
                break;
                
            case URI_IGNORED_BUDDY:
                ret = db.update("ignoredbuddy", values, where, selectionArgs);
                break;
                
            case URI_IGNORED_BUDDY_ID:
                String ignoredBuddyId = uri.getPathSegments().get(1);
                conditionKey = "_id=" + ignoredBuddyId;
                additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
                ret = db.update("ignoredbuddy", values, conditionKey + additionalClause, selectionArgs);
                break;
                
            case URI_WEIBO:
                ret = db.update("weibo", values, where, selectionArgs);
                break;
                
            case URI_WEIBO_ID:
                String weiboId = uri.getPathSegments().get(1);
                conditionKey = "_id=" + weiboId;
                additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
                ret = db.update("weibo", values, conditionKey + additionalClause, selectionArgs);
                break;
                
            case URI_SUBSCRIBE:
                ret = db.update("subscribe", values, where, selectionArgs);
                break;
                
            case URI_SUBSCRIBE_ID:
                String subscribeId = uri.getPathSegments().get(1);
                conditionKey = "_id=" + subscribeId;
                additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
                ret = db.update("subscribe", values, conditionKey + additionalClause, selectionArgs);
                break;
                
        
            case URI_RECOMMENDBUDDY:
                ret = db.update("recommandbuddy", values, where, selectionArgs);
                break;

            case URI_RECOMMENDBUDDY_ID:
                String recommandBuddyId = uri.getPathSegments().get(1); // gets the value
                /*
                 * Starts a final WHERE clause by restricting it to the desired recommandBuddyId
                 */
                conditionKey = "_id" + "=" + recommandBuddyId;
                
                // If there were additional selection criteria, append them to the recommandBuddyId selection.
                additionalClause = !TextUtils.isEmpty(where)? " AND (" + where + ")" : "";
                ret = db.update("recommandbuddy", values, conditionKey + additionalClause, selectionArgs);
                
                break;
                
            default:
               // Throwing here also skips the notification below, so only recognised URIs ever
               // notify observers.
               throw new IllegalArgumentException("Unknown URI " + uri); // if the uri is not recognized, the data operation is not allowed
        }        
        
        // to notify all the caller of the uri change.
        getContext().getContentResolver().notifyChange(uri, null);
        // ret is the number of rows changed, 0 when nothing matched; observers on the incoming uri
        // were notified above even when ret is 0.
        return ret;
    }

}
