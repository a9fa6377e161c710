package org.telegram.ui.discover.image;

import com.luck.picture.lib.engine.CacheResourcesEngine;

/** The gallery's cache engine (Glide's cache behind the gallery; the system picker here needs none). */
public class GlideCacheEngine implements CacheResourcesEngine {

    private static final GlideCacheEngine instance = new GlideCacheEngine();

    public static GlideCacheEngine createCacheEngine() {
        return instance;
    }
}
