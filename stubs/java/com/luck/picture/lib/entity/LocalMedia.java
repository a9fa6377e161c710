// Stand-in for InsGallery's PictureSelector media entity (com.luck.picture.lib.entity), which no registry here serves: the type of openGallery's pre-selection (the project passes none).
package com.luck.picture.lib.entity;

public class LocalMedia {
}
