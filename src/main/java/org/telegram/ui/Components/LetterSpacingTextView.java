package org.telegram.ui.Components;

import android.content.Context;
import android.widget.TextView;

/** A text view with its letters spaced out, for codes read letter by letter. */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context) {
        super(context);
        setLetterSpacing(0.3f);
    }
}
