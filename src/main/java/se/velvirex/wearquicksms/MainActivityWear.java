/*
 * Shows a watch list of contacts fetched over a TalkClient connection and opens the message picker
 * for the tapped contact. onCreate registers a layout-inflated callback that builds the list view,
 * status text, adapter and photo map, and it creates the client. onResume connects the client and
 * requests the contacts data items. The data callback fills the adapter, updates the status and
 * asks for one bitmap per contact id. Each bitmap callback stores its image in photoLookup and
 * rebinds the list, and a RESULT_OK from the picked flow closes this activity too.
 */
package se.velvirex.wearquicksms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.makeramen.RoundedImageView;

import java.util.HashMap;
import java.util.List;

import se.heinrisch.talkclient.TalkClient;
import se.heinrisch.talkclient.adapters.TalkDataAdapter;
import se.velvirex.wearquicksms.shared.CommunicationVariables;
import se.velvirex.wearquicksms.shared.model.Contact;

public class MainActivityWear extends Activity implements WearableListView.ClickListener {


    private WearableListView mWearListView;
    private TextView mStatusTextView;
    private TalkClient mTalkClient;
    private Adapter mAdapter;
    /**
     * Photos are stored under the asset name the bitmap callback reports, but onBindViewHolder
     * reads them by contact id, so a photo shows only when the two match; the map is null until
     * the layout is inflated.
     */
    private HashMap<String, Bitmap> photoLookup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_wear);

        final WatchViewStub watchViewStub = findViewById(R.id.watch_view_stub);
        // The views exist only after the stub has inflated its layout, so the list, status text,
        // adapter and photo map are all set up here; until then these fields are null.
        watchViewStub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {


            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mWearListView = findViewById(R.id.list);
                mWearListView.setClickListener(MainActivityWear.this);

                mStatusTextView = findViewById(R.id.statusTextView);

                mAdapter = new Adapter(MainActivityWear.this);
                mWearListView.setAdapter(mAdapter);

                photoLookup = new HashMap<String, Bitmap>();

            }
        });

        mTalkClient = new TalkClient(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because populateList runs on every resume, each return to this screen requests contacts
        // and bitmaps again and replaces the data adapter.
        mTalkClient.connectClient();

        populateList();

    }

    @Override
    protected void onDestroy() {
        mTalkClient.disconnectClient();

        super.onDestroy();
    }

    private void populateList() {
        // These callbacks use mAdapter, mStatusTextView and photoLookup, which the layout-inflated
        // callback creates, so results are handled correctly only after inflation has happened.
        mTalkClient.setTalkDataAdapter(new TalkDataAdapter() {
            @Override
            public void onRecieveResult(DataMap result) {
                // Contacts are read from the "data-array" entry of the returned DataMap.
                List<Contact> contactList = Contact.fromDataMap("data-array", result);

                mAdapter.setList(contactList);

                updateStatus();

                // One bitmap request is made per contact id, so three contacts give three requests
                // and up to three later bitmap callbacks.
                for (Contact c : contactList) {
                    mTalkClient.getBitmap(MainActivityWear.this, CommunicationVariables.DATA_PATH_CONTACT_BITMAP, c.mId);
                }
            }

            @Override
            public void onRecieveBitmapResult(String assetName, Bitmap bitmap) {
                photoLookup.put(assetName, bitmap);
                // All rows are rebound so that the newly stored photo is picked up by
                // onBindViewHolder.
                mAdapter.notifyDataSetChanged();
            }
        });

        mTalkClient.getDataItems(CommunicationVariables.DATA_PATH_CONTACTS);
    }

    private void updateStatus() {
        // An empty list keeps the status text visible with a hint, and a non-empty list hides it.
        if (mAdapter.mList.isEmpty()) {
            mStatusTextView.setText("Open app on phone and add contacts");
        } else {
            mStatusTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The row tag holds the contact id that onBindViewHolder set.
        String selectedContactId = (String) viewHolder.itemView.getTag();

        // The contact is looked up only to get its name; the first match wins, and if no id
        // matches nothing starts.
        for (Contact c : mAdapter.mList) {
            if (c.mId.equals(selectedContactId)) {
                startActivityForResult(PickMessageActivity.createIntent(this, selectedContactId, c.mName), 123);
                break;
            }
        }
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK comes back once the send flow is done, so the whole chain closes; any other
        // result leaves the contact list open.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * mList stays null until setList, so getItemCount reports zero before the first result
     * arrives.
     */
    class Adapter extends WearableListView.Adapter {
        private final LayoutInflater mInflater;
        private List<Contact> mList;

        protected Adapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setList(List<Contact> list) {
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

            RoundedImageView image = holder.itemView.findViewById(R.id.image);

            Contact c = mList.get(position);
            textView.setText(c.mName);

            // The tag carries the contact id that onClick reads back.
            holder.itemView.setTag(c.mId);

            // A contact whose bitmap has not arrived gets null from the map, so its image stays
            // empty until a later rebind.
            image.setImageBitmap(photoLookup.get(c.mId));
        }

        @Override
        public int getItemCount() {
            return mList != null ? mList.size() : 0;
        }
    }
}
