/*
 * Shows a gray list with two white rows, Region and ChangeCover; tapping either pushes its own
 * screen onto the stack. addRow builds and appends each row and returns it, so createView can
 * attach the click listener, and the order of the calls sets the row order.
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

/** The larger program's profile editor; here its rows Region and ChangeCover, which open their screens. */
public class EditProfileActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("EditInformation", R.string.EditInformation));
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
        // true draws a divider under Region to separate it from the next row; the last row gets
        // none.
        addRow(layout, LocaleController.getString("Region", R.string.Region), true).setOnClickListener(v -> presentFragment(new RegionActivity()));
        addRow(layout, LocaleController.getString("ChangeCover", R.string.ChangeCover), false).setOnClickListener(v -> presentFragment(new CoverSelectActivity()));
        fragmentView = layout;
        return fragmentView;
    }

    /**
     * Takes the context from the layout, so the row is built for the same window as the list it
     * joins.
     */
    private static ImageTextCell addRow(LinearLayout layout, String text, boolean divider) {
        ImageTextCell cell = new ImageTextCell(layout.getContext());
        cell.setText(text, divider);
        cell.setBackgroundColor(Theme.getColor("whiteSection"));
        layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        return cell;
    }
}
