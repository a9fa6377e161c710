/*
 * Builds a settings screen for the discover feed: a RecyclerListView whose adapter shows a single
 * loading row until a server request returns the user's circle settings, then twelve rows of
 * switches, help texts and a publish-permission entry. Row positions are assigned once in
 * createView and shared by the click listener, the adapter and the helpers. The master, recommend
 * and follow switches read and write flags on the account's MessagesController. The like, comment
 * and follow notification switches edit the fetched settings object and send each change to the
 * server. On destroy, the flag values captured at creation are compared with the current ones to
 * decide which change notification to post.
 */
package org.telegram.ui.discover;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Cells.LoadingCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.DiscoverRequestDelegate;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.PermissionType;
import org.telegram.ui.discover.api.model.reqeust.RequestGetUserCircleSettingModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.reqeust.RequestSettingUserCircleModel;
import org.telegram.ui.discover.api.model.response.ResponseEmptyMessageModel;
import org.telegram.ui.discover.api.model.response.ResponseGetUserCircleSettingModel;

public class DiscoverSettingsActivity extends BaseFragment {

	private RecyclerListView mRecyclerView;
	private ListAdapter mAdapter;

	/**
	 * Adapter positions of each row; they all hold 0 until createView hands them out, so they are
	 * meaningful only after createView has run.
	 */
	private int activityEnableRow;
	private int activityEnableDisableHelp;
	private int activityNotifyHelp;

	private int activityLikeNotifyRow;
	private int activityCommentNotifyRow;
	private int activityFollowNotifyRow;
	private int activityNotifyDsiableHelp;

	private int activityRecommentEnableRow;
	private int activityFollowEnableRow;

	private int activityPublishHelp;
	private int activityPublishTypeRow;
	private int activityPublishTypeHelp;

	/**
	 * Counts rows while positions are handed out; after createView it is 12, which is the item
	 * count once settings have loaded.
	 */
	private int rowCount = 0;

	/**
	 * Null until the settings request answers; while null the adapter reports one loading row, and
	 * once set the notification switches read and write this object.
	 */
	private ResponseGetUserCircleSettingModel setting;

