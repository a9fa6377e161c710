/*
 * Binds a list of users, one MessageFatureModel per row, each with an avatar, a name and a follow
 * button whose text, color and background follow the model's isFollowed flag. A full bind builds
 * the whole row. A bind that carries a payload restyles only the follow button from the model
 * passed as the first payload. The button gets the model through setFeature, and its clicks go to
 * the base adapter's child-click handling.
 */
package org.telegram.ui.discover.adapters;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.discover.api.model.MessageFatureModel;
import org.telegram.ui.discover.components.DiscoverFollowButtonView;
import org.telegram.ui.discover.components.RoundBackgroundDrawable;

public class DiscoverFatureAdapter extends BaseQuickAdapter<MessageFatureModel, BaseViewHolder> {

    public DiscoverFatureAdapter(List<MessageFatureModel> data) {
        super(R.layout.discover_likes_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageFatureModel item) {
        helper.itemView.setBackgroundDrawable(Theme.createSelectorWithBackgroundDrawable(Theme.getColor("whiteSection"), Theme.getColor("listSelectorSDK21")));
        AdapterBindUtil.bindAvatarView(item.getUser(), helper.getView(R.id.id_discover_likes_item_user_avatar));
        AdapterBindUtil.updateTextColor(helper.getView(R.id.id_discover_likes_item_user_name), Theme.getColor("windowBackgroundWhiteBlackText"));
        helper.setText(R.id.id_discover_likes_item_user_name, UserObject.getUserName(item.getUser()));

        // The follow button shows only when the row has a user and that user is not the current
        // account's own user, so a user cannot follow themselves.
        helper.setGone(R.id.id_discover_likes_item_aciton, item.getUser() != null && item.getUser().id != UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());

        DiscoverFollowButtonView actionView = helper.getView(R.id.id_discover_likes_item_aciton);
        AdapterBindUtil.bindTypeface(actionView);
        // A followed row gets grey text on the "request_decline" color, and an unfollowed row gets
        // white text on "request_agree". Both pass AndroidUtilities.dp(25) to the drawable.
        actionView.setTextColor(item.isFollowed() ? Color.parseColor("#7E93A0") : Color.WHITE);
        actionView.setText(LocaleController.getString(item.isFollowed() ? "Followed" : "Follow", item.isFollowed() ? R.string.Followed : R.string.Follow));
        // The view is handed the current model, so a click on it can act on this row's data.
        actionView.setFeature(item);
        actionView.setBackground(new RoundBackgroundDrawable(Theme.getColor(item.isFollowed() ? "request_decline" : "request_agree"), AndroidUtilities.dp(25)));

        helper.addOnClickListener(R.id.id_discover_likes_item_aciton);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int positions, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, positions);
        } else {
            MessageFatureModel modle = (MessageFatureModel) payloads.get(0);
            DiscoverFollowButtonView actionView = holder.getView(R.id.id_discover_likes_item_aciton);
            actionView.setTextColor(modle.isFollowed() ? Color.parseColor("#7E93A0") : Color.WHITE);
            actionView.setText(LocaleController.getString(modle.isFollowed() ? "Followed" : "Follow", modle.isFollowed() ? R.string.Followed : R.string.Follow));
            actionView.setFeature(modle);
            actionView.setBackground(new RoundBackgroundDrawable(Theme.getColor(modle.isFollowed() ? "request_decline" : "request_agree"), AndroidUtilities.dp(25)));
        }
    }
}
