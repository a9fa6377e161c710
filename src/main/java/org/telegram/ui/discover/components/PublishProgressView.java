/*
 * Mirrors the state of the current account's pending publish. It reads the publish when attached
 * to the window, then listens for updateDiscoverPublish until detached. Each update sets the
 * visibility, thumbnail, state text, Retry/Cancel row and the progress fraction that onDraw
 * paints. A null publish or state hides the view; success shows full progress and schedules
 * hideRunnable, which any later update cancels first.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.DiscoverPublishManager;
import org.telegram.ui.discover.Publish;
import org.telegram.ui.discover.Publish.PublishState;

/**
 * The Friends feed's header while a moment is going out: its first picture, where it stands
 * (publishing, waiting for the network, failed, published) and a progress line; a failed one
 * offers Retry and Cancel. Hidden when nothing is pending, and a while after it is published.
 */
public class PublishProgressView extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Milliseconds the published state stays on screen before hideRunnable hides the view.
     */
    private static final long HIDE_DELAY = 2000;

    /**
     * Read once when the view is built, so the observer and manager calls stay on that account
     * even if the selected account changes later.
     */
    private final int currentAccount = UserConfig.selectedAccount;
    private final BackupImageView thumbView;
    private final TextView stateView;
    private final LinearLayout buttonsView;
    private final Paint progressPaint = new Paint();
    private final Runnable hideRunnable = () -> setVisibility(GONE);
    /**
     * The fraction of the width that the bottom bar covers; update caps it at 1.
     */
    private float progress;

    public PublishProgressView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this line, the progress bar would not be
        // drawn.
        setWillNotDraw(false);
        // Starts hidden until onAttachedToWindow or a notification reports a pending publish.
        setVisibility(GONE);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        progressPaint.setColor(Theme.getColor("request_agree"));

        thumbView = new BackupImageView(context);
        thumbView.setRoundRadius(AndroidUtilities.dp(4));
        addView(thumbView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        stateView = new TextView(context);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        stateView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        stateView.setSingleLine(true);
        addView(stateView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 67, 0, 0, 0));

        buttonsView = new LinearLayout(context);
        buttonsView.setGravity(Gravity.CENTER_VERTICAL);
        buttonsView.addView(createButton(context, LocaleController.getString("DiscoverPublishRetry", R.string.DiscoverPublishRetry), () ->
                DiscoverPublishManager.getInstance(currentAccount).retry()));
        buttonsView.addView(createButton(context, LocaleController.getString("Cancel", R.string.Cancel), () -> {
            DiscoverPublishManager.getInstance(currentAccount).cancel();
            // Passing a null state hides the view at once, without waiting for a notification.
            update(DiscoverPublishManager.getInstance(currentAccount).getPublish(), null);
        }));
        addView(buttonsView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT));
    }

    private static TextView createButton(Context context, String text, Runnable action) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText));
        button.setGravity(Gravity.CENTER);
        button.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateDiscoverPublish);
        Publish publish = DiscoverPublishManager.getInstance(currentAccount).getPublish();
        // Catches up with any change made while the view was detached, because notifications are
        // not observed during that time.
        update(publish, publish != null ? publish.getPublishState() : null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateDiscoverPublish);
        // Drops a pending hide so it does not run on a detached view.
        removeCallbacks(hideRunnable);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateDiscoverPublish) {
            // Expects the poster to send the Publish first and its PublishState second.
            update((Publish) args[0], (PublishState) args[1]);
        }
    }

    private void update(Publish publish, PublishState state) {
        // Cancels a hide scheduled by an earlier success, so a newer state is not hidden by it.
        removeCallbacks(hideRunnable);
        if (publish == null || state == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // With no medias, the thumbnail keeps whatever it showed before.
        if (!publish.getMedias().isEmpty()) {
            thumbView.setImage(publish.getMedias().get(0).getPath(), null, null);
        }
        // Retry and Cancel appear only after a failure.
        buttonsView.setVisibility(state == PublishState.PUBLISH_FAILED ? VISIBLE : GONE);
        if (state == PublishState.PUBLISH_SUCCESSFUL) {
            stateView.setText(LocaleController.getString("DiscoverPublishDone", R.string.DiscoverPublishDone));
            progress = 1.0f;
            postDelayed(hideRunnable, HIDE_DELAY);
        } else if (state == PublishState.PUBLISH_FAILED) {
            stateView.setText(LocaleController.getString("DiscoverPublishFailed", R.string.DiscoverPublishFailed));
            progress = 0;
        } else if (state == PublishState.WAIT_NETWORK) {
            stateView.setText(LocaleController.getString("DiscoverPublishWaitNetwork", R.string.DiscoverPublishWaitNetwork));
            progress = 0;
        } else {
            stateView.setText(LocaleController.getString("DiscoverPublishPublishing", R.string.DiscoverPublishPublishing));
            // the medias sent so far and the part of the one going out now
            float sent = Math.max(0, publish.getUploadPartPosition() - 1) + publish.getUploadPartProgress();
            // E.g. 3 medias, part position 2, part progress 0.5: sent = 1 + 0.5 = 1.5, so progress
            // = 0.5; with no medias the divisor is 1, and the cap keeps the bar within the width.
            progress = Math.min(1.0f, sent / Math.max(1, publish.getMedias().size()));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width the parent allows and fixes the height at 56dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 2dp bar along the bottom edge whose length is progress times the width.
        canvas.drawRect(0, getMeasuredHeight() - AndroidUtilities.dp(2), getMeasuredWidth() * progress, getMeasuredHeight(), progressPaint);
    }
}
