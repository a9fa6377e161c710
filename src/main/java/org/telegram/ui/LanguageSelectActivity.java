/*
 * Builds one row for each entry in LocaleController's languages list and marks the current
 * language's row with a check drawable. Tapping a row applies that language through
 * LocaleController and closes the screen. Rows are created once in createView, so the check shows
 * the language that was current when the screen opened.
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

/** The languages LocaleController knows, the current one checked; a tap applies one and closes. */
public class LanguageSelectActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Language", R.string.Language));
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
        LocaleController localeController = LocaleController.getInstance();
        for (LocaleController.LocaleInfo localeInfo : localeController.languages) {
            ImageTextCell cell = new ImageTextCell(context);
            cell.setBackgroundColor(Theme.getColor("whiteSection"));
            // Compared by reference, so only the very LocaleInfo object the controller reports as
            // current is checked.
            boolean current = localeInfo == localeController.getCurrentLocaleInfo();
            // A null drawable leaves the row without a check.
            cell.setTextAndValueDrawable(localeInfo.name, current ? context.getResources().getDrawable(R.drawable.sticker_added) : null, true);
            cell.setOnClickListener(v -> {
                // localeInfo is the loop variable captured per row, so each row applies its own
                // language.
                localeController.applyLanguage(localeInfo);
                finishFragment();
            });
            layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        }
        return fragmentView;
    }
}
