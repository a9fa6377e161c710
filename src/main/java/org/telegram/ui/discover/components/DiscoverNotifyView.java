/*
 * Image view that draws a small filled dot over its image while the selected account has unread
 * discover notices. It reads the unread count when built and again on each
 * updateUnredDiscoverNotices notification, then redraws. release must be called to remove the
 * observer that the constructor registers.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;

public class DiscoverNotifyView extends AppCompatImageView implements NotificationCenter.NotificationCenterDelegate {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Cached result of the unread count check, read on each draw so onDraw does no lookup.
     */
    private boolean visibile;

    public DiscoverNotifyView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#F94F4F"));
        visibile = UserConfig.getInstance(UserConfig.selectedAccount).discoverNoticesUnreadCount > 0;
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.updateUnredDiscoverNotices);
    }

    public void release() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.updateUnredDiscoverNotices);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visibile) {
            // The dot's centre sits at width / 1.3 and height / 3.1, toward the top right, with a
            // radius of dp(4).
            canvas.drawCircle(canvas.getWidth() / 1.3F, canvas.getHeight() / 3.1F, AndroidUtilities.dp(4), paint);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateUnredDiscoverNotices) {
            visibile = UserConfig.getInstance(UserConfig.selectedAccount).discoverNoticesUnreadCount > 0;
            invalidate();
        }
    }
}
