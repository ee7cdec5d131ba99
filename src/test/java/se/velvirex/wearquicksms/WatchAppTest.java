/*
 * Checks the watch screens against what the phone pushed. Before each test the provider holds Ann
 * with a photo, and preferences hold Ann, Bob and one text. Starting MainActivity pushes them, and
 * watch activities built later in the same process read them back. Robolectric does not pass
 * activity results on by itself. Where a result matters, the test therefore feeds each started
 * intent and result to the caller with receiveResult.
 */
package se.velvirex.wearquicksms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import se.velvirex.wearquicksms.shared.model.Contact;
import se.velvirex.wearquicksms.shared.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 to 9: the watch lists what the phone pushed, and a tap leads to sending a text.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchAppTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private MainActivity mPhone;

    @Before
    public void phonePushesContactsAndTexts() {
        AppHost.registerContactsProvider();
        // Only Ann is in the provider, with a photo, so only her row gets an image. Bob's row
        // stays empty.
        AppHost.putContact(1, "Ann", true, "555-1");
        Contact.saveToSharedPreferences(mContext, "contacts", Arrays.asList(
                PhoneAppTest.contact("1", "Ann", "555-1"), PhoneAppTest.contact("2", "Bob", "555-2")));
        Message.saveToSharedPreferences(mContext, "message", Arrays.asList(PhoneAppTest.message("On my way")));
        // Kept so a test can push again, as emptyContactListShowsHint does.
        mPhone = AppHost.start(MainActivity.class);
    }

    @Test
    public void contactsShowWithPhotosAndTapOpensPickMessage() {
        MainActivityWear watch = AppHost.start(MainActivityWear.class);

        String texts = AppHost.texts(watch.findViewById(R.id.list));
        // Rows keep the pushed order.
        assertTrue(texts, texts.contains("Ann\nBob\n"));
        assertNotNull(((ImageView) row(watch, 0).findViewById(R.id.image)).getDrawable());
        assertNull(((ImageView) row(watch, 1).findViewById(R.id.image)).getDrawable());

        Intent started = tapRow(watch, 1);
        assertEquals(PickMessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("extra-contact-id"));
        assertEquals("Bob", started.getStringExtra("extra-contact-name"));
    }

    @Test
    public void emptyContactListShowsHint() {
        // This replaces the pushed list with an empty one, so the watch finds a data item holding
        // no contacts.
        mPhone.syncArray("/data-path-contacts", new ArrayList<>());

        MainActivityWear watch = AppHost.start(MainActivityWear.class);

        assertEquals("Open app on phone and add contacts", ((TextView) watch.findViewById(R.id.statusTextView)).getText().toString());
    }

    @Test
    public void textsShowAndTapOpensSendMessage() {
        PickMessageActivity watch = Robolectric.buildActivity(PickMessageActivity.class,
                PickMessageActivity.createIntent(mContext, "1", "Ann")).setup().get();
        AppHost.idle();

        // Exactly one row is shown: the single saved text.
        assertEquals("On my way\n", AppHost.texts(watch.findViewById(R.id.list)));

        Intent started = tapRow(watch, 0);
        assertEquals(SendMessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("extra-contact-id"));
        assertEquals("On my way", started.getStringExtra("extra-message"));
    }

    @Test
    public void noFinishesTheWholeChainButCancelLeavesItOpen() {
        MainActivityWear contacts = AppHost.start(MainActivityWear.class);
        Intent pickIntent = tapRow(contacts, 0);
        PickMessageActivity pick = Robolectric.buildActivity(PickMessageActivity.class, pickIntent).setup().get();
        AppHost.idle();
        Intent sendIntent = tapRow(pick, 0);
        SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, sendIntent).setup().get();

        assertEquals("Do you want to send \"On my way\" to Ann?", ((TextView) send.findViewById(R.id.statusTextView)).getText().toString());
        // "No" finishes the send screen with RESULT_OK, which the earlier screens read as "close
        // too".
        send.findViewById(R.id.no).performClick();
        assertTrue(send.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

        // A cancelled result, as from going back, leaves the pick screen open. Only RESULT_OK
        // finishes it.
        shadowOf(pick).receiveResult(sendIntent, Activity.RESULT_CANCELED, null);
        assertFalse(pick.isFinishing());
        shadowOf(pick).receiveResult(sendIntent, Activity.RESULT_OK, null);
        assertTrue(pick.isFinishing());
        // Passes the pick screen's own result code on, so the contact list closes as well and the
        // whole chain ends.
        shadowOf(contacts).receiveResult(pickIntent, shadowOf(pick).getResultCode(), null);
        assertTrue(contacts.isFinishing());
    }

    private static View row(Activity watch, int position) {
        // getChildAt counts only attached rows, which covers the first few positions used here.
        return ((WearableListView) watch.findViewById(R.id.list)).getChildAt(position);
    }

    /**
     * Rows start the next screen for a result. The returned intent is what the tests feed back
     * through receiveResult.
     */
    private static Intent tapRow(Activity watch, int position) {
        row(watch, position).performClick();
        return shadowOf(watch).getNextStartedActivityForResult().intent;
    }
}
