/*
 * Lists each ThemeInfo in Theme.themes as a row labelled by getThemeName and puts a check drawable
 * on the current theme. Tapping a row applies that theme, then has parentLayout rebuild all
 * fragment views, which redraws this list with the new colours and the check moved.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Components.LayoutHelper;

/** The themes Theme knows, the current one checked; a tap applies one and every open screen takes its colours. */
public class ThemeActivity extends BaseFragment {

    public static final int THEME_TYPE_BASIC = 0;

    /** Only the basic type (the theme list) is in this part. */
    public ThemeActivity(int type) {
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Appearance", R.string.Appearance));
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
        fragmentView = layout;
        // Rows follow the order of Theme.themes; an empty list gives a screen with no rows.
        for (Theme.ThemeInfo themeInfo : Theme.themes) {
            ImageTextCell cell = new ImageTextCell(context);
            cell.setBackgroundColor(Theme.getColor("whiteSection"));
            // An identity comparison made once per build, so the check moves only when the view is
            // built again.
            boolean current = themeInfo == Theme.getCurrentTheme();
            cell.setTextAndValueDrawable(getThemeName(themeInfo), current ? context.getResources().getDrawable(R.drawable.sticker_added) : null, true);
            // Each lambda captures its own loop's themeInfo, so every row applies its own theme.
            cell.setOnClickListener(v -> {
                Theme.applyTheme(themeInfo);
                parentLayout.rebuildAllFragmentViews();
            });
            layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        }
        return fragmentView;
    }

    private static String getThemeName(Theme.ThemeInfo themeInfo) {
        // isDark is tested first, so a theme passing both checks is labelled dark; a theme failing
        // both gets the default label.
        if (themeInfo.isDark()) {
            return LocaleController.getString("ThemeDark", R.string.ThemeDark);
        } else if (themeInfo.isDarkBlue()) {
            return LocaleController.getString("ThemeDarkBlue", R.string.ThemeDarkBlue);
        }
        return LocaleController.getString("ThemeDefault", R.string.ThemeDefault);
    }
}
