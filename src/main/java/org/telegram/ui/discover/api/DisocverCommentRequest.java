/*
 * Sends comment-creation requests one at a time from a background thread, and keeps each one in
 * MessagesStorage until it succeeds. put stores the request, then queues it on mRequestQueue when
 * connected or on mOfflineRequestQueue otherwise. A connection-state notification moves offline
 * entries back into mRequestQueue. The Requester thread started by check takes each entry, moves
 * it back to the offline queue if the connection has dropped, and otherwise sends it through
 * DiscoverRequest. The request's time is the key for both the local id given to responses and the
 * stored copy that is deleted on success.
 */
package org.telegram.ui.discover.api;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseCreateMessageCommentModel;

public class DisocverCommentRequest implements NotificationCenter.NotificationCenterDelegate {

    private Requester mRequester;
    /**
     * Static and unbounded, so put never blocks. Requester is the only consumer.
     */
    private static LinkedBlockingQueue<CommentRequestWrapper> mRequestQueue = new LinkedBlockingQueue<CommentRequestWrapper>();
    // requests made while not connected, moved to mRequestQueue once the connection is back
    private static LinkedBlockingQueue<CommentRequestWrapper> mOfflineRequestQueue = new LinkedBlockingQueue<CommentRequestWrapper>();

    private static DisocverCommentRequest mRequest;

    /**
     * Registers with the NotificationCenter of the account that is selected when the object is
     * built. Connection changes for didReceivedNotification arrive from there.
     */
    private DisocverCommentRequest() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.didUpdateConnectionState);
    }

    /**
     * Reloads previously stored comment requests into the live queue with no delegate, then starts
     * a new Requester. Until this runs, nothing drains mRequestQueue.
     */
    public void check() {
        AndroidUtilities.runOnUIThread(() -> {
            for (RequestModel model : MessagesStorage.getInstance(UserConfig.selectedAccount).getDiscoverCommentRequests()) {
                mRequestQueue.add(CommentRequestWrapper.create(model, null));
            }
            mRequester = new Requester();
            mRequester.start();
        });
    }


    /**
     * The request is persisted before it is queued, so check can reload it later. The queue is
     * chosen by the connection state at the moment this runs on the UI thread.
     */
    public void put(RequestModel request, DiscoverRequestDelegate delegate) {
        AndroidUtilities.runOnUIThread(() -> {
            putInCache(request);
            if (ConnectionsManager.getInstance(UserConfig.selectedAccount).getConnectionState() == ConnectionsManager.ConnectionStateConnected) {
                try {
                    mRequestQueue.put(CommentRequestWrapper.create(request, delegate));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mOfflineRequestQueue.put(CommentRequestWrapper.create(request, delegate));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void putInCache(RequestModel request) {
        MessagesStorage.getInstance(UserConfig.selectedAccount).pushDiscoverCommentRequest(request);
    }


    /**
     * The request's time identifies its stored copy.
     */
    private void removeCache(long time) {
        MessagesStorage.getInstance(UserConfig.selectedAccount).removeDiscoverCommentRequest(time);
    }

    /**
     * Created lazily on the first call, and creating it registers the connection-state observer.
     */
    public static DisocverCommentRequest getInstance() {
        if (mRequest == null) {
            synchronized (DisocverCommentRequest.class) {
                if (mRequest == null) {
                    mRequest = new DisocverCommentRequest();
                }
            }
        }
        return mRequest;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only a change to connected acts. The selected account's state is read, and the account
        // argument is not used.
        if (id == NotificationCenter.didUpdateConnectionState) {
            if (ConnectionsManager.getInstance(UserConfig.selectedAccount).getConnectionState() == ConnectionsManager.ConnectionStateConnected) {
                try {
                    // Entries are removed one at a time as they are moved, so they enter the live
                    // queue in the order they were parked.
                    Iterator<CommentRequestWrapper> iterator = mOfflineRequestQueue.iterator();
                    while (iterator.hasNext()) {
                        CommentRequestWrapper wrapper = iterator.next();
                        mRequestQueue.put(wrapper);
                        iterator.remove();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    private static class Requester extends Thread {
        @Override
        public void run() {
            // Loops forever. take blocks until an entry arrives, and an interrupt is only printed
            // before the loop waits again.
            while (true) {
                try {
                    final CommentRequestWrapper requestWrapper = mRequestQueue.take();
                    // The state is checked again at send time because it may have changed since
                    // put chose the queue.
                    if (ConnectionsManager.getInstance(UserConfig.selectedAccount).getConnectionState() != ConnectionsManager.ConnectionStateConnected) {
                        mOfflineRequestQueue.put(requestWrapper);
                    } else {
                        // An anonymous class with a concrete type argument, which DiscoverRequest
                        // needs to pick the response type.
                        DiscoverRequest.sendRequest(requestWrapper.request, new DiscoverRequestDelegate<ResponseCreateMessageCommentModel>() {
                            @Override
                            public void on(ResponseCreateMessageCommentModel response) {
                                // The request time becomes the local id, which ties the reply to
                                // the request it answers.
                                response.setLocalID(requestWrapper.request.getTime());
                                response.setLocals(requestWrapper.request.getLocals());
                                if (requestWrapper.delegate != null) {
                                    requestWrapper.delegate.on(response);
                                }
                                // The stored copy is deleted only after the delegate has run.
                                getInstance().removeCache(requestWrapper.request.getTime());
                            }

                            @Override
                            public void error(ResultCode code) {

                                // A placeholder model carries the same local id and locals, so the
                                // two-argument error can still tell which request failed.
                                ResponseCreateMessageCommentModel model = new ResponseCreateMessageCommentModel();
                                model.setLocalID(requestWrapper.request.getTime());
                                model.setLocals(requestWrapper.request.getLocals());
                                if (requestWrapper.delegate != null) {
                                    requestWrapper.delegate.error(code);
                                    requestWrapper.delegate.error(model, code);
                                }
                                // Only a not-found answer deletes the stored copy. Other failures
                                // leave it in storage for the next check to reload, and it is not
                                // queued again now.
                                if (code == ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND) {
                                    getInstance().removeCache(requestWrapper.request.getTime());
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
