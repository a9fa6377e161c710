/*
 * Shows up to three liker avatars as a row of overlapping circles and animates single likes being
 * added or removed. update rebuilds the row from a list and keeps the first MAX_VISIBLE likes in
 * reverse order. updateAddLike and updateRemoveLike change one avatar in place; a removal rebuilds
 * the whole row when the removed avatar is not the right-most. Each avatar is a framed image added
 * as a child with a left margin of its index times the overlap step. avatarList keeps those
 * children in the same order, so index, child order and margin stay in step, and onMeasure sizes
 * the row from the child count.
 */
package org.telegram.ui.discover.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.discover.api.model.MessageFatureModel;
import org.telegram.ui.discover.api.model.MessageModel;

/**
 * @Description: 头像列
 */
public class DiscoverLikesAvatarLayout extends FrameLayout {


    private static final int MAX_CHIDREN_HEIGHT = 34;
    private static final int MAX_CHIDREN_WIDTH = 34;
    /**
     * Each avatar starts this fraction of an avatar width to the right of the previous one. With
     * 34 the step is 20.4, so neighbours overlap by the remaining 40 percent.
     */
    private static final float MARGIN_FACTOR = 0.6F;
    private static final float BORDER_FACTOR = 0.82F;


    /**
     * Only one add and one remove animation is tracked; starting another of the same kind stops
     * the running one first.
     */
    private AnimatorSet onlyAddAnimatorSet;
    private AnimatorSet onlyRemoveAnimatorSet;

    public static final int MAX_VISIBLE = 3;

    /**
     * After update this holds the first MAX_VISIBLE likes in reverse order. A single-element list
     * is kept as passed rather than copied.
     */
    private List<MessageFatureModel> likes = new ArrayList<>();

    /**
     * Avatars in the order their views were added, which is also left to right and drawing order;
     * the last entry is the right-most avatar, drawn on top.
     */
    private List<AvatarItem> avatarList = new ArrayList<>();

    public DiscoverLikesAvatarLayout(Context context) {
        super(context);
    }

    public DiscoverLikesAvatarLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void update(List<MessageFatureModel> likes) {
        avatarList.clear();
        removeAllViews();
        // Views and items are cleared before the empty check, so a null or empty list leaves an
        // empty row.
        if (likes == null || likes.isEmpty()) return;
        // keep at most MAX_VISIBLE likes, in reversed order
        this.likes = likes.size() > 1 ? Lists.reverse(Lists.newArrayList(likes.subList(0, likes.size() < MAX_VISIBLE ? likes.size() : MAX_VISIBLE))) : likes;
        // Example: likes a, b, c, d become c, b, a, so c sits at the left and a, the first like,
        // ends on top at the right.
        initAvatar();
    }

    /**
     * Appends one new like as the right-most avatar. The first avatar in an empty row is added
     * fully opaque and only pops in through its scale.
     */
    public void updateAddLike(MessageFatureModel update) {
        if (avatarList.isEmpty()) {
            // Just only add
            AvatarItem avatarItem = appendLike(0, update.getUser());
            animatorAdd(avatarItem.view);
        } else {
            // The index is avatarList.size() read before appending, so the margin continues the
            // row. Alpha 0 keeps the avatar hidden until animatorAdd fades it in.
            AvatarItem avatarItem = appendLike(avatarList.size(), update.getUser(), 0F);
            // Step 1: prepare dock to right
            for (int i = 0; i < avatarList.size() - 1; i++) {
                // The loop stops one short of the end, so only the older avatars, not the one just
                // appended, jump right by one step (dp of 20.4).
                avatarList.get(i).view.setTranslationX(AndroidUtilities.dp(MAX_CHIDREN_HEIGHT * MARGIN_FACTOR));
            }
            // Step 2: slide existing avatars back and fade in the new one
            for (int i = 0; i < avatarList.size() - 1; i++) {
                // The 200 ms slide back to zero runs alongside the 300 ms fade-in of the new
                // avatar.
                avatarList.get(i).view.animate().translationX(0F).setDuration(200L).start();
            }
            animatorAdd(avatarItem.view);
        }
    }

