/*
 * Keeps a static pool of pre-inflated discover list item views so callers can take one without
 * inflating. init and reset queue 30 views, and get tops the pool back up to 10 when it runs low.
 * Inflation is posted to the UI thread, so the pool fills after the call that asks for it.
 */
package org.telegram.ui.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;

public class DiscoverViewCache {

    private static final int MIN_CACHED = 10;

    private static final int GRANULARITY = 3;

    private static LinkedList<View> caches = new LinkedList<>();

    private static LayoutInflater layoutInflater;

    public static void init(Context context) {

        layoutInflater = LayoutInflater.from(context);

        expansion(MIN_CACHED * GRANULARITY);
    }

    public static void reset() {

        caches.clear();

        expansion(MIN_CACHED * GRANULARITY);
    }

    public static View get() {

        // pop throws NoSuchElementException on an empty pool, as it is right after init until the
        // posted inflation runs.
        View view = caches.pop();

        if (caches.size() < MIN_CACHED) {
            // Queues only the shortfall, e.g. with 7 left it queues 3.
            expansion(MIN_CACHED - caches.size());
        }

        return view;
    }

    private static void expansion(final int len) {

        AndroidUtilities.runOnUIThread(() -> {
            for (int i = 0; i < len; i++)
                caches.add(layoutInflater.inflate(R.layout.discover_recyclerview_item, null));
        });
    }
}
