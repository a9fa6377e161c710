/*
 * A plain View that keeps a MessageNotifyModel supplied from outside and a solid anti-aliased fill
 * paint created by whichever of its three constructors runs.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.ui.discover.api.model.MessageNotifyModel;

public class DiscoverUnreadAvatar extends View {
    private Paint paint;
    private MessageNotifyModel notifyModel;

    public DiscoverUnreadAvatar(Context context) {
        super(context);
        // Each constructor ends in the same setup, so the paint exists whether the view is created
        // in code or inflated from XML.
        initlizate();
    }

    public DiscoverUnreadAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initlizate();
    }

    public DiscoverUnreadAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initlizate();
    }

    private void initlizate() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#F94F4F"));
    }

    public void setNotifyModel(MessageNotifyModel notifyModel) {
        // Only stores the reference; it neither invalidates nor requests a layout.
        this.notifyModel = notifyModel;
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }
}
