/*
 * Converts contacts between plain objects, Wearable DataMap bundles and SharedPreferences storage.
 * One contact becomes a DataMap with three string entries, and a list becomes an ArrayList of such
 * maps, which the two-argument fromDataMap reads back from whatever key the caller chose. The
 * preference methods write a count plus per-index keys and load by that same count, so the key
 * formats in save and load must stay identical.
 */
package se.velvirex.wearquicksms.shared.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.List;

public class Contact {

    /**
     * Public so callers can read the stored count; the other keys stay private.
     */
    public static final String DATA_CONTACT_COUNT = "data-contact-count";
    /**
     * These keys serve both as DataMap entry names and as suffixes of the preference keys.
     */
    private static final String DATA_CONTACT_ID = "datamap-contact-id";
    private static final String DATA_CONTACT_NAME = "datamap-contact-name";
    private static final String DATA_CONTACT_PHONE_NUMBER = "datamap-contact-phone-number";

    public String mId;
    public String mName;
    public String mPhoneNumber;

    /**
     * Absent entries come back as null fields rather than failing.
     */
    public static Contact fromDataMap(DataMap dataMap) {
        Contact contact = new Contact();
        contact.mId = dataMap.getString(DATA_CONTACT_ID);
        contact.mName = dataMap.getString(DATA_CONTACT_NAME);
        contact.mPhoneNumber = dataMap.getString(DATA_CONTACT_PHONE_NUMBER);
        return contact;
    }

    public static DataMap toDataMap(Contact contact) {
        DataMap dataMap = new DataMap();
        dataMap.putString(DATA_CONTACT_ID, contact.mId);
        dataMap.putString(DATA_CONTACT_NAME, contact.mName);
        dataMap.putString(DATA_CONTACT_PHONE_NUMBER, contact.mPhoneNumber);
        return dataMap;
    }

    /**
     * Keeps list order, so index i of the result matches contact i.
     */
    public static ArrayList<DataMap> toDataMap(List<Contact> contacts) {
        ArrayList<DataMap> list = new ArrayList<DataMap>(contacts.size());
        for (Contact contact : contacts) {
            list.add(toDataMap(contact));
        }
        return list;
    }

    public static ArrayList<Contact> fromDataMap(String dataMapId, DataMap dataMap) {
        // A missing key yields null, which is turned into an empty list below.
        ArrayList<DataMap> maps = dataMap.getDataMapArrayList(dataMapId);
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        if (maps != null) {
            for (DataMap map : maps) {
                contacts.add(fromDataMap(map));
            }
        }
        return contacts;
    }

    public static void saveToSharedPreferences(Context context, String sharedPreferencesId, List<Contact> contacts) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPreferencesId, Context.MODE_PRIVATE).edit();
        // Clearing first removes entries at indexes beyond the new count, so a shorter list leaves
        // no stale contacts behind.
        editor.clear();
        editor.putInt(Contact.DATA_CONTACT_COUNT, contacts.size());
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            // Index 0 gives the key "0datamap-contact-id".
            editor.putString(String.valueOf(i) + Contact.DATA_CONTACT_ID, contact.mId);
            // Name and phone keys embed the index and the id: index 2 with id "17" gives
            // "2-17datamap-contact-name".
            editor.putString(String.valueOf(i) + "-" + contact.mId + Contact.DATA_CONTACT_NAME, contact.mName);
            editor.putString(String.valueOf(i) + "-" + contact.mId + Contact.DATA_CONTACT_PHONE_NUMBER, contact.mPhoneNumber);
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static List<Contact> loadFromSharedPreferences(Context context, String sharedPreferencesId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesId, Context.MODE_PRIVATE);
        // A file never saved has no count, so 0 gives an empty list.
        int contactCount = sharedPreferences.getInt(Contact.DATA_CONTACT_COUNT, 0);
        List<Contact> contacts = new ArrayList<Contact>(contactCount);
        for (int i = 0; i < contactCount; i++) {
            Contact contact = new Contact();
            // The id is read first because the name and phone keys contain it; missing values
            // default to "".
            contact.mId = sharedPreferences.getString(String.valueOf(i) + Contact.DATA_CONTACT_ID, "");
            contact.mName = sharedPreferences.getString(String.valueOf(i) + "-" + contact.mId + Contact.DATA_CONTACT_NAME, "");
            contact.mPhoneNumber = sharedPreferences.getString(String.valueOf(i) + "-" + contact.mId + Contact.DATA_CONTACT_PHONE_NUMBER, "");
            contacts.add(contact);
        }
        return contacts;
    }
}
