/*
 * Single-line, 50 dp tall selectable row showing a permission's name with a check mark at the
 * right edge. setPermissionType fills in the name and hides the check, and setSelected then shows
 * or hides it, so selection must be applied after the type is set. The height is fixed while the
 * width follows the parent.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.api.PermissionType;

import static org.telegram.messenger.AndroidUtilities.dp;

public class PermissionTypeCell extends FrameLayout {

    private TextView textView;
    private ImageView checkImage;
    private PermissionType permissionType;

    public PermissionTypeCell(@NonNull Context context) {
        super(context);
        setWillNotDraw(false);

        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setPadding(dp(15), 0, 0, 0);
        textView.setBackgroundColor(Theme.getColor("navigationBarBackground"));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50));

        checkImage = new ImageView(context);
        // The theme color is multiplied into the check icon, tinting it with the theme's
        // added-icon color.
        checkImage.setColorFilter(new PorterDuffColorFilter(Theme.getColor("featuredStickers_addedIcon"), PorterDuff.Mode.MULTIPLY));
        checkImage.setImageResource(R.drawable.sticker_added);
        addView(checkImage, LayoutHelper.createFrame(19, 14, Gravity.RIGHT | Gravity.TOP, 15, 19, 15, 0));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width is forced to EXACTLY and the height is always 50 dp, matching the
        // text view's fixed height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dp(50), MeasureSpec.EXACTLY));
    }


    /**
     * The name comes from PermissionType.getPermissName; the call also clears any earlier check
     * mark.
     */
    public void setPermissionType(PermissionType permissionType) {
        this.permissionType = permissionType;
        setValue(PermissionType.getPermissName(permissionType));
    }

    private void setValue(String value) {
        textView.setText(value);
        checkImage.setVisibility(INVISIBLE);
    }

    public PermissionType getPermissionType() {
        return permissionType;
    }

    @Override
    public void setSelected(boolean selected) {
        checkImage.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
