/*
 * Keeps a rectangular GradientDrawable as the text cursor, 2 dp wide and blue by default, and each
 * setter changes that drawable and installs it again. Below API 29 the drawable is never
 * installed, so the setters have no visible effect there.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.EditText;

/** A text field whose cursor has the width and colour given. */
public class EditTextBoldCursor extends EditText {

    private final GradientDrawable cursorDrawable = new GradientDrawable();

    public EditTextBoldCursor(Context context) {
        super(context);
        cursorDrawable.setShape(GradientDrawable.RECTANGLE);
        cursorDrawable.setColor(0xff54a1db);
        // The dp width is converted to pixels and rounded up; for example, density 2.75 gives
        // ceil(5.5) = 6 px.
        cursorDrawable.setSize((int) Math.ceil(getResources().getDisplayMetrics().density * 2), 0);
        applyCursor();
    }

    public void setCursorWidth(float width) {
        cursorDrawable.setSize((int) Math.ceil(getResources().getDisplayMetrics().density * width), 0);
        applyCursor();
    }

    public void setCursorColor(int color) {
        cursorDrawable.setColor(color);
        applyCursor();
    }

    private void applyCursor() {
        // setTextCursorDrawable exists only from API 29 (Q) onwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextCursorDrawable(cursorDrawable);
        }
    }
}
