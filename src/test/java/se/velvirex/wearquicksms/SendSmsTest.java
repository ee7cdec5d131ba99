/*
 * Tests the send step end to end under Robolectric. Before each test the phone saves Bob (id 7,
 * "555-7") through the real pick flow, and the shared SmsManager record is cleared. A test may
 * register ListenerServiceMobile, then builds the watch's SendMessageActivity, taps yes and reads
 * the status it shows. What was sent is read from ShadowSmsManager's last multipart parameters.
 */
package se.velvirex.wearquicksms;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

import se.heinrisch.talkclient.TalkClient;
import se.heinrisch.talkclient.adapters.TalkMessageAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: "yes" on the watch has the phone's ListenerServiceMobile send the text as an SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void phoneHasSavedBob() {
        AppHost.registerContactsProvider();
        AppHost.putContact(7, "Bob", false, "555-7");
        // Saving through the picker stores Bob under id "7", the id tapYes later sends.
        AppHost.pickContact(7, Activity.RESULT_OK);
        // SmsManager.getDefault() keeps the same instance, and what it sent, from test to test.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    @Test
    public void yesSendsTheTextToTheContactsNumber() {
        // Without this registration nothing on the phone answers, which is the case
        // noListenerOnThePhoneFailsAndSendsNothing covers.
        AppHost.startListenerService();

        assertEquals("Message sent!", tapYes("7", "On my way"));
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("555-7", sms.getDestinationAddress());
        // Even a short text goes through multipart sending, as a single part.
        assertEquals(Arrays.asList("On my way"), sms.getParts());
    }

    @Test
    public void textLongerThanOneSmsIsSentInParts() {
        AppHost.startListenerService();
        // 200 characters exceed the 160 of one GSM 7-bit SMS, so divideMessage splits the text in
        // two.
        String text = new String(new char[200]).replace('\0', 'a');

        assertEquals("Message sent!", tapYes("7", text));
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(2, sms.getParts().size());
        // The parts joined give back the exact text, with nothing lost or added at the split.
        assertEquals(text, sms.getParts().get(0) + sms.getParts().get(1));
    }

    @Test
    public void noListenerOnThePhoneFailsAndSendsNothing() {
        // The status reports failure, and the SMS record stays empty.
        assertEquals("Could not send message...", tapYes("7", "On my way"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void unknownContactOrOtherPathSendsNothing() {
        AppHost.startListenerService();
        // No contact has id "99", so nothing may be sent. Only the SMS record is checked, not the
        // status.
        tapYes("99", "On my way");

        DataMap data = new DataMap();
        data.putString("data-contact-id", "7");
        data.putString("data-message", "On my way");
        TalkClient watch = new TalkClient(mContext);
        watch.setTalkMessageAdapter(new TalkMessageAdapter() {
            @Override
            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
            }
        });
        // The id and text are valid, but the path differs, so the service must ignore this
        // message.
        watch.sendMessage("/data-path-other", data);
        AppHost.idle();

        // One check covers both the unknown id and the other path, since the record was cleared
        // before the test.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    /**
     * Taps "yes" on the watch's send screen for that text and gives back the status that it then
     * shows.
     */
    private String tapYes(String contactId, String text) {
        // The name "Bob" only feeds the question on screen. The id and the text decide what is
        // sent.
        SendMessageActivity watch = Robolectric.buildActivity(SendMessageActivity.class,
                SendMessageActivity.createIntent(mContext, contactId, "Bob", text)).setup().get();
        watch.findViewById(R.id.yes).performClick();
        AppHost.idle();
        return ((TextView) watch.findViewById(R.id.statusTextView)).getText().toString();
    }
}
