/*
 * Builds a horizontal row of menu items, each tagged with its id. A tap on any item reports that
 * id to the parent action bar's click handler, and getItem finds an item again by the same tag.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

public class ActionBarMenu extends LinearLayout {

    protected ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        ActionBarMenuItem menuItem = new ActionBarMenuItem(getContext(), this, 0, 0);
        menuItem.setTag(id);
        menuItem.setIcon(icon);
        // Icon items are a fixed 48dp wide and take the menu's full height.
        addView(menuItem, new LayoutParams(AndroidUtilities.dp(48), LayoutParams.MATCH_PARENT));
        // The handler is read from the action bar at tap time, so it may be set after the items
        // are added.
        menuItem.setOnClickListener(view -> parentActionBar.actionBarMenuOnItemClick.onItemClick((Integer) view.getTag()));
        return menuItem;
    }

    /** A menu item showing a text, widthDp wide; its first child is the text view. */
    public ActionBarMenuItem addTextItemWithWidth(int id, String text, int textColor, int widthDp) {
        ActionBarMenuItem menuItem = new ActionBarMenuItem(getContext(), this, 0, 0);
        menuItem.setTag(id);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.CENTER);
        menuItem.addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        addView(menuItem, new LayoutParams(AndroidUtilities.dp(widthDp), LayoutParams.MATCH_PARENT));
        menuItem.setOnClickListener(view -> parentActionBar.actionBarMenuOnItemClick.onItemClick((Integer) view.getTag()));
        return menuItem;
    }

    public ActionBarMenuItem getItem(int id) {
        for (int a = 0; a < getChildCount(); a++) {
            // Boxing id and calling equals compares values, so any int matches its tag. With
            // duplicate ids the first child wins, and no match gives null.
            if (Integer.valueOf(id).equals(getChildAt(a).getTag())) {
                return (ActionBarMenuItem) getChildAt(a);
            }
        }
        return null;
    }

    public void clearItems() {
        removeAllViews();
    }

    public void closeSearchField() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only ActionBarMenuItem children get closeSearch; other views are skipped.
            if (child instanceof ActionBarMenuItem) {
                ((ActionBarMenuItem) child).closeSearch();
            }
        }
    }
}
