/*
 * Receives messages from a paired wearable and sends an SMS for them. When a message arrives on
 * the send-messages path, its payload is unpacked into a DataMap holding a contact id and the
 * text. The id is matched against the contacts that the contact list screen saves, and the text
 * goes to that contact's stored phone number. A TalkClient is connected when the service is
 * created and disconnected when it is destroyed.
 */
package se.velvirex.wearquicksms;

import android.telephony.SmsManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

import se.heinrisch.talkclient.TalkClient;
import se.velvirex.wearquicksms.fragments.ContactFragment;
import se.velvirex.wearquicksms.shared.CommunicationVariables;
import se.velvirex.wearquicksms.shared.model.Contact;

public class ListenerServiceMobile extends WearableListenerService {

    private TalkClient mTalkClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mTalkClient = new TalkClient(getApplicationContext());
        mTalkClient.connectClient();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The payload is decoded before the path is checked, so a message on any path is parsed.
        DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
        if (messageEvent.getPath().equals(CommunicationVariables.DATA_PATH_SEND_MESSAGES)) {
            sendMessage(dataMap);
        }
    }

    private void sendMessage(DataMap dataMap) {
        String contactId = dataMap.getString(CommunicationVariables.DATA_CONTACT_ID);
        String message = dataMap.getString(CommunicationVariables.DATA_MESSAGE);

        // The contacts are read from the same preferences file that ContactFragment writes, so
        // this service sends only to contacts added there.
        List<Contact> contactList = Contact.loadFromSharedPreferences(getApplicationContext(), ContactFragment.SHAREDPREFERENCES_CONTACT_FILE);

        SmsManager smsManager = SmsManager.getDefault();
        for (Contact contact : contactList) {
            // Only the first saved contact with a matching id gets the text. A null or unknown id
            // matches no contact, so nothing is sent.
            if (contact.mId.equals(contactId)) {
                // The text goes in as many parts as it needs. Null service centre and intents mean
                // the default centre is used and no sent or delivered callback is reported.
                smsManager.sendMultipartTextMessage(contact.mPhoneNumber, null, smsManager.divideMessage(message), null, null);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        mTalkClient.disconnectClient();
        super.onDestroy();
    }
}
