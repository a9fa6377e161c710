/*
 * Builds a plain About screen: an action bar with a back button and title, then a vertical layout
 * with the app name and a version line read from the installed package. Everything is created anew
 * each time createView runs, and the layout is kept in fragmentView.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** The app's name and version. */
public class AboutActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("About", R.string.About));
        // Only item id -1 is handled, by finishing this fragment; every other id is ignored.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));
        // The layout becomes fragmentView, which createView also returns at the end.
        fragmentView = layout;

        TextView nameTextView = new TextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        nameTextView.setText(LocaleController.getString("AppName", R.string.AppName));
        // The margins are left, top, right and bottom, putting 40 above the name and 8 above the
        // version text below it.
        layout.addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 40, 0, 0));

        // Starts empty, so a failed lookup still gives a version line, only without the number.
        String version = "";
        try {
            // Looks up this app's own package; on NameNotFoundException the error is logged and
            // the empty version kept.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(e);
        }
        TextView versionTextView = new TextView(context);
        versionTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        versionTextView.setText(LocaleController.formatString("AppVersion", R.string.AppVersion, version));
        layout.addView(versionTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));
        return fragmentView;
    }
}
