/*
 * Draws a loading placeholder: a theme-tinted preload image inset 10 from the top and 15 from the
 * bottom, under a full-size ImageView that shows a GratingLoadingDrawable.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class DiscoverLoading extends FrameLayout {

    private final ImageView loading;

    public DiscoverLoading(Context context) {
        super(context);
        ImageView imageView = new ImageView(getContext());
        // MULTIPLY with the window background color tints the preload image to match the current
        // theme.
        imageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.MULTIPLY));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.discover_preloading);
        addView(imageView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER, 0F, 10F, 0F, 15F));
        loading = new ImageView(getContext());
        addView(loading, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new GratingLoadingDrawable is made on each size change and bounded to the new size, so
        // the effect spans the view at its current size.
        Drawable drawable = new GratingLoadingDrawable();
        drawable.setBounds(0, 0, w, h);
        loading.setImageDrawable(drawable);
    }
}
