/*
 * Callback for DiscoverRequest: on receives the parsed model, and both error overloads do nothing
 * unless overridden.
 */
package org.telegram.ui.discover.api;

import org.telegram.ui.discover.api.model.BaseModel;

public interface DiscoverRequestDelegate<T extends BaseModel> {
    void on(T response);

    default void error(T response, ResultCode code) {
    }

    default void error(ResultCode code) {
    }
}
