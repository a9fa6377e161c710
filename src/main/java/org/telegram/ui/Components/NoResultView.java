package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.telegram.ui.ActionBar.Theme;

/** The gray line a search or a list shows when it finds nothing. */
public class NoResultView extends TextView {

    public NoResultView(Context context) {
        super(context);
        setTextColor(Theme.getColor("descriptionTextColor"));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setGravity(Gravity.CENTER);
    }
}
