/*
 * Builds a settings screen with an action bar whose title depends on isSecurity, over a grey
 * vertical LinearLayout. Only when isSecurity is true does the layout get a row, a white one that
 * opens CancellationActivity; otherwise the list below the bar is empty.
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

/** The larger program's privacy screen in its plainest form; its Security form has the account deletion row. */
public class PrivacySettingsActivity extends BaseFragment {

    /**
     * Read only in createView, so it must be set before the fragment's view is built; changing it
     * afterwards does not alter a built view.
     */
    public boolean isSecurity;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(isSecurity ? LocaleController.getString("SecurityTitle", R.string.SecurityTitle) : LocaleController.getString("PrivacyTitle", R.string.PrivacyTitle));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, by finishing the fragment; other menu ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));
        fragmentView = layout;
        if (isSecurity) {
            ImageTextCell cancellationCell = new ImageTextCell(context);
            cancellationCell.setBackgroundColor(Theme.getColor("whiteSection"));
            cancellationCell.setTextAndValueDrawable(LocaleController.getString("CancellationAccount", R.string.CancellationAccount), context.getResources().getDrawable(R.drawable.right_arrow), false);
            cancellationCell.setOnClickListener(v -> presentFragment(new CancellationActivity()));
            // Full width and 60 tall, with a top margin of 8 and no other margins.
            layout.addView(cancellationCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 60, 0, 8, 0, 0));
        }
        return fragmentView;
    }
}