    /**
     * Removes the avatar whose user id matches the message's local like update. Nothing happens if
     * no shown avatar matches.
     */
    public void updateRemoveLike(MessageModel message) {
        MessageFatureModel update = message.getLocalUpdateLikeModel();
        AvatarItem removeItem;
        if ((removeItem = findAvatarItem(update)) == null) {
            return;
        }
        int removeIndex = avatarList.indexOf(removeItem);
        // A lone avatar is dropped at once, without animation.
        if (avatarList.size() == 1) {
            avatarList.remove(removeItem);
            removeView(removeItem.view);
        } else if (removeIndex == avatarList.size() - 1) {
            // For the right-most avatar, the others slide right by one step while it fades and
            // shrinks. The listener then clears every translation and detaches the view, and the
            // row measures one child narrower.
            for (int i = removeIndex - 1; i >= 0; i--) {
                avatarList.get(i).view.animate().translationX(AndroidUtilities.dp(MAX_CHIDREN_HEIGHT * MARGIN_FACTOR)).setDuration(200L).start();
            }
            // The item leaves avatarList before the animation, so the listener's translation reset
            // touches only the remaining avatars.
            avatarList.remove(removeItem);
            animatorRemove(removeItem.view, false);
        } else {
            // NOTE:maybe remove from first or middle position.
            update(message.getMessage_likes());
        }
    }

