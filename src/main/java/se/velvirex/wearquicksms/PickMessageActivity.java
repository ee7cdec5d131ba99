/*
 * Lists stored message texts for one contact and passes the chosen text to the send-confirmation
 * screen. createIntent packs the contact id and name as extras, and onCreate reads them back.
 * onResume connects the TalkClient and requests the messages data items, and the callback fills
 * the adapter and the status text. A tap passes the row's tag, which is the message text, along
 * with the contact to SendMessageActivity. When that screen returns RESULT_OK, this activity
 * passes RESULT_OK on to its caller and finishes.
 */
package se.velvirex.wearquicksms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import java.util.List;

import se.heinrisch.talkclient.TalkClient;
import se.heinrisch.talkclient.adapters.TalkDataAdapter;
import se.velvirex.wearquicksms.shared.CommunicationVariables;
import se.velvirex.wearquicksms.shared.model.Message;

public class PickMessageActivity extends Activity implements WearableListView.ClickListener {

    /**
     * createIntent writes and onCreate reads these keys, so the two must keep using the same
     * constants.
     */
    private static final String EXTRA_CONTACT_ID = "extra-contact-id";
    private static final String EXTRA_CONTACT_NAME = "extra-contact-name";
    private WearableListView mWearListView;
    private TextView mStatus;
    private TalkClient mTalkClient;
    private Adapter mAdapter;
    private String mId, mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_message);

        final WatchViewStub watchViewStub = findViewById(R.id.watch_view_stub);

        // getStringExtra returns null when an extra is absent; the id and name are only passed on
        // to the send screen.
        mId = getIntent().getStringExtra(EXTRA_CONTACT_ID);
        mName = getIntent().getStringExtra(EXTRA_CONTACT_NAME);

        // The list, status view and adapter can be set up only after the stub inflates its layout,
        // so they stay null until then.
        watchViewStub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {


            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mWearListView = findViewById(R.id.list);
                mWearListView.setClickListener(PickMessageActivity.this);

                mStatus = findViewById(R.id.statusTextView);

                mAdapter = new Adapter(PickMessageActivity.this);
                mWearListView.setAdapter(mAdapter);

            }
        });

        mTalkClient = new TalkClient(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTalkClient.connectClient();
        // The messages are requested again on every resume, and each request replaces the data
        // adapter.
        populateList();
    }

    @Override
    protected void onDestroy() {
        mTalkClient.disconnectClient();
        super.onDestroy();
    }

    private void populateList() {


        mTalkClient.setTalkDataAdapter(new TalkDataAdapter() {
            @Override
            public void onRecieveResult(DataMap result) {
                // Messages come from the same "data-array" entry name that the contact screen
                // uses.
                List<Message> messageList = Message.fromDataMap("data-array", result);
                mAdapter.setList(messageList);

                updateStatus();
            }
        });


        mTalkClient.getDataItems(CommunicationVariables.DATA_PATH_MESSAGES);
    }

    private void updateStatus() {
        // An empty list shows a hint, and any messages hide the status view.
        if (mAdapter.mList.isEmpty()) {
            mStatus.setText("Open app on phone and add messages");
        } else {
            mStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The tag holds the message text itself rather than an id, so the tapped text is what gets
        // sent.
        startActivityForResult(SendMessageActivity.createIntent(this, mId, mName, (String) viewHolder.itemView.getTag()), 123);
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    public static Intent createIntent(Context context, String id, String name) {
        Intent intent = new Intent(context, PickMessageActivity.class);
        intent.putExtra(EXTRA_CONTACT_ID, id);
        intent.putExtra(EXTRA_CONTACT_NAME, name);
        return intent;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing RESULT_OK upward makes MainActivityWear finish as well, so one confirmation
        // closes all screens.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * This adapter reuses the contact row layout and fills only its name text view; mList is null
     * until setList, so the item count is zero until then.
     */
    class Adapter extends WearableListView.Adapter {
        private final LayoutInflater mInflater;
        private List<Message> mList;

        protected Adapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setList(List<Message> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflate our custom layout for list items
            return new WearableListView.ViewHolder(
                    mInflater.inflate(R.layout.contact_list_item, null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, final int position) {
            // retrieve the text view
            TextView textView = holder.itemView.findViewById(R.id.name);

            Message m = mList.get(position);

            textView.setText(m.mMessage);


            // The full message text is stored as the tag for onClick to forward.
            holder.itemView.setTag(m.mMessage);
        }

        @Override
        public int getItemCount() {
            return mList != null ? mList.size() : 0;
        }
    }

}
