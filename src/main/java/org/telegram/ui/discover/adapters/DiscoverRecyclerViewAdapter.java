/*
 * Binds feed message models into a recycled item layout and applies partial updates to it. Full
 * binds go through convert, which resets every child view from the model. Partial binds arrive as
 * payloads built by Updates.createPayload; onBindViewHolder applies them to only the affected
 * views and, for follow and comment changes, also writes the message through MessagesStorage.
 * useDiffUtilUpdate computes the diff against the current list before replacing its contents. The
 * setters' listeners and event bridge are handed to child views on every bind, so they must be set
 * before binding; convert calls observerEventBridge.register without a null check.
 */
package org.telegram.ui.discover.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chahinem.pageindicator.PageIndicator;
import com.google.common.collect.Lists;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.DiscoverViewCache;
import org.telegram.ui.discover.api.FileType;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.components.DiscoverCommentLayout;
import org.telegram.ui.discover.components.DiscoverConstraintLayout;
import org.telegram.ui.discover.components.DiscoverEnterCommentLayout;
import org.telegram.ui.discover.components.DiscoverFollowView;
import org.telegram.ui.discover.components.DiscoverLikeView;
import org.telegram.ui.discover.components.DiscoverLikesAvatarLayout;
import org.telegram.ui.discover.components.MediaWrapperLayout;
import org.telegram.ui.discover.components.QuickEmojiLayout;
import org.telegram.ui.discover.components.ReadMoreOption;
import org.telegram.ui.discover.components.RoundBackgroundDrawable;
import org.telegram.ui.discover.observer.RecycleViewObserverEventBridge;

public class DiscoverRecyclerViewAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {
    /**
     * Decides the storage category that comment updates are saved under and, when PROFILE, hides
     * the follow button.
     */
    private DiscoverType discoverType;

    public void setDiscoverType(DiscoverType discoverType) {
        this.discoverType = discoverType;
    }

    /**
     * Country code of the device locale, read once at construction and passed to formatLocation
     * for every item.
     */
    private String mLocaleCountry;
    private RecycleViewObserverEventBridge observerEventBridge;
    private DiscoverCommentLayout.OnClickListener click;
    /**
     * One instance is shared by all items; convert may change its text length per item, and that
     * length carries over to later binds.
     */
    private ReadMoreOption readMoreOption;
    /**
     * Built once in the constructor and reused as the badge on every verified user's name.
     */
    private final BitmapDrawable verifiedDrawable;
    private QuickEmojiLayout.OnEmojiClickListener emojiClickListener;

    public DiscoverRecyclerViewAdapter(List<MessageModel> list) {
        super(R.layout.discover_recyclerview_item, list);
        mLocaleCountry = ApplicationLoader.applicationContext.getResources().getConfiguration().locale
                .getCountry();
        readMoreOption =
                new ReadMoreOption.Builder(mContext)
                        .textLength(100, 2)
                        .moreLabel(LocaleController.getString("DiscoverExpand", R.string.DiscoverExpand))
                        .lessLabel(LocaleController.getString("DiscoverCollapse", R.string.DiscoverCollapse))
                        .moreLabelColor(Color.parseColor("#7E93A0"))
                        .lessLabelColor(Color.parseColor("#7E93A0"))
                        .maxLens(2)
                        .labelUnderLine(true)
                        .build();

        // Draws the two theme verified drawables, stacked, into one 12dp square bitmap so a single
        // drawable can be attached to name views. Its bounds are set explicitly because
        // setCompoundDrawables uses the drawable's existing bounds rather than its intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(AndroidUtilities.dp(12), AndroidUtilities.dp(12), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Theme.dialogs_verifiedDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Theme.dialogs_verifiedCheckDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Theme.dialogs_verifiedDrawable.draw(canvas);
        Theme.dialogs_verifiedCheckDrawable.draw(canvas);
        verifiedDrawable = new BitmapDrawable(ApplicationLoader.applicationContext.getResources(), bitmap);
        verifiedDrawable.setBounds(0, 0, verifiedDrawable.getIntrinsicWidth(), verifiedDrawable.getIntrinsicHeight());
    }

    public void setObserverEventBridge(RecycleViewObserverEventBridge observerEventBridge) {
        this.observerEventBridge = observerEventBridge;
    }


    public void setClick(DiscoverCommentLayout.OnClickListener click) {
        this.click = click;
    }

    public void setEmojiClickListener(QuickEmojiLayout.OnEmojiClickListener emojiClickListener) {
        this.emojiClickListener = emojiClickListener;
    }

