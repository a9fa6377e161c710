package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/** A rounded grey box with a hint that stands for a search field; a tap on it opens the real one. */
public class SearchPlaceholder extends TextView {

    public SearchPlaceholder(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        setMinHeight(AndroidUtilities.dp(36));
        setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(18), Theme.getColor("windowBackgroundGray")));
    }

    public void setHintText(String text) {
        setText(text);
    }
}
