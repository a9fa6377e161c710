/*
 * Shows a row with the current user's avatar, a prompt text and three quick emoji, and reveals it
 * with a fade-and-scale animation once a feed item has stayed the first visible item for five
 * seconds. setMessageModel sets the starting visibility from the model's quick-comment flag.
 * firstVisibleItemChange, reached through ViewRegisterEvent, schedules this view as a Runnable on
 * a handler that every instance shares. run shows the bar and sets the flag, so the item is never
 * scheduled again. Each scheduling call first cancels every earlier pending reveal, so after any
 * call at most one reveal is pending.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.adapters.AdapterBindUtil;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.observer.ViewRegisterEvent;

public class DiscoverEnterCommentLayout extends FrameLayout implements ViewRegisterEvent, Runnable {
    /**
     * Delay in milliseconds before run reveals the bar; 5000 is five seconds.
     */
    private static final int TIMEOUT = 5000;

    private MessageModel messageModel;

    private BackupImageView avatarView;

    private QuickEmojiLayout quickEmojiLayout;

    /**
     * Static fields shared by every instance; the Handler is created with the looper of the thread
     * that first loads this class.
     */
    private static Handler handler = new Handler();
    /**
     * Holds the pending reveals so that clear can cancel all of them together.
     */
    private static List<Runnable> tasks = new ArrayList<>();

    public DiscoverEnterCommentLayout(Context context) {
        this(context, null);
    }

    public DiscoverEnterCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackground(Theme.createSelectorWithBackgroundDrawable(
                                Theme.getColor("discoverBackground"),
                                Theme.getColor("listSelectorSDK21")));
        initlizate();
    }

    /**
     * Must be called before firstVisibleItemChange or run, since both read messageModel; an item
     * already revealed shows at once, and any other item stays GONE until run.
     */
    public void setMessageModel(MessageModel messageModel) {
        this.messageModel = messageModel;

        setVisibility(messageModel.isQuickComment() ? VISIBLE : GONE);
    }

    private void initlizate() {
        avatarView = new BackupImageView(getContext());
        addView(avatarView, LayoutHelper.createFrame(24, 24, Gravity.CENTER_VERTICAL));

        TextView textView = new TextView(getContext());
        textView.setText(LocaleController.getString("DiscoverTellTA", R.string.DiscoverTellTA));
        textView.setTextSize(14);
        textView.setTextColor(Theme.getColor("discoverMessage"));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 32, 0, 0, 0));

        // Three fixed emoji; callers reach this layout through getQuickEmojiLayout.
        quickEmojiLayout = new QuickEmojiLayout(getContext(), Arrays.asList("😊", "😄", "❤"), Gravity.CENTER_VERTICAL);
        addView(quickEmojiLayout, LayoutHelper.createFrame(78, 20, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    public QuickEmojiLayout getQuickEmojiLayout() {
        return quickEmojiLayout;
    }

    /**
     * Reads the selected account on each call, so the avatar follows an account switch only when
     * this is called again.
     */
    public void update() {
        AdapterBindUtil.bindAvatarView(UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser(), avatarView);
    }

    @Override
    public void firstVisibleItemChange(int oldFirstVisibleItem, int firstVisibleItem, int position) {
        // An item already revealed needs no timer, so it neither cancels nor schedules anything.
        if (messageModel.isQuickComment()) {
            return;
        }

        // Cancels pending reveals from every instance, so moving the first visible item restarts
        // the five-second wait; for example, position 3 with firstVisibleItem 3 schedules a
        // reveal, and a later call with firstVisibleItem 4 cancels it and schedules nothing for
        // item 3.
        clear();

        // reveal the quick comment bar after the item stays first visible for a while
        if (position == firstVisibleItem) {
            tasks.add(this);
            handler.postDelayed(this, TIMEOUT);
        }
    }

    private static void clear() {
        for (Runnable runnable : tasks) {
            handler.removeCallbacks(runnable);
        }
        tasks.clear();
    }

    public void position(int position) {
        quickEmojiLayout.position(position);
    }

    @Override
    public void run() {
        // Starts invisible and at 95% size so the animation below fades and grows the bar in over
        // 300 ms.
        setAlpha(0);
        setScaleX(0.95f);
        setScaleY(0.95f);

        setVisibility(VISIBLE);

        animate()
                .scaleX(1)
                .scaleY(1)
                .alpha(1)
                .setDuration(300)
                .start();

        // Marks the model so setMessageModel keeps the bar VISIBLE on rebinding and
        // firstVisibleItemChange no longer schedules it.
        messageModel.setQuickComment(true);
    }
}
