/*
 * Shows a vertical list of bot apps taken from the list passed to the constructor. createView
 * builds the action bar and a RecyclerView. The adapter lays out the rows as one header, one row
 * per app and a bottom spacer, and shows no rows at all when the list is empty. Because
 * getItemViewType returns the position itself, onCreateViewHolder picks the kind of view from the
 * view type alone, and onBindViewHolder fills only the app rows. Tapping an app row opens a
 * WebviewActivity with that app's link, name, bot id, photo and display flags.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

public class BotAppListActivity extends BaseFragment {
    /**
     * Held as given; it may be null, which createView replaces with an empty list before the
     * adapter sees it.
     */
    private final List<TLRPC.BotAppDetails> botAppList;

    public BotAppListActivity(List<TLRPC.BotAppDetails> botAppList) {
        this.botAppList = botAppList;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("Application", R.string.Application));
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button's id; any other id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setVerticalScrollBarEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A null list becomes an empty ArrayList here, so the adapter can call size() without a
        // null check.
        recyclerView.setAdapter(new BotAppListAdapter(botAppList == null ? new ArrayList<>() : botAppList));
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.START, 0, AndroidUtilities.dp(3), 0, 0));
        return fragmentView;
    }


    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Pairs the fragment background and action bar parts with theme color keys so they can be
        // recolored when the theme changes.
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "windowBackgroundWhiteGrayText2"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarWhiteSelector"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
        };
    }

    /**
     * Maps adapter positions to the app list with one extra row at each end. For three apps
     * getItemCount is 5: position 0 is the header, positions 1 to 3 show list entries 0 to 2, and
     * position 4 is the spacer.
     */
    private static class BotAppListAdapter extends RecyclerView.Adapter<BotAppListAdapter.ViewHolder> {
        private final List<TLRPC.BotAppDetails> mBotAppList;

        public BotAppListAdapter(List<TLRPC.BotAppDetails> botAppList) {
            mBotAppList = botAppList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView;
            // View types equal positions, which is what makes this comparison valid. The
            // last-position test runs first, so with a single app (count 3), type 2 becomes the
            // spacer, 0 the header and 1 the inflated app row.
            if (getItemCount() - 1 == viewType) {
                rootView = new View(parent.getContext());
                rootView.setMinimumHeight(AndroidUtilities.dp(20));
            }
            else if (viewType == 0) {
                TextView textView = new TextView(parent.getContext());
                rootView = textView;
                textView.setText(LocaleController.getString("RecentUse", R.string.RecentUse));
                textView.setTextColor(Theme.getColor("discoverPublishHint"));
                textView.setTextSize(14);
                // Stretches the header to the parent's current width.
                textView.setMinWidth(parent.getWidth());
                textView.setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(20), AndroidUtilities.dp(15), AndroidUtilities.dp(20));
            } else {
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bot_app, parent, false);
            }
            rootView.setBackground(Theme.createSelectorWithBackgroundDrawable(Theme.getColor("whiteSection"), Theme.getColor("listSelectorSDK21")));
            return new ViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and spacer rows carry no data, and returning here keeps their holders' null
            // avatar and name fields untouched.
            if (getItemCount() - 1 == position){
                return;
            }
            if (position == 0) {
                return;
            }
            // Subtracts one to skip the header row.
            TLRPC.BotAppDetails details = mBotAppList.get(position - 1);
            AvatarDrawable drawable = new AvatarDrawable();
            drawable.setInfo(details.bot_id, details.first_name, null, false);
            holder.mBotAvatar.setImage(details.photo.photo_small, "50_50", drawable, details);
            holder.mBotName.setText(details.first_name == null ? "" : details.first_name);
            holder.mBotName.setTextColor(Theme.getColor("windowBackgroundWhiteBotText"));
            holder.mBotName.setTextSize(16);
            holder.itemView.setOnClickListener(v -> {
                // The fragment is pushed only when the row's context is a LaunchActivity;
                // otherwise the tap does nothing.
                if (holder.itemView.getContext() instanceof LaunchActivity) {
                    ((LaunchActivity) holder.itemView.getContext()).presentFragment(new WebviewActivity(details.link, details.first_name,  details.bot_id, details.photo, details.is_full_screen, details.is_theme_light));
                }
            });
            // Returning false leaves long presses unconsumed.
            holder.itemView.setOnLongClickListener(v -> false);
        }

        @Override
        public int getItemCount() {
            // An empty list yields zero rows, so neither header nor spacer is shown; otherwise two
            // extra rows surround the apps.
            return mBotAppList.size() == 0 ? 0 : mBotAppList.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Only the inflated app layout holds bot_avatar and bot_name, so both fields stay null for
         * header and spacer views. The round radius is applied only when the avatar exists.
         */
        private static class ViewHolder extends RecyclerView.ViewHolder {
            public BackupImageView mBotAvatar;
            public TextView mBotName;

            public ViewHolder(View itemView) {
                super(itemView);
                mBotAvatar = itemView.findViewById(R.id.bot_avatar);
                if (mBotAvatar != null) {
                    mBotAvatar.setRoundRadius(AndroidUtilities.dp(24));
                }
                mBotName = itemView.findViewById(R.id.bot_name);
            }
        }
    }
}
