/*
 * Lays out one row in a FrameLayout: an optional icon and a text on the left, an optional value
 * text and value drawable on the right, and an optional divider along the bottom. Each setter
 * changes content or visibility and then relies on updateMargins. updateMargins recomputes the
 * horizontal margins from the two paddings and from which optional views are visible, so the texts
 * clear the icon and the drawable. The height is 50dp unless the parent gives an exact one.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** A row: an icon, a text, and at the end a value text and a value drawable. */
public class ImageTextCell extends FrameLayout {

    private final ImageView imageView;
    private final TextView textView;
    private final TextView valueTextView;
    private final ImageView valueImageView;
    private final Paint dividerPaint = new Paint();
    private boolean needDivider;
    /**
     * Both paddings are in dp and start at 15.
     */
    private int imagePadding = 15;
    private int valueImagePadding = 15;

    public ImageTextCell(Context context) {
        super(context);
        // Drawing stays on until a setter passes the divider flag; onDraw only ever draws the
        // divider.
        setWillNotDraw(false);
        dividerPaint.setColor(Theme.getColor("divider"));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // The icon is hidden until setIcon, and nothing in this class hides it again afterwards.
        imageView.setVisibility(GONE);
        addView(imageView, LayoutHelper.createFrame(24, 24, Gravity.LEFT | Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        textView = new TextView(context);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(Theme.getColor("imageTextCell_valueTextColor"));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 15, 0));

        valueImageView = new ImageView(context);
        valueImageView.setScaleType(ImageView.ScaleType.CENTER);
        valueImageView.setVisibility(GONE);
        // Shares valueTextView's right edge; updateMargins pushes the value text left when the
        // drawable shows.
        addView(valueImageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 15, 0));
    }

    public void setImagePadding(int padding) {
        // For example, 20 moves the icon to 20dp and, while the icon shows, the text to 59dp.
        imagePadding = padding;
        updateMargins();
    }

    public void setValueImagePadding(int padding) {
        valueImagePadding = padding;
        updateMargins();
    }

    /** Places the texts after the icon and before the value drawable, in whatever order paddings and drawables are set. */
    private void updateMargins() {
        ((LayoutParams) imageView.getLayoutParams()).leftMargin = AndroidUtilities.dp(imagePadding);
        ((LayoutParams) textView.getLayoutParams()).leftMargin = AndroidUtilities.dp(imageView.getVisibility() == VISIBLE ? imagePadding + 39 : imagePadding);
        ((LayoutParams) valueImageView.getLayoutParams()).rightMargin = AndroidUtilities.dp(valueImagePadding);
        ((LayoutParams) valueTextView.getLayoutParams()).rightMargin = AndroidUtilities.dp(valueImageView.getVisibility() == VISIBLE ? valueImagePadding + 20 : valueImagePadding);
        // Margin changes take effect only on the next layout pass. With the default 15dp paddings
        // and a visible icon, the text starts at 15 + 39 = 54dp, 15dp past the 24dp icon that ends
        // at 39dp. A visible value drawable moves the value text's right margin from 15 to 35dp.
        requestLayout();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    public void setText(String text, boolean divider) {
        // Passing no drawable clears the value text and hides the value drawable, but leaves the
        // icon as it was.
        setTextAndValueDrawable(text, null, divider);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Centres the text in the row. */
    public void setTitleCenter(boolean center) {
        LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        // Only the gravity changes; the left margin set by updateMargins still applies.
        layoutParams.gravity = (center ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
    }

    /** Tints the icon. */
    public void setColorFilter(ColorFilter colorFilter) {
        imageView.setColorFilter(colorFilter);
    }

    private void setIcon(int resId) {
        imageView.setImageResource(resId);
        // updateMargins must follow the visibility change, because the text margin depends on it.
        imageView.setVisibility(VISIBLE);
        updateMargins();
    }

    public void setTextAndIcon(String text, int resId, boolean divider) {
        setText(text, divider);
        // The icon is set after setText, whose updateMargins call still saw the old icon state;
        // setIcon computes the margins again.
        setIcon(resId);
    }

    public void setTextAndValueDrawableAndIcon(String text, Drawable valueDrawable, int resId, boolean divider) {
        setTextAndValueDrawable(text, valueDrawable, divider);
        setIcon(resId);
    }

    public void setTextAndValueTextAndValueDrawable(String text, String value, Drawable valueDrawable, boolean divider) {
        setTextAndValueDrawable(text, valueDrawable, divider);
        // The value text is set after setTextAndValueDrawable, because that method clears it.
        valueTextView.setText(value);
    }

    public void setTextAndValueTextAndValueDrawableAndIcon(String text, String value, Drawable valueDrawable, int resId, boolean divider) {
        setTextAndValueTextAndValueDrawable(text, value, valueDrawable, divider);
        setIcon(resId);
    }

    public void setValueText(String value) {
        valueTextView.setText(value);
    }

    public void setTextAndValueDrawable(String text, Drawable valueDrawable, boolean divider) {
        textView.setText(text);
        // Cleared so an earlier value does not stay; callers that want one set it afterwards.
        valueTextView.setText(null);
        valueImageView.setImageDrawable(valueDrawable);
        valueImageView.setVisibility(valueDrawable != null ? VISIBLE : GONE);
        updateMargins();
        needDivider = divider;
        // With no divider the view skips onDraw, which would only draw the divider.
        setWillNotDraw(!divider);
    }

    /** The text, and at the end the value text before the value drawable. */
    public void setTextAndValueText(String text, String value, boolean divider) {
        // Unlike setTextAndValueDrawable, this keeps the value drawable, the icon and the margins
        // as they were.
        textView.setText(text);
        valueTextView.setText(value);
        needDivider = divider;
        setWillNotDraw(!divider);
    }

    /** Fills the width it is given; a list that leaves the height open gets a 50dp row. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST and UNSPECIFIED both get 50dp. The width is forced to exactly the given size,
        // even when that size came with a looser mode.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.EXACTLY);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn one pixel above the bottom edge, from 15dp to the right edge; on a row
            // measured 150px high it lies at y 149.
            canvas.drawLine(AndroidUtilities.dp(15), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, dividerPaint);
        }
    }
}
