package org.telegram;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.cloudchat.server.CloudServer;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.NotificationsController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.maps.LocationFactory;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.discover.DiscoverPublishManager;
import org.telegram.ui.discover.api.DisocverCommentRequest;
import org.telegram.ui.discover.keyboard.KeyboardInject;
import org.telegram.ui.discover.video.VideoController;

import java.lang.reflect.Field;
import java.time.Duration;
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
        // Each pair is a class and the exact name of one of its static fields. A misspelt or
        // renamed field makes getDeclaredField throw NoSuchFieldException, so this list has to
        // follow renames.
        Object[][] singletons = {{UserConfig.class, "Instance"}, {MessagesController.class, "Instance"}, {MessagesStorage.class, "Instance"},
                {ConnectionsManager.class, "Instance"}, {NotificationCenter.class, "Instance"}, {ContactsController.class, "Instance"},
                {LocaleController.class, "Instance"}, {FileLoader.class, "Instance"}, {CloudServer.class, "instance"},
                {DisocverCommentRequest.class, "mRequest"}, {VideoController.class, "controller"}, {DiscoverPublishManager.class, "Instance"},
                {PhotoViewer.class, "Instance"}, {LocationFactory.class, "mLocation"}, {NotificationsController.class, "Instance"},
                {DataQuery.class, "Instance"}, {KeyboardInject.class, "keyboardView"}};
        for (Object[] singleton : singletons) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            // Array fields are emptied slot by slot and the array itself is kept, so code already
            // holding it sees it empty. Any other field, including one that is already null, is
            // set to null.
            if (field.get(null) instanceof Object[]) {
                Arrays.fill((Object[]) field.get(null), null);
            } else {
                field.set(null, null);
            }
        }
        // A test may switch accounts (AddFriendsActivityTest selects 2), so every test starts
        // again on account 0.
        UserConfig.selectedAccount = 0;
        Theme.applyTheme(Theme.themes.get(0));
    }

    /** Lets the network thread, the background queue and the main looper run until all are idle. */
    public static void sync() throws InterruptedException {
        // One round only drains what was queued before it, and work on one queue can post more
        // work to another queue or to the looper. Eight rounds give such chains time to finish.
        for (int i = 0; i < 8; i++) {
            CountDownLatch latch = new CountDownLatch(2);
            Utilities.stageQueue.postRunnable(latch::countDown);
            Utilities.globalQueue.postRunnable(latch::countDown);
            // The timeout result is ignored. A stuck queue costs five seconds per round instead of
            // failing here.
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
            // The cast holds because collect adds only TextViews. isShown also checks every
            // ancestor, and empty texts are skipped.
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
            // The first match in tree order wins, so a duplicate text further down is never
            // returned.
            if (textView.isShown() && text.equals(((TextView) textView).getText().toString())) {
                return (TextView) textView;
            }
        }
        return null;
    }

    /** Like sync, and lets the clock run on so that delayed work (refresh animations, debounces) happens too. */
    public static void settle() throws InterruptedException {
        // The four rounds move the clock on by 2.4 s in all. A delay longer than that still stays
        // pending.
        for (int i = 0; i < 4; i++) {
            sync();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        sync();
    }

    /** Taps the row (the nearest view that takes taps) showing the text under the view. */
    public static void tap(View view, String text) throws InterruptedException {
        View row = findText(view, text);
        // The loop climbs to the first ancestor with a click listener. A missing text makes row
        // null and throws here, and no listener up the tree also ends in an exception.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        sync();
    }

    /** Taps the tab of the home's bottom bar (the activity root's view after the ActionBarLayout). */
    public static void tab(LaunchActivity activity, String title) throws InterruptedException {
        tap(((ViewGroup) activity.findViewById(0)).getChildAt(1), title);
    }

    /** Fills the sign-in screen on top with the phone and name and taps Done. */
    public static void signIn(LaunchActivity activity, String phone, String name) throws InterruptedException {
        ArrayList<View> views = new ArrayList<>();
        // The fields are found by tree order: text views 0 and 1 must be the phone and name
        // EditTexts, and 2 the Done button. Any text view placed before them breaks this.
        collect(activity.getActionBarLayout().getLastFragment().getFragmentView(), views);
        ((EditText) views.get(0)).setText(phone);
        ((EditText) views.get(1)).setText(name);
        views.get(2).performClick();
        sync();
    }

    /**
     * The walk is depth first in child order. It stops at a TextView and also collects hidden
     * views, so callers filter by isShown.
     */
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
