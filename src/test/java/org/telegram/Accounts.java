package org.telegram;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.cloudchat.server.CloudServer;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.Components.maps.LocationFactory;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.discover.DiscoverPublishManager;
import org.telegram.ui.discover.api.DisocverCommentRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The tests' shared helper: a fresh app state, waiting for the network, and signing an account in. */
public class Accounts {

    /** Robolectric keeps static state between tests: drop the singletons and the stand-in server. */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{UserConfig.class, MessagesController.class, MessagesStorage.class, ConnectionsManager.class,
                NotificationCenter.class, ContactsController.class, LocaleController.class, CloudServer.class, DiscoverPublishManager.class, PhotoViewer.class}) {
            Field field = type.getDeclaredField(type == CloudServer.class ? "instance" : "Instance");
            field.setAccessible(true);
            if (field.get(null) instanceof Object[]) {
                Arrays.fill((Object[]) field.get(null), null);
            } else {
                field.set(null, null);
            }
        }
        Field request = DisocverCommentRequest.class.getDeclaredField("mRequest");
        request.setAccessible(true);
        request.set(null, null);
        Field location = LocationFactory.class.getDeclaredField("mLocation");
        location.setAccessible(true);
        location.set(null, null);
        UserConfig.selectedAccount = 0;
    }

    /** Lets the network thread, the background queue and the main looper run until all are idle. */
    public static void sync() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            CountDownLatch latch = new CountDownLatch(2);
            Utilities.stageQueue.postRunnable(latch::countDown);
            Utilities.globalQueue.postRunnable(latch::countDown);
            latch.await(5, TimeUnit.SECONDS);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The texts of the visible text views under the view, in order. */
    public static ArrayList<String> texts(View view) {
        ArrayList<View> views = new ArrayList<>();
        collect(view, views);
        ArrayList<String> texts = new ArrayList<>();
        for (View textView : views) {
            if (textView.isShown() && ((TextView) textView).getText().length() > 0) {
                texts.add(((TextView) textView).getText().toString());
            }
        }
        return texts;
    }

    /** The visible text view under the view that shows the text, or null. */
    public static TextView findText(View view, String text) {
        ArrayList<View> views = new ArrayList<>();
        collect(view, views);
        for (View textView : views) {
            if (textView.isShown() && text.equals(((TextView) textView).getText().toString())) {
                return (TextView) textView;
            }
        }
        return null;
    }

    /** Fills the sign-in screen on top with the phone and name and taps Done. */
    public static void signIn(LaunchActivity activity, String phone, String name) throws InterruptedException {
        ArrayList<View> views = new ArrayList<>();
        collect(activity.getActionBarLayout().getLastFragment().getFragmentView(), views);
        ((EditText) views.get(0)).setText(phone);
        ((EditText) views.get(1)).setText(name);
        views.get(2).performClick();
        sync();
    }

    private static void collect(View view, ArrayList<View> views) {
        if (view instanceof TextView) {
            views.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
