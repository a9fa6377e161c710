/*
 * Lays out a centred horizontal row made of a bold single-line name and a 32x32 edit icon that
 * starts hidden. updateData fills both from the user cached for the account that was selected when
 * the cell was built. It sets the formatted name, adds the verified drawable to the right of the
 * name when the user is verified, and shows the icon only for a contact who is not the signed-in
 * user. Clicks on the icon go to the listener given to setOnEditButtonClickListener.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** The profile's name line: the name, the verified badge, and for a contact a button to edit the name. */
public class UserProfileNameCell extends LinearLayout {

    public interface OnEditButtonClickListener {
        void onClick();
    }

    private final TextView nameText;
    private final ImageView editButton;
    /**
     * Captured once at construction, so the cell keeps reading this account even if the selected
     * account changes later.
     */
    private final int currentAccount = UserConfig.selectedAccount;

    public UserProfileNameCell(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(4), AndroidUtilities.dp(20), 0);

        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        nameText.setTypeface(Typeface.DEFAULT_BOLD);
        nameText.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        nameText.setSingleLine(true);
        nameText.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        addView(nameText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        editButton = new ImageView(context);
        editButton.setScaleType(ImageView.ScaleType.CENTER);
        editButton.setImageResource(R.drawable.personal_profile_editor);
        AndroidUtilities.setButtonWord(editButton, LocaleController.getString("Edit", R.string.Edit));
        // GONE takes no space, so until updateData shows the icon the name is centred on its own.
        editButton.setVisibility(GONE);
        addView(editButton, LayoutHelper.createLinear(32, 32, Gravity.CENTER_VERTICAL, 4, 0, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // as high as its content, whatever the profile offers
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /** The group the user was found in: the line shows the user's own name, so the group changes nothing here. */
    public void setCurrentChat(TLRPC.Chat chat) {
    }

    public void setOnEditButtonClickListener(OnEditButtonClickListener listener) {
        // Each call replaces the icon's click handler with one that forwards to the new listener.
        editButton.setOnClickListener(v -> listener.onClick());
    }

    public void updateData(int userId) {
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(userId);
        // An id missing from the cache leaves the previous name, badge and icon state unchanged.
        if (user == null) {
            return;
        }
        nameText.setText(ContactsController.formatName(user.first_name, user.last_name));
        if (user.verified) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, Theme.profile_verifiedDrawable, null);
        }
        // The user counts as a contact when the account's contacts dictionary holds an entry for
        // the id.
        boolean contact = ContactsController.getInstance(currentAccount).contactsDict.get(userId) != null;
        // The signed-in user's own profile never shows the icon, even if the user is listed as a
        // contact.
        editButton.setVisibility(contact && userId != UserConfig.getInstance(currentAccount).getClientUserId() ? View.VISIBLE : View.GONE);
    }
}
