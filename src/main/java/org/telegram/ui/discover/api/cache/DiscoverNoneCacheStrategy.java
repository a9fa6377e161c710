/*
 * Turns caching off: reads always miss by returning null, and writes report success without
 * storing anything. CacheFactory hands it out for every type without its own cache.
 */
package org.telegram.ui.discover.api.cache;

import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;

public class DiscoverNoneCacheStrategy implements ICacheStrategy {

    public static DiscoverNoneCacheStrategy create () {
        return new DiscoverNoneCacheStrategy();
    }

    @Override
    public BaseModel readCache(RequestModel request) {
        return null;
    }

    @Override
    public boolean writeCache(RequestModel request, BaseModel response) {
        return true;
    }
    
}
