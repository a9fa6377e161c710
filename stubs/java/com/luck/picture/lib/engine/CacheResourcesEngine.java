// Stand-in for InsGallery's PictureSelector cache engine type (com.luck.picture.lib.engine), which no registry here serves: the type openGallery takes (the system picker needs no cache).
package com.luck.picture.lib.engine;

public interface CacheResourcesEngine {
}
