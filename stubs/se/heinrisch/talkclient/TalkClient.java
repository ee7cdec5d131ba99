package se.heinrisch.talkclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import se.heinrisch.talkclient.adapters.TalkDataAdapter;
import se.heinrisch.talkclient.adapters.TalkMessageAdapter;

/**
 * Stand-in for the TalkClient library, which is not served, and for the Wearable data layer that
 * Google Play services runs between phone and watch, a host. Phone and watch run in one process
 * here, so the data layer is held in memory, one per application; what crosses it goes as bytes.
 * Results come later on the main thread, as the real ones do: after LATENCY_MILLIS, the time that
 * a call to Play services and across to the other device takes.
 */
public class TalkClient {

    private static final long LATENCY_MILLIS = 50;

    private static final Map<Context, DataLayer> sDataLayers = new WeakHashMap<Context, DataLayer>();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TalkDataAdapter mTalkDataAdapter;
    private TalkMessageAdapter mTalkMessageAdapter;

    public TalkClient(Context context) {
        mContext = context;
    }

    /**
     * Hands a running listener to the data layer, as Play services binds it when a message comes.
     */
    public static void addListener(WearableListenerService listener) {
        dataLayer(listener).listeners.add(listener);
    }

    /**
     * The data layer is in this process: there is no connection to make.
     */
    public void connectClient() {
    }

    public void disconnectClient() {
    }

    public void setTalkDataAdapter(TalkDataAdapter talkDataAdapter) {
        mTalkDataAdapter = talkDataAdapter;
    }

    public void setTalkMessageAdapter(TalkMessageAdapter talkMessageAdapter) {
        mTalkMessageAdapter = talkMessageAdapter;
    }

    public void putDataMap(String path, DataMap dataMap) {
        dataLayer(mContext).dataItems.put(path, dataMap.toByteArray());
    }

    public void putBitmap(String path, String assetName, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        dataLayer(mContext).assets.put(path + "/" + assetName, bytes.toByteArray());
    }

    public void getDataItems(String path) {
        final byte[] dataItem = dataLayer(mContext).dataItems.get(path);
        if (dataItem != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTalkDataAdapter.onRecieveResult(DataMap.fromByteArray(dataItem));
                }
            }, LATENCY_MILLIS);
        }
    }

    public void getBitmap(Context context, String path, final String assetName) {
        final byte[] asset = dataLayer(context).assets.get(path + "/" + assetName);
        if (asset != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTalkDataAdapter.onRecieveBitmapResult(assetName, BitmapFactory.decodeByteArray(asset, 0, asset.length));
                }
            }, LATENCY_MILLIS);
        }
    }

    public void sendMessage(final String path, DataMap data) {
        final byte[] bytes = data.toByteArray();
        final List<WearableListenerService> listeners = dataLayer(mContext).listeners;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService listener : listeners) {
                    listener.onMessageReceived(new Event(path, bytes));
                }
                final Status status = new Status(listeners.isEmpty() ? CommonStatusCodes.ERROR : CommonStatusCodes.SUCCESS);
                mTalkMessageAdapter.onResult(new MessageApi.SendMessageResult() {
                    @Override
                    public int getRequestId() {
                        return 0;
                    }

                    @Override
                    public Status getStatus() {
                        return status;
                    }
                });
            }
        }, LATENCY_MILLIS);
    }

    private static DataLayer dataLayer(Context context) {
        Context application = context.getApplicationContext();
        DataLayer dataLayer = sDataLayers.get(application);
        if (dataLayer == null) {
            dataLayer = new DataLayer();
            sDataLayers.put(application, dataLayer);
        }
        return dataLayer;
    }

    private static class DataLayer {
        final Map<String, byte[]> dataItems = new HashMap<String, byte[]>();
        final Map<String, byte[]> assets = new HashMap<String, byte[]>();
        final List<WearableListenerService> listeners = new ArrayList<WearableListenerService>();
    }

    private static class Event implements MessageEvent {
        private final String mPath;
        private final byte[] mData;

        Event(String path, byte[] data) {
            mPath = path;
            mData = data;
        }

        @Override
        public int getRequestId() {
            return 0;
        }

        @Override
        public String getPath() {
            return mPath;
        }

        @Override
        public byte[] getData() {
            return mData;
        }

        @Override
        public String getSourceNodeId() {
            return "watch";
        }
    }
}