    /**
     * calculateDiff runs synchronously and its callback reads the live getData() list, so the old
     * items must stay in place until the diff is done. Moves are detected. The list is then
     * refilled in place, so the base adapter keeps the same list instance.
     */
    public void useDiffUtilUpdate(List<MessageModel> newDatas) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiscoverAdapterDiffCallback(getData(), newDatas), true);
        result.dispatchUpdatesTo(this);
        getData().clear();
        getData().addAll(newDatas);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        // Only the feed item layout is taken from DiscoverViewCache, with match-parent width and
        // wrap-content height; if the cache throws, it falls back to normal inflation, as do all
        // other layout ids.
        if (layoutResId == R.layout.discover_recyclerview_item) {
            try {
                View itemLayout = DiscoverViewCache.get();
                itemLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return itemLayout;
            } catch (Exception e) {
                return super.getItemView(layoutResId, parent);
            }
        }
        return super.getItemView(layoutResId, parent);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageModel item) {
        DiscoverConstraintLayout mDiscoverConstrainLayout = helper.getView(R.id.id_discover_item_container);
        if (mDiscoverConstrainLayout != null) {
            // The container learns its current position and is cleared before it is registered
            // with the bridge, so stale state from a previous item does not carry over.
            mDiscoverConstrainLayout.setPositionInRecyclerView(helper.getAdapterPosition());
            mDiscoverConstrainLayout.clear();
            observerEventBridge.register(mDiscoverConstrainLayout);
        }

        ImageView moreView = helper.getView(R.id.id_discover_item_more);
        AdapterBindUtil.renderImageView(moreView, R.drawable.discover_more, Theme.getColor("discoverMessageMore"));
        moreView.setBackground(Theme.createSelectorDrawable(Theme.getColor("listSelectorSDK21")));
        ImageView likeView = helper.getView(R.id.id_discover_item_action_like);
        AdapterBindUtil.bindSelectorBackground(likeView);
        // A liked item shows the red icon unfiltered, while an unliked one is tinted by
        // multiplying with the theme color.
        likeView.setImageDrawable(likeView.getContext().getResources().getDrawable(item.isLiked() ? R.drawable.discover_like_red : R.drawable.discover_like));
        if (item.isLiked()) {
            likeView.setColorFilter(null);
        } else {
            likeView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("backButtonBackground"), PorterDuff.Mode.MULTIPLY));
        }
        ImageView commentView = helper.getView(R.id.id_discover_item_action_comment);
        AdapterBindUtil.renderImageView(commentView, R.drawable.discover_comment);
        ImageView shareView = helper.getView(R.id.id_discover_item_action_shared);
        AdapterBindUtil.renderImageView(shareView, R.drawable.discover_share);
        AdapterBindUtil.bindSelectorBackground(commentView);
        AdapterBindUtil.bindSelectorBackground(shareView);
        AndroidUtilities.setButtonWord(moreView, LocaleController.getString("More", R.string.More));
        AndroidUtilities.setButtonWord(likeView, LocaleController.getString("Like", R.string.Like));
        AndroidUtilities.setButtonWord(commentView, LocaleController.getString("DiscoverComment", R.string.DiscoverComment));
        AndroidUtilities.setButtonWord(shareView, LocaleController.getString("Share", R.string.Share));
        TextView likesNumView = helper.getView(R.id.id_discover_item_action_likes_num);
        DiscoverLikesAvatarLayout likesView = helper.getView(R.id.id_discover_item_action_likes);
        // Avatars appear once there is at least one like, but the numeric badge only above three;
        // for example, 3 likes shows avatars without a number, and 4 shows both.
        likesNumView.setVisibility(item.getLikesCount() > 3 ? View.VISIBLE : View.GONE);
        likesView.setVisibility(item.getLikesCount() > 0 ? View.VISIBLE : View.GONE);
        likesView.update(item.getMessage_likes());
        likesNumView.setVisibility(item.getLikesCount() <= 3 ? View.GONE : View.VISIBLE);
        likesNumView.setBackground(new RoundBackgroundDrawable(Theme.getColor("discoverMessageLikeBackground")));
        likesNumView.setText(AdapterBindUtil.formatNumbers(item.getLikesCount()));
        likesNumView.setTextColor(Theme.getColor("discoverMessageLike"));

        AdapterBindUtil.bindAvatarView(item.getUser(), helper.getView(R.id.id_discover_item_user_avatar));
        TextView nameView = helper.getView(R.id.id_discover_item_user_name);
        if (item.getUser() != null && item.getUser().verified) {
            nameView.setCompoundDrawables(null, null, verifiedDrawable, null);
            nameView.setCompoundDrawablePadding(AndroidUtilities.dp(5));
        } else {
            nameView.setCompoundDrawables(null, null, null, null);
        }
        TextView titleView = helper.getView(R.id.id_discover_item_content_title);
        titleView.setText(null);
        TextView locationView = helper.getView(R.id.id_discover_item_location);
        locationView.setTextColor(Theme.getColor("discoverMessage"));
        TextView contentView = helper.getView(R.id.id_discover_item_content);
        contentView.setText(null);
        AdapterBindUtil.updateTextColor(nameView, Theme.getColor("windowBackgroundWhiteBlackText"));
        AdapterBindUtil.updateTextColor(titleView, Theme.getColor("windowBackgroundWhiteBlackText"));
        AdapterBindUtil.updateTextColor(contentView, Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
        contentView.setVisibility(TextUtils.isEmpty(item.getContents()) ? View.GONE : View.VISIBLE);
        nameView.setText(UserObject.getUserName(item.getUser()));

        // When the measured size passes judgeMeasureTextSize, the computed clip position becomes
        // the shared text length if positive; then addReadMoreTo applies the truncation and expand
        // label with the item's hyper context value.
        if (!TextUtils.isEmpty(item.getContents())) {
            if (readMoreOption.judgeMeasureTextSize(readMoreOption.measureTextSize(contentView, item.getContents()))) {
                int clipPosition = readMoreOption.getClipPosition(contentView, item.getContents());
                if (clipPosition > 0) {
                    readMoreOption.setTextLength(clipPosition);
                }
            }
            readMoreOption.addReadMoreTo(contentView, item.getHyperContextValue());
        }
        // The advert label is appended to the location when one exists, otherwise to the time
        // below, so an advert item shows it in exactly one place.
        String location = AdapterBindUtil.formatLocation(mLocaleCountry, item);
        if (item.isAdvert_show() && !TextUtils.isEmpty(location)) {
            location += "   广告";
        }
        locationView.setText(location);
        titleView.setText(item.getTitle());
        AdapterBindUtil.formatHypertext(titleView);

        TextView commentNumView = helper.getView(R.id.id_discover_item_comment_num);
        commentNumView.setVisibility(item.getTotal_comments_count() > 0 ? View.VISIBLE : View.GONE);
        // The total comment count is inserted into the localized template; the line stays hidden
        // when the count is zero.
        commentNumView.setText(String.format(LocaleController.getString("DiscoverAllComments", R.string.DiscoverAllComments), item.getTotal_comments_count()));
        commentNumView.setTextColor(Theme.getColor("discoverMessage"));

        TextView timeView = helper.getView(R.id.id_discover_item_time);
        String time = AdapterBindUtil.formatTime(item.getCreated_at());
        if (item.isAdvert_show() && TextUtils.isEmpty(location)) {
            time += "   广告";
        }
        timeView.setText(time);
        timeView.setTextColor(Theme.getColor("discoverMessage"));

        DiscoverFollowView followView = helper.getView(R.id.id_discover_item_follow);
        // The follow button is hidden on the PROFILE type and on the current account's own posts;
        // it is shown when the user is null.
        followView.setVisibility(discoverType != DiscoverType.PROFILE && (item.getUser() == null || item.getUser().id != UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) ? View.VISIBLE : View.GONE);
        followView.setText(item.isFollowed() ? LocaleController.getString("DiscoverFollowed", R.string.DiscoverFollowed) : LocaleController.getString("DiscoverFollow", R.string.DiscoverFollow));
        followView.setFeature(item);
        AdapterBindUtil.updateTextColor(followView, Theme.getColor(item.isFollowed() ? "discoverMessageFollowed" : "discoverMessageFollow"));
        MediaWrapperLayout mediaView = helper.getView(R.id.id_discover_item_media);
        mediaView.setBackgroundColor(Theme.getColor("listSelectorSDK21"));
        mediaView.attachMessage(item);
        mediaView.attachDiscoverType(discoverType);

        PageIndicator indicatorView = helper.getView(R.id.id_discover_item_indicator);
        // The indicator is visible only for image posts with at least two documents; e.g. a single
        // image or a non-image post hides it.
        indicatorView.setVisibility(item.getFile_type() == FileType.FIE_TYPE_IMAGE && item.getDocuments().size() >= 2 ? View.VISIBLE : View.GONE);

        // The media view is initialized with the container before the indicator is attached, and
        // only image posts get an indicator.
        mediaView.init(mDiscoverConstrainLayout);
        if (item.getFile_type() == FileType.FIE_TYPE_IMAGE) {
            mediaView.attachIndicator(indicatorView);
        }

        DiscoverCommentLayout commentLayout = helper.getView(R.id.id_discover_item_comment);
        // Comment and enter-comment views both receive the adapter position minus one, so they
        // report the same index to their listeners.
        commentLayout.setPosition(helper.getAdapterPosition() - 1);
        commentLayout.setClickListener(click);
        commentLayout.initDiscoverComments(item.getMessage_comments());

        DiscoverEnterCommentLayout enterCommentView = helper.getView(R.id.id_discover_item_comment_enter);
        enterCommentView.update();
        enterCommentView.setMessageModel(item);
        enterCommentView.position(helper.getAdapterPosition() - 1);
        // The quick emoji listener is only replaced when one has been set; otherwise the recycled
        // view keeps whatever listener it already had.
        if (emojiClickListener != null) {
            enterCommentView.getQuickEmojiLayout().setOnEmojiClickListener(emojiClickListener);
        }

        // The container gets the enter-comment view registered on every bind, because the clear
        // above runs first.
        mDiscoverConstrainLayout.register(enterCommentView);
        // These child ids are routed to the adapter's item child click listener, so taps are
        // handled outside the adapter.
        helper.addOnClickListener(R.id.id_discover_item_action_like,
                R.id.id_discover_item_action_likes,
                R.id.id_discover_item_action_likes_num,
                R.id.id_discover_item_action_comment,
                R.id.id_discover_item_action_shared,
                R.id.id_discover_item_follow,
                R.id.id_discover_item_more,
                R.id.id_discover_item_user_avatar,
                R.id.id_discover_item_comment_num,
                R.id.id_discover_item_comment_enter);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position);
        } else {
            List<?> data = (List<?>) payloads.get(0);
            Bundle bundle = (Bundle) data.get(0);
            MessageModel messageModel = (MessageModel) data.get(1);
            // Storage writes happen before the views change: a follow saves the message under the
            // FOLLOW category, and an unfollow removes it by id.
            if (bundle.keySet().contains(Updates.FOLLOWED.name())) {
                if (messageModel.isFollowed()) {
                    MessagesStorage.getInstance(UserConfig.selectedAccount).putDiscoverMessages(Lists.newArrayList(messageModel), DiscoverType.FOLLOW, false);
                } else {
                    MessagesStorage.getInstance(UserConfig.selectedAccount).removeDiscoverMessage(messageModel.getId());
                }
            }
            // A comment change saves the message under this adapter's own discoverType rather than
            // FOLLOW.
            if (bundle.keySet().contains(Updates.COMMENT.name())) {
                MessagesStorage.getInstance(UserConfig.selectedAccount).putDiscoverMessages(Lists.newArrayList(messageModel), discoverType, false);
            }
            for (String key : bundle.keySet()) {
                // valueOf throws IllegalArgumentException for any key that is not an Updates name,
                // so bundles must come only from createPayload.
                Updates update = Updates.valueOf(key);
                if (update == Updates.FOLLOWED) {
                    if (!messageModel.isFollowed()) {
                        MessagesStorage.getInstance(UserConfig.selectedAccount).removeDiscoverMessage(messageModel.getId());
                    }
                    DiscoverFollowView followView = holder.getView(R.id.id_discover_item_follow);
                    // Unlike convert, visibility here depends only on discoverType.
                    followView.setVisibility(discoverType == DiscoverType.PROFILE ? View.GONE : View.VISIBLE);
                    followView.setText(messageModel.isFollowed() ? LocaleController.getString("DiscoverFollowed", R.string.DiscoverFollowed) : LocaleController.getString("DiscoverFollow", R.string.DiscoverFollow));
                    AdapterBindUtil.updateTextColor(followView, Theme.getColor(messageModel.isFollowed() ? "discoverMessageFollowed" : "discoverMessageFollow"));
                } else if (update == Updates.LIKES_COUNT) {
                    // Refreshes the count text and the like button's state, leaving the avatars
                    // and the badge's visibility unchanged.
                    TextView likesNumView = holder.getView(R.id.id_discover_item_action_likes_num);
                    likesNumView.setBackground(new RoundBackgroundDrawable(Color.parseColor("#F4F7F9")));
                    likesNumView.setText(AdapterBindUtil.formatNumbers(messageModel.getLikesCount()));
                    DiscoverLikeView likeView = holder.getView(R.id.id_discover_item_action_like);
                    AdapterBindUtil.bindSelectorBackground(likeView);
                    likeView.setState(messageModel.isLiked());
                } else if (update == Updates.LIKES) {
                    // Rebuilds the avatar row and reapplies the same over-three rule for the
                    // numeric badge as convert.
                    holder.setVisible(R.id.id_discover_item_action_likes, messageModel.getLikesCount() > 0);
                    DiscoverLikesAvatarLayout likesView = holder.getView(R.id.id_discover_item_action_likes);
                    likesView.update(messageModel.getMessage_likes());
                    TextView likesNumView = holder.getView(R.id.id_discover_item_action_likes_num);
                    likesNumView.setVisibility(messageModel.getLikesCount() > 3 ? View.VISIBLE : View.GONE);
                } else if (update == Updates.LIKES_ADD_ANIM) {
                    TextView likesNumView = holder.getView(R.id.id_discover_item_action_likes_num);
                    holder.setVisible(R.id.id_discover_item_action_likes, messageModel.getLikesCount() > 0);
                    DiscoverLikesAvatarLayout likesView = holder.getView(R.id.id_discover_item_action_likes);
                    // When a like raises the count to four while the badge is hidden, the badge
                    // pops in over 300 ms linearly: alpha 0 to 1 and scale 0.5, 1, 1.25, 1. In
                    // either branch the newest local like avatar is then added.
                    if (likesNumView.getVisibility() == View.GONE && messageModel.getLikesCount() >= 4) {
                        likesNumView.setAlpha(0.0f);
                        likesNumView.setScaleX(0.2f);
                        likesNumView.setScaleY(0.2f);
                        likesNumView.setVisibility(View.VISIBLE);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(
                                ObjectAnimator.ofFloat(likesNumView, View.ALPHA, 0.0f, 1.0f),
                                ObjectAnimator.ofFloat(likesNumView, View.SCALE_X, 0.5f, 1.0f, 1.25f, 1.0f),
                                ObjectAnimator.ofFloat(likesNumView, View.SCALE_Y, 0.5f, 1.0f, 1.25f, 1.0f)
                        );
                        animatorSet.setDuration(300);
                        animatorSet.setInterpolator(new LinearInterpolator());
                        animatorSet.start();
                        likesView.updateAddLike(messageModel.getLocalUpdateLikeModel());
                    } else {
                        likesView.updateAddLike(messageModel.getLocalUpdateLikeModel());
                    }
                } else if (update == Updates.LIKES_REMOVE_ANIM) {
                    // Shows the avatar row when likes remain and sets the badge by the over-three
                    // rule before deciding on the fade-out.
                    holder.setVisible(R.id.id_discover_item_action_likes, messageModel.getLikesCount() > 0);
                    DiscoverLikesAvatarLayout likesView = holder.getView(R.id.id_discover_item_action_likes);
                    TextView likesNumView = holder.getView(R.id.id_discover_item_action_likes_num);
                    likesNumView.setVisibility(messageModel.getLikesCount() > 3 ? View.VISIBLE : View.GONE);
                    // The fade-out branch shrinks and fades the badge over 200 ms, then hides it
                    // and removes the avatar only in onAnimationEnd; the other branch removes the
                    // avatar at once.
                    if (likesNumView.getVisibility() == View.VISIBLE && messageModel.getLikesCount() <= 3) {
                        ViewPropertyAnimator animator = likesNumView.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setDuration(200L);
                        animator.setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                likesNumView.setVisibility(View.GONE);
                                likesView.updateRemoveLike(messageModel);
                            }
                        });
                        animator.start();
                    } else {
                        likesView.updateRemoveLike(messageModel);
                    }
                } else if (update == Updates.COMMENT) {
                    // setGone with true shows the count line, and with false hides it; the comment
                    // list is then rebuilt with the same position offset and listener as in
                    // convert.
                    holder.setGone(R.id.id_discover_item_comment_num, messageModel.getTotal_comments_count() > 0);
                    holder.setText(R.id.id_discover_item_comment_num, String.format(LocaleController.getString("DiscoverAllComments", R.string.DiscoverAllComments), messageModel.getTotal_comments_count()));
                    DiscoverCommentLayout commentLayout = holder.getView(R.id.id_discover_item_comment);
                    commentLayout.setPosition(holder.getAdapterPosition() - 1);
                    commentLayout.setClickListener(click);
                    commentLayout.initDiscoverComments(messageModel.getMessage_comments());
                }
            }
        }

    }

}
