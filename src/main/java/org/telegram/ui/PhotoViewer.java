package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

/** The full-screen photo viewer of the larger program. */
public class PhotoViewer {

    private static TLRPC.FileLocation currentLocation;

    /** Whether the viewer shows this photo now (the list hides its small copy meanwhile). */
    public static boolean isShowingImage(TLRPC.FileLocation object) {
        return currentLocation != null && object != null && currentLocation.volume_id == object.volume_id && currentLocation.local_id == object.local_id;
    }
}
