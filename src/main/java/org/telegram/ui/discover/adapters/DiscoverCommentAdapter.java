/*
 * Binds a flat list that mixes two kinds of comment rows: top-level comments (FirstCommentNode
 * wrapping a MessageCommentModel) and replies (SecondCommentNode wrapping a CommentCommentModel).
 * convert switches on the item type to fill time, avatar, name and collapsible content. One
 * ReadMoreOption is shared by every row, and convert may change its text length before applying
 * it. A reply row looks up its parent node in the adapter data to decide whether to show a "more"
 * entry. Clicks on the reply, more and avatar views go to the base adapter's child-click handling.
 */
package org.telegram.ui.discover.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.discover.api.model.CommentCommentModel;
import org.telegram.ui.discover.api.model.MessageCommentModel;
import org.telegram.ui.discover.bean.FirstCommentNode;
import org.telegram.ui.discover.bean.SecondCommentNode;
import org.telegram.ui.discover.components.ReadMoreOption;

/**
 * Each item's getItemType() must return FIRST_NODE_TYPE or SECOND_NODE_TYPE, and the item must be
 * the matching node class, because convert casts on that value.
 */
public class DiscoverCommentAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static final int FIRST_NODE_TYPE = 0;
    public static final int SECOND_NODE_TYPE = 1;

    /**
     * Built once in the constructor and reused for every bound row, so a length set during one
     * bind stays in effect for the binds after it.
     */
    private ReadMoreOption readMoreOption;

    public DiscoverCommentAdapter(List<MultiItemEntity> data) {
        super(data);
        // These two registrations tie each item type to the layout that the base adapter inflates
        // for it. Both layouts must hold the shared ids that convert looks up, such as content,
        // name, time and avatar.
        addItemType(FIRST_NODE_TYPE, R.layout.discover_first_comment_item);
        addItemType(SECOND_NODE_TYPE, R.layout.discover_second_comment_item);
        // mContext is read here after super(data). The labels are localized, both use the same
        // grey and are underlined.
        readMoreOption = new ReadMoreOption.Builder(mContext)
                .textLength(500, 2)
                .moreLabel(LocaleController.getString("DiscoverExpand", R.string.DiscoverExpand))
                .lessLabel(LocaleController.getString("DiscoverCollapse", R.string.DiscoverCollapse))
                .moreLabelColor(Color.parseColor("#7E93A0"))
                .lessLabelColor(Color.parseColor("#7E93A0"))
                .maxLens(5).labelUnderLine(true).build();
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Every bind sets a fresh selector drawable on the whiteSection color, so a recycled row
        // picks up the current theme.
        helper.itemView.setBackgroundDrawable(Theme.createSelectorWithBackgroundDrawable(Theme.getColor("whiteSection"), Theme.getColor("listSelectorSDK21")));
        TextView contentTextView = helper.getView(R.id.id_discover_comment_item_content);
        TextView nameTextView = helper.getView(R.id.id_discover_comment_item_name);
        AdapterBindUtil.updateTextColor(nameTextView, Theme.getColor("windowBackgroundWhiteBlackText"));
        AdapterBindUtil.updateTextColor(contentTextView, Theme.getColor("windowBackgroundWhiteBlackText"));
        switch (item.getItemType()) {
            case FIRST_NODE_TYPE:
                FirstCommentNode commentNode = (FirstCommentNode) item;
                MessageCommentModel message = commentNode.getComment();
                // While a comment is still being sent it shows the localized "publishing" text in
                // place of a formatted created_at time.
                String time = message.isPublishing() ? LocaleController.getString("DiscoverCommentPublishing", R.string.DiscoverCommentPublishing) :
                        AdapterBindUtil.formatTime(message.getCreated_at());
                helper.setText(R.id.id_discover_comment_item_time, time);
                TextView replyTextView = helper.getView(R.id.id_discover_comment_item_reply);
                // The reply label is hidden when the comment has no replies.
                replyTextView.setVisibility(message.getComment_count() > 0 ? View.VISIBLE : View.GONE);
                // The count suffix is added only when replies exist. For example, with
                // comment_count 3 the label becomes the localized "reply" text followed by "(3)".
                String replyTitle = LocaleController.getString("DiscoverCommentReplyCount", R.string.DiscoverCommentReplyCount)
                        + (message.getComment_count() > 0 ? "(" + message.getComment_count() + ")" : "");
                replyTextView.setText(replyTitle);
                AdapterBindUtil.updateTextColor(replyTextView, Theme.getColor("windowBackgroundWhiteBlackText"));

                AdapterBindUtil.bindAvatarView(message.getUser_info(), helper.getView(R.id.id_discover_comment_item_avatar));
                nameTextView.setText(UserObject.getUserName(message.getUser_info()));
                // The raw contents are measured against the content view. When
                // judgeMeasureTextSize accepts the size, the clip position becomes the option's
                // text length, and only a positive position is applied.
                if (readMoreOption.judgeMeasureTextSize(readMoreOption.measureTextSize(contentTextView, message.getContents()))) {
                    int position = readMoreOption.getClipPosition(contentTextView, message.getContents());
                    if (position > 0) {
                        readMoreOption.setTextLength(position);
                    }
                }
                // The displayed text is getHyperContextValue, while the measuring above used
                // getContents.
                readMoreOption.addReadMoreTo(contentTextView, message.getHyperContextValue());

                helper.addOnClickListener(R.id.id_discover_comment_item_reply);
                break;
            case SECOND_NODE_TYPE:
                // A reply's getComment() is its own model, and that model's getComment() is the
                // parent top-level comment, which is used below for the name line and the parent
                // lookup.
                SecondCommentNode node = (SecondCommentNode) item;
                CommentCommentModel comment = node.getComment();
                time = comment.isPublishing() ? LocaleController.getString("DiscoverCommentPublishing", R.string.DiscoverCommentPublishing) :
                        AdapterBindUtil.formatTime(comment.getCreated_at());
                helper.setText(R.id.id_discover_comment_item_time, time);
                AdapterBindUtil.bindAvatarView(comment.getUser(), helper.getView(R.id.id_discover_comment_item_avatar));
                // The name line reads "<replier> Reply <parent author>", with both names in bold.
                nameTextView.setText(createReplyNameSpannable(comment.getUser(), comment.getComment().getUser()));
                if (readMoreOption.judgeMeasureTextSize(readMoreOption.measureTextSize(contentTextView, comment.getContents()))) {
                    int position = readMoreOption.getClipPosition(contentTextView, comment.getContents());
                    if (position > 0) {
                        readMoreOption.setTextLength(position);
                    }
                }
                readMoreOption.addReadMoreTo(contentTextView, comment.getHyperContextValue());

                // the "more" entry is shown on the last loaded reply while the parent still has unloaded replies
                for (int i = 0; i < getData().size(); i++) {
                    MultiItemEntity entity = getData().get(i);
                    if (entity instanceof FirstCommentNode) {
                        FirstCommentNode firstNode = (FirstCommentNode) entity;
                        if (TextUtils.isEmpty(firstNode.getComment().getId())) {
                            FileLog.e("comment id is null!");
                            helper.setGone(R.id.id_discover_comment_item_more, false);
                        } else if (firstNode.getComment().getId().equals(node.getComment().getComment().getId())) {
                            // Worked case: the parent has comment_count 5 and 3 loaded replies, so
                            // childCount is 4 and maxShowCount is 2. The reply at index 2 shows
                            // the entry because 4 > 2. Once all 5 replies are loaded, maxShowCount
                            // is 4 and the entry is hidden.
                            int position = firstNode.getSubItems().indexOf(item);
                            int childCount = firstNode.getComment().getComment_count() - 1;
                            int maxShowCount = firstNode.getSubItems().size() - 1;
                            helper.setGone(R.id.id_discover_comment_item_more, position == maxShowCount && childCount > maxShowCount);
                            break;
                        }
                    }
                }
                // The listener is registered even when the entry is hidden.
                helper.addOnClickListener(R.id.id_discover_comment_item_more);
                helper.setText(R.id.id_discover_comment_item_more, LocaleController.getString("DiscoverMoreMessages", R.string.DiscoverMoreMessages));
                break;
        }

        helper.addOnClickListener(R.id.id_discover_comment_item_avatar);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int positions, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, positions);
        }
    }

    /**
     * For a name of 3 characters, the label "Reply" and a name of 4 characters, the text is 3+7+4
     * = 14 characters long. The spans cover [0,3) and [10,14), so only the two names are bold.
     */
    private Spannable createReplyNameSpannable(TLRPC.User fromUser, TLRPC.User toUser) {
        String fromUserName = UserObject.getUserName(fromUser);
        String toUserName = UserObject.getUserName(toUser);
        StringBuilder text = new StringBuilder();
        text.append(fromUserName);
        text.append(" " + LocaleController.getString("Reply", R.string.Reply) + " ");
        text.append(toUserName);

        Spannable spannable = new SpannableString(text.toString());
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, fromUserName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span is measured back from the end, so it lines up whatever the length of the
        // localized label in the middle.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), text.length() - toUserName.length(),
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
