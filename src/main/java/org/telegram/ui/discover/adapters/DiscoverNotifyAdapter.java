/*
 * Binds notification rows, each from a MessageNotifyModel. A row shows the sender's avatar and
 * name, an unread marker, the content text or a localized "deleted" notice, an optional media
 * thumbnail, the time and an add-contact button. The button is visible only when the sender is
 * missing from the current account's contacts. A full bind draws everything. A bind with a payload
 * refreshes only the unread marker from the model in the first payload. Clicks on the avatar and
 * the add button go to the base adapter's child-click handling.
 */
package org.telegram.ui.discover.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.discover.api.model.MessageNotifyModel;
import org.telegram.ui.discover.components.DiscoverFollowButtonView;
import org.telegram.ui.discover.components.DiscoverThumbnailDrawable;
import org.telegram.ui.discover.components.DiscoverUnreadAvatar;
import org.telegram.ui.discover.components.RoundBackgroundDrawable;

public class DiscoverNotifyAdapter extends BaseQuickAdapter<MessageNotifyModel, BaseViewHolder> {

    public DiscoverNotifyAdapter(List<MessageNotifyModel> data) {
        super(R.layout.discover_message_notify_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageNotifyModel item) {
        helper.itemView.setBackgroundDrawable(Theme.createSelectorWithBackgroundDrawable(Theme.getColor("whiteSection"), Theme.getColor("listSelectorSDK21")));
        AdapterBindUtil.bindAvatarView(item.getFrom_user(), helper.getView(R.id.id_discover_message_notify_avatar));
        DiscoverUnreadAvatar unreadAvatar = helper.getView(R.id.id_discover_message_notify_unread);
        // The unread view receives the whole model rather than a flag, and the payload path below
        // updates it the same way.
        unreadAvatar.setNotifyModel(item);

        TextView nameTextView = helper.getView(R.id.id_discover_message_notify_name);
        TextView contentTextView = helper.getView(R.id.id_discover_message_notify_content);

        AdapterBindUtil.updateTextColor(nameTextView, Theme.getColor("windowBackgroundWhiteBlackText"));
        AdapterBindUtil.updateTextColor(contentTextView, Theme.getColor("windowBackgroundWhiteBlackText"));

        nameTextView.setText(UserObject.getUserName(item.getFrom_user()));
        // When the linked item has been deleted, the localized notice replaces the formatted
        // contents. formatHypertext then runs on whichever text was set.
        contentTextView.setText(item.isLink_deleted() ?
                LocaleController.getString("DiscoverCommentDeleted", R.string.DiscoverCommentDeleted) : AdapterBindUtil.formatContents(item));
        AdapterBindUtil.formatHypertext(contentTextView);

        BackupImageView mediaImageView = helper.getView(R.id.id_discover_message_notify_media);
        // The image is cleared first so that a recycled row does not keep a thumbnail from an
        // earlier item when this item has no file or no thumbs.
        mediaImageView.setImageBitmap(null);
        if (item.getFile() != null && !item.getFile().thumbs.isEmpty()) {
            // Both branches pick the last thumbnail: with one entry index 0 is also the last, and
            // with three entries index 2 is used. Passing this adapter as the last argument ties
            // the image load to it.
            TLRPC.PhotoSize thumb = (item.getFile().thumbs.size() == 1 ? item.getFile().thumbs.get(0) : item.getFile().thumbs.get(item.getFile().thumbs.size() - 1));
            // DiscoverThumbnailDrawable with the loading picture is handed to setImage along with
            // the thumbnail location.
            mediaImageView.setImage(thumb.location, "", "", new DiscoverThumbnailDrawable(mContext, R.drawable.discover_picture_loading), this);
        }

        helper.setText(R.id.id_discover_message_notify_time, AdapterBindUtil.formatTime(item.getCreated_at()));

        DiscoverFollowButtonView addButton = helper.getView(R.id.id_discover_message_notify_add);
        AdapterBindUtil.bindTypeface(addButton);
        addButton.setTextColor(Color.WHITE);
        addButton.setText(LocaleController.getString("DiscoverNotifyAddContact", R.string.DiscoverNotifyAddContact));
        addButton.setBackground(new RoundBackgroundDrawable(Theme.getColor("request_agree"), AndroidUtilities.dp(25)));
        // getFrom_user() must be non-null here because its id is read directly. A sender id with
        // no entry in contactsDict shows the button, and any entry hides it.
        addButton.setVisibility(ContactsController.getInstance(UserConfig.selectedAccount)
                .contactsDict.get(item.getFrom_user().id) == null ? View.VISIBLE : View.GONE);

        helper.addOnClickListener(R.id.id_discover_message_notify_avatar);
        helper.addOnClickListener(R.id.id_discover_message_notify_add);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int positions, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, positions);
        } else {
            DiscoverUnreadAvatar unreadAvatar = holder.getView(R.id.id_discover_message_notify_unread);
            unreadAvatar.setNotifyModel((MessageNotifyModel) payloads.get(0));
        }
    }
}
