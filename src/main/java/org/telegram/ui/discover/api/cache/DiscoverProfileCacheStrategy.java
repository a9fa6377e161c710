/*
 * Caches PROFILE discover messages for the signed-in user. writeCache stores each response page in
 * the local store, adding to what is there, and readCache reads one page back by page number,
 * filtered by the current client user id, together with a total count for that same user. The
 * in-memory list is shared by both methods and holds only the latest page.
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
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageUserFriendsModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseGetMessageModel;

public class DiscoverProfileCacheStrategy implements ICacheStrategy {

    private List<MessageModel> localMemoryCache = new ArrayList<>();

    @Override
    public boolean writeCache(RequestModel request, BaseModel response) {
        if (!(response instanceof ResponseGetMessageModel)) {
            return false;
        }
        ResponseGetMessageModel responseGetMessageModel = (ResponseGetMessageModel) response;
        localMemoryCache.clear();
        localMemoryCache.addAll(responseGetMessageModel.getMessages());

        // No clearing happens here, even for page 0, so each written page adds to the stored
        // PROFILE messages.
        MessagesStorage.getInstance(UserConfig.selectedAccount).putDiscoverMessages(localMemoryCache, DiscoverType.PROFILE, false);
        return true;
    }

    @Override
    public BaseModel readCache(RequestModel request) {
        RequestGetMessageUserFriendsModel requestBody = null;
        if (request != null) {
            // The body must be a RequestGetMessageUserFriendsModel, or the cast throws
            // ClassCastException.
            requestBody = (RequestGetMessageUserFriendsModel) request.getBody();
        }
        ResponseGetMessageModel response = new ResponseGetMessageModel();
        // Both the page read and the count below are filtered by this signed-in user id.
        int userId = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
        // Pages by page number rather than by message id; a null request gives page 0 with the
        // default page size.
        localMemoryCache = MessagesStorage.getInstance(UserConfig.selectedAccount).getDiscoverMessagesPagination2(
                requestBody == null ? PageIndicator.DISCOVER_PAGE_SIZE : requestBody.getSize(),
                requestBody == null ? 0 : requestBody.getPage(),
                userId,
                DiscoverType.PROFILE
        );

        response.setFromType(ResponseFromType.LOCAL_DB);
        response.setMessages(localMemoryCache);
        response.setCount(MessagesStorage.getInstance(UserConfig.selectedAccount).getDiscoverMessageCount(DiscoverType.PROFILE, userId));

        // An empty page is reported as null, so callers see a cache miss.
        return localMemoryCache.isEmpty() ? null : response;
    }

    public static DiscoverProfileCacheStrategy create () {
        return new DiscoverProfileCacheStrategy();
    }

}
