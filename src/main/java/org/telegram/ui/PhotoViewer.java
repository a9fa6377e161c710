/*
 * Shows one picture at a time as a black overlay filling the window of the activity given to
 * setParentActivity. show builds the overlay, and closePhoto removes it on a tap, before every new
 * show and when the activity changes. Both openPhoto overloads decode a bitmap and fall back to
 * the provider's thumb when decoding yields nothing. The static currentLocation and
 * currentProvider record what the location overload opened, which lets isShowingImage answer and
 * lets the provider hear willHidePhotoViewer on close. setParentActivity must run first, or
 * openPhoto returns false.
 */
package org.telegram.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/** The full-screen photo viewer of the larger program: it shows the photo handed to it over the window; a tap closes it. */
public class PhotoViewer {

    public interface PhotoViewerProvider {
        PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean needPreview);

        /** The viewer closes: the small copy can show again. */
        default void willHidePhotoViewer() {
        }
    }

    public static class EmptyPhotoViewerProvider implements PhotoViewerProvider {
        @Override
        public PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean needPreview) {
            return null;
        }
    }

    /** Where the photo sits on screen before it opens, and the small copy shown there. */
    public static class PlaceProviderObject {
        public int viewX;
        public int viewY;
        public View parentView;
        public ImageReceiver imageReceiver;
        public int dialogId;
        /**
         * Only this field is read here: its bitmap is the fallback picture in both openPhoto
         * overloads.
         */
        public ImageReceiver.BitmapHolder thumb;
        public int size;
        public int radius;
        public float scale = 1.0f;
    }

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile PhotoViewer Instance;
    /**
     * Static and read by isShowingImage; only the location overload of openPhoto sets it, and
     * every closePhoto clears it.
     */
    private static TLRPC.FileLocation currentLocation;

    private Activity parentActivity;
    private FrameLayout containerView;
    private PhotoViewerProvider currentProvider;

    public static PhotoViewer getInstance() {
        PhotoViewer localInstance = Instance;
        if (localInstance == null) {
            synchronized (PhotoViewer.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new PhotoViewer();
                }
            }
        }
        return localInstance;
    }

    /** Whether the viewer shows this photo now (the list hides its small copy meanwhile). */
    public static boolean isShowingImage(TLRPC.FileLocation object) {
        // Matches on volume_id and local_id rather than identity, so another FileLocation object
        // for the same file counts; null on either side gives false.
        return currentLocation != null && object != null && currentLocation.volume_id == object.volume_id && currentLocation.local_id == object.local_id;
    }

    public void setParentActivity(Activity activity) {
        if (parentActivity != activity) {
            // The overlay belongs to the old activity's content, so it is taken down before
            // switching; passing the same activity again does nothing.
            closePhoto();
            parentActivity = activity;
        }
    }

    /**
     * Shows photos.get(index) (a MediaController.PhotoEntry: the file's picture, or a video's
     * first frame) over the window; where the file gives no picture, the provider's small copy.
     */
    public boolean openPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, ArrayList<MessageObject> messages, ArrayList<Object> documents,
                             ArrayList<Object> photos, int index, PhotoViewerProvider provider, BaseFragment chatActivity, long dialogId, long mergeDialogId) {
        // Returns false and shows nothing for a missing activity, a bad index or an entry of
        // another type; for example, index 3 in a list of size 3 fails.
        if (parentActivity == null || photos == null || index < 0 || index >= photos.size() || !(photos.get(index) instanceof MediaController.PhotoEntry)) {
            return false;
        }
        MediaController.PhotoEntry entry = (MediaController.PhotoEntry) photos.get(index);
        Bitmap bitmap = null;
        if (entry.isVideo) {
            bitmap = ThumbnailUtils.createVideoThumbnail(entry.path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        } else {
            try (InputStream stream = new FileInputStream(entry.path)) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
        if (bitmap == null && provider != null) {
            PlaceProviderObject place = provider.getPlaceForPhoto(messageObject, fileLocation, index, true);
            if (place != null && place.thumb != null) {
                bitmap = place.thumb.bitmap;
            }
        }
        // Shown even when the bitmap is null: the user gets a black screen that a tap closes, and
        // the call still returns true.
        show(bitmap);
        return true;
    }

    /** Shows the photo of the location (a profile photo) once FileLoader has its file, else the provider's small copy. */
    public boolean openPhoto(TLRPC.FileLocation fileLocation, PhotoViewerProvider provider) {
        if (parentActivity == null || fileLocation == null) {
            return false;
        }
        // decodeFile gives null while the file is not on disk, so the provider's thumb is shown
        // instead.
        Bitmap bitmap = BitmapFactory.decodeFile(FileLoader.getPathToAttach(fileLocation).getAbsolutePath());
        if (bitmap == null && provider != null) {
            PlaceProviderObject place = provider.getPlaceForPhoto(null, fileLocation, 0, true);
            if (place != null && place.thumb != null) {
                bitmap = place.thumb.bitmap;
            }
        }
        show(bitmap);
        // Set after show, because show runs closePhoto, which would wipe both fields if they were
        // set first.
        currentLocation = fileLocation;
        currentProvider = provider;
        return true;
    }

    private void show(Bitmap bitmap) {
        // Keeps at most one overlay attached and tells the previous provider that it is hidden.
        closePhoto();
        containerView = new FrameLayout(parentActivity);
        containerView.setBackgroundColor(0xff000000);
        ImageView imageView = new ImageView(parentActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        containerView.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        containerView.setOnClickListener(v -> closePhoto());
        parentActivity.addContentView(containerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void closePhoto() {
        if (containerView != null && containerView.getParent() != null) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }
        containerView = null;
        currentLocation = null;
        // The provider is notified before the field is nulled, so a second closePhoto does not
        // notify it again.
        if (currentProvider != null) {
            currentProvider.willHidePhotoViewer();
            currentProvider = null;
        }
    }
}
