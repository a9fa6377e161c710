/*
 * Pairs a request with the delegate to notify when it completes. DisocverCommentRequest queues
 * these pairs, and when the delegate is null, as for requests reloaded from storage, no caller is
 * told the result.
 */
package org.telegram.ui.discover.api;

import org.telegram.ui.discover.api.model.reqeust.RequestModel;

public class CommentRequestWrapper {
    public DiscoverRequestDelegate delegate;
    public RequestModel request;

    private CommentRequestWrapper() {
    }

    public static CommentRequestWrapper create(RequestModel request, DiscoverRequestDelegate delegate) {
        CommentRequestWrapper wrapper = new CommentRequestWrapper();
        wrapper.delegate = delegate;
        wrapper.request = request;
        return wrapper;

    }
}
