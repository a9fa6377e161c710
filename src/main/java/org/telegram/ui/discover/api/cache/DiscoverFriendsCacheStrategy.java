/*
 * Caches the FRIENDS discover feed in the local message store of the selected account. writeCache
 * passes each server page to the store's replace call instead of appending, and readCache pages
 * back through the stored FRIENDS messages by page size and message id. Both methods reuse the
 * same in-memory list, which holds the last page written or read.
 */
package org.telegram.ui.discover.api.cache;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.api.PageIndicator;
import org.telegram.ui.discover.api.ResponseFromType;
import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageFriendsModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseGetMessageModel;

public class DiscoverFriendsCacheStrategy implements ICacheStrategy {

    private List<MessageModel> localMemoryCache = new ArrayList<>();

    @Override
    public boolean writeCache(RequestModel request, BaseModel response) {
        if (!(response instanceof ResponseGetMessageModel)) {
            return false;
        }
        ResponseGetMessageModel responseGetMessageModel = (ResponseGetMessageModel) response;
        // Cleared before refilling, so the list never mixes pages from different calls.
        localMemoryCache.clear();
        localMemoryCache.addAll(responseGetMessageModel.getMessages());
        // Unlike the FOLLOW strategy there is no page-0 check; every write goes through the
        // replace variant, with the fixed value 20 passed alongside the list.
        MessagesStorage.getInstance(UserConfig.selectedAccount).putDiscoverMessagesAndReplace(20, localMemoryCache, DiscoverType.FRIENDS);
        return true;
    }

    @Override
    public BaseModel readCache(RequestModel request) {
        RequestGetMessageFriendsModel requestBody = null;
        if (request != null) {
            // The body must be a RequestGetMessageFriendsModel, or the cast throws
            // ClassCastException.
            requestBody = (RequestGetMessageFriendsModel) request.getBody();
        }
        ResponseGetMessageModel response = new ResponseGetMessageModel();

        // A null request falls back to the default page size and an empty message id.
        localMemoryCache = MessagesStorage.getInstance(UserConfig.selectedAccount).getDiscoverMessagesPagination(
                requestBody == null ? PageIndicator.DISCOVER_PAGE_SIZE : requestBody.getSize(),
                requestBody == null ? "" : requestBody.getMessage_id(),
                DiscoverType.FRIENDS
        );

        response.setFromType(ResponseFromType.LOCAL_DB);
        response.setMessages(localMemoryCache);
        response.setCount(MessagesStorage.getInstance(UserConfig.selectedAccount).getDiscoverMessageCount(DiscoverType.FRIENDS));

        // An empty page is reported as null, which callers treat as a cache miss.
        return localMemoryCache.isEmpty() ? null : response;
    }

    public static DiscoverFriendsCacheStrategy create () {
        return new DiscoverFriendsCacheStrategy();
    }

}
