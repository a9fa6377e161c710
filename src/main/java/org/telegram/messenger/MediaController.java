package org.telegram.messenger;

public class MediaController {

    /** A photo or video on the device, as the photo viewer takes it (here the preview of a picked file). */
    public static class PhotoEntry {
        public String path;
        public boolean isVideo;

        public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation, boolean isVideo, boolean isPicked) {
            this.path = path;
            this.isVideo = isVideo;
        }
    }
}
