/*
 * Builds a settings screen as a vertical list of tappable rows inside a scroll view, with rows
 * grouped by 8dp spacer views, and sends each tap to another settings fragment, a support dialog,
 * a logout confirmation or a login screen for a further account. createView creates the cells and
 * stores them in fields, and onClick matches the clicked view against those fields, so clicks only
 * resolve after createView has run. onResume refreshes the language row, which would otherwise
 * keep the locale name read when the view was built. The add-account row and its spacer are hidden
 * once the device's account count reaches the limit.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SwitchAccountCell;
import org.telegram.ui.discover.DiscoverSettingsActivity;

public class SettingsInerActivity extends BaseFragment implements View.OnClickListener {

    /**
     * Each row cell is stored so onClick can identify it by reference; replacing a field with a
     * new instance that is not the one added to the layout would make its taps fall through every
     * branch.
     */
    private ImageTextCell mLangCell;
    private ImageTextCell mAboutCell;
    private ImageTextCell mDataCell;
    private ImageTextCell mPrivacyCell;
    private ImageTextCell mAppearanceCell;
    private ImageTextCell mNotifyCell;
    private ImageTextCell mLogOutCell;
    private ImageTextCell helpCell;
    private ImageTextCell mActivityCell;
    private ImageTextCell securityCell;
    private ImageTextCell newAccountCell;
    @Override
    public void onResume() {
        // onResume can run before createView has built the cells, so the language row is only
        // touched once it exists; the refresh picks up a locale changed in LanguageSelectActivity
        // while this screen was covered.
        if (mLangCell != null){
            mLangCell.setValueText(LocaleController.getInstance().getCurrentLocaleInfo().nameEnglish);
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("Settings", R.string.Settings));
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the action bar's back button, set up by setBackButtonImage above, so
                // tapping it closes this fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The scroll view is created first and stored in fragmentView because BaseFragment returns
        // and themes that field; the local cast only gives access to the ScrollView-specific
        // setters.
        fragmentView = new ScrollView(context);
        fragmentView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        ScrollView scrollView = (ScrollView) fragmentView;
        scrollView.setVerticalScrollBarEnabled(false);
        // The gray window background shows through wherever the content has no background of its
        // own, which is what makes the plain spacer views read as gaps between groups.
        fragmentView.setBackgroundColor( Theme.getColor("windowBackgroundGrayNew"));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // A plain View with no background, 8dp tall, acts as a separator: it draws nothing, so the
        // gray scroll view background shows through between row groups.
        View shadow = new View(context);
        linearLayout.addView(shadow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));
        securityCell = new ImageTextCell(context);
        // Every navigation row gets the same right arrow as its value drawable and a left icon;
        // the trailing false is passed the same way for every row here.
        securityCell.setTextAndValueDrawableAndIcon(LocaleController.getString("SecurityTitle", R.string.SecurityTitle), context.getResources().getDrawable(R.drawable.right_arrow),R.drawable.me_security,false);
        securityCell.setImagePadding(15);
        securityCell.setValueImagePadding(16);
        securityCell.setOnClickListener(this);
        linearLayout.addView(securityCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));

        mPrivacyCell = new ImageTextCell(context);
        mPrivacyCell.setTextAndValueDrawableAndIcon(LocaleController.getString("PrivacyTitle", R.string.PrivacyTitle), context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.setting_privacy,false);
        mPrivacyCell.setImagePadding(15);
        mPrivacyCell.setValueImagePadding(16);
        mPrivacyCell.setOnClickListener(this);
        linearLayout.addView(mPrivacyCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 60));

        mDataCell = new ImageTextCell(context);
        mDataCell.setTextAndValueDrawableAndIcon(LocaleController.getString("DataSettings", R.string.DataSettings), context.getResources().getDrawable(R.drawable.right_arrow),R.drawable.setting_data_storage,false);
        mDataCell.setImagePadding(15);
        mDataCell.setValueImagePadding(16);
        mDataCell.setOnClickListener(this);
        linearLayout.addView(mDataCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 60));

        mNotifyCell = new ImageTextCell(context);
        mNotifyCell.setTextAndValueDrawableAndIcon(LocaleController.getString("NotificationsAndSounds", R.string.NotificationsAndSounds),context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.setting_notifications_sounds,false);
        mNotifyCell.setImagePadding(15);
        mNotifyCell.setValueImagePadding(16);
        mNotifyCell.setOnClickListener(this);
        // The extra 6dp of top padding shifts this row's content down within its fixed 60dp
        // height.
        mNotifyCell.setPadding(0,AndroidUtilities.dp(6),0,0);
        linearLayout.addView(mNotifyCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 60));
        View shadow2 = new View(context);
        linearLayout.addView(shadow2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));
        mActivityCell = new ImageTextCell(context);
        mActivityCell.setTextAndValueDrawableAndIcon(LocaleController.getString("Dynamic", R.string.Dynamic),context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.setting_activity,false);
        mActivityCell.setImagePadding(15);
        mActivityCell.setValueImagePadding(16);
        mActivityCell.setOnClickListener(this);
        linearLayout.addView(mActivityCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 60));
        mLangCell = new ImageTextCell(context);
        // Unlike the other rows, this one also shows a value text, the English name of the current
        // locale, which onResume later rewrites.
        mLangCell.setTextAndValueTextAndValueDrawableAndIcon(LocaleController.getString("Language", R.string.Language),LocaleController.getInstance().getCurrentLocaleInfo().nameEnglish,context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.setting_language,false);
        mLangCell.setImagePadding(15);
        mLangCell.setValueImagePadding(16);
        mLangCell.setOnClickListener(this);
        mLangCell.setPadding(0, AndroidUtilities.dp(4), 0, 0);
        linearLayout.addView(mLangCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));
        mAppearanceCell = new ImageTextCell(context);
        mAppearanceCell.setTextAndValueDrawableAndIcon(LocaleController.getString("Appearance", R.string.Appearance), context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.setting_appearance,false);
        mAppearanceCell.setImagePadding(15);
        mAppearanceCell.setValueImagePadding(16);
        mAppearanceCell.setOnClickListener(this);
        // Bottom padding of 4dp pairs with the language row's 4dp top padding, giving this group a
        // little extra space at both edges.
        mAppearanceCell.setPadding(0, 0, 0, AndroidUtilities.dp(4));
        linearLayout.addView(mAppearanceCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));

        View shadow3 = new View(context);
        linearLayout.addView(shadow3, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));
        helpCell = new ImageTextCell(context);
        helpCell.setTextAndValueDrawableAndIcon(LocaleController.getString("AskAQuestion", R.string.AskAQuestion),context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.setting_customer_service,false);
        helpCell.setImagePadding(15);
        helpCell.setValueImagePadding(16);
        helpCell.setOnClickListener(this);
        linearLayout.addView(helpCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));
        mAboutCell = new ImageTextCell(context);
        mAboutCell.setTextAndValueDrawableAndIcon(LocaleController.getString("About", R.string.About),context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.setting_about,false);
        mAboutCell.setImagePadding(15);
        mAboutCell.setValueImagePadding(16);
        mAboutCell.setOnClickListener(this);
        linearLayout.addView(mAboutCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));

        View shadow4 = new View(context);
        linearLayout.addView(shadow4, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));
        newAccountCell = new ImageTextCell(context);
        // The add-account and logout rows carry centred text only, with no icon or arrow, and set
        // their own text colors instead of using the theme.
        newAccountCell.setText(LocaleController.getString("AddAccount", R.string.AddAccount),false);
        newAccountCell.setTitleCenter(true);
        newAccountCell.setTextColor(Color.parseColor("#1766FF"));
        newAccountCell.setOnClickListener(this);
        linearLayout.addView(newAccountCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

        // Hide "add account" once the device already holds the maximum of three accounts
        if (SwitchAccountCell.AccountManager.getCurrentDevicesAccounts(true).size()>= UserConfig.MAX_ACCOUNT_COUNT){
            // The spacer above the row is hidden together with it so no empty gap is left; shadow5
            // still separates the logout row from the group above.
            shadow4.setVisibility(View.GONE);
            newAccountCell.setVisibility(View.GONE);
        }
        View shadow5 = new View(context);
        linearLayout.addView(shadow5, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));

        mLogOutCell = new ImageTextCell(context);
        mLogOutCell.setText(LocaleController.getString("LogOutTitle", R.string.LogOutTitle),false);
        mLogOutCell.setTitleCenter(true);
        mLogOutCell.getTextView().setTextColor(0xfff94f4f);
        mLogOutCell.setOnClickListener(this);
        linearLayout.addView(mLogOutCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        scrollView.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }
    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // These entries let a theme change re-apply colors to the fragment view and action bar;
        // colors set directly in createView, such as the fixed text colors of the last two rows,
        // are not listed and stay as they are.
        return new ThemeDescription[] {
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null,  Theme.key_windowBackgroundWhiteGrayText2),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null,  Theme.key_actionBarWhiteSelector),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle),
        };
    }


    @Override
    public void onClick(View v) {
        // Rows are told apart by identity comparison with the stored fields; each branch opens one
        // destination, and a view matching none does nothing.
        if (v == mNotifyCell) {
            presentFragment(new NotificationsSettingsActivity());
        } else if (v == mPrivacyCell) {
            presentFragment(new PrivacySettingsActivity());
        } else if (v == mDataCell) {
            presentFragment(new DataSettingsActivity());
        } else if (v == mLangCell) {
            presentFragment(new LanguageSelectActivity());
        } else if (v == mAppearanceCell) {
            presentFragment(new ThemeActivity(ThemeActivity.THEME_TYPE_BASIC));
        } else if (v == mAboutCell) {
            presentFragment(new AboutActivity());
        } else if (v == helpCell) {
            // createSupportAlert returns null when there is no parent activity, so that case hands
            // a null dialog to showDialog.
            showDialog(createSupportAlert(this));
        } else if (v == mActivityCell) {
            presentFragment(new DiscoverSettingsActivity());
        } else if (v == mLogOutCell) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setMessage(LocaleController.getString("AreYouSureLogout", R.string.AreYouSureLogout));
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            // Only confirming logs out, and only the current account; the negative button has no
            // listener, so it just dismisses the dialog.
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialogInterface, i) -> MessagesController.getInstance(currentAccount).performLogout(1));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        }else if (v == newAccountCell) {
            // newIndex stays -1 unless a free account slot is found; the first slot whose client
            // is not activated wins, e.g. with slots 0 and 1 activated and slot 2 free, newIndex
            // becomes 2.
            int newIndex = -1;
            for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                if (!UserConfig.getInstance(a).isClientActivated()) {
                    newIndex = a;
                    break;
                }
            }
            // All slots activated means there is nowhere to log a new account in, so the tap is
            // ignored without feedback.
            if (newIndex < 0) {
                return;
            }
            // The closeProfile notification goes out on the current account before the login
            // screen opens; the true argument to presentFragment asks the stack to drop this
            // fragment as it presents the new one.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeProfile);
            presentFragment(new LoginV2Activity(newIndex), true);
        }else if (v == securityCell){
            // Security has no fragment of its own: it reuses the privacy screen with isSecurity
            // set before presenting, so the flag is in place before that screen builds its view.
            PrivacySettingsActivity privacySettingsActivity = new PrivacySettingsActivity();
            privacySettingsActivity.isSecurity = true;
            presentFragment(privacySettingsActivity);
        }
    }

    /**
     * Builds the "ask a question" dialog for any fragment, not only this one; it returns null when
     * the fragment or its activity is missing, since both the text view and the builder need the
     * activity as context.
     */
    public AlertDialog createSupportAlert(BaseFragment fragment) {
        if (fragment == null || fragment.getParentActivity() == null) {
            return null;
        }

        // A custom TextView replaces the builder's plain message so that links in the localized
        // help text get the dialog link colors and respond to taps through the custom movement
        // method.
        TextView message = new TextView(fragment.getParentActivity());
        String help = LocaleController.getString("AskAQuestionTextInfo", R.string.AskAQuestionTextInfo);
        message.setText(help);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        message.setLinkTextColor(Theme.getColor(Theme.key_dialogTextLink));
        message.setHighlightColor(Theme.getColor(Theme.key_dialogLinkSelection));
        // 23dp of horizontal padding aligns the text with the dialog title, as the custom view is
        // laid out without the builder's usual message padding.
        message.setPadding(AndroidUtilities.dp(23), 0, AndroidUtilities.dp(23), 0);
        message.setMovementMethod(new AndroidUtilities.LinkMovementMethodMy());
        message.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
        builder.setView(message);
        builder.setTitle(LocaleController.getString("AskAQuestion", R.string.AskAQuestion));
        // OK hands the passed fragment, not necessarily this one, to
        // AlertsCreator.performAskAQuestion, which continues the support flow; Cancel only
        // dismisses.
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialogInterface, i) -> {
            AlertsCreator.performAskAQuestion(fragment);
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return builder.create();
    }
}
