/*
 * Drives moment publishing end to end in a Robolectric LaunchActivity. Starting a publish opens
 * the system content picker, and the picked files open the publish screen. The Location row opens
 * the place picker, and the Publish button hands the work to the publish manager, whose progress
 * appears in a PublishProgressView. Each test signs in a fresh account, picks files with pick, and
 * fills the screen with write and tap. It then uses waitFor until the progress view or the
 * manager's state reaches the expected end, and reads back what the server stored through
 * authorsList. The server's places, sensitive words and offline switch set up each case, and the
 * location shadow fixes where places are searched from.
 */
package org.telegram.ui.discover;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.cloudchat.server.CloudServer;
import org.cloudchat.server.MomentService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.Accounts;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.maps.LocationPlacesActivity;
import org.telegram.ui.Components.maps.PlaceAdapter;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.DiscoverRequestDelegate;
import org.telegram.ui.discover.api.FileType;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.PermissionType;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageUserFriendsModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseGetMessageModel;
import org.telegram.ui.discover.components.DiscoverPublishCell;
import org.telegram.ui.discover.components.PublishProgressView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a moment from the publish button's call through the system picker, the publish screen and the place picker to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverPublishTest {

    /**
     * Rebuilt before each test, and rebuilt again by the restart test.
     */
    private LaunchActivity activity;
    /**
     * The signed-in user's id, used to ask the server for this user's moments.
     */
    private int userId;
    /**
     * Its texts and visibility are read to follow the progress of the pending publish.
     */
    private PublishProgressView progressView;

    @Before
    public void signIn() throws Exception {
        // Clears the accounts so each test starts signed out.
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550700", "Amy");
        userId = UserConfig.getInstance(0).getClientUserId();
        // the Friends feed's header shows the pending publish
        progressView = new PublishProgressView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(progressView, new FrameLayout.LayoutParams(-1, -2));
    }

    /**
     * Writes a width-by-height PNG into the app's DCIM folder and returns it. With noise, every
     * pixel gets an opaque random colour; otherwise the image stays solid red.
     */
    private File picture(String name, int width, int height, boolean noise) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The fixed seed gives the noisy picture the same bytes in every run.
        Random random = new Random(1);
        // The noise check sits in the loop condition, so without noise no row is visited.
        for (int y = 0; noise && y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt());
            }
        }
        File dir = new File(activity.getFilesDir(), "DCIM");
        // The folder may already exist from an earlier picture; the result of mkdirs is ignored.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /** Starts a publish as the toolbar's button will and answers the system picker with the files, as it would. */
    private BaseFragment pick(File... files) throws Exception {
        DiscoverPublishManager.getInstance(0).startDiscoverPublish();
        // The publish start must have launched a GET_CONTENT picker for a result; its intent is
        // reused to deliver the answer.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        ClipData clip = null;
        for (File file : files) {
            // the system picker's documents provider serves the picked file
            Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + file.getName());
            byte[] bytes = Files.readAllBytes(file.toPath());
            // Registers the bytes read now, so every later open of the uri yields the original
            // content even if the file changes afterwards.
            shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
            // The first file creates the ClipData and the rest are added as items, so the items
            // follow the order of the arguments.
            if (clip == null) {
                clip = ClipData.newRawUri(null, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // RESULT_OK with the clip is how a multi-file pick is answered; the sync then lets the
        // publish screen open, so the top fragment can be returned.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        Accounts.sync();
        return activity.getActionBarLayout().getLastFragment();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the network, the uploader and the main looper run until the condition holds. */
    private static void waitFor(Condition condition) throws Exception {
        // Allows up to 100 sync rounds; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            Accounts.sync();
        }
        assertTrue(condition.holds());
    }

    /**
     * Walks the tree depth-first, parents before children, and adds every shown view of the given
     * type to found. A hidden view is not added, but its children are still searched.
     */
    private static ArrayList<View> find(View view, Class<?> type, ArrayList<View> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Asks the server for this user's moments through SERVER_NAME_GET_MESSAGE_USER_FRIENDS. It
     * returns them once the sync has delivered the answer, or an empty list if none came back.
     */
    private List<MessageModel> authorsList() throws Exception {
        RequestModel model = new RequestModel();
        model.setServer(MomentServer.SERVER_NAME_GET_MESSAGE_USER_FRIENDS);
        RequestGetMessageUserFriendsModel body = new RequestGetMessageUserFriendsModel();
        body.setUser_id(userId);
        model.setBody(body);
        ArrayList<MessageModel> messages = new ArrayList<>();
        DiscoverRequest.sendRequest(model, new DiscoverRequestDelegate<ResponseGetMessageModel>() {
            public void on(ResponseGetMessageModel response) {
                messages.addAll(response.getMessages());
            }
        });
        Accounts.sync();
        return messages;
    }

    /** Lets the location service find this position; the stand-in's places are searched around it. */
    private void locateAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time, as a fresh fix would be.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Taps the row (or button) that shows the text on the screen on top. */
    private void tap(String text) throws Exception {
        click(text);
        Accounts.sync();
    }

    /**
     * Works like tap but without the sync, so queued work has not run when it returns. It climbs
     * from the view showing the text to the first ancestor with a click listener, because texts
     * sit inside clickable rows.
     */
    private void click(String text) {
        View view = Accounts.findText(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The copy of the picked file that the publish sends. */
    private File copyOf(String name) {
        // The copy's name ends with an underscore and the picked name; for example, the copy of
        // c.png ends in _c.png. The first match is returned.
        return new File(activity.getCacheDir(), "picked").listFiles((dir, file) -> file.endsWith("_" + name))[0];
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    /** Taps the Location row; the picker asks for the location permission and the user answers. */
    private void openPlaces(boolean grant) throws Exception {
        tap("Location");
        assertTrue(top() instanceof LocationPlacesActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code is handed back unchanged to onRequestPermissionsResult.
        assertEquals(77, request.requestCode);
        if (grant) {
            // Granting in the shadow application makes later permission checks pass, in line with
            // the 0 (PERMISSION_GRANTED) result. On a denial, -1 (PERMISSION_DENIED) is sent and
            // nothing is granted.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant ? 0 : -1});
        Accounts.sync();
    }

    /**
     * The first shown EditText on the top screen takes the title, and the second takes the text.
     */
    private void write(String title, String text) {
        ArrayList<View> fields = find(top().getFragmentView(), EditText.class, new ArrayList<>());
        ((EditText) fields.get(0)).setText(title);
        ((EditText) fields.get(1)).setText(text);
    }

    /**
     * Returns null when the manager holds no publish.
     */
    private Publish.PublishState state() {
        Publish publish = DiscoverPublishManager.getInstance(0).getPublish();
        return publish != null ? publish.getPublishState() : null;
    }

    @Test
    public void publishesTwoPhotosWithTitleTextPlaceAndPrivateVisibility() throws Exception {
        // The place lies about 0.0001 degrees from the position set next, so it counts as nearby.
        CloudServer.getInstance().getMomentService().addPlace("Harbour View Cafe", "1 Pier Road", 52.5201, 13.4051);
        locateAt(52.52, 13.405);
        // The noisy 300×300 picture is large; the plain 40×20 PNG is tiny and keeps that size in
        // its thumbnail.
        File big = picture("big.png", 300, 300, true);
        File small = picture("small.png", 40, 20, false);
        BaseFragment screen = pick(big, small);
        assertTrue(screen instanceof DiscoverPublishActivity);
        ArrayList<View> cells = find(screen.getFragmentView(), DiscoverPublishCell.class, new ArrayList<>());
        // There is one cell per picked photo.
        assertEquals(2, cells.size());

        // a tap on a picked photo previews it full screen; a tap closes it
        cells.get(0).performClick();
        Accounts.sync();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The preview is added to the content frame after the progress view, so it is the frame's
        // last child.
        View viewer = content.getChildAt(content.getChildCount() - 1);
        Bitmap shown = ((BitmapDrawable) ((ImageView) ((ViewGroup) viewer).getChildAt(0)).getDrawable()).getBitmap();
        // The preview shows the full 300-pixel-wide bitmap, not a scaled-down one.
        assertEquals(300, shown.getWidth());
        viewer.performClick();
        // A tap on the preview removes it from the content frame.
        assertNull(viewer.getParent());

        // The three trailing spaces and four newlines must come out as "Sunny\n\nday by the sea":
        // the spaces are trimmed and the run of blank lines is cut to one.
        write("Weekend", "Sunny   \n\n\n\nday by the sea");
        openPlaces(true);
        tap("Harbour View Cafe");
        // The chosen place's name now shows on the publish screen.
        assertTrue(Accounts.texts(screen.getFragmentView()).contains("Harbour View Cafe"));
        // The visibility row shows Friends as the current value; tapping it opens the chooser,
        // where Private is picked.
        tap("Friends");
        tap("Private");
        tap("Publish");
        // Publish closes the screen while the upload goes on in the background.
        assertTrue(top() != screen);
        waitFor(() -> Accounts.texts(progressView).contains("Published"));

        List<MessageModel> posts = authorsList();
        // The fresh account has only this moment.
        assertEquals(1, posts.size());
        MessageModel post = posts.get(0);
        assertEquals("Weekend", post.getTitle());
        assertEquals("Sunny\n\nday by the sea", post.getContents());
        assertEquals(PermissionType.MESSAGE_TYPE_PRIVATE, post.getType());
        assertEquals("Harbour View Cafe", post.getMap_title());
        assertEquals("1 Pier Road", post.getAddress());
        assertEquals(52.5201, post.getLatitude(), 0);
        List<TLRPC.Document> documents = post.getDocuments();
        assertEquals(2, documents.size());
        // Documents keep the pick order, so index 1 is small.png, whose thumb keeps its 40×20
        // size.
        assertEquals("image/png", documents.get(1).mime_type);
        assertEquals(40, documents.get(1).thumbs.get(0).w);
        assertEquals(20, documents.get(1).thumbs.get(0).h);
        // the big photo went up in parts; downloaded again it is the same file
        assertTrue(big.length() > 2 * 128 * 1024);
        FileLoader.getInstance(0).loadFile(documents.get(0), null, 0, 0);
        File loaded = FileLoader.getPathToAttach(documents.get(0));
        // loadFile works asynchronously, so the test waits for the file before comparing bytes.
        waitFor(loaded::exists);
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(loaded.toPath()));
    }

    @Test
    public void aSensitiveWordFailsThePublishWhichCanBeRetriedReopenedOrCancelled() throws Exception {
        // Matching ignores case: the word "casino" stops "Casino" in the text below.
        CloudServer.getInstance().getMomentService().addSensitiveWord("casino");
        pick(picture("night.png", 30, 30, false));
        // The title is empty, so only the text carries the word.
        write("", "A night at the Casino");
        tap("Publish");
        waitFor(() -> state() == Publish.PublishState.PUBLISH_FAILED);
        assertEquals("Your moment contains words that are not allowed.", ShadowToast.getTextOfLatestToast());
        assertEquals("[Failed to publish, Retry, Cancel]", Accounts.texts(progressView).toString());
        // The failed moment was not stored.
        assertTrue(authorsList().isEmpty());

        tap("Retry");
        // The retry fails the same way, adding a second toast and returning to PUBLISH_FAILED.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && state() == Publish.PublishState.PUBLISH_FAILED);

        DiscoverPublishManager.getInstance(0).startDiscoverPublish();
        Accounts.sync();
        // While a failed publish is held, starting again reopens its screen with the earlier text
        // instead of launching the picker.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(top() instanceof DiscoverPublishActivity);
        assertTrue(Accounts.texts(top().getFragmentView()).contains("A night at the Casino"));

        tap("Cancel");
        // Cancel drops the publish and hides the progress view, so the next start launches the
        // picker again.
        assertEquals(View.GONE, progressView.getVisibility());
        DiscoverPublishManager.getInstance(0).startDiscoverPublish();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void picturesGoneFromTheCacheAreLeftOutAndFailThePublishOnlyWhenNoneIsLeft() throws Exception {
        pick(picture("gone.png", 30, 30, false));
        write("Gone", "");
        // The only picture's copy is removed before publishing, so nothing is left to send and the
        // publish fails.
        copyOf("gone.png").delete();
        tap("Publish");
        waitFor(() -> state() == Publish.PublishState.PUBLISH_FAILED);
        // Cancel clears the failed publish, so the next pick starts a new one.
        tap("Cancel");

        // the third of four goes while the first is going out: the upload fails, and the retry sends each of the others once
        pick(picture("a.png", 30, 30, false), picture("b.png", 30, 30, false), picture("c.png", 30, 30, false), picture("d.png", 30, 30, false));
        write("Three", "");
        // a slow network: nothing is answered until the file is gone
        CountDownLatch slow = new CountDownLatch(1);
        // Blocks stageQueue on the latch, so queued network work waits until countDown.
        Utilities.stageQueue.postRunnable(() -> {
            try {
                slow.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Uses click rather than tap, so c.png's copy is deleted while the publish is already
        // under way.
        click("Publish");
        copyOf("c.png").delete();
        slow.countDown();
        waitFor(() -> state() == Publish.PublishState.PUBLISH_FAILED);
        tap("Retry");
        waitFor(() -> Accounts.texts(progressView).contains("Published"));
        // Four pictures were picked and c.png is left out, giving 3 documents, none of them sent
        // twice.
        assertEquals(3, authorsList().get(0).getDocuments().size());
    }

    @Test
    public void aPublishStartedOfflineWaitsAndGoesOutWhenTheNetworkIsBack() throws Exception {
        pick(picture("offline.png", 30, 30, false));
        write("Offline", "");
        CloudServer.getInstance().setOffline(true);
        // The sync lets the app see the network drop before publishing.
        Accounts.sync();
        tap("Publish");
        Accounts.sync();
        // While offline, the publish waits instead of failing.
        assertEquals(Publish.PublishState.WAIT_NETWORK, state());
        assertEquals("[Waiting for network…]", Accounts.texts(progressView).toString());

        // No tap is needed: coming back online is enough for the publish to finish.
        CloudServer.getInstance().setOffline(false);
        waitFor(() -> Accounts.texts(progressView).contains("Published"));
        assertEquals("Offline", authorsList().get(0).getTitle());
    }

    @Test
    public void placesNearbyComeNearestFirstATextSearchFindsMatchesAndATapReturnsThePlace() throws Exception {
        MomentService places = CloudServer.getInstance().getMomentService();
        places.addPlace("Cafe Luna", "9 Lake Street", 52.56, 13.45);
        places.addPlace("Harbour View Cafe", "1 Pier Road", 52.5201, 13.4051);
        places.addPlace("Old Town Bakery", "4 Market Square", 52.53, 13.41);
        // Distances from here: Harbour is about 0.0001° in each direction, Bakery 0.01° and
        // 0.005°, Luna 0.04° and 0.045°. That gives the expected order Harbour, Bakery, Luna.
        locateAt(52.52, 13.405);
        BaseFragment screen = pick(picture("place.png", 30, 30, false));
        openPlaces(true);
        // The first three texts are the picker's header rows, followed by each place's name and
        // then its address.
        assertEquals("[Location, Search places, Don't show location, Harbour View Cafe, 1 Pier Road, Old Town Bakery, 4 Market Square, Cafe Luna, 9 Lake Street]",
                Accounts.texts(activity.getWindow().getDecorView()).subList(0, 9).toString());

        tap("Search places");
        EditText searchField = (EditText) find(top().getActionBar(), EditText.class, new ArrayList<>()).get(0);
        searchField.setText("cafe");
        Accounts.sync();
        // The query matches regardless of case, and Old Town Bakery drops out.
        assertEquals("[cafe, Cancel, Harbour View Cafe, 1 Pier Road, Cafe Luna, 9 Lake Street]", Accounts.texts(activity.getWindow().getDecorView()).subList(0, 6).toString());
        // Cancel closes the search and the nearby places show again
        tap("Cancel");
        assertTrue(Accounts.texts(activity.getWindow().getDecorView()).contains("Don't show location"));
        // The search field stays attached but is hidden.
        assertFalse(searchField.isShown());
        tap("Search places");
        // The same search field is reused for the second search.
        searchField.setText("luna");
        Accounts.sync();
        tap("Cafe Luna");
        // Tapping a found place closes the picker and returns to the publish screen.
        assertEquals(screen, top());
        assertTrue(Accounts.texts(screen.getFragmentView()).contains("Cafe Luna"));
    }

    /** Scrolls the list on screen to its end until no more pages come; the number of rows it then holds. */
    private int scrollToEnd() throws Exception {
        RecyclerView list = (RecyclerView) find(top().getFragmentView(), RecyclerView.class, new ArrayList<>()).get(0);
        // Runs four rounds of scrolling to the last row and syncing; each round can bring in one
        // more page.
        for (int i = 0; i < 4; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Accounts.sync();
        }
        // Counts the adapter's data, not the rows laid out on screen.
        return ((PlaceAdapter) list.getAdapter()).getData().size();
    }

    @Test
    public void furtherPagesOfPlacesComeOnceEachNearbyAndInASearch() throws Exception {
        for (int i = 0; i < 30; i++) {
            // Thirty places stepping 0.001° north, all of them near and more than fit on one page.
            CloudServer.getInstance().getMomentService().addPlace("Cafe " + i, i + " Main Street", 52.52 + i * 0.001, 13.405);
        }
        locateAt(52.52, 13.405);
        pick(picture("pages.png", 30, 30, false));
        openPlaces(true);
        // The nearby data holds the 30 places plus one row; a page loaded twice would raise this
        // count.
        assertEquals(31, scrollToEnd());
        tap("Search places");
        ((EditText) find(top().getActionBar(), EditText.class, new ArrayList<>()).get(0)).setText("cafe");
        Accounts.sync();
        // The search data holds exactly the 30 matching places.
        assertEquals(30, scrollToEnd());
    }

    @Test
    public void aPickedVideoGoesOutAloneAsAVideoDocument() throws Exception {
        File dir = new File(activity.getFilesDir(), "DCIM");
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4");
        // The clip is 4096 zero bytes in a file named .mp4.
        Files.write(clip.toPath(), new byte[4096]);
        BaseFragment screen = pick(clip, picture("after.png", 30, 30, false));
        // Picking a video together with a photo leaves a single cell: the video alone, with the
        // photo dropped.
        assertEquals(1, find(screen.getFragmentView(), DiscoverPublishCell.class, new ArrayList<>()).size());
        write("Waves", "");
        // the soft keyboard's action key comes with no key event
        ((EditText) find(screen.getFragmentView(), EditText.class, new ArrayList<>()).get(1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        tap("Publish");
        waitFor(() -> Accounts.texts(progressView).contains("Published"));

        MessageModel post = authorsList().get(0);
        assertEquals(FileType.FIE_TYPE_VIDEO, post.getFile_type());
        TLRPC.Document video = post.getDocuments().get(0);
        assertEquals(1, post.getDocuments().size());
        assertEquals("video/mp4", video.mime_type);
        // The size equals the 4096 bytes written.
        assertEquals(4096, video.size);
        assertTrue(video.attributes.get(0) instanceof TLRPC.TL_documentAttributeVideo);
    }

    @Test
    public void withoutLocationThePickerAsksForThePermissionOrTheLocationServices() throws Exception {
        pick(picture("here.png", 30, 30, false));
        // After a denial, the picker shows a dialog pointing to Settings.
        openPlaces(false);
        assertEquals("Allow CloudChat to use your location in Settings to find places near you.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Disabling GPS turns off location services for the second try.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Back closes the picker so that openPlaces can tap Location again.
        activity.onBackPressed();
        Accounts.sync();
        openPlaces(true);
        assertEquals("Turn on location services to find places near you.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aPublishCutOffWhenTheAppEndedComesBackFailedAndReopens() throws Exception {
        pick(picture("later.png", 30, 30, false));
        write("Later", "");
        CloudServer.getInstance().setOffline(true);
        Accounts.sync();
        tap("Publish");
        // No sync is needed after the tap; the publish is already waiting.
        assertEquals(Publish.PublishState.WAIT_NETWORK, state());

        // the app ends and starts again, still signed in
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The new activity finds the interrupted publish stored as failed.
        assertEquals(Publish.PublishState.PUBLISH_FAILED, state());
        DiscoverPublishManager.getInstance(0).startDiscoverPublish();
        Accounts.sync();
        assertTrue(top() instanceof DiscoverPublishActivity);
        // Reopening restores the title written before the restart.
        assertTrue(Accounts.texts(top().getFragmentView()).contains("Later"));
    }
}
