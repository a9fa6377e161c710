/*
 * Picks the cache strategy for a discover feed: RECOMMEND, FRIENDS, FOLLOW and PROFILE each get
 * their own strategy, and any other type, null included, falls through to the no-op strategy.
 */
package org.telegram.ui.discover.api.cache;

import org.telegram.ui.discover.DiscoverType;

public class CacheFactory {
    /**
     * Every call builds a fresh instance, so the in-memory list inside a strategy is never shared
     * between two callers of this method.
     */
    public static ICacheStrategy getCacheByDiscoverType (DiscoverType discoverType) {
        if (discoverType == DiscoverType.RECOMMEND) {
            return DiscoverWorldCacheStrategy.create();
        }
        if (discoverType == DiscoverType.FRIENDS) {
            return DiscoverFriendsCacheStrategy.create();
        }
        if (discoverType == DiscoverType.FOLLOW) {
            return DiscoverFollowCacheStrategy.create();
        }
        if (discoverType == DiscoverType.PROFILE) {
            return DiscoverProfileCacheStrategy.create();
        }
        return DiscoverNoneCacheStrategy.create();
    }
}
