/*
 * An ImageTextCell preset as a "choose group" row. Its plus icon and label are both tinted with
 * the discoverLinkGroup theme colour, it sits on a selectable whiteSection background, and it is
 * always 50 dp tall.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ImageTextCell;

public class LinkGroupChoeseCell extends ImageTextCell {

    public LinkGroupChoeseCell(Context context) {
        super(context);
        setBackgroundDrawable(Theme.createSelectorWithBackgroundDrawable(Theme.getColor("whiteSection"), Theme.getColor("listSelectorSDK21")));
        setTextAndIcon(LocaleController.getString("ChoeseGroup", R.string.ChoeseGroup), R.drawable.plus, false);
        // MULTIPLY tints the plus icon with the same colour used for the text two lines below.
        setColorFilter(new PorterDuffColorFilter(Theme.getColor("discoverLinkGroup"), PorterDuff.Mode.MULTIPLY));
        setImagePadding(15);
        setValueImagePadding(10);
        setTextColor(Theme.getColor("discoverLinkGroup"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec and always requests exactly 50 dp; the width still
        // follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.EXACTLY));
    }
}