	/**
	 * Values of the controller's flags when the screen opened, compared in onFragmentDestroy to
	 * tell what changed.
	 */
	private boolean defaultActivityEnable;
	private boolean defaultActivityRecommentEnable;
	private boolean defaultActivityFollowEnable;
	/**
	 * Current publish permission: starts from the controller's stored type and is overwritten
	 * whenever the user picks a new one.
	 */
	private PermissionType defaultPermissionType;

	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setCastShadows(false);
		actionBar.setTitle(LocaleController.getString("Dynamic", R.string.Dynamic));
		actionBar.setTitleCenter(true);
		actionBar.setAllowOverlayTitle(true);

		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				// -1 is the back button id; any other menu id is ignored.
				if (id == -1) {
					finishFragment();
				}
			}
		});
		// Positions follow on-screen order: master switch 0, recommend 1, follow 2, help 3, notify
		// help 4, like 5, comment 6, follow notify 7, help 8, publish help 9, publish type 10, its
		// help 11.
		activityEnableRow = rowCount++;           // discover setting 是否禁用

		activityRecommentEnableRow = rowCount++; // recommend discover 是否禁用
		activityFollowEnableRow = rowCount++;	// follow  discover 是否禁用
		activityEnableDisableHelp = rowCount++; // 是否禁用，帮助文本

		activityNotifyHelp = rowCount++;      // notify 帮助文本

		activityLikeNotifyRow = rowCount++;     // 点赞通知是否禁用
		activityCommentNotifyRow = rowCount++;  // 回复通知是否禁用
		activityFollowNotifyRow = rowCount++;   // 粉丝通知是否禁用

		activityNotifyDsiableHelp = rowCount++; // 通知 是否禁用，帮助文本

		activityPublishHelp = rowCount++;       // 发布帮助信息
		activityPublishTypeRow = rowCount++;    // 发布类型
		activityPublishTypeHelp = rowCount++;   // 发布类型帮助文本



		// Snapshots are taken before any click can change the flags, so onFragmentDestroy compares
		// against the opening values.
		defaultPermissionType = PermissionType.getPermissionType(MessagesController.getInstance(currentAccount).discoverPublishPermissionType);

		defaultActivityEnable = MessagesController.getInstance(currentAccount).discoverEnable;
		defaultActivityRecommentEnable = MessagesController.getInstance(currentAccount).discoverRecommentEnable;
		defaultActivityFollowEnable = MessagesController.getInstance(currentAccount).discoverFollowEnable;

		mRecyclerView = new RecyclerListView(context);

		fragmentView = mRecyclerView;
		fragmentView.setPadding(0, AndroidUtilities.dp(10), 0, 0);
		fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));

		// With no item animator and no predictive animations, notifyItemChanged and
		// notifyDataSetChanged redraw rows without change animations.
		mRecyclerView.setItemAnimator(null);
		mRecyclerView.setLayoutAnimation(null);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		});

		mRecyclerView.setVerticalScrollBarEnabled(false);

		mAdapter = new ListAdapter(context);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.setOnItemClickListener((view, position) -> {

			// The permission row opens a chooser; its callback stores the chosen type in both the
			// controller and defaultPermissionType, refreshes the help text below if it is on
			// screen, and rebinds this row so it shows the new name.
			if (position == activityPublishTypeRow) {

				presentFragment(DiscoverPermissChoeseActivity.create(defaultPermissionType, (type) -> {

					MessagesController.getInstance(currentAccount).setDiscoverPublishPermissionType(defaultPermissionType = type);

					// Null when the help row is off screen; it then picks up the new type through
					// formatPermissionType when next bound.
					RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(activityPublishTypeHelp);

					if (holder != null) {
						formatPermissionType((TextView) holder.itemView);
					}

					mAdapter.notifyItemChanged(position);
				}));

			} else if (mAdapter.getItemViewType(position) == 0) {

				// Only switch rows reach this cast: help and loading rows are not enabled in the
				// adapter, and the sole type 3 row is handled above.
				TextCheckCell cell = (TextCheckCell) view;

				// Stays false for a switch position that matches no branch below.
				boolean checked = false;

				// Turning the master switch also forces the recommend and follow switches to the
				// same value through applyDiscoverEnable.
				if (position == activityEnableRow) {
					checked = toggleDiscoverEnable();

					applyDiscoverEnable();

				} else if (position == activityLikeNotifyRow) {
					// The stored flag means disabled, so its old value is the new checked state:
					// disabled true sends LIKE to turn the notification back on, stores disabled
					// false and checks the cell. The local flag flips at once, without waiting for
					// the reply.
					checked = setting.isDisableNotifyLike();

					updateSetting(checked ? RequestSettingUserCircleModel.LIKE : RequestSettingUserCircleModel.DISABLE_LIKE);

					setting.setDisableNotifyLike(!checked);

				} else if (position == activityCommentNotifyRow) {
					checked = setting.isDisableNotifyComment();

					// Same inversion as the like row, with the comment keys.
					updateSetting(checked ? RequestSettingUserCircleModel.COMMENT : RequestSettingUserCircleModel.DISABLE_COMMENT);

					setting.setDisableNotifyComment(!checked);

				} else if (position == activityFollowNotifyRow) {
					checked = setting.isDisableNotifyFollow();

					// Same inversion again, with the follow keys.
					updateSetting(checked ? RequestSettingUserCircleModel.FOLLOW : RequestSettingUserCircleModel.DISABLE_FOLLOW);

					setting.setDisableNotifyFollow(!checked);
				} else if (position == activityRecommentEnableRow) {

					checked = toggleDiscoverRecommentEnable();
				} else if (position == activityFollowEnableRow) {

					checked = toggleDiscoverFollowEnable();
				}

				cell.setChecked(checked);
			}
		});

		// Starts the settings fetch; until it answers, the list shows only the loading row.
		reqeust();

		return fragmentView;
	}

	/**
	 * Each toggle helper asks the controller to change a flag and returns the flag as the
	 * controller then holds it, which is the value put on the cell.
	 */
	private boolean toggleDiscoverEnable() {
		MessagesController.getInstance(currentAccount).toggleDiscoverEnable();

		return MessagesController.getInstance(currentAccount).discoverEnable;
	}

	private boolean toggleDiscoverRecommentEnable() {
		MessagesController.getInstance(currentAccount).toggleDiscoverRecommentEnable();

		return MessagesController.getInstance(currentAccount).discoverRecommentEnable;
	}

	/**
	 * Same pattern for the friends flag, which has no row on this screen.
	 */
	private boolean toggleDiscoverFriendEnable() {
		MessagesController.getInstance(currentAccount).toggleDiscoverFriendEnable();

		return MessagesController.getInstance(currentAccount).discoverFriendEnable;
	}

	private boolean toggleDiscoverFollowEnable() {
		MessagesController.getInstance(currentAccount).toggleDiscoverFollowEnable();

		return MessagesController.getInstance(currentAccount).discoverFollowEnable;
	}

	private void applyDiscoverEnable() {

		// Holders are looked up first; a null holder means the row is off screen and will read the
		// controller's flags when bound.
		RecyclerView.ViewHolder holderRec = mRecyclerView.findViewHolderForAdapterPosition(activityRecommentEnableRow);

		RecyclerView.ViewHolder holderFollow = mRecyclerView.findViewHolderForAdapterPosition(activityFollowEnableRow);

		boolean discoverEnable = MessagesController.getInstance(currentAccount).discoverEnable;

		// Each sub-flag is preset to the opposite of the master flag so that the toggle calls
		// below bring it to the master's value, e.g. master true presets false and the toggle
		// yields true.
		if (discoverEnable) {
			MessagesController.getInstance(currentAccount).discoverRecommentEnable = false;
			MessagesController.getInstance(currentAccount).discoverFollowEnable = false;
		} else if (!discoverEnable) {
			MessagesController.getInstance(currentAccount).discoverRecommentEnable = true;
			MessagesController.getInstance(currentAccount).discoverFollowEnable = true;
		}

		boolean recommentEnable = toggleDiscoverRecommentEnable();
		boolean followEnable = toggleDiscoverFollowEnable();

		if (holderRec != null) {
			((TextCheckCell) holderRec.itemView).setChecked(recommentEnable);
		}

		if (holderFollow != null) {
			((TextCheckCell) holderFollow.itemView).setChecked(followEnable);
		}
	}

	/**
	 * Derives the master switch from the sub-flags: master on with both off toggles it off, and
	 * master off with either on toggles it on; in both cases the toggle happens only when the
	 * master row's holder exists.
	 */
	private void applyDiscoverSettingsEnable() {
		RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(activityEnableRow);

		MessagesController controller = MessagesController.getInstance(currentAccount);

		if (controller.discoverEnable && (!controller.discoverRecommentEnable && !controller.discoverFollowEnable)) {
			if (holder != null) {
				((TextCheckCell) holder.itemView).setChecked(toggleDiscoverEnable());
			}
		} else if (controller.discoverRecommentEnable || controller.discoverFollowEnable) {
			if (holder != null && !MessagesController.getInstance(currentAccount).discoverEnable) {
				((TextCheckCell) holder.itemView).setChecked(toggleDiscoverEnable());
			}
		}

	}

	/**
	 * Fetches the user's circle settings; the response becomes setting and the whole list is
	 * rebound, replacing the loading row with all twelve rows.
	 */
	private void reqeust() {

		RequestModel requestModel = new RequestModel();

		requestModel.setServer(MomentServer.SERVER_NAME_GET_USER_CIRCLE_SETTING);

		requestModel.setBody(new RequestGetUserCircleSettingModel());

		DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseGetUserCircleSettingModel>() {

			@Override
			public void on(ResponseGetUserCircleSettingModel response) {

				setting = response;

				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Sends one notification change named by a key such as LIKE or DISABLE_LIKE; the reply is not
	 * handled, so the caller's already flipped local flag is never checked against it.
	 */
	private void updateSetting(int key) {

		RequestModel requestModel = new RequestModel();

		requestModel.setServer(MomentServer.SERVER_NAME_SETTING_USER_CIRCLE);

		requestModel.setBody(new RequestSettingUserCircleModel(key));

		DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseEmptyMessageModel>() {

			@Override
			public void on(ResponseEmptyMessageModel response) {

			}
		});
	}

	/**
	 * View types: 0 switch cell, 1 help text, 2 loading cell, 3 the publish permission row with a
	 * value and an arrow.
	 */
	private class ListAdapter extends RecyclerListView.SelectionAdapter {

		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			int type = holder.getItemViewType();
			// Only switches and the permission row are clickable; help texts and the loading cell
			// are not.
			return type == 0 || type == 3;
		}

		@Override
		public int getItemCount() {

			// One row, the loading cell, while settings are still unknown.
			return setting == null ? 1 : rowCount;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = null;
			switch (viewType) {
				case 0://text with checkbox
					view = new TextCheckCell(mContext, 15);
					view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
					break;
				case 1://text
					view = new TextView(mContext);
					((TextView) view).setTextSize(13);
					((TextView) view).setTextColor(Theme.getColor("windowBackgroundWhiteGrayText4"));
					break;
				case 2:
					view = new LoadingCell(mContext);

					// The loading cell fills the list and sits 200dp below its top.
					RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

					params.topMargin = AndroidUtilities.dp(200);

					view.setLayoutParams(params);

					break;
				case 3:
					view = new ImageTextCell(mContext);

					ImageTextCell cell = (ImageTextCell) view;
					cell.setImagePadding(15);
					cell.setValueImagePadding(16);
					break;
			}
			return new RecyclerListView.Holder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

			switch (holder.getItemViewType()) {
				case 0:

					TextCheckCell textCell = (TextCheckCell) holder.itemView;

					// Master, recommend and follow read the controller; notification switches show
					// the inverse of the disable flags, and setting is non-null here because type
					// 0 occurs only after it loads.
					if (i == activityEnableRow) {

						textCell.setTextAndCheck(LocaleController.getString("Dynamic", R.string.Dynamic), MessagesController.getInstance(currentAccount).discoverEnable, true);

					} else if (i == activityRecommentEnableRow) {

						textCell.setTextAndCheck(LocaleController.getString("DiscoverTypeRecommend", R.string.DiscoverTypeRecommend), MessagesController.getInstance(currentAccount).discoverRecommentEnable, true);

					} else if (i == activityFollowEnableRow) {

						textCell.setTextAndCheck(LocaleController.getString("DiscoverTypeFollow", R.string.DiscoverTypeFollow), MessagesController.getInstance(currentAccount).discoverFollowEnable, true);

					} else if (i == activityLikeNotifyRow) {

						textCell.setTextAndCheck(LocaleController.getString("DiscoverSettingLikeNotify", R.string.DiscoverSettingLikeNotify), !setting.isDisableNotifyLike(), true);

					} else if (i == activityCommentNotifyRow) {

						textCell.setTextAndCheck(LocaleController.getString("DiscoverSettingCommentNotify", R.string.DiscoverSettingCommentNotify), !setting.isDisableNotifyComment(), true);

					} else if (i == activityFollowNotifyRow) {

						textCell.setTextAndCheck(LocaleController.getString("DiscoverSettingFollowNotify", R.string.DiscoverSettingFollowNotify), !setting.isDisableNotifyFollow(), true);
					}

					break;
				case 1:

					TextView textView = (TextView) holder.itemView;

					// Help rows differ only in text and padding, which spaces the groups of
					// switches apart.
					if (i == activityEnableDisableHelp) {
						textView.setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(10), 0, AndroidUtilities.dp(32));
						textView.setText(LocaleController.getString("DiscoverSettingDisableHelp", R.string.DiscoverSettingDisableHelp));
					} else if (i == activityNotifyHelp) {
						textView.setPadding(AndroidUtilities.dp(15), 0, 0, AndroidUtilities.dp(15));
						textView.setText(LocaleController.getString("DiscoverSettingNotifyHelp", R.string.DiscoverSettingNotifyHelp));
					} else if (i == activityNotifyDsiableHelp) {
						textView.setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(10), 0, 0);
						textView.setText(LocaleController.getString("DiscoverSettingNotifyDisableHelp", R.string.DiscoverSettingNotifyDisableHelp));
					} else if (i == activityPublishHelp) {
						textView.setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(32), 0, AndroidUtilities.dp(15));
						textView.setText(LocaleController.getString("DiscoverSettingPublishHelp", R.string.DiscoverSettingPublishHelp));
					} else if (i == activityPublishTypeHelp) {
						textView.setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(10), 0, AndroidUtilities.dp(15));

						// Text depends on the current permission type.
						formatPermissionType(textView);
					}

					break;

				case 3:

					ImageTextCell imageCell = (ImageTextCell) holder.itemView;

					// Shows the name of defaultPermissionType beside the label, with a right
					// arrow.
					imageCell.setTextAndValueTextAndValueDrawable(LocaleController.getString("DiscoverPermission", R.string.DiscoverPermission),
							PermissionType.getPermissName(defaultPermissionType),
							mContext.getResources().getDrawable(R.drawable.right_arrow), false);
			}
		}

		@Override
		public int getItemViewType(int position) {

			// Every position is the loading type until settings arrive; after that the publish row
			// is 3, the five help rows are 1 and the remaining six are switches.
			if (setting == null) {
				return 2;
			} else if (position == activityPublishTypeRow) {
				return 3;
			} else if (position == activityEnableDisableHelp || position == activityNotifyHelp || position == activityNotifyDsiableHelp ||
					position == activityPublishHelp || position == activityPublishTypeHelp) {

				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public void onFragmentDestroy() {

		// At most one notification is posted: a changed master flag wins, otherwise a changed
		// recommend or follow flag posts the action notification. A switch flipped twice matches
		// its snapshot and posts nothing.
		if (defaultActivityEnable != MessagesController.getInstance(currentAccount).discoverEnable) {

			NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateDiscoverSetting);

		} else if (defaultActivityRecommentEnable != MessagesController.getInstance(currentAccount).discoverRecommentEnable
				|| defaultActivityFollowEnable != MessagesController.getInstance(currentAccount).discoverFollowEnable) {

			NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateDiscoverActionSetting);

		}

		super.onFragmentDestroy();
	}

	/**
	 * Sets the help text for the three known permission types; any other type leaves the view's
	 * text unchanged.
	 */
	private void formatPermissionType(TextView textView) {
		if (defaultPermissionType == PermissionType.MESSAGE_TYPE_PUBLIC) {
			textView.setText(LocaleController.getString("DiscoverSettingPublishPublicHelp", R.string.DiscoverSettingPublishPublicHelp));
		} else if (defaultPermissionType == PermissionType.MESSAGE_TYPE_PRIVATE) {
			textView.setText(LocaleController.getString("DiscoverSettingPublishPrivateHelp", R.string.DiscoverSettingPublishPrivateHelp));
		} else if (defaultPermissionType == PermissionType.MESSAGE_TYPE_VISIBLE_TO_FRIENDS) {
			textView.setText(LocaleController.getString("DiscoverSettingPublishVisibleFriendHelp", R.string.DiscoverSettingPublishVisibleFriendHelp));
		}
	}
}
