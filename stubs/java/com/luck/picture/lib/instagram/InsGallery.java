// Stand-in for InsGallery (com.luck.picture.lib.instagram, JessYanCoding/InsGallery on JitPack), which no registry here serves: only the members this project calls.
package com.luck.picture.lib.instagram;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.engine.CacheResourcesEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * The Instagram-like gallery: here it hands over to the system's picker for photos and videos
 * (several at once); the picked files come back to the activity's onActivityResult with
 * PictureConfig.CHOOSE_REQUEST, as the gallery's result does.
 */
public class InsGallery {

    /** 0 default, 1 dark, 2 dark blue (the system picker keeps its own look). */
    public static int currentTheme;

    public static void setCurrentTheme(int theme) {
        currentTheme = theme;
    }

    public static void openGallery(Activity activity, ImageEngine engine, CacheResourcesEngine cacheResourcesEngine, List<LocalMedia> selectionMedia) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, PictureConfig.CHOOSE_REQUEST);
    }
}
