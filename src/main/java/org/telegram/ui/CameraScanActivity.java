/*
 * Shows a dark screen with an optional gallery button that launches an image picker. The picked
 * image comes back through onActivityResultFragment, which opens it through the content resolver,
 * decodes it to a Bitmap and passes it to decode, where zxing's QR reader extracts the text. On
 * success the text goes to the delegate set by setDelegate, if there is one, and the fragment
 * closes. On any failure a toast appears and the screen stays open. needGalleryButton must be set
 * before createView runs, because that is the only place it is read.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;

import java.io.InputStream;
import java.util.Collections;

/**
 * The QR scanner. The device's camera preview is not here: the screen stays dark and the
 * gallery button picks a picture, whose QR code zxing decodes; the text goes to the delegate
 * and the screen closes.
 */
public class CameraScanActivity extends BaseFragment {

    /**
     * Receives the decoded QR text once per successful pick, just before the fragment finishes.
     */
    public interface CameraScanActivityDelegate {
        void didFindQr(String text);
    }

    /**
     * Request code that ties the picker result back to this fragment; onActivityResultFragment
     * ignores results carrying any other code.
     */
    private static final int REQUEST_GALLERY = 11;

    public boolean needGalleryButton;
    /**
     * Stays null unless setDelegate was called; in that case a found code still closes the screen
     * but the text reaches no one.
     */
    private CameraScanActivityDelegate delegate;

    public CameraScanActivity(int type) {
    }

    public void setDelegate(CameraScanActivityDelegate cameraScanActivityDelegate) {
        delegate = cameraScanActivityDelegate;
    }

    /** Opens the decoded text as a link. */
    public CameraScanActivityDelegate getDefaultDelegate() {
        // The returned delegate is not stored here; a caller has to pass it to setDelegate for it
        // to take effect.
        return text -> Browser.openUrl(getParentActivity(), text);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Scan", R.string.Scan));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, and it closes the fragment; other item ids do nothing.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        // Opaque black, so the screen is dark apart from the gallery button.
        frameLayout.setBackgroundColor(0xff000000);
        if (needGalleryButton) {
            TextView galleryButton = new TextView(context);
            galleryButton.setText(LocaleController.getString("ChatGallery", R.string.ChatGallery));
            galleryButton.setTextColor(0xffffffff);
            galleryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            galleryButton.setGravity(Gravity.CENTER);
            galleryButton.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            });
            // Height 48, centred horizontally at the bottom with a bottom margin of 40.
            frameLayout.addView(galleryButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 48, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 40));
        }
        fragmentView = frameLayout;
        return fragmentView;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // A result for another request, a cancelled pick or a result without a URI is ignored
        // silently, with no toast and the screen left open.
        if (requestCode != REQUEST_GALLERY || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = null;
        // try-with-resources closes the stream whether decoding succeeds or throws; an IO error
        // here leaves text null, so the toast below appears.
        try (InputStream stream = getParentActivity().getContentResolver().openInputStream(data.getData())) {
            text = decode(BitmapFactory.decodeStream(stream));
        } catch (Exception e) {
            FileLog.e(e);
        }
        // null covers both a picture that holds no QR code and a file that could not be read or
        // decoded.
        if (text == null) {
            AlertsCreator.showSimpleToast(this, LocaleController.getString("NoQrFound", R.string.NoQrFound));
            return;
        }
        if (delegate != null) {
            delegate.didFindQr(text);
        }
        // The fragment finishes only after a code was found and after the delegate has returned.
        finishFragment();
    }

    /** The text of the QR code in the picture, or null. */
    private static String decode(Bitmap bitmap) {
        // BitmapFactory returns null for data it cannot decode, so that case falls through to the
        // toast.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row with stride equal to width; for example, a 640x480
        // picture fills 307200 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // The luminance source turns the ARGB pixels into grey levels, HybridBinarizer turns
            // those into black and white, and TRY_HARDER makes a slower but more thorough search.
            // zxing throws when it finds no code, and that throw maps to null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
