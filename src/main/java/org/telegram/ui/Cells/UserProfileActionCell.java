/*
 * A profile action bar that shows icon-and-label buttons (more, call, chat, and a hidden
 * application pair) or a single pill-shaped contact button. setType picks which views are visible,
 * and onLayout places them by hand for that type inside a fixed 120dp height. Each click is turned
 * into an int code and sent to the one listener set with setOnButtonClickListener. setBlock only
 * acts once setType(5) has been called. startAnimation plays an entry animation and, through the
 * loadingAnim flag, ignores further calls until that animation ends.
 */
package org.telegram.ui.Cells;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class UserProfileActionCell extends FrameLayout implements View.OnClickListener {

    /**
     * Click code sent to the listener when the application icon or its label is tapped. It has the
     * same value as TYPE_BOT, but this one is a click code and TYPE_BOT is a layout type.
     */
    public static final int CLICK_TYPE_BOT_LINK = 100;
    /**
     * Layout type for setType, onLayout and startAnimation; it shows the same views in the same
     * places as type 1.
     */
    public static final int TYPE_BOT = 100;
    private ImageView moreButton;
    private ImageView callButton;
    private ImageView applicationButton;
    private ImageView chatButton;
    private TextView moreText;
    private TextView callText;
    private TextView applicationText;
    private TextView chatText;
    /**
     * The only view shown for type 5. Its text and fill come from setBlock or startAnimation(5).
     */
    private TextView contactButton;

    /**
     * Chooses click code 6 (true) or 5 (false) for contactButton. Only setBlock (when type is 5)
     * and startAnimation(5) change it.
     */
    private boolean isBlock;
    /**
     * 0 shows chat, call and more; 1 and TYPE_BOT show chat and more; 5 shows only contactButton.
     * For any other value setType changes no visibility and onLayout keeps the frame's default
     * placement.
     */
    private int type;
    /**
     * True while an animation started by startAnimation runs; it is cleared only in that
     * animation's onAnimationEnd.
     */
    private boolean loadingAnim;

    /**
     * Receives 0 for more, 1 for call, 2 for chat, 5 or 6 for the contact button, and
     * CLICK_TYPE_BOT_LINK for the application pair.
     */
    public static interface OnClickListener {
        public void onClick(int type);
    }

    private OnClickListener mOnClickListener;
    /**
     * Every child gets this cell as its click listener and is added with a default frame; onLayout
     * later overrides their positions. setType is not called here, so the contact button stays
     * visible next to the other buttons until it is.
     */
    public UserProfileActionCell(Context context) {
        super(context);

        moreButton = new ImageView(context);
        moreButton.setImageResource(R.drawable.personal_profile_more);
        moreButton.setOnClickListener(this);
        addView(moreButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        callButton = new ImageView(context);
        callButton.setImageResource(R.drawable.personal_profile_call);
        callButton.setOnClickListener(this);
        addView(callButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        applicationButton = new ImageView(context);
        applicationButton.setImageResource(R.drawable.personal_profile_bot);
        applicationButton.setOnClickListener(this);
        addView(applicationButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        chatButton = new ImageView(context);
        chatButton.setImageResource(R.drawable.personal_profile_chat);
        chatButton.setOnClickListener(this);
        addView(chatButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        moreText = new TextView(context);
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // The color is read from the theme once, at construction; nothing in this class reads it
        // again.
        moreText.setTextColor(Theme.getColor("userProfileActionText"));
        moreText.setText(LocaleController.getString("More", R.string.More));
        moreText.setOnClickListener(this);
        addView(moreText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        callText = new TextView(context);
        callText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        callText.setTextColor(Theme.getColor("userProfileActionText"));
        callText.setText(LocaleController.getString("Call", R.string.Call));
        callText.setOnClickListener(this);
        addView(callText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        applicationText = new TextView(context);
        applicationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        applicationText.setTextColor(Theme.getColor("userProfileActionText"));
        applicationText.setText(LocaleController.getString("Application", R.string.Application));
        applicationText.setOnClickListener(this);
        addView(applicationText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        chatText = new TextView(context);
        chatText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        chatText.setTextColor(Theme.getColor("userProfileActionText"));
        chatText.setText(LocaleController.getString("Chat", R.string.Chat));
        chatText.setOnClickListener(this);
        addView(chatText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        contactButton = new TextView(context);
        contactButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        contactButton.setGravity(Gravity.CENTER);
        contactButton.setTextColor(Color.WHITE);
        contactButton.setOnClickListener(this);
        // Unlike the wrap-content children, the contact button gets a fixed 160 by 40 frame, which
        // onLayout uses to center it.
        addView(contactButton, LayoutHelper.createFrame(160, 40));

        // No method in this class makes the application pair visible again; callers can do so
        // through the getters. onLayout checks this visibility before the type, so a visible
        // application icon switches to the three-slot chat, application, more layout whatever the
        // type is.
        applicationButton.setVisibility(GONE);
        applicationText.setVisibility(GONE);
    }

    /**
     * Same as the one-argument constructor followed by setType, so the visibility matches the type
     * from the start.
     */
    public UserProfileActionCell(Context context, int type) {
        this(context);
        setType(type);
    }

    /**
     * Changes visibility only; the application pair is never touched here. The type is stored
     * first so that onLayout, setBlock and startAnimation read the new value.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 0) {
            moreButton.setVisibility(VISIBLE);
            callButton.setVisibility(VISIBLE);
            chatButton.setVisibility(VISIBLE);

            moreText.setVisibility(VISIBLE);
            callText.setVisibility(VISIBLE);
            chatText.setVisibility(VISIBLE);

            contactButton.setVisibility(GONE);
        } else if (type == 1) {
            moreButton.setVisibility(VISIBLE);
            chatButton.setVisibility(VISIBLE);

            moreText.setVisibility(VISIBLE);
            chatText.setVisibility(VISIBLE);

            callButton.setVisibility(GONE);
            callText.setVisibility(GONE);

            contactButton.setVisibility(GONE);
        } else if (type == 5) {
            moreButton.setVisibility(GONE);
            callButton.setVisibility(GONE);
            chatButton.setVisibility(GONE);

            moreText.setVisibility(GONE);
            callText.setVisibility(GONE);
            chatText.setVisibility(GONE);

            contactButton.setVisibility(VISIBLE);
        } else if (type == TYPE_BOT) {
            moreButton.setVisibility(VISIBLE);
            chatButton.setVisibility(VISIBLE);

            moreText.setVisibility(VISIBLE);
            chatText.setVisibility(VISIBLE);

            callButton.setVisibility(GONE);
            callText.setVisibility(GONE);

            contactButton.setVisibility(GONE);
        }
    }

    public int getType() {
        return type;
    }

    public ImageView getMoreButton() {
        return moreButton;
    }

    public ImageView getCallButton() {
        return callButton;
    }

    public ImageView getApplicationButton() {
        return applicationButton;
    }

    public ImageView getChatButton() {
        return chatButton;
    }

    public TextView getMoreText() {
        return moreText;
    }

    public TextView getCallText() {
        return callText;
    }

    public TextView getApplicationText() {
        return applicationText;
    }

    public TextView getChatText() {
        return chatText;
    }

    /**
     * Does nothing unless type is 5, so setType(5) must come first. true shows the unblock label
     * with one fill; false shows the add-contact label with the other fill.
     */
    public void setBlock(boolean value) {
        if (type == 5) {
            isBlock = value;
            if (isBlock) {
                contactButton.setText(LocaleController.getString("Unblock", R.string.Unblock));
                contactButton.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(30), 0xFFF94F4F));
            } else {
                contactButton.setText(LocaleController.getString("AddContact", R.string.AddContact));
                contactButton.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(30), 0xFF1766FF));
            }
        }
    }

    /**
     * Builds a new rounded drawable with a 30dp radius on every call. It is public so the
     * "contactBackground" property animator in startAnimation can reach it by name.
     */
    public void setContactBackground(int color) {
        contactButton.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(30), color));
    }

    /**
     * The argument shadows the type field, so the animation follows the argument and not the
     * current layout type. While one animation runs, more calls return at once.
     */
    public void startAnimation(int type) {
        if (loadingAnim) {
            return;
        }
        loadingAnim = true;
        if (type == 0 || type == 1 || type == TYPE_BOT) {
            // Fades the whole cell from transparent to opaque over 800 ms; the end callback allows
            // the next call.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0, 1f);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingAnim = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(800).start();
        } else if (type == 5) {
            AnimatorSet animatorSet = new AnimatorSet();
            // The contact button grows from 0.6 past 1.3 back to 1.0 while fading in from 0.2, all
            // over 500 ms, with an overshoot interpolator on top.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(contactButton, "scaleX", 0.6f, 1.3f, 1.0f),
                    ObjectAnimator.ofFloat(contactButton, "scaleY", 0.6f, 1.3f, 1.0f),
                    ObjectAnimator.ofFloat(contactButton, "alpha", 0.2f, 1.0f, 1.0f));
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new OvershootInterpolator());
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingAnim = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();

            // The button is reset to the add-contact state whatever isBlock was. Its fill moves
            // from the color setBlock(true) uses to the one setBlock(false) uses.
            isBlock = false;
            contactButton.setText(LocaleController.getString("AddContact", R.string.AddContact));
            // ObjectAnimator.ofArgb needs API 21; older devices get the final fill right away,
            // with no transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // "contactBackground" is driven through setContactBackground(int)
                ObjectAnimator.ofArgb(this, "contactBackground", 0xFFF94F4F, 0xFF1766FF).setDuration(500).start();
            } else {
                contactButton.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(30), 0xFF1766FF));
            }

        }
    }

    /**
     * super.onMeasure measures the children first so onLayout can read their measured sizes. The
     * cell then forces its own height to 120dp and takes its width from the spec size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(120));
    }

    /**
     * super.onLayout first places children by frame rules; the branches below then move the
     * visible ones to their final positions.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        int width = right - left;
        if (applicationButton.getVisibility() == View.VISIBLE) {
            // Splits the free width into four equal gaps, using chatButton's width for all three
            // icons. Example: width 1080 with 120-wide icons gives (1080-360)/4 = 180, so chat
            // starts at 180, application at 480, more at 780, and 180 is left on the right.
            int horizontalMargin = (width - chatButton.getMeasuredWidth() - chatButton.getMeasuredWidth() - chatButton.getMeasuredWidth()) / 4;
            // Centers an icon, a 1dp gap and a label as one stack. Example at density 3: (360 -
            // 120 icon - 48 label - 3) / 2 = 94 from the top.
            int verticalMargin = (height - chatButton.getMeasuredHeight() - chatText.getMeasuredHeight() - (AndroidUtilities.dp(1))) / 2;
            chatButton.layout(horizontalMargin, verticalMargin, horizontalMargin + chatButton.getMeasuredWidth(), verticalMargin + chatButton.getMeasuredHeight());
            int offset = horizontalMargin * 2 + chatButton.getMeasuredWidth();
            applicationButton.layout(offset, verticalMargin, offset + applicationButton.getMeasuredWidth(), verticalMargin + applicationButton.getMeasuredHeight());
            offset = horizontalMargin * 3 + moreButton.getMeasuredWidth() + applicationButton.getMeasuredWidth();
            moreButton.layout(offset, verticalMargin, offset + moreButton.getMeasuredWidth(), verticalMargin + moreButton.getMeasuredHeight());

            // Every label uses chatButton's bottom, so all labels share one baseline row 1dp below
            // the icons.
            offset = chatButton.getBottom() + AndroidUtilities.dp(1);
            // Centers the label under its icon: slot left plus half the icon width, minus half the
            // label width.
            int textLeft = horizontalMargin + (chatButton.getMeasuredWidth() / 2) - (chatText.getMeasuredWidth() / 2);
            chatText.layout(textLeft, offset, textLeft + chatText.getMeasuredWidth(), offset + chatText.getMeasuredHeight());
            textLeft = (horizontalMargin * 2) + chatButton.getMeasuredWidth() + applicationButton.getMeasuredWidth() / 2 - applicationText.getMeasuredWidth() / 2;
            applicationText.layout(textLeft, offset, textLeft + applicationText.getMeasuredWidth(), offset + applicationText.getMeasuredHeight());
            textLeft = (horizontalMargin * 3) + chatButton.getMeasuredWidth() + applicationButton.getMeasuredWidth() + (chatButton.getMeasuredWidth() / 2) - (moreText.getMeasuredWidth() / 2);
            moreText.layout(textLeft, offset, textLeft + moreText.getMeasuredWidth(), offset + moreText.getMeasuredHeight());
        } else {
            // Same equal-gap math as the application branch, with call in the middle slot.
            if (type == 0) {
                int horizontalMargin = (width - chatButton.getMeasuredWidth() - chatButton.getMeasuredWidth() - chatButton.getMeasuredWidth()) / 4;
                int verticalMargin = (height - chatButton.getMeasuredHeight() - chatText.getMeasuredHeight() - (AndroidUtilities.dp(1))) / 2;
                chatButton.layout(horizontalMargin, verticalMargin, horizontalMargin + chatButton.getMeasuredWidth(), verticalMargin + chatButton.getMeasuredHeight());
                int offset = horizontalMargin * 2 + chatButton.getMeasuredWidth();
                callButton.layout(offset, verticalMargin, offset + callButton.getMeasuredWidth(), verticalMargin + callButton.getMeasuredHeight());
                offset = horizontalMargin * 3 + moreButton.getMeasuredWidth() + callButton.getMeasuredWidth();
                moreButton.layout(offset, verticalMargin, offset + moreButton.getMeasuredWidth(), verticalMargin + moreButton.getMeasuredHeight());

                offset = chatButton.getBottom() + AndroidUtilities.dp(1);
                int textLeft = horizontalMargin + (chatButton.getMeasuredWidth() / 2) - (chatText.getMeasuredWidth() / 2);
                chatText.layout(textLeft, offset, textLeft + chatText.getMeasuredWidth(), offset + chatText.getMeasuredHeight());
                textLeft = (horizontalMargin * 2) + chatButton.getMeasuredWidth() + callButton.getMeasuredWidth() / 2 - callText.getMeasuredWidth() / 2;
                callText.layout(textLeft, offset, textLeft + callText.getMeasuredWidth(), offset + callText.getMeasuredHeight());
                textLeft = (horizontalMargin * 3) + chatButton.getMeasuredWidth() + callButton.getMeasuredWidth() + (chatButton.getMeasuredWidth() / 2) - (moreText.getMeasuredWidth() / 2);
                moreText.layout(textLeft, offset, textLeft + moreText.getMeasuredWidth(), offset + moreText.getMeasuredHeight());
            } else if (type == 1) {
                // Two icons, each inset 120dp from its own side edge. Example: width 1080 at
                // density 3 puts chat at 360 and more at 1080 - 360 - icon width.
                int verticalMargin = (height - moreButton.getMeasuredHeight() - moreText.getMeasuredHeight() - (AndroidUtilities.dp(1))) / 2;
                int offset = AndroidUtilities.dp(120);
                chatButton.layout(offset, verticalMargin, offset + chatButton.getMeasuredWidth(), verticalMargin + chatButton.getMeasuredHeight());
                offset = width - AndroidUtilities.dp(120) - moreButton.getMeasuredWidth();
                moreButton.layout(offset, verticalMargin, offset + moreButton.getMeasuredWidth(), verticalMargin + moreButton.getMeasuredHeight());

                offset = chatButton.getBottom() + AndroidUtilities.dp(1);
                // Centers the chat label under the chat icon, whose left edge is at 120dp.
                int textLeft = AndroidUtilities.dp(120) + (chatButton.getMeasuredWidth() / 2) - (chatText.getMeasuredWidth() / 2);
                chatText.layout(textLeft, offset, textLeft + chatText.getMeasuredWidth(), offset + chatText.getMeasuredHeight());
                // This works out to the more icon's left plus half its width, minus half the label
                // width, so the label sits centered under moreButton.
                textLeft = width - AndroidUtilities.dp(120) - moreText.getMeasuredWidth() - (moreButton.getMeasuredWidth() / 2 - moreText.getMeasuredWidth() / 2);
                moreText.layout(textLeft, offset, textLeft + moreText.getMeasuredWidth(), offset + moreText.getMeasuredHeight());
            } else if (type == 5) {
                // Centers the fixed-size contact button on both axes within the 120dp-high cell.
                int buttonTop = (height - contactButton.getMeasuredHeight()) / 2;
                int buttonLeft = (width - contactButton.getMeasuredWidth()) / 2;
                contactButton.layout(buttonLeft, buttonTop, buttonLeft + contactButton.getMeasuredWidth(), buttonTop + contactButton.getMeasuredHeight());
            } else if (type == TYPE_BOT) {
                int verticalMargin = (height - moreButton.getMeasuredHeight() - moreText.getMeasuredHeight() - (AndroidUtilities.dp(1))) / 2;
                int offset = AndroidUtilities.dp(120);
                chatButton.layout(offset, verticalMargin, offset + chatButton.getMeasuredWidth(), verticalMargin + chatButton.getMeasuredHeight());
                offset = width - AndroidUtilities.dp(120) - moreButton.getMeasuredWidth();
                moreButton.layout(offset, verticalMargin, offset + moreButton.getMeasuredWidth(), verticalMargin + moreButton.getMeasuredHeight());

                offset = chatButton.getBottom() + AndroidUtilities.dp(1);
                int textLeft = AndroidUtilities.dp(120) + (chatButton.getMeasuredWidth() / 2) - (chatText.getMeasuredWidth() / 2);
                chatText.layout(textLeft, offset, textLeft + chatText.getMeasuredWidth(), offset + chatText.getMeasuredHeight());
                textLeft = width - AndroidUtilities.dp(120) - moreText.getMeasuredWidth() - (moreButton.getMeasuredWidth() / 2 - moreText.getMeasuredWidth() / 2);
                moreText.layout(textLeft, offset, textLeft + moreText.getMeasuredWidth(), offset + moreText.getMeasuredHeight());
            }
        }
    }

    /**
     * Does nothing while no listener is set. An icon and its label send the same code, so both are
     * tap targets.
     */
    @Override
    public void onClick(View v) {
        if (mOnClickListener == null) {
            return;
        }
        if (v == moreButton || v == moreText) {
            mOnClickListener.onClick(0);
        } else if (v == callButton || v == callText) {
            mOnClickListener.onClick(1);
        } else if (v == chatButton || v == chatText) {
            mOnClickListener.onClick(2);
        } else if (v == contactButton) {
            // Sends 6 while the button reads Unblock and 5 while it reads AddContact, matching the
            // text set by setBlock and startAnimation.
            mOnClickListener.onClick(isBlock ? 6 : 5);
        } else if (v == applicationButton || v == applicationText) {
            mOnClickListener.onClick(CLICK_TYPE_BOT_LINK);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes later clicks do nothing.
     */
    public void setOnButtonClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
