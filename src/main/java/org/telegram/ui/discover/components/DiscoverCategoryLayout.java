/*
 * Builds one clickable label for each DiscoverType, in list order. The labels' look is kept in
 * step by select, which the constructor calls with 0 and each tap calls with the tapped label's
 * own index before the listener is told.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.DiscoverType;

import java.util.List;

/** The Discover tab labels in a row; the selected one is large and bold, and a tap selects one. */
public class DiscoverCategoryLayout extends LinearLayout {

    /**
     * Receives the index of the tapped label, which is the same as its index in the types list.
     */
    public interface OnSelectChangeListener {
        void onSelectChange(int position);
    }

    private OnSelectChangeListener listener;

    public DiscoverCategoryLayout(Context context, List<DiscoverType> types) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        for (int a = 0; a < types.size(); a++) {
            // A final copy of the loop index for the click lambda, so each label reports its own
            // position.
            final int position = a;
            TextView textView = new TextView(context);
            textView.setText(DiscoverType.getStringResource(types.get(a)));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setPadding(AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6), 0);
            textView.setOnClickListener(v -> {
                select(position);
                if (listener != null) {
                    listener.onSelectChange(position);
                }
            });
            addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        }
        // Starts with the first label selected; with an empty list there are no children, and
        // nothing is styled.
        select(0);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Restyles every child: the child at index position gets 18dp bold text in the title color,
     * all others 15dp normal gray; a position outside the children leaves every label unselected.
     */
    public void select(int position) {
        for (int a = 0; a < getChildCount(); a++) {
            // This cast holds because the constructor adds only TextViews.
            TextView textView = (TextView) getChildAt(a);
            boolean selected = a == position;
            textView.setSelected(selected);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selected ? 18 : 15);
            textView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            textView.setTextColor(Theme.getColor(selected ? Theme.key_actionBarDefaultTitle : Theme.key_windowBackgroundWhiteGrayText2));
        }
    }
}
