/*
 * Extends the platform AlertDialog with a progress-only style and a background tint. The Builder
 * fills one dialog as its setters are called, and create and show both return that same instance.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ProgressBar;

public class AlertDialog extends android.app.AlertDialog {

    private ColorFilter shadowColorFilter;

    public AlertDialog(Context context, int progressStyle) {
        super(context);
        // Style 3 shows a bare progress wheel that back or an outside tap cannot dismiss; any
        // other value leaves the dialog empty.
        if (progressStyle == 3) {
            setView(new ProgressBar(context));
            setCancelable(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tint is applied on each start, once the window's decor view exists. A filter set
        // after the dialog has started shows only at its next start.
        if (shadowColorFilter != null && getWindow() != null && getWindow().getDecorView().getBackground() != null) {
            getWindow().getDecorView().getBackground().setColorFilter(shadowColorFilter);
        }
    }

    public static class Builder {

        private final AlertDialog alertDialog;

        public Builder(Context context) {
            // Style 0 gives the plain dialog, with no progress wheel.
            alertDialog = new AlertDialog(context, 0);
        }

        /** Tints the dialog's background (the window drawable). */
        public Builder setShadowColorFilter(ColorFilter colorFilter) {
            alertDialog.shadowColorFilter = colorFilter;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            alertDialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            alertDialog.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            alertDialog.setView(view);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            alertDialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            alertDialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public AlertDialog create() {
            // Nothing is built here; calling create twice returns the same dialog.
            return alertDialog;
        }

        public AlertDialog show() {
            alertDialog.show();
            return alertDialog;
        }
    }
}
