package se.velvirex.wearquicksms;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import host.ContactsProvider;
import se.heinrisch.talkclient.TalkClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, which stands in for the phone and the watch: it registers the
 * contacts provider, hands ListenerServiceMobile to the data layer as Play services binds it, and
 * starts the apps. startPhone and startWatch print what the screen shows; the tests use the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void startPhone() {
        registerContactsProvider();
        startListenerService();
        print(start(MainActivity.class));
    }

    @Test
    public void startWatch() {
        print(start(MainActivityWear.class));
    }

    static void registerContactsProvider() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    static void startListenerService() {
        // Robolectric has no SMS service, and divideMessage asks it for the subscription to use.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        TalkClient.addListener(Robolectric.buildService(ListenerServiceMobile.class).create().get());
    }

    static <T extends Activity> T start(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Starts the phone app, taps its "Add contact" and gives back the picker's result for that contact.
     */
    static MainActivity pickContact(long id, int resultCode) {
        MainActivity activity = start(MainActivity.class);
        activity.findViewById(R.id.contactContainer).findViewById(R.id.addContactButton).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Intent picked = new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
        shadowOf(activity).receiveResult(pick, resultCode, picked);
        idle();
        return activity;
    }

    /**
     * Puts a contact in the contacts provider, as the person has it on the phone.
     */
    static void putContact(long id, String name, boolean withPhoto, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts._ID, id);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length);
        if (withPhoto) {
            ByteArrayOutputStream photo = new ByteArrayOutputStream();
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, photo);
            contact.put(ContactsContract.Contacts.Photo.PHOTO, photo.toByteArray());
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
    }

    /**
     * The texts of the shown views, one a line, in screen order.
     */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static void print(Activity activity) {
        System.out.print(texts(activity.getWindow().getDecorView()));
    }
}
