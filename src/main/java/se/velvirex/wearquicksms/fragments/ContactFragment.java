/*
 * Shows and edits the list of contacts the wearable can send texts to. The add button opens the
 * system contact picker. The picked contact's id, display name and phone numbers are read from the
 * contacts provider, and one number is taken directly or chosen in a dialog when there are
 * several. The list lives in the adapter and is saved to shared preferences on each add or remove.
 * syncData then pushes the whole list and each contact's photo through the activity. The adapter
 * must exist before loadContacts, addContact or a removal touches it, and onViewCreated creates it
 * first.
 */
package se.velvirex.wearquicksms.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import se.velvirex.wearquicksms.MainActivity;
import se.velvirex.wearquicksms.R;
import se.velvirex.wearquicksms.shared.CommunicationVariables;
import se.velvirex.wearquicksms.shared.model.Contact;

public class ContactFragment extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * Public so the listener service can read the same saved list that this screen writes.
     */
    public static final String SHAREDPREFERENCES_CONTACT_FILE = "contacts";
    /**
     * Ties the picker's result back to this request in onActivityResult.
     */
    private static final int REQUEST_PICK_CONTACT = 123;

    private Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, null);

        view.findViewById(R.id.addContactButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_CONTACT);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        // The empty-state text shows in place of the list while it has no entries.
        listView.setEmptyView(view.findViewById(R.id.emptyTextView));

        mAdapter = new Adapter(getActivity());
        listView.setAdapter(mAdapter);
        getListView().setOnItemClickListener(this);

        // loadContacts sets the adapter's list, so it must run after the adapter is created.
        loadContacts();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // The position was captured when the row was tapped. The list is changed, saved,
                // redrawn and synced in that order, so the stored copy and the wearable match what
                // is shown.
                mAdapter.mList.remove(position);
                Contact.saveToSharedPreferences(getActivity(), SHAREDPREFERENCES_CONTACT_FILE, mAdapter.mList);
                mAdapter.notifyDataSetChanged();
                syncData();
            }
        });
        confirmDialog.show(getFragmentManager(), null);
    }

    private void loadContacts() {
        mAdapter.setList(Contact.loadFromSharedPreferences(getActivity(), SHAREDPREFERENCES_CONTACT_FILE));

        // An empty saved list is not synced at startup. Any later add or remove syncs again.
        if (!mAdapter.mList.isEmpty()) {
            syncData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            Uri contact = data.getData();
            parsePickedContact(contact);
        }
    }

    private void parsePickedContact(Uri contact) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        // All columns are requested. Each row's id and name overwrite the previous ones, so the
        // last row's values are kept, while phone numbers from every row are collected.
        Cursor c = contentResolver.query(contact, null, null, null, null);

        String contactId = null;
        String displayName = null;
        List<String> phoneNumberList = new ArrayList<>(1);
        while (c.moveToNext()) {
            contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // HAS_PHONE_NUMBER is read as a string and parsed. A value above zero means there are
            // phone rows to query.
            if (Integer.parseInt(hasPhone) > 0) {
                // Phone rows are looked up by contact id. For example, a contact with a mobile and
                // a work number yields a list of two.
                Cursor appPhonesCursor = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);

                while (appPhonesCursor.moveToNext()) {
                    String phone = appPhonesCursor.getString(appPhonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneNumberList.add(phone);
                }
                appPhonesCursor.close();
            }
        }
        c.close();

        // The checks run in this order: no number, then a missing id or name, then a single number
        // added directly. Otherwise a chooser lists every number; with two numbers, the one tapped
        // is added.
        if (phoneNumberList.size() == 0) {
            Toast.makeText(getActivity(), "You have no number for this contact", Toast.LENGTH_LONG).show();
        } else if (contactId == null || displayName == null) {
            Toast.makeText(getActivity(), "Could not fetch required data...", Toast.LENGTH_LONG).show();
        } else if (phoneNumberList.size() == 1 ) {
            addContact(contactId, displayName, phoneNumberList.get(0));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final String[] items = new String[phoneNumberList.size()];
            phoneNumberList.toArray(items);
            // Copied into final locals so the dialog's anonymous listener can capture them.
            final String finalContactId = contactId;
            final String finalDisplayName = displayName;
            builder.setTitle("What number do you want to use for " + displayName)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            addContact(finalContactId, finalDisplayName, items[which]);
                        }
                    });
            builder.create().show();
        }
    }

    public static Bitmap getPhoto(Context context, String contactId) {
        // The id must parse as a long. Stored ids come from the provider's _ID column.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);

        // A contact with no photo gives a null stream, so callers get a null bitmap.
        if (input == null) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(input);
        try {
            input.close();
        } catch (IOException e) {
            // The photo is already decoded, so a failed close loses nothing.
        }
        return bitmap;
    }

    private void addContact(String contactId, String displayName, String phoneNumber) {
        Contact contact = new Contact();
        contact.mId = contactId;
        contact.mName = displayName;
        contact.mPhoneNumber = phoneNumber;
        // No check is made for an existing entry with the same id, so picking the same contact
        // twice stores two entries.
        mAdapter.mList.add(contact);

        Contact.saveToSharedPreferences(getActivity(), SHAREDPREFERENCES_CONTACT_FILE, mAdapter.mList);
        mAdapter.notifyDataSetChanged();

        syncData();
    }

    private void syncData() {
        // The whole list is sent under the contacts path. Then one photo per contact is passed on,
        // keyed by contact id, and that photo may be null.
        List<Contact> contacts = mAdapter.mList;

        ((MainActivity)getActivity()).syncArray(CommunicationVariables.DATA_PATH_CONTACTS, Contact.toDataMap(contacts));

        for (Contact contact : contacts) {
            Bitmap bitmap = getPhoto(getActivity(), contact.mId);
            ((MainActivity)getActivity()).syncBitmap(contact.mId, bitmap);
        }
    }

    /**
     * The fragment edits mList directly and then calls notifyDataSetChanged, so the list is
     * shared, not owned.
     */
    class Adapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private List<Contact> mList;

        protected Adapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setList(List<Contact> list) {
            // Keeps the given list object, so later edits by the fragment show up here.
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero rows until setList has run.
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
                view = mInflater.inflate(R.layout.view_contact_list_item, null);
            }

            Contact contact = mList.get(position);
            ((TextView) view.findViewById(R.id.name)).setText(contact.mName);
            ((TextView) view.findViewById(R.id.phoneNumber)).setText(contact.mPhoneNumber);

            ((RoundedImageView)view.findViewById(R.id.image)).setImageBitmap(getPhoto(getActivity(), contact.mId));

            return view;
        }
    }
}
