/*
 * Contract for reading and writing one discover feed's cache; the defaults store nothing, report
 * every write as done, and return null as a miss.
 */
package org.telegram.ui.discover.api.cache;

import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;

public interface ICacheStrategy {
    default boolean writeCache(RequestModel request, BaseModel response){
        return true;
    }
    default BaseModel readCache(RequestModel request){
        return null;
    }
}
