/*
 * Shows a dialog pinned to the bottom edge, full width and as tall as its rows, holding a vertical
 * list of text rows. The Builder keeps the title and items until create, which adds a grey title
 * row and then one clickable row per item. setApplyTopPadding is the exception: it changes the
 * container at once.
 */
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

/** A sheet at the bottom of the screen: an optional title over a list of items; a tap on an item tells the listener and closes it. */
public class BottomSheet extends Dialog {

    private final LinearLayout containerView;

    public BottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        containerView = new LinearLayout(context);
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        setContentView(containerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            // Colour 0 is fully transparent, so only the container's own background shows and the
            // window adds no frame of its own.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView addText(CharSequence text, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        // Every row is 48dp high with 16dp side padding.
        containerView.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
        return textView;
    }

    public static class Builder {

        private final BottomSheet bottomSheet;
        private CharSequence title;
        private CharSequence[] items;
        private DialogInterface.OnClickListener onClickListener;

        public Builder(Context context) {
            bottomSheet = new BottomSheet(context);
        }

        public Builder setTitle(CharSequence value) {
            title = value;
            return this;
        }

        public Builder setItems(CharSequence[] values, final DialogInterface.OnClickListener listener) {
            items = values;
            onClickListener = listener;
            return this;
        }

        public Builder setApplyTopPadding(boolean value) {
            // The bottom padding is always 8dp; the flag only adds the same 8dp at the top.
            bottomSheet.containerView.setPadding(0, value ? AndroidUtilities.dp(8) : 0, 0, AndroidUtilities.dp(8));
            return this;
        }

        public BottomSheet create() {
            if (title != null) {
                bottomSheet.addText(title, Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
            }
            // Rows are appended on each call, so create is meant to be called once. Null items
            // give a sheet with only the title row, if a title was set.
            for (int a = 0; items != null && a < items.length; a++) {
                // A final copy of the loop index for the lambda; for example, the third row
                // reports 2.
                final int which = a;
                bottomSheet.addText(items[a], Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)).setOnClickListener(v -> {
                    // The sheet is dismissed before the listener runs, so the listener finds it
                    // already closed.
                    bottomSheet.dismiss();
                    if (onClickListener != null) {
                        onClickListener.onClick(bottomSheet, which);
                    }
                });
            }
            return bottomSheet;
        }
    }
}
