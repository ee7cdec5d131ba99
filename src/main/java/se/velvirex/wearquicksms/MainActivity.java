package se.velvirex.wearquicksms;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

import se.heinrisch.talkclient.TalkClient;
import se.velvirex.wearquicksms.fragments.ContactFragment;
import se.velvirex.wearquicksms.fragments.MessageFragment;
import se.velvirex.wearquicksms.shared.CommunicationVariables;

/**
 * The phone's screen: the saved contacts above the saved messages. The fragments push their lists
 * to the watch through syncArray and syncBitmap.
 */
public class MainActivity extends FragmentActivity {

    private TalkClient mTalkClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Connected before the fragments load, since they push their saved lists as they load.
        mTalkClient = new TalkClient(this);
        mTalkClient.connectClient();

        // A re-created activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contactContainer, new ContactFragment())
                    .add(R.id.messageContainer, new MessageFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        mTalkClient.disconnectClient();
        super.onDestroy();
    }

    /**
     * The watch reads the list under "data-array" from the data item at this path.
     */
    public void syncArray(String path, ArrayList<DataMap> list) {
        DataMap dataMap = new DataMap();
        dataMap.putDataMapArrayList("data-array", list);
        mTalkClient.putDataMap(path, dataMap);
    }

    /**
     * The watch asks for each contact's photo by its id. A contact without a photo puts none.
     */
    public void syncBitmap(String contactId, Bitmap bitmap) {
        if (bitmap != null) {
            mTalkClient.putBitmap(CommunicationVariables.DATA_PATH_CONTACT_BITMAP, contactId, bitmap);
        }
    }
}
