/*
 * Builds a profile header: an avatar, three columns for follow, follower and like counts, an
 * action button, a hidden group-link button and a bottom divider. The constructor creates all
 * views and sends a user circle info request at once. Its callback stores the model, fills in the
 * counts and follow state, and sets touch blocking on the count columns. onMeasure fixes the
 * height to leave room for the action bar and status bar, and onLayout places the children below
 * that band. The avatar opens the big photo in PhotoViewer, using the provider to give the
 * avatar's position for the transition.
 */
package org.telegram.ui.Cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.RoundStrokeDrawable;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.discover.DiscoverFatureActivity;
import org.telegram.ui.discover.adapters.AdapterBindUtil;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.DiscoverRequestDelegate;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.model.UserCircleInfoModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetUserCircleInfoModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseGetUserCircleInfoModel;

/**
 * 个人动态页面
 */
public class ActivityProfileCell extends FrameLayout implements View.OnClickListener {
    private UserCircleInfoModel userCircleInfoModel;
    private AvatarDrawable avatarDrawable;
    private BackupImageView avatarImage;
    private TextView followText;
    private TextView fansText;
    private TextView likesText;
    private TextView followButton;
    private TextView fansButton;
    private TextView likesButton;
    private LinearLayout followContainer;
    private LinearLayout fansContainer;
    private LinearLayout likesContainer;
    private ProfileActionCell actionButton;
    private TextView linkGroupButton;
    private View divider;
    private Paint mPaint;
    private int currentAccount;
    private Activity parentActivity;
    private int user_id;
    /**
     * Computed once in the constructor by comparing against the selected account's own user id; it
     * only picks the initial action-button text.
     */
    private boolean isSelf;//自己的主页 而查看他人时为 false
    /**
     * PhotoViewer asks this provider where a photo sits on screen. A place is returned only when
     * the requested file matches the user's cached big photo by local_id, volume_id and dc_id; any
     * other file, or a null location, gets null.
     */
    private PhotoViewer.PhotoViewerProvider provider = new PhotoViewer.EmptyPhotoViewerProvider() {
        @Override
        public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean needPreview) {
            if (fileLocation == null) {
                return null;
            }
            TLRPC.User user = null;
            if (user_id != 0) {
                user = MessagesController.getInstance(currentAccount).getUser(user_id);
            }
            TLRPC.FileLocation photoBig = null;
            if (user != null && user.photo != null && user.photo.photo_big != null) {
                photoBig = user.photo.photo_big;
            }
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                int[] coords = new int[2];
                avatarImage.getLocationInWindow(coords);
                PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                object.viewX = coords[0];
                // Below API 21 the status bar height is taken off the window y coordinate. From
                // API 21 the cell itself reserves that height in onMeasure and onLayout.
                object.viewY = coords[1] - (Build.VERSION.SDK_INT < 21 ? AndroidUtilities.statusBarHeight : 0);
                object.parentView = avatarImage;
                object.imageReceiver = avatarImage.getImageReceiver();
                if (user_id != 0) {
                    object.dialogId = user_id;
                }
                object.thumb = object.imageReceiver.getBitmapSafe();
                object.size = -1;
                object.radius = avatarImage.getImageReceiver().getRoundRadius();
                object.scale = avatarImage.getScaleX();
                return object;
            }
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
            // Shows the avatar again after the viewer closes; updateAvatar hides it while the
            // viewer shows the same big photo.
            avatarImage.getImageReceiver().setVisible(true, true);
        }
    };


    public ActivityProfileCell(Context context, BaseFragment fragment, int user_id) {
        super(context);
        parentActivity = fragment.getParentActivity();
        this.user_id = user_id;
        currentAccount = UserConfig.selectedAccount;
        isSelf = UserConfig.getInstance(currentAccount).getClientUserId() == user_id;
        setBackgroundColor(Theme.getColor("whiteSection"));

        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setProfile(true);
        avatarImage = new BackupImageView(context);
        avatarImage.setStroke(3, Color.WHITE);//最好设置最适合的值
        avatarImage.setRoundRadius(AndroidUtilities.dp(50));
        addView(avatarImage);
        // Does nothing without a user id, without an activity, or when the cached user has no big
        // photo.
        avatarImage.setOnClickListener(v -> {
            if (user_id == 0 || parentActivity == null) {
                return;
            }
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(this.user_id);
            if (user != null && user.photo != null && user.photo.photo_big != null) {
                PhotoViewer.getInstance().setParentActivity(parentActivity);
                PhotoViewer.getInstance().openPhoto(user.photo.photo_big, provider);
            }
        });

        divider = new View(context);
        divider.setBackgroundColor(Theme.getColor(Theme.key_graySection));
        addView(divider);

        followText = new TextView(context);
        followText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        followText.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        followText.setLines(1);
        followText.setEllipsize(TextUtils.TruncateAt.END);
        followText.setGravity(Gravity.CENTER);
        followText.setText("0");
        followText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        fansText = new TextView(context);
        fansText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        fansText.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        fansText.setLines(1);
        fansText.setEllipsize(TextUtils.TruncateAt.END);
        fansText.setGravity(Gravity.CENTER);
        fansText.setText("0");
        fansText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        likesText = new TextView(context);
        likesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        likesText.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        likesText.setLines(1);
        likesText.setEllipsize(TextUtils.TruncateAt.END);
        likesText.setGravity(Gravity.CENTER);
        likesText.setText("0");
        likesText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        followButton = new TextView(context);
        followButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        followButton.setTextColor(Theme.getColor("userProfileOnlineText"));
        followButton.setLines(1);
        followButton.setEllipsize(TextUtils.TruncateAt.END);
        followButton.setGravity(Gravity.CENTER);
        followButton.setText(LocaleController.getString("Follow", R.string.Follow));

        fansButton = new TextView(context);
        fansButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        fansButton.setTextColor(Theme.getColor("userProfileOnlineText"));
        fansButton.setLines(1);
        fansButton.setEllipsize(TextUtils.TruncateAt.END);
        fansButton.setGravity(Gravity.CENTER);
        fansButton.setText(LocaleController.getString("Followers", R.string.Followers));

        likesButton = new TextView(context);
        likesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        likesButton.setTextColor(Theme.getColor("userProfileOnlineText"));
        likesButton.setLines(1);
        likesButton.setEllipsize(TextUtils.TruncateAt.END);
        likesButton.setGravity(Gravity.CENTER);
        likesButton.setText(LocaleController.getString("Likes", R.string.Likes));


        followContainer = new LinearLayout(context);
        followContainer.setOrientation(LinearLayout.VERTICAL);
        followContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        followContainer.addView(followText);
        followContainer.setOnClickListener(this);
        followContainer.addView(followButton);
        addView(followContainer);

        fansContainer = new LinearLayout(context);
        fansContainer.setOrientation(LinearLayout.VERTICAL);
        fansContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        fansContainer.setOnClickListener(this);
        fansContainer.addView(fansText);
        fansContainer.addView(fansButton);
        addView(fansContainer);

        likesContainer = new LinearLayout(context);
        likesContainer.setOrientation(LinearLayout.VERTICAL);
        likesContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        likesContainer.addView(likesText);
        likesContainer.addView(likesButton);
        addView(likesContainer);

        RoundStrokeDrawable actionDrawable = new RoundStrokeDrawable(30);//30 是 Drawable中绘制圆角的半径
        actionDrawable.getPaint().setColor(Theme.getColor("request_agree"));
        actionButton = new ProfileActionCell(context);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(2), AndroidUtilities.dp(6), AndroidUtilities.dp(2));
        // This text is only the initial one; setFollow replaces it once the request callback runs.
        if(isSelf) {
            actionButton.setText(LocaleController.getString("RelatedGroups", R.string.RelatedGroups));
        } else {
            actionButton.setText(LocaleController.getString("Follow", R.string.Follow));
        }
        actionButton.setBackground(actionDrawable);
        addView(actionButton);

        linkGroupButton = new ProfileActionCell(context);
        linkGroupButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        linkGroupButton.setTextColor(Color.WHITE);
        linkGroupButton.setGravity(Gravity.CENTER);
        linkGroupButton.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(2), AndroidUtilities.dp(6), AndroidUtilities.dp(2));
        linkGroupButton.setText(LocaleController.getString("TAGroups", R.string.TAGroups));
        RoundStrokeDrawable linkGroupDrawable = new RoundStrokeDrawable(30);
        linkGroupDrawable.getPaint().setColor(Theme.getColor("request_agree"));
        linkGroupButton.setBackground(linkGroupDrawable);
        linkGroupButton.setOnClickListener(this);
        addView(linkGroupButton);
        // Starts hidden; when clicked, onClick opens the group link from the stored circle info.
        linkGroupButton.setVisibility(GONE);

        // Runs in the constructor, so each new cell sends its own request and shows "0" counts
        // until the response arrives.
        requestUserCircle();//请求用户圈的个人资料信息
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed, whatever the spec allows. For example, at density 1 with a 56 px
        // action bar and a 24 px status bar on API 21+, it is 115 + 56 + 24 = 195 px.
        int h = AndroidUtilities.dp(105 + 10) + ActionBar.getCurrentActionBarHeight() + (Build.VERSION.SDK_INT >= 21 ? AndroidUtilities.statusBarHeight : 0);
        // The avatar is an exact 80dp square, and each count column is 45dp wide with its height
        // capped at h.
        avatarImage.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), View.MeasureSpec.EXACTLY));
        divider.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
        followContainer.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(45), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        fansContainer.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(45), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        likesContainer.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(45), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        // The first pass lets the button wrap its text, and its result decides the exact width of
        // a second pass.
        actionButton.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        int ac_height = actionButton.getMeasuredHeight();
        int ac_width = actionButton.getMeasuredWidth();
        // A zero measured size leaves the wrap-content measurement in place.
        if (ac_height <= 0 || ac_width <= 0) {
            //do nothing
        } else {
            // The button is at least three times as tall as it is wide. At height 30 and width 60,
            // wid is 90 and the button is re-measured at exactly 90; at width 120 it stays 120.
            int wid = Math.round(ac_height * 3);
            if (ac_width <= wid) {//宽度至少为高度的 3 倍
                actionButton.measure(View.MeasureSpec.makeMeasureSpec(wid, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            } else {
                actionButton.measure(View.MeasureSpec.makeMeasureSpec(ac_width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            }
        }
        setMeasuredDimension(w, h);
    }

    // xxx.layout 中传递的值是相对父控件的位置值
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        // Content starts 10dp below the action bar and the status bar (on API 21+), matching the
        // extra height added in onMeasure.
        int y = AndroidUtilities.dp(10);
        y += ActionBar.getCurrentActionBarHeight() + (Build.VERSION.SDK_INT >= 21 ? AndroidUtilities.statusBarHeight : 0);
        int x = AndroidUtilities.dp(15);
        avatarImage.layout(x, y, x + avatarImage.getMeasuredWidth(), y + avatarImage.getMeasuredHeight());
        y += AndroidUtilities.dp(2);
        x += avatarImage.getMeasuredWidth();
        // The width left after the avatar's right edge and the three columns is split into four
        // equal gaps: one before each column and one after the last. For example, width 400 and x
        // = 15 + 80 = 95 with three 45-pixel columns give (400 - 95 - 135) / 4 = 42, since integer
        // division drops the .5.
        int space = (width - x - followContainer.getMeasuredWidth() - fansContainer.getMeasuredWidth() - likesContainer.getMeasuredWidth()) / 4;//总空间除以间距
        x += space;
        followContainer.layout(x, y, x + followContainer.getMeasuredWidth(), y + followContainer.getMeasuredHeight());
        x += followContainer.getMeasuredWidth() + space;
        fansContainer.layout(x, y, x + fansContainer.getMeasuredWidth(), y + fansContainer.getMeasuredHeight());
        x += fansContainer.getMeasuredWidth() + space;
        likesContainer.layout(x, y, x + likesContainer.getMeasuredWidth(), y + likesContainer.getMeasuredHeight());
        // The action button lines up with the left edge of the follow column, 12dp below its
        // bottom.
        x = followContainer.getLeft();
        y = followContainer.getBottom() + AndroidUtilities.dp(12);
        actionButton.layout(x, y, x + actionButton.getMeasuredWidth(), y + actionButton.getMeasuredHeight());
        // The link button sits 10dp to the right of the action button, on the same top line, and
        // takes its width and height from the action button's measured size.
        x = x + actionButton.getMeasuredWidth() + AndroidUtilities.dp(10);
        y = followContainer.getBottom() + AndroidUtilities.dp(12);
        linkGroupButton.layout(x, y, x + actionButton.getMeasuredWidth(), y + actionButton.getMeasuredHeight());
        // The divider goes on the last pixel row, since onMeasure gave it a height of 1.
        y = getMeasuredHeight() - 1;
        divider.layout(0, y, divider.getMeasuredWidth(), y + divider.getMeasuredHeight());
    }

    /**
     * Returns early when there is no user id or the user is not cached. Otherwise it loads the
     * small photo with the avatar drawable as placeholder. It hides the image while PhotoViewer
     * shows this user's big photo, so the viewer's copy takes its place.
     */
    public void updateAvatar() {
        if (avatarImage == null || user_id == 0) {
            return;
        }
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        if (user == null) {
            return;
        }
        TLRPC.FileLocation photo = null, photoBig = null;
        if (user.photo != null) {
            photo = user.photo.photo_small;
            photoBig = user.photo.photo_big;
        }
        avatarDrawable.setInfo(user);
        avatarImage.setImage(photo, "50_50", avatarDrawable, user);
        avatarImage.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);
    }

    /**
     * Each String setter writes straight to its text view. The int overloads turn the number into
     * a string by concatenation, so they skip the formatting applied in the request callback.
     */
    public void setFollowCount(String count) {
        if (followText != null) {
            followText.setText(count);
        }
    }

    public void setFollowCount(int count) {
        setFollowCount(count + "");
    }

    public void setFansCount(String count) {
        if (fansText != null) {
            fansText.setText(count);
        }
    }

    public void setFansCount(int count) {
        setFansCount(count + "");
    }

    public void setLikesCount(String count) {
        if (likesText != null) {
            likesText.setText(count + "");
        }
    }

    public void setLikesCount(int count) {
        setLikesCount(count + "");
    }

    /**
     * A null listener is ignored, which keeps any listener already set.
     */
    public void setFollowActionListener(OnClickListener root_listener) {
        if (root_listener == null) {
            return;
        }
        actionButton.setOnClickListener(root_listener);
    }
    public UserCircleInfoModel getUserCircleInfoModel() {
        return userCircleInfoModel;
    }
    /**
     * The id passed in is compared with the selected account's own id, not with this cell's
     * user_id. On your own profile the button keeps RelatedGroups. Otherwise "Followed" switches
     * to black text on the request_decline colour and "Follow" to white on request_agree. The cast
     * relies on the RoundStrokeDrawable background set in the constructor.
     */
    public void setFollow(boolean isFollow, int user_id) {
        if (user_id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
            this.actionButton.setText(LocaleController.getString("RelatedGroups", R.string.RelatedGroups));
        } else {
            this.actionButton.setText(LocaleController.getString(isFollow ? "Followed" : "Follow", isFollow ? R.string.Followed : R.string.Follow));
            this.actionButton.setTextColor(isFollow ? Color.BLACK : Color.WHITE);
            ((RoundStrokeDrawable) this.actionButton.getBackground()).getPaint().setColor(Theme.getColor(isFollow ? "request_decline" : "request_agree"));
        }
    }

    //请求用户圈的信息
    private void requestUserCircle() {
        // Wraps the body with the server name in a RequestModel. DiscoverRequest sends it and
        // passes the typed response to the delegate.
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_GET_USER_CIRCLE_INFO);
        RequestGetUserCircleInfoModel model = new RequestGetUserCircleInfoModel();
        model.setUser_id(user_id);
        requestModel.setBody(model);
        DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseGetUserCircleInfoModel>() {
            @Override
            public void on(ResponseGetUserCircleInfoModel result) {
                UserCircleInfoModel info = result.getUser_circle_info();
                // The model is stored for getUserCircleInfoModel and for the link button's URL in
                // onClick. Until this callback runs, it is null.
                userCircleInfoModel = info;
                // The counts go through AdapterBindUtil.formatNumbers before reaching the String
                // setters.
                setFollowCount(AdapterBindUtil.formatNumbers(info.getFollow_count()));
                setFansCount(AdapterBindUtil.formatNumbers(info.getFans_count()));
                setLikesCount(AdapterBindUtil.formatNumbers(info.getLike_count()));
                setFollow(info.isFollowed(), user_id);
                // The info is tagged onto the action button, so a listener passed to
                // setFollowActionListener can read the follow data from the clicked view.
                actionButton.setTag(info);
                // These listeners return the blacked flag. When it is true, touches are consumed
                // and the follow and fans lists can't be opened.
                followContainer.setOnTouchListener((v, event) -> info.isIs_blacked());
                fansContainer.setOnTouchListener((v, event) -> info.isIs_blacked());
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The clicked view is compared with each field. The follow and fans columns push a list
        // fragment for this user onto the LaunchActivity held by ApplicationLoader.mActivity. The
        // link button opens the stored group link in the browser.
        if (v.equals(followContainer)) {
            ((LaunchActivity) ApplicationLoader.mActivity.get()).presentFragment(DiscoverFatureActivity.createFollowActivity(user_id));
        } else if(v.equals(fansContainer)) {
            ((LaunchActivity) ApplicationLoader.mActivity.get()).presentFragment(DiscoverFatureActivity.createFansActivity(user_id));
        } else if (v.equals(linkGroupButton)) {
            Browser.openUrl(getContext(), userCircleInfoModel.getGroup_link());
        }
    }
}
