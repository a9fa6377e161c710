/*
 * A settings row 50dp high: one line of text, cut with an ellipsis when too long, and a switch
 * centred at the right edge. setTextAndCheck fills the row and decides whether onDraw draws a
 * divider along its bottom; setChecked only moves the switch.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** A row: a text and a switch at the end; the list the row is in handles the taps. */
public class TextCheckCell extends FrameLayout {

    private final TextView textView;
    private final Switch checkBox;
    private final Paint dividerPaint = new Paint();
    /**
     * Left inset in dp, used for the text's left margin, the switch's right margin and the
     * divider's start, so the divider lines up under the text.
     */
    private final int padding;
    private boolean needDivider;

    public TextCheckCell(Context context, int padding) {
        super(context);
        this.padding = padding;
        dividerPaint.setColor(Theme.getColor("divider"));

        textView = new TextView(context);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The 70dp right margin keeps the text clear of the switch at the row's end.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, padding, 0, 70, 0));

        checkBox = new Switch(context);
        // Neither clickable nor focusable, so a tap on the switch goes to the row itself and the
        // switch changes only through the two setters.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, padding, 0));
    }

    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        textView.setText(text);
        checkBox.setChecked(checked);
        needDivider = divider;
        // A FrameLayout skips onDraw while willNotDraw is set, so only rows that want a divider
        // draw at all.
        setWillNotDraw(!divider);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken as offered; the height is always exactly 50dp, whatever the parent
        // asks.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // y is height - 1, the row's last pixel line; for padding 21 the line runs from dp(21)
            // to the right edge.
            canvas.drawLine(AndroidUtilities.dp(padding), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, dividerPaint);
        }
    }
}
