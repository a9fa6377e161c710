/*
 * Shows a fixed placeholder made of an image above a localized message, stacked vertically and
 * centered inside the cell. The constructor builds the whole view tree once and picks a dark or
 * light image from the current theme name. onLayout then centers each visible child from its
 * measured size instead of using frame gravity.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class ContactEmptyCell extends FrameLayout {

    private LinearLayout placeHolderContainer;
    private ImageView imageView;

    public interface ItemClickListener{
        void onItemClick(View view);
    }

    public ContactEmptyCell(Context context) {
        super(context);

        placeHolderContainer = new LinearLayout(context);
        placeHolderContainer.setOrientation(LinearLayout.VERTICAL);
        addView(placeHolderContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);

        String currentThemeName = Theme.getCurrentThemeName();
        // The dark image is used when the theme name matches either localized dark theme name, or
        // when the name starts with "dark" after trimming, removing spaces and lowercasing, so "
        // Dark Blue" becomes "darkblue" and matches; the choice is made once here and does not
        // follow later theme changes.
        if(currentThemeName.equals(LocaleController.getString("ThemeDark", R.string.ThemeDark)) ||
                currentThemeName.equals(LocaleController.getString("ThemeDarkBlue", R.string.ThemeDarkBlue))||
                Theme.getCurrentThemeName().trim().replace(" ", "").toLowerCase().startsWith("dark")){
            imageView.setImageResource(R.drawable.cafe_bar_dark);
        } else {
            imageView.setImageResource(R.drawable.cafe_bar);
        }
        // The image sits 20dp below the top of the vertical container and the text a further 32dp
        // below the image, so the container's wrapped height is what onLayout centers.
        placeHolderContainer.addView(imageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0));

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
        // The text colour is read once at construction, so a theme switch after this cell exists
        // leaves the old colour in place.
        textView.setTextColor(Theme.getColor("contactEmptyText"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(20.0f), 0, AndroidUtilities.dp(20.0f), 0);
        textView.setText(LocaleController.getString("ContactEmptyText", R.string.ContactEmptyText));
        placeHolderContainer.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 32, 0, 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Replaces FrameLayout's gravity-based placement: each child is placed at half the spare
        // width and height, so a 300px-wide child in a 400px cell gets left 50 and right 350. A
        // child larger than the cell gets a negative offset and overflows both edges equally.
        final int count = getChildCount();

        int width = r - l;
        int height = b - t;

        // Center every visible child within the cell
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int w = child.getMeasuredWidth();
                final int h = child.getMeasuredHeight();

                int childLeft = (width - w) / 2;
                int childTop = (height - h) / 2;

                child.layout(childLeft, childTop, childLeft + w, childTop + h);
            }
        }
    }
}
