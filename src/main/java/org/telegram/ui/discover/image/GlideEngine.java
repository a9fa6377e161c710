package org.telegram.ui.discover.image;

import com.luck.picture.lib.engine.ImageEngine;

/** The gallery's image engine (Glide draws the gallery's pictures; the system picker here draws its own). */
public class GlideEngine implements ImageEngine {

    private static final GlideEngine instance = new GlideEngine();

    public static GlideEngine createGlideEngine() {
        return instance;
    }
}
