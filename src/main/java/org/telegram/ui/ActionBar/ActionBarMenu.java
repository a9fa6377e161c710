package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;

public class ActionBarMenu extends LinearLayout {

    protected ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        ActionBarMenuItem menuItem = new ActionBarMenuItem(getContext());
        menuItem.setTag(id);
        menuItem.setIcon(icon);
        addView(menuItem, new LayoutParams(AndroidUtilities.dp(48), LayoutParams.MATCH_PARENT));
        menuItem.setOnClickListener(view -> parentActionBar.actionBarMenuOnItemClick.onItemClick((Integer) view.getTag()));
        return menuItem;
    }
}
