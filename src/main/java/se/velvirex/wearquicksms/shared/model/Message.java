/*
 * Converts quick-reply messages, each a single string, between plain objects, Wearable DataMap
 * bundles and SharedPreferences storage. A list travels as an ArrayList of one-entry maps read
 * back from a caller-chosen key. Saving replaces the whole preference file with a count plus one
 * key per index, and loading reads exactly that many keys back in order.
 */
package se.velvirex.wearquicksms.shared.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.List;

public class Message {

    /**
     * Public so callers can read the stored count; the text key stays private.
     */
    public static final String DATA_MESSAGE_COUNT = "data-message-count";
    private static final String DATA_MESSAGE_MESSAGE = "datamap-message";

    public String mMessage;

    public static Message fromDataMap(DataMap dataMap) {
        Message message = new Message();
        message.mMessage = dataMap.getString(DATA_MESSAGE_MESSAGE);
        return message;
    }

    public static DataMap toDataMap(Message message) {
        DataMap dataMap = new DataMap();
        dataMap.putString(DATA_MESSAGE_MESSAGE, message.mMessage);
        return dataMap;
    }

    public static ArrayList<DataMap> toDataMap(List<Message> messages) {
        ArrayList<DataMap> list = new ArrayList<DataMap>(messages.size());
        for (Message message : messages) {
            list.add(toDataMap(message));
        }
        return list;
    }

    public static ArrayList<Message> fromDataMap(String dataMapId, DataMap dataMap) {
        // A missing key yields null, handled below as an empty list.
        ArrayList<DataMap> maps = dataMap.getDataMapArrayList(dataMapId);
        ArrayList<Message> messages = new ArrayList<Message>();
        if (maps != null) {
            for (DataMap map : maps) {
                messages.add(fromDataMap(map));
            }
        }
        return messages;
    }

    public static void saveToSharedPreferences(Context context, String sharedPreferencesId, List<Message> messages) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPreferencesId, Context.MODE_PRIVATE).edit();
        // Clearing first drops entries past the new count, so shrinking the list leaves no
        // leftovers.
        editor.clear();
        editor.putInt(Message.DATA_MESSAGE_COUNT, messages.size());
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            // Index 3 gives the key "3datamap-message".
            editor.putString(String.valueOf(i) + Message.DATA_MESSAGE_MESSAGE, message.mMessage);
        }
        editor.commit();
    }

    public static List<Message> loadFromSharedPreferences(Context context, String sharedPreferencesId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesId, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing was saved, returning an empty list.
        int messageCount = sharedPreferences.getInt(Message.DATA_MESSAGE_COUNT, 0);
        List<Message> messages = new ArrayList<Message>(messageCount);
        for (int i = 0; i < messageCount; i++) {
            Message message = new Message();
            // A missing entry becomes an empty string, not null.
            message.mMessage = sharedPreferences.getString(String.valueOf(i) + Message.DATA_MESSAGE_MESSAGE, "");
            messages.add(message);
        }
        return messages;
    }
}
