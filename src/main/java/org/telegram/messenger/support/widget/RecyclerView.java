package org.telegram.messenger.support.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Telegram's old support RecyclerView name over androidx's; its nested types are inherited. */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
