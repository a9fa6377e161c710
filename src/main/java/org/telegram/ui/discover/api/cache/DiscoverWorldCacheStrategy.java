/*
 * Caches the RECOMMEND discover feed as one block in the local store. writeCache keeps only the
 * latest response in memory and persists it with the flag set to true, while readCache ignores the
 * request and loads every stored RECOMMEND message. There is no paging and no count.
 */
package org.telegram.ui.discover.api.cache;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.api.ResponseFromType;
import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseGetMessageModel;

public class DiscoverWorldCacheStrategy implements ICacheStrategy {

    private List<MessageModel> localMemoryCache = new ArrayList<>();

    @Override
    public boolean writeCache(RequestModel request, BaseModel response) {
        if (!(response instanceof ResponseGetMessageModel)) {
            return false;
        }
        ResponseGetMessageModel responseGetMessageModel = (ResponseGetMessageModel) response;
        // A response without a message list is refused, so a null list never reaches addAll.
        if (responseGetMessageModel.getMessages() == null) {
            return false;
        }
        localMemoryCache.clear();
        localMemoryCache.addAll(responseGetMessageModel.getMessages());
        MessagesStorage.getInstance(UserConfig.selectedAccount).putDiscoverMessages(localMemoryCache, DiscoverType.RECOMMEND, true);
        return true;
    }

    @Override
    public BaseModel readCache(RequestModel request) {
        ResponseGetMessageModel response = new ResponseGetMessageModel();

        // The request is not consulted and may be null; this reads the whole stored RECOMMEND set.
        localMemoryCache = MessagesStorage.getInstance(UserConfig.selectedAccount).getDiscoverMessages(DiscoverType.RECOMMEND);
        response.setFromType(ResponseFromType.LOCAL_DB);
        response.setMessages(localMemoryCache);

        // Nothing stored yields null, a cache miss.
        return localMemoryCache.isEmpty() ? null : response;
    }

    public static DiscoverWorldCacheStrategy create () {
        return new DiscoverWorldCacheStrategy();
    }
}
