/*
 * Robolectric tests for the QR code screen. Each test resets accounts, builds LaunchActivity,
 * signs in account 0 as Quinn and presents QRCodeActivity for that account's own user id.
 * shownLink decodes the image that is actually drawn, so the assertions compare the encoded link
 * and not a stored field. The tests check four things: the own link survives reopening and changes
 * after Reset, another account's code differs from the own one, an offline reopen still shows the
 * own link, and Save and Share write files to the gallery album and send one through a chooser.
 */
package org.telegram.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.telegram.Accounts;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode gives Bitmaps real pixel values, which the zxing decode in shownLink needs
 * in order to find a code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeActivityTest {

    private LaunchActivity activity;
    /**
     * Fragment opened in start. Tests that reopen the screen read the new top fragment instead,
     * because this one gets finished.
     */
    private QRCodeActivity screen;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Quinn becomes account 0, whose UserConfig and client user id the rest of the class
        // reads.
        Accounts.signIn(activity, "15550301", "Quinn");
        screen = open();
    }

    private QRCodeActivity open() throws Exception {
        Bundle args = new Bundle();
        args.putInt("user_id", UserConfig.getInstance(0).getClientUserId());
        QRCodeActivity fragment = new QRCodeActivity(args);
        activity.presentFragment(fragment);
        // Callers read the fragment view right after this returns, so sync runs before returning.
        Accounts.sync();
        return fragment;
    }

    /** The text the QR image on the screen carries. */
    private static String shownLink(View view) throws Exception {
        // Only an ImageView holding a BitmapDrawable is decoded. Any other view falls through to
        // the child search below.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            // One int per pixel, with the row stride equal to the width. A 400 by 400 bitmap fills
            // 160000 entries.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            try {
                // Pixels become luminance, then a binary bitmap, then the QR reader. If nothing
                // decodes, this view returns null and the parent loop moves on to the next child.
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
            } catch (Exception e) {
                return null;
            }
        }
        // Depth-first search in child order. The first descendant that yields text wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String link = shownLink(((ViewGroup) view).getChildAt(i));
                if (link != null) {
                    return link;
                }
            }
        }
        return null;
    }

    private void tap(String text) {
        ((View) Accounts.findText(activity.getActionBarLayout(), text).getParent()).performClick();
    }

    @Test
    public void ownQrShowsTheIssuedLinkAndResetReplacesIt() throws Exception {
        String link = shownLink(screen.getFragmentView());
        assertTrue(link, link.startsWith("https://cloudchat.example/qr/"));
        assertTrue(Accounts.texts(screen.getFragmentView()).contains("Quinn"));

        screen.finishFragment();
        // Finishing the screen and opening a fresh one must show the very same link, so the link
        // has to persist between openings.
        assertEquals(link, shownLink(open().getFragmentView()));

        tap("Reset");
        Accounts.sync();
        // screen was finished above and open() does not store its fragment, so the link is read
        // from the last fragment on the stack.
        String newLink = shownLink(activity.getActionBarLayout().getLastFragment().getFragmentView());
        assertNotNull(newLink);
        assertNotEquals(link, newLink);
        // The link shown after Reset must also be the value held in account 0's QRCodeLink.
        assertEquals(newLink, UserConfig.getInstance(0).QRCodeLink);
    }

    @Test
    public void anotherUsersCodeIsNotShownAsOnesOwn() throws Exception {
        String own = shownLink(screen.getFragmentView());
        screen.finishFragment();
        // Rex signs in as account 1 through LoginV2Activity(1). After that, selectedAccount is set
        // back to 0 so the next screen runs under Quinn.
        activity.presentFragment(new LoginV2Activity(1));
        Accounts.signIn(activity, "15550302", "Rex");
        UserConfig.selectedAccount = 0;
        // Adds account 1's user to account 0's MessagesController before the screen for that user
        // id is opened.
        MessagesController.getInstance(0).putUser(UserConfig.getInstance(1).getCurrentUser(), false);
        Bundle args = new Bundle();
        args.putInt("user_id", UserConfig.getInstance(1).getClientUserId());
        activity.presentFragment(new QRCodeActivity(args));
        Accounts.sync();
        String rex = shownLink(activity.getActionBarLayout().getLastFragment().getFragmentView());
        assertTrue(rex, rex.startsWith("https://cloudchat.example/qr/") && !rex.equals(own));

        CloudServer.getInstance().setOffline(true);
        // With the server offline, reopening the own screen must still show the original own link.
        assertEquals(own, shownLink(open().getFragmentView()));
    }

    @Test
    public void saveWritesAGalleryImageAndShareSendsIt() throws Exception {
        File album = new File(Environment.getExternalStorageDirectory(), "Pictures/CloudChat");
        tap("Save");
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());
        File[] saved = album.listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The saved JPEG must be exactly as wide as the display.
        assertEquals(AndroidUtilities.displaySize.x, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        tap("Share");
        // Share starts the chooser for a result, so the chooser is read from the next activity
        // started for a result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("org.cloudchat.messengernew.provider", stream.getAuthority());
        // Sharing writes a second file into the album, and the stream URI's last path segment
        // names it.
        assertEquals(2, album.listFiles().length);
        assertTrue(new File(album, stream.getLastPathSegment()).isFile());
    }
}
