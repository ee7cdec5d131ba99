/*
 * Asks the user to confirm sending one message text to one contact, then sends the contact id and
 * text through TalkClient and shows the outcome. The id, name and text arrive as extras written by
 * createIntent. After the layout is inflated, the prompt is shown and the yes, no, status and
 * close views are wired up. Yes builds a DataMap, sends it and hides the buttons. No, the status
 * text and close all report RESULT_OK and finish, which makes both earlier screens finish too.
 */
package se.velvirex.wearquicksms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;

import se.heinrisch.talkclient.TalkClient;
import se.heinrisch.talkclient.adapters.TalkMessageAdapter;
import se.velvirex.wearquicksms.shared.CommunicationVariables;

public class SendMessageActivity extends Activity {

    /**
     * These keys must match the ones createIntent writes.
     */
    private static final String EXTRA_CONTACT_ID = "extra-contact-id";
    private static final String EXTRA_CONTACT_NAME = "extra-contact-name";
    private static final String EXTRA_MESSAGE = "extra-message";
    private TalkClient mTalkClient;
    private String mContactId, mName;
    private String message;
    private TextView mStatusTextView;
    private TextView mCloseTextView;
    private View mButtonContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mContactId = getIntent().getStringExtra(EXTRA_CONTACT_ID);
        mName = getIntent().getStringExtra(EXTRA_CONTACT_NAME);
        message = getIntent().getStringExtra(EXTRA_MESSAGE);


        setContentView(R.layout.activity_send_message);


        final WatchViewStub watchViewStub = findViewById(R.id.watch_view_stub);
        watchViewStub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {


            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mStatusTextView = findViewById(R.id.statusTextView);
                mCloseTextView = findViewById(R.id.closeTextView);
                mButtonContainer = findViewById(R.id.buttonContainer);

                // For example, the text "Late" and the name "Home" show: Do you want to send
                // "Late" to Home?; a missing extra shows as "null" in the prompt.
                updateStatus(String.format("Do you want to send \"%s\" to %s?", message, mName));

                // Tapping the status text closes the flow, both before and after sending.
                mStatusTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        weAreDone();
                    }
                });

                mCloseTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        weAreDone();
                    }
                });

                // The buttons are hidden right after the send starts, so a second tap cannot send
                // again; the status and close views stay in place.
                findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendMessage();
                        mButtonContainer.setVisibility(View.GONE);
                    }
                });

                findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        weAreDone();
                    }
                });
            }
        });

        mTalkClient = new TalkClient(this);

    }

    /**
     * Every exit path reports RESULT_OK, including "no", so PickMessageActivity and then
     * MainActivityWear finish as well.
     */
    private void weAreDone() {
            setResult(Activity.RESULT_OK);
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the connection happens on resume; nothing is sent until yes is tapped.
        mTalkClient.connectClient();
    }


    private void sendMessage() {
        updateStatus("Sending message...");

        // The contact id and text go under the shared CommunicationVariables keys, which the
        // receiving side reads by the same names.
        DataMap data = new DataMap();
        data.putString(CommunicationVariables.DATA_CONTACT_ID, mContactId);
        data.putString(CommunicationVariables.DATA_MESSAGE, message);

        // The result handler is registered before the send, so it is already in place when the
        // result arrives.
        mTalkClient.setTalkMessageAdapter(new TalkMessageAdapter() {

            @Override
            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                if (sendMessageResult.getStatus().isSuccess()) {
                    updateStatus("Message sent!");
                } else {
                    updateStatus("Could not send message...");
                }

                // The close view is made visible whether the send succeeded or failed.
                mCloseTextView.setVisibility(View.VISIBLE);
            }
        });

        mTalkClient.sendMessage(CommunicationVariables.DATA_PATH_SEND_MESSAGES, data);
    }

    @Override
    protected void onDestroy() {
        mTalkClient.disconnectClient();

        super.onDestroy();
    }

    /**
     * The parameter shadows the message field; only the shown status text changes.
     */
    private void updateStatus(String message) {
        mStatusTextView.setText(message);
    }

    public static Intent createIntent(Context context, String contactId, String contactName, String message) {
        Intent intent = new Intent(context, SendMessageActivity.class);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        intent.putExtra(EXTRA_CONTACT_NAME, contactName);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }
}
