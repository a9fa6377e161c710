// Stand-in for InsGallery's PictureSelector config (com.luck.picture.lib.config), which no registry here serves: only the members this project calls.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** The request code the gallery's result comes back with. */
    public static final int CHOOSE_REQUEST = 188;
}
