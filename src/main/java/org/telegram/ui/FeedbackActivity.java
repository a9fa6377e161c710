/*
 * Builds a scrolling feedback page with a help text and two tappable rows, and the fragment itself
 * handles their clicks. The email row opens a mail-app chooser with a mailto address taken from
 * the localized CloudChatEmail string, with the UserFeedback title as subject. The other row opens
 * a VIEW intent on the address that getFacebookPageURL returns. That method asks the package
 * manager whether the Facebook app is installed and which version it is, then picks an
 * app-specific URI form or the plain web address.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Components.LayoutHelper;

public class FeedbackActivity extends BaseFragment implements View.OnClickListener {
    private ImageTextCell mEmailCell;
    private ImageTextCell mFacebookCell;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("UserFeedback", R.string.UserFeedback));
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The ScrollView has one child, the vertical container, which holds the help text and both
        // rows.
        fragmentView = new ScrollView(context);
        fragmentView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        fragmentView.setVerticalScrollBarEnabled(false);
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));
        ScrollView scrollView = (ScrollView) fragmentView;
        LinearLayout personalContainer = new LinearLayout(context);
        personalContainer.setOrientation(LinearLayout.VERTICAL);
        personalContainer.setBackgroundColor(Theme.getColor("whiteSection"));

        TextView feedbackHelpView = new TextView(context);
        feedbackHelpView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        feedbackHelpView.setTextColor(Theme.getColor("descriptionTextColor"));
        feedbackHelpView.setText(LocaleController.getString("FeedbackHelp", R.string.FeedbackHelp));
        personalContainer.addView(feedbackHelpView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 15, 19, 15, 10));

        // Both rows route clicks to this fragment's onClick, which tells them apart by reference.
        mEmailCell = new ImageTextCell(context);
        // The value line shows the same CloudChatEmail string that onClick uses as the mail
        // address, so the shown and used addresses stay in step.
        mEmailCell.setTextAndValueText(LocaleController.getString("PaymentShippingEmailPlaceholder", R.string.PaymentShippingEmailPlaceholder), LocaleController.getString("CloudChatEmail", R.string.CloudChatEmail), false);
        mEmailCell.setImagePadding(15);
        mEmailCell.setValueImagePadding(15);
        mEmailCell.setOnClickListener(this);
        mEmailCell.getValueTextView().setTextColor(Theme.getColor("linkTextColor"));
        // Top padding on the first row and bottom padding on the last give the white section equal
        // 6 dp insets.
        mEmailCell.setPadding(0, AndroidUtilities.dp(6), 0, 0);
        personalContainer.addView(mEmailCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 70));

        mFacebookCell = new ImageTextCell(context);
        mFacebookCell.setTextAndValueText(LocaleController.getString("Facebook", R.string.Facebook), LocaleController.getString("FacebookAccount", R.string.FacebookAccount), false);
        mFacebookCell.setImagePadding(15);
        mFacebookCell.setValueImagePadding(15);
        mFacebookCell.setOnClickListener(this);
        mFacebookCell.getValueTextView().setTextColor(Theme.getColor("linkTextColor"));
        mFacebookCell.setPadding(0, 0, 0, AndroidUtilities.dp(6));
        personalContainer.addView(mFacebookCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 70));

        scrollView.addView(personalContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        return fragmentView;
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteGrayText2),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarWhiteSelector),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle),
        };
    }

    @Override
    public void onClick(View v) {
        if (v == mEmailCell) {
            // Locale.US keeps the format independent of the device locale.
            Uri uri = Uri.parse(String.format(Locale.US, "mailto:%s", LocaleController.getString("CloudChatEmail", R.string.CloudChatEmail)));
            // ACTION_SENDTO with a mailto URI limits the offered handlers to apps that take that
            // scheme.
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, LocaleController.getString("UserFeedback", R.string.UserFeedback));
            // The chooser shows a fixed English title instead of remembering a default app.
            getParentActivity().startActivity(Intent.createChooser(intent, "Select email application."));
        } else if (v == mFacebookCell) {
            // The URI is worked out at click time, so installing or updating the app between taps
            // changes which form is opened.
            getParentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(getParentActivity()))));
        }
    }

    /**
     * Returns one of three URIs for the page id. A NameNotFoundException from getPackageInfo means
     * the app is absent, which gives the web address. Otherwise the installed versionCode picks
     * between two app schemes.
     */
    public static String getFacebookPageURL(Context context) {
        String FACEBOOK_URL = "https://www.facebook.com/";
        String FACEBOOK_PAGE_ID = "samplepage";
        PackageManager packageManager = context.getPackageManager();
        String result;
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // A versionCode at or above the threshold gets the form that wraps the full web
            // address; a lower one gets the form built from the page id alone.
            if (versionCode >= 3002850) { //newer versions of fb app
                result = "fb://facewebmodal/f?href=" + FACEBOOK_URL + FACEBOOK_PAGE_ID;
            } else { //older versions of fb app
                result = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when com.facebook.katana is not installed, so a browser or another
            // handler receives the ordinary web address.
            result = FACEBOOK_URL + FACEBOOK_PAGE_ID; //normal web url
        }
        return result;
    }
}
