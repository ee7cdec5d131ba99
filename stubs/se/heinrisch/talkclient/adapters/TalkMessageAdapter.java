package se.heinrisch.talkclient.adapters;

import com.google.android.gms.wearable.MessageApi;

/**
 * Stand-in for the TalkClient library's message callback (the library is not served): TalkClient
 * calls it with the result of a sent message.
 */
public interface TalkMessageAdapter {

    void onResult(MessageApi.SendMessageResult sendMessageResult);
}