    private AvatarItem findAvatarItem(MessageFatureModel update) {
        // Matches by user id only, so with duplicate ids the first, left-most item is returned.
        ArrayList<AvatarItem> items = Lists.newArrayList(Collections2.filter(avatarList, item -> item.user.id == update.getUser().id));
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Fades the view from 0 to 1 while scaling it from half size up through 1 to 1.25 and back to
     * 1, all over 300 ms at a constant rate.
     */
    private void animatorAdd(View view) {
        // A still-running add animation is stopped before the field is replaced, because only the
        // latest set is kept.
        if (onlyAddAnimatorSet != null && onlyAddAnimatorSet.isRunning()) {
            onlyAddAnimatorSet.cancel();
            onlyAddAnimatorSet.end();
        }
        onlyAddAnimatorSet = new AnimatorSet();
        onlyAddAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 0F, 1F),
                ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5F, 1F, 1.25F, 1F),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5F, 1F, 1.25F, 1F)
        );
        onlyAddAnimatorSet.setDuration(300L);
        onlyAddAnimatorSet.setInterpolator(new LinearInterpolator());
        onlyAddAnimatorSet.start();
    }

    /**
     * Fades the view out and shrinks it to 0.3 scale over 200 ms, and the listener detaches it
     * afterwards. The only call shown passes false for resetMargin.
     */
    private void animatorRemove(View view, boolean resetMargin) {
        // Android calls onAnimationEnd after a cancel, so a remove interrupted here still detaches
        // its view.
        if (onlyRemoveAnimatorSet != null && onlyRemoveAnimatorSet.isRunning()) {
            onlyRemoveAnimatorSet.cancel();
            onlyRemoveAnimatorSet.end();
        }
        onlyRemoveAnimatorSet = new AnimatorSet();
        onlyRemoveAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 1F, 0F),
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1F, 0.3F),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1F, 0.3F)
        );
        onlyRemoveAnimatorSet.setDuration(200L);
        onlyRemoveAnimatorSet.addListener(new LikesAnimatorListenerAdapter(this, view, resetMargin));
        onlyRemoveAnimatorSet.setInterpolator(new LinearInterpolator());
        onlyRemoveAnimatorSet.start();
    }

    /**
     * Finishes a remove: it clears every remaining avatar's translation, optionally moves avatars
     * from index 1 onward left by one overlap step in their margins, and only then detaches the
     * animated view.
     */
    static class LikesAnimatorListenerAdapter extends AnimatorListenerAdapter {

        public View target;
        public DiscoverLikesAvatarLayout discoverLikesAvatarLayout;
        public boolean resetMargin;

        public LikesAnimatorListenerAdapter(DiscoverLikesAvatarLayout discoverLikesAvatarLayout, View target, boolean resetMargin) {
            this.discoverLikesAvatarLayout = discoverLikesAvatarLayout;
            this.target = target;
            this.resetMargin = resetMargin;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            for (AvatarItem item : discoverLikesAvatarLayout.avatarList) {
                item.view.setTranslationX(0F);
            }
            if (resetMargin) {
                // Starting at 1 keeps the left-most avatar at margin 0; each later one loses dp of
                // 20.4 from its left margin.
                for (int i = 1; i < discoverLikesAvatarLayout.avatarList.size(); i++) {
                    AvatarItem item = discoverLikesAvatarLayout.avatarList.get(i);
                    FrameLayout.LayoutParams layoutParams = (LayoutParams) item.view.getLayoutParams();
                    layoutParams.leftMargin -= AndroidUtilities.dp(MAX_CHIDREN_HEIGHT * MARGIN_FACTOR);
                    item.view.setLayoutParams(layoutParams);
                }
            }
            discoverLikesAvatarLayout.removeView(target);
        }
    }

    /**
     * Adds avatars for the stored likes in list order and skips likes without a user. position
     * counts only added avatars, so margins have no gaps. The loop stops at MAX_VISIBLE avatars or
     * the end of the list.
     */
    private void initAvatar() {
        int position = 0;
        for (int i = 0; position < MAX_VISIBLE; i++) {
            if (i > likes.size() - 1) break;
            TLRPC.User user = likes.get(i).getUser();
            if (user != null) {
                appendLike(position, user);
                position++;
            }
        }
    }

    private AvatarItem appendLike(int position, TLRPC.User user) {
        return appendLike(position, user, 1F);
    }

    /**
     * Builds one avatar: a 34 by 34 frame with DiscoverAvatarDrawable as background and a centred
     * 27 by 27 round image. It then adds the frame as a child and records it in avatarList.
     */
    private AvatarItem appendLike(int position, TLRPC.User user, float alpha) {
        FrameLayout avatarView = new FrameLayout(getContext());
        avatarView.setBackground(new DiscoverAvatarDrawable());
        BackupImageView view = new BackupImageView(getContext());
        view.setRoundRadius(AndroidUtilities.dp(32F));
        TLRPC.FileLocation photoSmall = null;
        TLRPC.FileLocation photoBig = null;
        // With no photo both locations stay null, and the image relies on the AvatarDrawable
        // placeholder.
        if (user.photo != null) {
            photoSmall = user.photo.photo_small;
            photoBig = user.photo.photo_big;
        }
        AvatarDrawable avatarDrawable = new AvatarDrawable(user, true);
        view.setImage(photoSmall, "50_50", avatarDrawable, user);
        // The small image is hidden while PhotoViewer is showing this user's big photo.
        boolean isBig = PhotoViewer.isShowingImage(photoBig);
        view.getImageReceiver().setVisible(!isBig, false);
        avatarView.addView(view, LayoutHelper.createFrame(MAX_CHIDREN_WIDTH - 7, MAX_CHIDREN_WIDTH - 7, Gravity.CENTER));
        avatarView.setAlpha(alpha);
        // The left margin is position × 34 × 0.6, truncated, so positions 0, 1 and 2 get 0, 20 and
        // 40. Later children are drawn over earlier ones.
        addView(avatarView, LayoutHelper.createFrame(MAX_CHIDREN_WIDTH, MAX_CHIDREN_WIDTH, 0, position == 0 ? 0 : (int) (position * MAX_CHIDREN_WIDTH * MARGIN_FACTOR), 0F, 0F, 0F));
        AvatarItem avatarItem = AvatarItem.create(user, avatarView);
        avatarList.add(avatarItem);
        return avatarItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to fit the children, while the height keeps the parent's spec.
        int childCount = getChildCount();
        int width = MeasureSpec.makeMeasureSpec(getNewLayoutWidth(childCount), MeasureSpec.EXACTLY);
        super.onMeasure(width, heightMeasureSpec);
    }

    /**
     * Width is one full avatar plus 0.6 of an avatar for each further child, capped at three such
     * steps. At density 1 with three children: dp(68) × 0.6 = 40.8, truncated to 40, plus 34 gives
     * 74, the right edge of the third avatar.
     */
    private int getNewLayoutWidth(int childCount) {
        int maxWidth = AndroidUtilities.dp(MAX_CHIDREN_HEIGHT * (childCount <= MAX_VISIBLE ? childCount - 1 : (MAX_VISIBLE)));
        return (int) (maxWidth * MARGIN_FACTOR) + AndroidUtilities.dp(MAX_CHIDREN_HEIGHT);
    }

    /**
     * Pairs an avatar frame with the user it shows, so removals can find the view by user id.
     */
    static class AvatarItem {

        public TLRPC.User user;

        public FrameLayout view;

        public static AvatarItem create(TLRPC.User user, FrameLayout view) {
            AvatarItem item = new AvatarItem();
            item.user = user;
            item.view = view;
            return item;
        }

    }

}
