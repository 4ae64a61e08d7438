/*
 * Keeps user messages in the user database and in a timestamp-keyed cache that changes alongside
 * each insert and delete. A separate path stores messages as tab-separated strings in shared
 * preferences through saveMessage. retrieveMessages later moves any saved ones into the database
 * and cache through addMessage.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.LongSparseArray;

import androidx.preference.PreferenceManager;

import app.evsalio.base.Database;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.MessageDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MessageDAO {
	private static final String SAVED_MESSAGE_KEY = "saved_messages";

	/**
	 * Keyed by timestamp, so getMessages returns messages oldest first, and a second message with
	 * the same timestamp replaces the first in the cache.
	 */
	private static LongSparseArray<MessageDTO> messageList = new LongSparseArray<>();

	public static void init() {
		loadMessages();
	}

	private static void loadMessages() {
		messageList.clear();

		Cursor query = Database.getCursor(Utilities.USER_DB_ID, R.string.message_query, null);
		if (query != null) {
			while (!query.isAfterLast()) {
				messageList.append(query.getLong(0), new MessageDTO(query.getLong(0), query.getString(1), query.getString(2)));
				query.moveToNext();
			}
			query.close();
		}
	}

	public static ArrayList<MessageDTO> getMessages() {
		ArrayList<MessageDTO> messages = new ArrayList<>();
		for (int i = 0; i < messageList.size(); i++) {
			messages.add(messageList.valueAt(i));
		}

		return messages;
	}

	public static void deleteMessage(long timestamp) {
		// The timestamp must be cached. get returns null for a missing key, and the call then
		// throws before anything is deleted.
		Database.delete(Utilities.USER_DB_ID, "messages", "timestamp = ?",
				new String[]{Long.toString(messageList.get(timestamp).getTimestamp())});
		messageList.remove(timestamp);
	}

	public static void addMessage(MessageDTO messageDTO) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("timestamp", messageDTO.getTimestamp());
		contentValues.put("header", messageDTO.getHeader());
		contentValues.put("body", messageDTO.getBody());
		Database.insert(Utilities.USER_DB_ID, "messages", null, contentValues);
		messageList.put(messageDTO.getTimestamp(), messageDTO);
	}

	public static void clearMessages(long maxTime) {
		Database.delete(Utilities.USER_DB_ID, "messages", "timestamp < ?",
				new String[]{Long.toString(maxTime)});
		// The cache is reloaded rather than pruned in place, so it matches whatever the delete
		// removed.
		loadMessages();
	}

	public static void saveMessage(Context context, MessageDTO messageDTO) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The set from getStringSet is copied, because Android forbids modifying the instance it
		// returns.
		Set<String> deliveredMessages = new HashSet<>(prefs.getStringSet(SAVED_MESSAGE_KEY, new HashSet<String>()));
		deliveredMessages.add(messageDTO.getTimestamp() + "\t" + messageDTO.getHeader() + "\t" + messageDTO.getBody());
		prefs.edit().putStringSet(SAVED_MESSAGE_KEY, deliveredMessages).apply();
	}

	public static boolean retrieveMessages() {
		Set<String> savedMessages = Utilities.recallStringSet(SAVED_MESSAGE_KEY, null);

		if (savedMessages != null) {
			for (String message : savedMessages) {
				// Header and body must be free of tabs for the three fields to split back as
				// written; the timestamp is parsed with Long.decode.
				String[] messageFields = message.split("\t");
				MessageDAO.addMessage(new MessageDTO(Long.decode(messageFields[0]), messageFields[1], messageFields[2]));
			}

			// Clear the saved messages so they are not added again
			Utilities.saveStringSet(SAVED_MESSAGE_KEY, null);
			// Returns true whenever a saved set existed, even an empty one.
			return true;
		} else return false;
	}
}
