/*
 * Caches the FOLLOW discover feed in the local message store of the selected account. writeCache
 * copies a server page into the in-memory list and persists it, wiping the stored feed first when
 * the page is the first one. readCache pages back through the store by page size and message id
 * and wraps the result as a LOCAL_DB response. Both methods reuse the same list field, so it holds
 * the last page written or read.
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
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageFollowModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseGetMessageModel;

public class DiscoverFollowCacheStrategy implements ICacheStrategy {

    private List<MessageModel> localMemoryCache = new ArrayList<>();

    @Override
    public boolean writeCache(RequestModel request, BaseModel response) {
        // Responses of any other type are refused with false, and nothing is stored.
        if (!(response instanceof ResponseGetMessageModel)) {
            return false;
        }
        ResponseGetMessageModel responseGetMessageModel = (ResponseGetMessageModel) response;
        localMemoryCache.clear();
        localMemoryCache.addAll(responseGetMessageModel.getMessages());

        // Page 0 is a fresh load, so the stored FOLLOW feed is dropped before the new page goes
        // in; later pages are added to what is already stored.
        if (request.getBody().getPage() == 0) {
            MessagesStorage.getInstance(UserConfig.selectedAccount).clearDiscoverMessage(DiscoverType.FOLLOW);
        }

        MessagesStorage.getInstance(UserConfig.selectedAccount).putDiscoverMessages(localMemoryCache, DiscoverType.FOLLOW, false);

        return true;
    }

    @Override
    public BaseModel readCache(RequestModel request) {
        RequestGetMessageFollowModel requestBody = null;
        if (request != null) {
            // The body must be a RequestGetMessageFollowModel, or the cast throws
            // ClassCastException.
            requestBody = (RequestGetMessageFollowModel) request.getBody();
        }
        ResponseGetMessageModel response = new ResponseGetMessageModel();

        // A null request falls back to the default page size and an empty message id.
        localMemoryCache = MessagesStorage.getInstance(UserConfig.selectedAccount).getDiscoverMessagesPagination(
                requestBody == null ? PageIndicator.DISCOVER_PAGE_SIZE : requestBody.getSize(),
                requestBody == null ? "" : requestBody.getMessage_id(),
                DiscoverType.FOLLOW
        );

        response.setFromType(ResponseFromType.LOCAL_DB);
        response.setMessages(localMemoryCache);
        // The count is the total number of stored FOLLOW messages, not the size of this page.
        response.setCount(MessagesStorage.getInstance(UserConfig.selectedAccount).getDiscoverMessageCount(DiscoverType.FOLLOW));

        // An empty page comes back as null, so callers see a cache miss rather than an empty
        // response.
        return localMemoryCache.isEmpty() ? null : response;
    }


    public static DiscoverFollowCacheStrategy create () {
        return new DiscoverFollowCacheStrategy();
    }

}
