/*
 * Shows one contact request as a centred vertical stack: the request's comment, a "Rejected" label
 * and a row of two round buttons. updateData looks the request up by notice id in the selected
 * account's DataQuery and then shows either the label or the buttons, not both. Until a request is
 * found, the label and the buttons are both visible, as the constructor leaves them. Each button
 * reports its choice through the single listener.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** On the profile of a user who asked to be a contact: their message, and Accept and Reject (or that it was rejected). */
public class UserProfileRequestCell extends LinearLayout {

    /**
     * accept is true from the Agree button and false from Reject.
     */
    public interface OnActionButtonClickListener {
        void on(boolean accept);
    }

    private final TextView messageText;
    private final TextView stateText;
    private final LinearLayout buttons;
    /**
     * May be null, in which case taps do nothing; each button reads this field at tap time, so it
     * can be replaced whenever.
     */
    private OnActionButtonClickListener listener;

    public UserProfileRequestCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(12), AndroidUtilities.dp(20), AndroidUtilities.dp(12));

        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        messageText.setGravity(Gravity.CENTER);
        addView(messageText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        stateText = new TextView(context);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        stateText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        // The label's text is set only here; updateData just toggles its visibility.
        stateText.setText(LocaleController.getString("Rejected", R.string.Rejected));
        addView(stateText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 40, Gravity.CENTER, 0, 12, 0, 0));

        buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        addView(buttons, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 40, Gravity.CENTER, 0, 12, 0, 0));
        // Reject is added first, so it sits on the left and Agree on its right.
        addButton(LocaleController.getString("Reject", R.string.Reject), Theme.getColor("request_decline"), Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false);
        addButton(LocaleController.getString("Agree", R.string.Agree), Theme.getColor("request_agree"), 0xffffffff, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // as high as its content, whatever the profile offers
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private void addButton(String text, int background, int textColor, boolean accept) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(20), background));
        // The lambda captures accept, so each button always reports its own fixed choice.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.on(accept);
            }
        });
        // 120 by 40dp with 8dp on each side, which leaves 16dp between the two buttons.
        buttons.addView(button, LayoutHelper.createLinear(120, 40, 8, 0, 8, 0));
    }

    public void setOnActionButtonClickListener(OnActionButtonClickListener listener) {
        this.listener = listener;
    }

    public void updateData(long noticeId) {
        TLRPC.TL_contactRequested request = DataQuery.getInstance(UserConfig.selectedAccount).getFriendNoticeSetsById().get(noticeId);
        // An unknown notice id leaves the cell exactly as it was.
        if (request == null) {
            return;
        }
        messageText.setText(request.comment);
        // An empty or null comment is hidden so it takes no space.
        messageText.setVisibility(TextUtils.isEmpty(request.comment) ? View.GONE : View.VISIBLE);
        // Only a TL_contactReqRejected status counts as rejected; any other status, null included,
        // shows the buttons.
        boolean rejected = request.statu instanceof TLRPC.TL_contactReqRejected;
        stateText.setVisibility(rejected ? View.VISIBLE : View.GONE);
        buttons.setVisibility(rejected ? View.GONE : View.VISIBLE);
    }
}
