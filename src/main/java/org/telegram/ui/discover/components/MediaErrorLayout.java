/*
 * A translucent black overlay with a centred white message, used as media content when an error is
 * shown. It reports a fixed 375 x 200 base size, passed through MediaScaleUtil.convertMediaSize,
 * for MediaWrapperLayout to size it.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.meida.MediaScaleUtil;
import org.telegram.ui.discover.meida.MediaSize;

public class MediaErrorLayout extends FrameLayout implements MediaWrapperLayout.MediaContentMeasure {
    private TextView errorView;

    public MediaErrorLayout(Context context) {
        super(context);
        // An alpha of 150 out of 255 darkens whatever is behind the overlay to about 59%.
        setBackgroundColor(Color.argb(150, 0, 0, 0));
        errorView = new TextView(getContext());
        errorView.setTextSize(13);
        errorView.setTextColor(Color.WHITE);
        addView(errorView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setErrorInfo(CharSequence tip) {
        // errorView is created in the constructor, so after construction this check always passes.
        Preconditions.checkNotNull(errorView);
        errorView.setText(tip);
    }

    @Override
    public MediaSize getMediaSize() {
        // The size does not depend on the message text.
        return MediaScaleUtil.convertMediaSize(MediaSize.obtain(375, 200));
    }
}
