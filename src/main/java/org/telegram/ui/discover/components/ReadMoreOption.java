/*
 * Measures text with a StaticLayout built from the TextView's paint and width, so the caller can
 * count lines and choose a clip index. addReadMoreTo then shows either the whole text or its first
 * textLength characters followed by a clickable label. The more and less labels are ClickableSpans
 * whose handlers switch between showTrimmed and showAll on the same TextView, reusing the same
 * text and length each time.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.discover.api.model.HyperContextValue;

/**
 * Trims a long text in a TextView to a length, with a "more" label that shows all of it
 * and a "less" label that trims it again. The caller measures the text's lines and, when
 * they pass the line limit, sets the length to where that line ends.
 */
public class ReadMoreOption {

    /**
     * The length used by the next addReadMoreTo call only; that call resets it to
     * defaultTextLength.
     */
    private int textLength;
    private final int defaultTextLength;
    private final String moreLabel;
    private final String lessLabel;
    private final int moreLabelColor;
    private final int lessLabelColor;
    private final int maxLines;
    private final boolean labelUnderLine;

    private ReadMoreOption(Builder builder) {
        textLength = defaultTextLength = builder.textLength;
        moreLabel = builder.moreLabel;
        lessLabel = builder.lessLabel;
        moreLabelColor = builder.moreLabelColor;
        lessLabelColor = builder.lessLabelColor;
        maxLines = builder.maxLines;
        labelUnderLine = builder.labelUnderLine;
    }

    private StaticLayout layout(TextView textView, CharSequence text) {
        // The width left for text inside the view's padding.
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0) {
            // Before layout the width is 0, so the display width minus 30dp is used instead.
            width = AndroidUtilities.displaySize.x - AndroidUtilities.dp(30);
        }
        // The max with 1 keeps the StaticLayout width positive even if the fallback width is not.
        return new StaticLayout(text, textView.getPaint(), Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    /** The number of lines the text takes in the TextView. */
    public int measureTextSize(TextView textView, String text) {
        return layout(textView, text).getLineCount();
    }

    public boolean judgeMeasureTextSize(int lines) {
        // True only when the text takes more than maxLines lines; exactly maxLines lines still
        // fits.
        return lines > maxLines;
    }

    /** Where the last allowed line ends, less room for the label. */
    public int getClipPosition(TextView textView, String text) {
        // getLineEnd takes a 0-based index, so maxLines - 1 is the last allowed line; the caller
        // checks judgeMeasureTextSize first, so the text has that line.
        int end = layout(textView, text).getLineEnd(maxLines - 1);
        // Leaves room for "... " (4 characters) and the label: a line end of 80 with the label
        // "more" gives 72, and the result never drops below 0.
        return Math.max(end - moreLabel.length() - 4, 0);
    }

    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }

    public void addReadMoreTo(TextView textView, HyperContextValue value) {
        // A null value shows as empty text, and format, when present, is used instead of content.
        final String text = value == null ? "" : value.format != null ? value.format : value.content;
        final int length = textLength;
        // Resets the length before it is used, so a setTextLength value applies to one call: set
        // 72, and this call trims at 72 while the next one trims at the default.
        textLength = defaultTextLength;
        // Text that fits within length is shown plain, with no label.
        if (text.length() <= length) {
            textView.setText(text);
            return;
        }
        showTrimmed(textView, text, length);
    }

    private void showTrimmed(TextView textView, String text, int length) {
        // Keeps the first length characters, then adds "... " and the more label.
        SpannableStringBuilder builder = new SpannableStringBuilder(text, 0, length).append("... ");
        appendLabel(builder, moreLabel, moreLabelColor, () -> showAll(textView, text, length));
        textView.setText(builder);
        // Needed for the ClickableSpan labels to receive taps; showAll relies on the movement
        // method set here.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showAll(TextView textView, String text, int length) {
        // The full text, plus a space before the less label.
        SpannableStringBuilder builder = new SpannableStringBuilder(text).append(" ");
        appendLabel(builder, lessLabel, lessLabelColor, () -> showTrimmed(textView, text, length));
        textView.setText(builder);
    }

    private void appendLabel(SpannableStringBuilder builder, String label, int color, Runnable onClick) {
        int start = builder.length();
        builder.append(label);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Applies the builder's underline flag and label color to the label text only.
                ds.setUnderlineText(labelUnderLine);
                ds.setColor(color);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static class Builder {
        /**
         * Defaults: trim at 100 characters, a 2-line limit, empty labels and color 0, which
         * Android treats as transparent.
         */
        private int textLength = 100;
        private String moreLabel = "";
        private String lessLabel = "";
        private int moreLabelColor;
        private int lessLabelColor;
        private int maxLines = 2;
        private boolean labelUnderLine;

        public Builder(Context context) {
        }

        /** The length kept when trimming; the type (1 characters, 2 lines) is given by maxLens here. */
        public Builder textLength(int length, int textLengthType) {
            textLength = length;
            return this;
        }

        public Builder moreLabel(String moreLabel) {
            this.moreLabel = moreLabel;
            return this;
        }

        public Builder lessLabel(String lessLabel) {
            this.lessLabel = lessLabel;
            return this;
        }

        public Builder moreLabelColor(int moreLabelColor) {
            this.moreLabelColor = moreLabelColor;
            return this;
        }

        public Builder lessLabelColor(int lessLabelColor) {
            this.lessLabelColor = lessLabelColor;
            return this;
        }

        /**
         * Sets the line limit used by judgeMeasureTextSize and getClipPosition.
         */
        public Builder maxLens(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public Builder labelUnderLine(boolean labelUnderLine) {
            this.labelUnderLine = labelUnderLine;
            return this;
        }

        public ReadMoreOption build() {
            return new ReadMoreOption(this);
        }
    }
}
