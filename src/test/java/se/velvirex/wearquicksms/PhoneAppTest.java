/*
 * Runs the phone app under Robolectric with the stub contacts provider registered before each
 * test. Each test seeds SharedPreferences under "contacts" and "message", or the provider through
 * AppHost, then drives MainActivity. It checks three things: the lists read back from preferences,
 * the visible texts, and what a second TalkClient, acting as the watch, reads at the data paths.
 * pushed and pushedPhoto store the adapter callback in a field and idle the main looper so the
 * callback has run before they return.
 */
package se.velvirex.wearquicksms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.wearable.DataMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.heinrisch.talkclient.TalkClient;
import se.heinrisch.talkclient.adapters.TalkDataAdapter;
import se.velvirex.wearquicksms.shared.model.Contact;
import se.velvirex.wearquicksms.shared.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 5: the phone app keeps contacts and texts, and pushes them to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Written from the adapter callbacks, because an anonymous class cannot assign a local. pushed
     * and pushedPhoto null these before each read, so a missing push returns null rather than an
     * earlier value.
     */
    private DataMap mPushed;
    private Bitmap mPushedPhoto;

    /**
     * putContact and pickContact query this provider, so it must exist before any test touches
     * contacts.
     */
    @Before
    public void registerContactsProvider() {
        AppHost.registerContactsProvider();
    }

    @Test
    public void startShowsSavedListsAndPushesThem() {
        Contact.saveToSharedPreferences(mContext, "contacts", Arrays.asList(contact("1", "Ann", "555-1")));
        Message.saveToSharedPreferences(mContext, "message", Arrays.asList(message("On my way")));

        // texts lists visible TextViews in screen order. "Ann\n555-1\n" therefore checks that the
        // number row follows its own name.
        String texts = AppHost.texts(AppHost.start(MainActivity.class).getWindow().getDecorView());

        assertTrue(texts, texts.contains("Ann\n555-1\n") && texts.contains("On my way\n"));
        // "data-array" is the key syncArray puts the list under, so this reads the pushed list as
        // the watch would.
        assertEquals("Ann", Contact.fromDataMap("data-array", pushed("/data-path-contacts")).get(0).mName);
        assertEquals("On my way", Message.fromDataMap("data-array", pushed("/data-path-messages")).get(0).mMessage);
    }

    @Test
    public void moreThanTenSavedContactsKeepTheirOwnNameAndNumber() {
        List<Contact> contacts = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            // Index 1 with id "23" and index 12 with id "3": both pairs read "123" when joined.
            contacts.add(contact(i == 1 ? "23" : "3", "Name " + i, "555-" + i));
        }
        Contact.saveToSharedPreferences(mContext, "contacts", contacts);

        // Entry 1 must come back as itself. "Name 12" or "555-12" here would mean the thirteenth
        // contact's data replaced it.
        Contact loaded = Contact.loadFromSharedPreferences(mContext, "contacts").get(1);
        assertEquals("Name 1", loaded.mName);
        assertEquals("555-1", loaded.mPhoneNumber);
    }

    @Test
    public void startWithNothingSavedShowsHintsAndPushesNothing() {
        String texts = AppHost.texts(AppHost.start(MainActivity.class).getWindow().getDecorView());

        assertTrue(texts, texts.contains("No contacts yet") && texts.contains("No messages yet"));
        // Null means no data item exists at the path at all. emptyContactListShowsHint relies on
        // the different case where an empty list was pushed.
        assertNull(pushed("/data-path-contacts"));
    }

    @Test
    public void pickedContactWithOneNumberIsSavedShownAndPushedWithPhoto() {
        // true stores a 4x4 PNG photo, which pushedPhoto("7") later expects. The string form of
        // the contact id is the photo's key.
        AppHost.putContact(7, "Bob", true, "555-7");
        MainActivity activity = AppHost.pickContact(7, Activity.RESULT_OK);

        assertEquals("555-7", savedContacts().get(0).mPhoneNumber);
        assertTrue(AppHost.texts(activity.findViewById(R.id.contactContainer)).contains("Bob\n555-7\n"));
        assertEquals("Bob", Contact.fromDataMap("data-array", pushed("/data-path-contacts")).get(0).mName);
        assertNotNull(pushedPhoto("7"));
    }

    @Test
    public void pickedContactWithSeveralNumbersSavesTheChosenOne() {
        AppHost.putContact(8, "Cid", false, "555-1", "555-2");
        AppHost.pickContact(8, Activity.RESULT_OK);

        // Two numbers make the app ask with a list dialog. Item 1 is the second number, "555-2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("555-2", savedContacts().get(0).mPhoneNumber);
    }

    @Test
    public void pickedContactWithoutNumberOrNameIsNotSaved() {
        // No numbers gives HAS_PHONE_NUMBER 0, which the app answers with this toast instead of
        // saving.
        AppHost.putContact(9, "Dan", false);
        AppHost.pickContact(9, Activity.RESULT_OK);
        assertEquals("You have no number for this contact", ShadowToast.getTextOfLatestToast());

        AppHost.putContact(10, null, false, "555-0");
        AppHost.pickContact(10, Activity.RESULT_OK);
        assertEquals("Could not fetch required data...", ShadowToast.getTextOfLatestToast());

        AppHost.putContact(11, "Eve", false, "555-1");
        // A cancelled pick saves nothing. The two earlier picks saved nothing either, so the empty
        // list covers all three cases.
        AppHost.pickContact(11, Activity.RESULT_CANCELED);
        assertTrue(savedContacts().isEmpty());
    }

    @Test
    public void confirmedDeleteRemovesContact() {
        Contact.saveToSharedPreferences(mContext, "contacts", Arrays.asList(contact("1", "Ann", "555-1"), contact("2", "Bob", "555-2")));
        MainActivity activity = AppHost.start(MainActivity.class);

        // Row 0 is Ann. After the delete Bob is first, and the pushed list shrinks to one.
        tapRowAndConfirm(activity, R.id.contactContainer, 0);

        assertEquals("Bob", savedContacts().get(0).mName);
        assertEquals(1, Contact.fromDataMap("data-array", pushed("/data-path-contacts")).size());
    }

    @Test
    public void enteredMessageIsSavedAndPushedButEmptyOneIsIgnored() {
        MainActivity activity = AppHost.start(MainActivity.class);

        enterMessage(activity, "Call you later");
        enterMessage(activity, "");

        assertEquals(1, savedMessages().size());
        assertEquals("Call you later", Message.fromDataMap("data-array", pushed("/data-path-messages")).get(0).mMessage);
    }

    @Test
    public void confirmedDeleteRemovesMessage() {
        Message.saveToSharedPreferences(mContext, "message", Arrays.asList(message("Yes"), message("No")));
        MainActivity activity = AppHost.start(MainActivity.class);

        // Row 1 is "No". Only "Yes" should be left, both saved and pushed.
        tapRowAndConfirm(activity, R.id.messageContainer, 1);

        assertEquals("Yes", savedMessages().get(0).mMessage);
        assertEquals(1, Message.fromDataMap("data-array", pushed("/data-path-messages")).size());
    }

    /**
     * Clicks the row, using its position as the id too. The first idle lets the ConfirmDialog
     * show, and the second lets the save and push run. getChildAt counts only rows laid out on
     * screen.
     */
    private void tapRowAndConfirm(MainActivity activity, int containerId, int position) {
        ListView list = activity.findViewById(containerId).findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private void enterMessage(MainActivity activity, String text) {
        // The message container's add button reuses the id addContactButton. The lookup is scoped
        // to the container to reach the right one.
        activity.findViewById(R.id.messageContainer).findViewById(R.id.addContactButton).performClick();
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private List<Contact> savedContacts() {
        return Contact.loadFromSharedPreferences(mContext, "contacts");
    }

    private List<Message> savedMessages() {
        return Message.loadFromSharedPreferences(mContext, "message");
    }

    /**
     * What the watch reads at that path, or null when the phone pushed nothing there.
     */
    private DataMap pushed(String path) {
        // A fresh TalkClient in the same process stands for the watch and reads the same data
        // layer the phone wrote.
        TalkClient watch = new TalkClient(mContext);
        watch.setTalkDataAdapter(new TalkDataAdapter() {
            @Override
            public void onRecieveResult(DataMap result) {
                mPushed = result;
            }
        });
        mPushed = null;
        watch.getDataItems(path);
        // getDataItems answers through the main looper, so idling runs the callback before mPushed
        // is returned.
        AppHost.idle();
        return mPushed;
    }

    /**
     * The photo that the watch gets for that contact, or null when the phone pushed none.
     */
    private Bitmap pushedPhoto(String contactId) {
        TalkClient watch = new TalkClient(mContext);
        // Only the bitmap callback matters here. onRecieveResult is overridden because the adapter
        // requires it.
        watch.setTalkDataAdapter(new TalkDataAdapter() {
            @Override
            public void onRecieveResult(DataMap result) {
            }

            @Override
            public void onRecieveBitmapResult(String assetName, Bitmap bitmap) {
                mPushedPhoto = bitmap;
            }
        });
        mPushedPhoto = null;
        // Reads at the path syncBitmap writes to, keyed by the contact id string.
        watch.getBitmap(mContext, "/data-contact-bitmap", contactId);
        AppHost.idle();
        return mPushedPhoto;
    }

    /**
     * Shared with WatchAppTest. It fills only the fields these tests compare.
     */
    static Contact contact(String id, String name, String phoneNumber) {
        Contact contact = new Contact();
        contact.mId = id;
        contact.mName = name;
        contact.mPhoneNumber = phoneNumber;
        return contact;
    }

    static Message message(String text) {
        Message message = new Message();
        message.mMessage = text;
        return message;
    }
}
