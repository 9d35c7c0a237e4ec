/*
 * Creates and migrates the app's SQLite database at schema version 9. onCreate builds the current
 * schema in one pass. onUpgrade applies, in order, each step whose threshold is above the old
 * version, so both paths must end in the same tables, columns and triggers. When the schema
 * changes, DB_VERSION must be raised, a new "oldVersion < N" block added, and onCreate updated to
 * match.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "gaoyaguo.db";
	/**
	 * Raising this makes existing installs run onUpgrade; fresh installs go straight to onCreate.
	 */
	private static final int DB_VERSION = 9;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS recommandbuddy (_id INTEGER PRIMARY KEY,display_name TEXT,roster_name TEXT,account_name TEXT,phone_md5 TEXT,email_md5 TEXT,photo_path TEXT,status TEXT,type INTEGER DEFAULT 0,source_type INTEGER DEFAULT 1,photo_version TEXT,modified INTEGER,recommend_path TEXT,friends_in_common INTEGER);");
		// Indexes account_name, so lookups of recommended buddies by account avoid a full table
		// scan.
		db.execSQL("CREATE INDEX account_name_index ON recommandbuddy (account_name);");

		db.execSQL("CREATE TABLE IF NOT EXISTS ignoredbuddy (_id INTEGER PRIMARY KEY,phone_number TEXT,type INTEGER DEFAULT 0,source_type INTEGER DEFAULT 1,add_time INTEGER);");

		// Same columns as recommandbuddy plus is_new_buddy; this and the following tables lack IF
		// NOT EXISTS, so onCreate expects a database without them.
		db.execSQL("CREATE TABLE buddy (_id INTEGER PRIMARY KEY,display_name TEXT,roster_name TEXT,account_name TEXT,phone_md5 TEXT,email_md5 TEXT,photo_path TEXT,status TEXT,type INTEGER DEFAULT 0,source_type INTEGER DEFAULT 1,photo_version TEXT,modified INTEGER,recommend_path TEXT,is_new_buddy INTEGER DEFAULT 0,friends_in_common INTEGER);");

		// send_mode and msg_id_in_send_db are added by onUpgrade for older databases; fresh
		// installs get them here directly.
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY,body TEXT,read INTEGER DEFAULT 1,time INTEGER,sender_id INTEGER DEFAULT 0,send_mode INTEGER DEFAULT 1,type INTEGER DEFAULT 1,receive_type INTEGER DEFAULT 1,outgoing_status INTEGER DEFAULT 0,thread_id INTEGER DEFAULT 0,chat_type INTEGER DEFAULT 0,group_name TEXT,phone_number VARCHAR(32),status INTEGER DEFAULT 0,msg_id_in_send_db INTEGER DEFAULT 0);");

		db.execSQL("CREATE TABLE thread (_id INTEGER PRIMARY KEY,buddy_id INTEGER DEFAULT 0,buddy_display_name TEXT,last_msg_body TEXT,last_msg_time INTEGER,last_msg_type INTEGER DEFAULT 1,last_msg_file_type INTEGER DEFAULT 0,last_msg_receive_type INTEGER DEFAULT 1,unread_count INTEGER DEFAULT 0,chat_type INTEGER DEFAULT 0,group_id INTEGER DEFAULT 0,phone_number VARCHAR(32));");

		db.execSQL("CREATE TABLE file (_id INTEGER PRIMARY KEY,name TEXT,path TEXT,message_id INTEGER,thread_id INTEGER,type INTEGER DEFAULT 0,size INTEGER DEFAULT 0,status INTEGER DEFAULT 1,additional_info TEXT);");

		db.execSQL("CREATE TABLE group_chat (_id INTEGER PRIMARY KEY,display_name TEXT,account_name TEXT,member1 INTEGER DEFAULT 0,member2 INTEGER DEFAULT 0,member3 INTEGER DEFAULT 0,member4 INTEGER DEFAULT 0,member5 INTEGER DEFAULT 0,member6 INTEGER DEFAULT 0,member7 INTEGER DEFAULT 0,member8 INTEGER DEFAULT 0,member9 INTEGER DEFAULT 0,member10 INTEGER DEFAULT 0);");

		// "from" is an SQL keyword, so the column name is quoted in brackets.
		db.execSQL("CREATE TABLE weibo (_id INTEGER PRIMARY KEY,weibo_id VARCHAR,weibo_token VARCHAR,[from] VARCHAR);");

		db.execSQL("CREATE TABLE subscribe (_id INTEGER PRIMARY KEY,jid VARCHAR,nickname VARCHAR,status VARCHAR,photouri VARCHAR);");

		// triggers
		db.execSQL("CREATE TRIGGER delete_message_on_delete_thread AFTER DELETE ON thread BEGIN DELETE FROM message WHERE thread_id = old._id; END;");
		// Deleting a thread removes its messages and files by thread_id; the next trigger also
		// removes the files tied to a deleted message by message_id.
		db.execSQL("CREATE TRIGGER delete_file_on_delete_thread AFTER DELETE ON thread BEGIN DELETE FROM file WHERE thread_id = old._id; END;");
		db.execSQL("CREATE TRIGGER delete_file_on_delete_message AFTER DELETE ON message BEGIN DELETE FROM file WHERE message_id = old._id; END;");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Utils.doNothing("Provider", "onUpgrade -------- from version " + oldVersion + " to " + newVersion);
		// Each block runs when the old version is below its threshold, so an upgrade from 5 runs
		// all four blocks in order and one from 8 runs only the last.
		if (oldVersion < 6) {
			db.execSQL("CREATE TRIGGER delete_message_on_delete_thread AFTER DELETE ON thread BEGIN DELETE FROM message WHERE thread_id = old._id; END;");
			db.execSQL("CREATE TRIGGER delete_file_on_delete_thread AFTER DELETE ON thread BEGIN DELETE FROM file WHERE thread_id = old._id; END;");
		}

		if (oldVersion < 7) {
			// ALTER TABLE ADD with a DEFAULT fills existing rows with that default, matching what
			// onCreate gives new installs.
			db.execSQL("ALTER TABLE message ADD send_mode INTEGER DEFAULT 1");
			db.execSQL("ALTER TABLE thread ADD last_msg_file_type INTEGER DEFAULT 0");

			db.execSQL("CREATE TRIGGER delete_file_on_delete_message AFTER DELETE ON message BEGIN DELETE FROM file WHERE message_id = old._id; END;");
		}

		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE subscribe ADD status VARCHAR");
		}
		
		if(oldVersion < 9){
			db.execSQL("ALTER TABLE message ADD msg_id_in_send_db INTEGER DEFAULT 0");
		}
	}

}
