/*
 * Fixed-height 40 dp gray band showing a permission's description text, set through
 * setPermissionType from PermissionType.getPermissDesc. The width follows the parent's size.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.api.PermissionType;

import static org.telegram.messenger.AndroidUtilities.dp;

public class PermissionTypeDescCell extends FrameLayout {

    private TextView descView;
    private PermissionType permissionType;

    public PermissionTypeDescCell(@NonNull Context context) {
        super(context);
        setWillNotDraw(false);
        descView = new TextView(context);
        descView.setGravity(Gravity.CENTER_VERTICAL);
        descView.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        descView.setTextColor(Color.parseColor("#7E93A0"));
        descView.setPadding(dp(15), 0, 0, 0);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(descView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.TOP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width is kept and the height is always 40 dp, the same as the text view's
        // height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dp(40), MeasureSpec.EXACTLY));
    }

    /**
     * Keeps the type and replaces the shown text with its description.
     */
    public void setPermissionType(PermissionType permissionType) {
        this.permissionType = permissionType;
        setValue(PermissionType.getPermissDesc(permissionType));
    }

    private void setValue(String value) {
        descView.setText(value);
    }
}
