/*
 * Shows one line of hint text centred in a frame painted with the action bar's default colour.
 * Both colours are read once in the constructor, so a later theme change does not update them;
 * setText only replaces the text on the single child TextView.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class HintRestrictionContainer extends FrameLayout {

    private final TextView mTextView;

    public HintRestrictionContainer(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTextView.setTextColor(Theme.getColor("actionBarDefaultHint"));
        addView(mTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
