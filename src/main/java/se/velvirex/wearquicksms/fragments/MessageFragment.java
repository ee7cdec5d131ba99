/*
 * Shows and edits the list of preset text messages offered on the wearable. The add button opens a
 * dialog, and any non-empty text is appended to the list. Tapping a row asks for confirmation and
 * removes it. Each change saves the whole list to shared preferences, refreshes the adapter, and
 * pushes the list through the activity under the messages path. The adapter is created in
 * onViewCreated before the saved list is loaded into it.
 */
package se.velvirex.wearquicksms.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import se.velvirex.wearquicksms.MainActivity;
import se.velvirex.wearquicksms.R;
import se.velvirex.wearquicksms.shared.CommunicationVariables;
import se.velvirex.wearquicksms.shared.model.Message;

public class MessageFragment extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * The messages are stored in their own preferences file, separate from the contacts file.
     */
    private static final String SHAREDPREFERENCES_MESSAGES_FILE = "message";

    private Adapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, null);

        // In this layout the button with this id opens the message dialog rather than a contact
        // picker.
        view.findViewById(R.id.addContactButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterMessageDialog enterMessageDialog = new EnterMessageDialog();
                enterMessageDialog.setListener(new EnterMessageDialog.EnterMessageDialogListener() {
                    @Override
                    public void messageConfirmed(String message) {
                        // Null or empty input is dropped, so no blank entry is saved or synced.
                        if (!TextUtils.isEmpty(message)) {
                            addMessage(message);
                        }
                    }
                });
                enterMessageDialog.show(getFragmentManager(), null);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        listView.setEmptyView(view.findViewById(R.id.emptyTextView));

        mAdapter = new Adapter(getActivity());
        listView.setAdapter(mAdapter);
        getListView().setOnItemClickListener(this);

        // Loading sets the adapter's list, so it must run after the adapter exists.
        loadMessages();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // The tapped position was captured in the click handler. The list is changed,
                // saved, redrawn and synced in that order, so the stored copy and the wearable
                // match the screen.
                mAdapter.mList.remove(position);
                Message.saveToSharedPreferences(getActivity(), SHAREDPREFERENCES_MESSAGES_FILE, mAdapter.mList);
                mAdapter.notifyDataSetChanged();
                syncData();
            }
        });
        confirmDialog.show(getFragmentManager(), null);
    }

    private void loadMessages() {
        mAdapter.setList(Message.loadFromSharedPreferences(getActivity(), SHAREDPREFERENCES_MESSAGES_FILE));

        // An empty saved list skips the startup sync. The next add or remove syncs again.
        if (!mAdapter.mList.isEmpty()) {
            syncData();
        }
    }

    private void addMessage(String message) {
        Message newMessage = new Message();
        newMessage.mMessage = message;
        // The same text can be added again; it is kept as a separate entry.
        mAdapter.mList.add(newMessage);

        Message.saveToSharedPreferences(getActivity(), SHAREDPREFERENCES_MESSAGES_FILE, mAdapter.mList);
        mAdapter.notifyDataSetChanged();

        syncData();
    }

    /**
     * The whole list is sent each time, not just the change, so the wearable receives the full set
     * after each edit.
     */
    private void syncData() {
        ((MainActivity)getActivity()).syncArray(CommunicationVariables.DATA_PATH_MESSAGES, Message.toDataMap(mAdapter.mList));
    }

    /**
     * The fragment edits mList directly and then calls notifyDataSetChanged, so the list is shared
     * with it.
     */
    class Adapter extends BaseAdapter {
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
        public int getCount() {
            // Reports no rows until setList has run.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift after a removal.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused, and a new one is inflated only when none is given.
            if (view == null) {
                view = mInflater.inflate(R.layout.view_message_list_item, null);
            }

            Message message = mList.get(position);
            ((TextView) view.findViewById(R.id.message)).setText(message.mMessage);

            return view;
        }
    }
}
