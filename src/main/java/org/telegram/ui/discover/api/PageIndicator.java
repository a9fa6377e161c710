/*
 * Paging helpers for discover lists. The id getters return the id of the last loaded item as the
 * starting point for the next page, and getNextPage computes the next page number.
 */
package org.telegram.ui.discover.api;

import java.util.List;

import org.telegram.ui.discover.api.model.MessageCommentModel;
import org.telegram.ui.discover.api.model.MessageFatureModel;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.MessageNotifyModel;

public class PageIndicator {


    public static final int DISCOVER_PAGE_REFRESH = 0;
    public static final int DISCOVER_PAGE_MORE = 1;


    /**
     * Default page size, usable as the pageSize argument of getNextPage.
     */
    public static final int DISCOVER_PAGE_SIZE = 20;

    /**
     * On refresh, or when the list is null or empty, returns an empty string instead of an id. The
     * other three getters follow the same rule.
     */
    public static String getMessageId(boolean isRefresh, List<MessageModel> messages) {
        if (isRefresh || messages == null || messages.isEmpty()) {
            return "";
        } else {
            return messages.get(messages.size() - 1).getId();
        }
    }

    public static String getFatureId(boolean isRefresh, List<MessageFatureModel> feature) {
        if (isRefresh || feature == null || feature.isEmpty()) {
            return "";
        } else {
            return feature.get(feature.size() - 1).getId();
        }
    }


    public static String getNotifyId(boolean isRefresh, List<MessageNotifyModel> notifies) {
        if (isRefresh || notifies == null || notifies.isEmpty()) {
            return "";
        } else {
            return notifies.get(notifies.size() - 1).getId();
        }
    }

    public static String getMessageCommentId(boolean isRefresh, List<MessageCommentModel> messages) {
        if (isRefresh || messages == null || messages.isEmpty()) {
            return "";
        } else {
            return messages.get(messages.size() - 1).getId();
        }
    }


    /**
     * A refresh always asks for page 1. Otherwise the loaded count is rounded up to whole pages
     * and one is added. For example, 45 items at 20 per page give (45+19)/20 = 3, so page 4, and 0
     * items give page 1. pageSize must be above zero.
     */
    public static int getNextPage(boolean isRefresh, int messageSize, int pageSize) {

        return isRefresh ? 1 : (((messageSize + pageSize) - 1) / pageSize) + 1;


    }


}
