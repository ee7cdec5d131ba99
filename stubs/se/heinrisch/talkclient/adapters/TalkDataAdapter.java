package se.heinrisch.talkclient.adapters;

import android.graphics.Bitmap;

import com.google.android.gms.wearable.DataMap;

/**
 * Stand-in for the TalkClient library's data callback (the library is not served): TalkClient calls
 * it with what the phone put in the data layer.
 */
public abstract class TalkDataAdapter {

    public abstract void onRecieveResult(DataMap result);

    public void onRecieveBitmapResult(String assetName, Bitmap bitmap) {
    }
}
