/*
 * Batches like and unlike taps into one server request per message. push keeps a single
 * RequestLikeWrapper per message id in a static list and reposts it 500 ms later on a shared
 * handler, so rapid toggles collapse into one send of the final state. When the wrapper runs, it
 * posts a create or delete request according to isLiked. On success with an unchanged state it
 * saves the message, broadcasts updateDiscoverLike and drops the wrapper through cancelRequest; a
 * not-found error broadcasts updateDiscoverRemove. All state is static, so every caller shares the
 * same pending set.
 */
package org.telegram.ui.discover.components;

import android.os.Handler;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.DiscoverRequestDelegate;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.RequestType;
import org.telegram.ui.discover.api.ResultCode;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestMessageLikeModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseMessageLikeModel;

public class DiscoverLikeManager {

    /**
     * Holds one wrapper per message id; entries leave the list only through cancelRequest.
     */
    private static List<RequestLikeWrapper> requests = new ArrayList<>();
    private static Handler handler = new Handler();

    public static void push(DiscoverType discoverType, MessageModel messageModel) {
        // Matches by id, so a different MessageModel instance for the same message reuses the
        // existing wrapper.
        List<RequestLikeWrapper> wrappers = Lists.newArrayList(Collections2.filter(requests, wrapper ->
                wrapper != null && wrapper.messageModel.getId().equals(messageModel.getId())));
        RequestLikeWrapper wrapper;

        if (wrappers.isEmpty()) {
            requests.add((wrapper = RequestLikeWrapper.create(discoverType, messageModel)));
        } else {
            wrapper = wrappers.get(0);
        }

        // Replaces the stored model so run reads the like state from the object passed last.
        wrapper.messageModel = messageModel;

        // debounce: only the last like state within the delay is sent
        handler.removeCallbacks(wrapper);
        handler.postDelayed(wrapper, 500);
    }

    public static void cancelRequest(MessageModel messageModel) {
        List<RequestLikeWrapper> wrappers = Lists.newArrayList(Collections2.filter(requests, wrapper ->
                wrapper != null && wrapper.messageModel.getId().equals(messageModel.getId())));

        if (!wrappers.isEmpty()) {

            // Only the first match is removed; push adds a wrapper only when no id matches, so
            // there is at most one.
            Runnable runnable = wrappers.get(0);

            handler.removeCallbacks(runnable);
            requests.remove(runnable);
        }
    }

    static class RequestLikeWrapper implements Runnable {
        public DiscoverType discoverType;
        public MessageModel messageModel;

        public static RequestLikeWrapper create(DiscoverType discoverType, MessageModel messageModel) {
            RequestLikeWrapper wrapper = new RequestLikeWrapper();
            wrapper.messageModel = messageModel;
            wrapper.discoverType = discoverType;
            return wrapper;
        }

        @Override
        public void run() {
            // Captures the state being sent so the callback can tell whether the user toggled
            // again while the request was in flight.
            final boolean liked = messageModel.isLiked();
            RequestModel requestModel = new RequestModel();
            // A liked message sends the create call and an unliked one sends the delete call.
            requestModel.setServer(messageModel.isLiked() ? MomentServer.SERVER_NAME_CREATE_MESSAGE_LIKE
                    : MomentServer.SERVER_NAME_DELETE_MESSAGE_LIKE);

            RequestMessageLikeModel requestMessageLikeModel = new RequestMessageLikeModel();
            requestMessageLikeModel.setMessage_id(messageModel.getId());

            requestModel.setBody(requestMessageLikeModel);
            requestModel.setRequestType(RequestType.POST);

            DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseMessageLikeModel>() {
                @Override
                public void on(ResponseMessageLikeModel instance) {
                    if (messageModel.isLiked() != liked) {
                        // toggled again while this was sent: that send is still to go
                        return;
                    }
                    // Saves the confirmed message for this feed type, then tells observers that
                    // the like changed.
                    MessagesStorage.getInstance(UserConfig.selectedAccount)
                            .putDiscoverMessages(Lists.newArrayList(messageModel), discoverType, false);

                    NotificationCenter.getInstance(UserConfig.selectedAccount)
                            .postNotificationName(NotificationCenter.updateDiscoverLike, messageModel, discoverType);

                    // The wrapper is removed only on success; after an error it stays in the list
                    // and the next push for that id reuses it.
                    DiscoverLikeManager.cancelRequest(messageModel);
                }

                @Override
                public void error(ResultCode resultCode) {
                    // Other error codes are ignored here: nothing is retried or rolled back.
                    if (resultCode == ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND) {
                        // 数据已经被删除
                        NotificationCenter.getInstance(UserConfig.selectedAccount)
                                .postNotificationName(NotificationCenter.updateDiscoverRemove, messageModel);
                    }
                }
            });
        }
    }
}
