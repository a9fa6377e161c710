/*
 * Names the partial refresh kinds the discover adapter handles and packs a set of them, with the
 * changed message, into the payload it reads.
 */
package org.telegram.ui.discover.adapters;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.telegram.ui.discover.api.model.MessageModel;

public enum Updates {
    FOLLOWED,
    LIKES,
    LIKES_COUNT,
    LIKES_ADD_ANIM,
    LIKES_REMOVE_ANIM,
    COMMENT;

    /**
     * Returns [Bundle, message]; each update becomes a true boolean keyed by its name, so
     * duplicates collapse.
     */
    public static List<Object> createPayload(MessageModel message,Updates... updates) {
        List<Object> results = new ArrayList<>();
        Bundle bundle = new Bundle();
        for (Updates update : updates) {
            bundle.putBoolean(update.name(), true);
        }
        results.add(bundle);
        results.add(message);
        return results;
    }
}
