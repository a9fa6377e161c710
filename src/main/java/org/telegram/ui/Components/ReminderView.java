/*
 * A centred vertical notice with a title, a description and a rounded button, started with the
 * no-connection strings and Retry. The setters replace any of the three texts or set the title's
 * or the button's visibility. begin on the button saves its label, disables it and shows an
 * ellipsis; finish re-enables it and restores the saved label, so the two calls go in that order.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.discover.components.InteractiveFeature;

/** A centred notice: a text, a description and a button (Retry by default) that shows while its work runs. */
public class ReminderView extends LinearLayout {

    private final TextView textView;
    private final TextView descView;
    private final RetryButton retryView;

    private static class RetryButton extends TextView implements InteractiveFeature {

        /**
         * The label saved by begin; null until begin has run, in which case finish only re-enables
         * the button.
         */
        private CharSequence text;

        RetryButton(Context context) {
            super(context);
        }

        @Override
        public void begin() {
            // Saved before the ellipsis replaces it; a second begin before finish would save the
            // ellipsis itself.
            text = getText();
            // While disabled the button does not deliver taps to its click listener.
            setEnabled(false);
            setText("…");
        }

        @Override
        public void finish() {
            setEnabled(true);
            if (text != null) {
                setText(text);
            }
        }
    }

    public ReminderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setGravity(Gravity.CENTER);
        textView.setText(LocaleController.getString("NoConnection", R.string.NoConnection));
        addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        descView.setGravity(Gravity.CENTER);
        // 30dp side padding keeps a wrapped description off the edges.
        descView.setPadding(AndroidUtilities.dp(30), 0, AndroidUtilities.dp(30), 0);
        descView.setText(LocaleController.getString("NoConnectionDesc", R.string.NoConnectionDesc));
        addView(descView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 8, 0, 0));

        retryView = new RetryButton(context);
        retryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        retryView.setTextColor(0xffffffff);
        retryView.setGravity(Gravity.CENTER);
        retryView.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
        // The 18dp radius is half of the 36dp height, so the button's ends are round.
        retryView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(18), Theme.getColor("request_agree")));
        retryView.setText(LocaleController.getString("Retry", R.string.Retry));
        addView(retryView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 36, Gravity.CENTER, 0, 20, 0, 0));
    }

    /** The button; it is an InteractiveFeature. */
    public View getRetry() {
        return retryView;
    }

    public void setRetryClickListener(View.OnClickListener listener) {
        retryView.setOnClickListener(listener);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setDesc(CharSequence desc) {
        descView.setText(desc);
    }

    public void setRetryText(CharSequence text) {
        // Called between begin and finish, this label is overwritten by the one begin saved.
        retryView.setText(text);
    }

    public void setRetryVisibile(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE.
        retryView.setVisibility(visibility);
    }

    public void setTextVisibile(int visibility) {
        textView.setVisibility(visibility);
    }
}
