// Stand-in for InsGallery's PictureSelector image engine type (com.luck.picture.lib.engine), which no registry here serves: the type openGallery takes (the system picker draws its own thumbnails).
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
