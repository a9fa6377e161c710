/*
 * Builds a contact request row: a fixed content area holding a round avatar, name, comment, a line
 * naming how the request arrived, and either an accept button or a state label, followed by a red
 * Delete button as a second child of the SwipeMenuLayout parent. setData fills the texts and
 * avatar and moves the text rows depending on whether a source line is shown, and chageState
 * decides between the accept button and the state label. Clicks are forwarded through three
 * one-method listener interfaces, each held as a single replaceable reference. setCurrentId should
 * be called before setData, because the avatar placeholder for a request without a User object is
 * built from the current id.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RoundStrokeDrawable;
import org.telegram.ui.Components.SwipeMenuLayout;

public class ContactRequestCell extends SwipeMenuLayout {
    private int currentAccount = UserConfig.selectedAccount;

    private BackupImageView avatarImageView;
    private SimpleTextView nameTextView;
    private SimpleTextView commentTextView;
    private SimpleTextView fromTextView;
    private SimpleTextView stateTextView;
    private TextView actionView;

    private int lastStatus;
    private String lastName;
    private TLRPC.FileLocation lastAvatar;
    /**
     * Both colours are read once when the cell is created, so views coloured with them keep those
     * values if the theme changes later.
     */
    private int statusColor = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText);
    private int statusOnlineColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText);

    private AvatarDrawable avatarDrawable = new AvatarDrawable();
    private int currentId;
    private CharSequence currentName;
    private CharSequence currrntComment;
    private TLObject currentObject;

    private OnActionListener mOnActionListener;
    private OnContentClickListener mOnContentClickListener;
    private OnDeleteListener mOnDeleteListener;
    private final FrameLayout mContentView;

    /**
     * paddingLeft is in dp and is added on the start side of the avatar and of the text columns;
     * in RTL the same offsets are applied on the right instead.
     */
    public ContactRequestCell(Context context, int paddingLeft) {
        super(context);
        mContentView = new FrameLayout(context);
        mContentView.setOnClickListener(v -> {
            if (mOnContentClickListener != null) {
                mOnContentClickListener.onClick();
            }
        });
        // The content area takes the full width (-1 is MATCH_PARENT) and 80dp of height; the click
        // listener above fires for taps anywhere in it that no child consumes.
        addView(mContentView, new ViewGroup.MarginLayoutParams(-1, AndroidUtilities.dp(80.0f)));

        avatarImageView = new BackupImageView(context);
        // A 32dp radius on a 64dp square view makes the avatar a full circle.
        avatarImageView.setRoundRadius(AndroidUtilities.dp(32));
        mContentView.addView(avatarImageView, LayoutHelper.createFrame(64, 64.0f, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 7 + paddingLeft, 8, LocaleController.isRTL ? 7 + paddingLeft : 0, 0));

        nameTextView = new SimpleTextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setTextSize(16);
        nameTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        // The text column starts at paddingLeft + 79dp, which is the 7dp avatar margin plus the
        // 64dp avatar plus an 8dp gap; the 90dp end margin keeps the name clear of the accept
        // button and the state label.
        mContentView.addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20.0f, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 90 : paddingLeft + 79, 12, LocaleController.isRTL ? paddingLeft + 79 : 90, 0));

        commentTextView = new SimpleTextView(context);
        commentTextView.setTextSize(13);
        commentTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        commentTextView.setTextColor(statusColor);
        mContentView.addView(commentTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20.0f, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 90 : paddingLeft + 79,35, LocaleController.isRTL ? paddingLeft + 79 : 90, 0));

        fromTextView = new SimpleTextView(context);
        fromTextView.setTextSize(13);
        fromTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        fromTextView.setTextColor(statusColor);
        // The source line keeps only a 20dp end margin because it sits at 54dp, low enough to be
        // mostly below the vertically centred 30dp accept button.
        mContentView.addView(fromTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20.0f, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 39 : paddingLeft + 79,54, LocaleController.isRTL ? paddingLeft + 79 : 20, 0));

        actionView = new TextView(context);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        actionView.setTextColor(Color.WHITE);
        actionView.setGravity(Gravity.CENTER);
        actionView.setText(LocaleController.getString("Agree", R.string.Agree));
        RoundStrokeDrawable background = new RoundStrokeDrawable(15);
        // The button background uses a fixed colour rather than a theme key, so it does not change
        // with the theme.
        background.getPaint().setColor(0xff1766ff);
        actionView.setBackground(background);
        mContentView.addView(actionView, LayoutHelper.createFrame(66,30,Gravity.RIGHT | Gravity.CENTER_VERTICAL,0,0,15,0));
        // The accept button stays hidden until chageState receives a waiting state.
        actionView.setVisibility(View.GONE);

        actionView.setOnClickListener((v) -> {
            if (mOnActionListener != null) {
                mOnActionListener.onAction();
            }
        });

        stateTextView = new SimpleTextView(context);
        stateTextView.setTextSize(15);
        stateTextView.setTextColor(statusColor);
        stateTextView.setGravity((LocaleController.isRTL ? Gravity.LEFT: Gravity.RIGHT) | Gravity.TOP);
        // The state label shares the name row's 12dp top margin on the opposite side, and setData
        // moves both margins together so they stay aligned.
        mContentView.addView(stateTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,20,(LocaleController.isRTL ? Gravity.LEFT: Gravity.RIGHT) | Gravity.TOP , LocaleController.isRTL ? 15 : 0, 12, LocaleController.isRTL ? 0 : 15, 0));
        stateTextView.setVisibility(View.GONE);

        Button buttonView = new Button(context);
        buttonView.setText(LocaleController.getString("Delete", R.string.Delete));
        buttonView.setBackgroundColor(0xfff94f4f);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        buttonView.setTextColor(Color.WHITE);
        // The Delete button is added to the swipe layout itself, not to the content area, with
        // 90dp width and 80dp height.
        addView(buttonView, new ViewGroup.MarginLayoutParams(AndroidUtilities.dp(90), AndroidUtilities.dp(80)));
        buttonView.setOnClickListener((v) -> {
            if (mOnDeleteListener != null) {
                mOnDeleteListener.onDelete();
            }
        });
    }

    // Shows the accept button while waiting, otherwise the request's final state
    public void chageState(TLRPC.ContactReqState reqState) {
        // A null or any other state type matches no branch, so both views keep whatever visibility
        // they had before.
        if (reqState instanceof TLRPC.TL_contactReqWaiting) {
            actionView.setVisibility(VISIBLE);
            stateTextView.setVisibility(GONE);
        } else if (reqState instanceof TLRPC.TL_contactReqAccepted) {
            actionView.setVisibility(GONE);
            stateTextView.setVisibility(VISIBLE);
            stateTextView.setText(LocaleController.getString("Added", R.string.Added));
        } else if (reqState instanceof TLRPC.TL_contactReqRejected) {
            actionView.setVisibility(GONE);
            stateTextView.setVisibility(VISIBLE);
            stateTextView.setText(LocaleController.getString("Rejected", R.string.Rejected));
        }
    }

    public void setData(TLObject user, CharSequence name, CharSequence comment, TLRPC.ContactApplyMethod from) {
        // All three of user, name and comment being null is treated as a reset; from is not looked
        // at here, so the source line's visibility and the text margins stay as an earlier call
        // left them.
        if (user == null && name == null && comment == null) {
            currrntComment = null;
            currentName = null;
            currentObject = null;
            nameTextView.setText("");
            commentTextView.setText("");
            fromTextView.setText("");
            avatarImageView.setImageDrawable(null);
            return;
        }
        currrntComment = comment;
        currentName = name;
        currentObject = user;
        TLRPC.FileLocation photo = null;


        TLRPC.User userT = null;
        // Only a TLRPC.User supplies a photo and online status; any other TLObject leaves photo
        // null, so the avatar shows only the placeholder drawable.
        if (user instanceof TLRPC.User) {
            userT = (TLRPC.User)user;
            photo = userT.photo != null ? userT.photo.photo_small : null;
        }

        // Placeholder priority is the User itself, then the given name combined with currentId,
        // and finally "#" with currentId when there is neither.
        if (userT != null) {
            avatarDrawable.setInfo(userT);
            if (userT != null && userT.status != null) {
                lastStatus = userT.status.expires;
            } else {
                lastStatus = 0;
            }
        } else if (name != null) {
            avatarDrawable.setInfo(currentId,name.toString(), null, false);
        } else {
            avatarDrawable.setInfo(currentId,"#", null, false);
        }
        // An explicitly passed name wins over the user's own name, and lastName is cleared so it
        // does not keep a stale value.
        if (currentName != null) {
            lastName = null;
            nameTextView.setText(currentName);
        } else {
            if (userT != null)
                lastName = UserObject.getUserName(userT);
            nameTextView.setText(lastName);
        }
        // A null comment becomes an empty string.
        commentTextView.setText(currrntComment != null ? currrntComment : "");


        if (from != null) {
            // With the default method there is no source line, so the name, state and comment move
            // 10dp down (12 to 22, 35 to 45) into the freed space; any other method restores the
            // constructor's margins and shows the method's text. A null from leaves the layout
            // unchanged.
            if (from instanceof TLRPC.TL_contactApplyDefaultMethod) {
                ((FrameLayout.LayoutParams) nameTextView.getLayoutParams()).topMargin = AndroidUtilities.dp(22);
                ((FrameLayout.LayoutParams) commentTextView.getLayoutParams()).topMargin = AndroidUtilities.dp(45);
                ((FrameLayout.LayoutParams) stateTextView.getLayoutParams()).topMargin = AndroidUtilities.dp(22);
                // Changing the margins on the existing LayoutParams objects does not start a new
                // layout pass by itself, so requestLayout is needed for the new positions to take
                // effect.
                mContentView.requestLayout();
                fromTextView.setText("");
                fromTextView.setVisibility(GONE);
            } else {
                ((FrameLayout.LayoutParams) nameTextView.getLayoutParams()).topMargin = AndroidUtilities.dp(12);
                ((FrameLayout.LayoutParams) commentTextView.getLayoutParams()).topMargin = AndroidUtilities.dp(35);
                ((FrameLayout.LayoutParams) stateTextView.getLayoutParams()).topMargin = AndroidUtilities.dp(12);
                mContentView.requestLayout();
                fromTextView.setText(MessagesController.getWayText(from));
                fromTextView.setVisibility(VISIBLE);
            }
        }
        // avatarDrawable is passed as the placeholder, so a null photo still shows the initials
        // built above.
        avatarImageView.setImage(photo, "50_50", avatarDrawable, currentObject);
    }

    public void setNameTypeface(Typeface nameTypeface) {
        nameTextView.setTypeface(nameTypeface);
    }

    public void setCurrentId(int id) {
        currentId = id;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is kept from the parent but made exact, and height is forced to exactly 70dp
        // whatever the parent offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(70), MeasureSpec.EXACTLY));
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        // Each setter replaces the previous listener; passing null turns the click into a no-op
        // because every click handler checks for null first.
        mOnActionListener = onActionListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

    public void setOnContentClickListener(OnContentClickListener onContentClickListener) {
        mOnContentClickListener = onContentClickListener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public interface OnActionListener {
        void onAction();
    }

    public interface OnContentClickListener {
        void onClick();
    }
}
