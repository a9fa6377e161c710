/*
 * A mutable width and height pair in plain ints; obtain makes a new instance on every call, with
 * no pooling or range check, and the setters change it in place.
 */
package org.telegram.ui.discover.meida;

public class MediaSize {
    private int width;
    private int height;

    public static MediaSize obtain(int width, int height) {
        MediaSize size = new MediaSize();
        size.width = width;
        size.height = height;
        return size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
