/*
 * Sends a discover request over the Telegram connection as a TL_moment_request and hands the
 * parsed reply to a DiscoverRequestDelegate on the UI thread. sendRequest first checks the model
 * and starts the optional InteractiveFeature. While offline, it answers from the request's cache
 * strategy if that has an entry. Otherwise createMomentMethod wraps generatorJSON's merged JSON
 * with the current user id and the server code. The moment-data update in the reply is parsed with
 * fastjson into the delegate's type, written to the cache and delivered, and an error's text is
 * mapped to a ResultCode. Every delegate and feature callback runs on the UI thread.
 */
package org.telegram.ui.discover.api;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Enums;
import com.google.common.base.Preconditions;

import java.lang.reflect.ParameterizedType;
import java.util.Random;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.discover.api.cache.ICacheStrategy;
import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.components.InteractiveFeature;

public class DiscoverRequest {
    private static final String TAG = "DiscoverRequest";

    public static Random random = new Random();
    /**
     * One scratch buffer shared by every generatorJSON call and guarded by that method's lock.
     */
    private static StringBuilder jsonBuilder = new StringBuilder();

    public static <T extends BaseModel> int sendRequest(RequestModel requestModel, DiscoverRequestDelegate<T> delegate) {
        return sendRequest(requestModel, null, delegate);
    }

    /**
     * Returns -1 when the answer came from cache, otherwise the request token from
     * ConnectionsManager. feature is used only if it is an InteractiveFeature: begin runs before
     * any work, then finish on success or unusual on error.
     */
    public static <T extends BaseModel> int sendRequest(final RequestModel requestModel, Object feature, DiscoverRequestDelegate<T> delegate) {
        Preconditions.checkNotNull(requestModel, "request cannot be null");
        Preconditions.checkArgument(requestModel.getServer() != MomentServer.UNSPECIFY, "must specify server!");
        Preconditions.checkArgument(requestModel.getBody() != null, "request body cannot be null");
        final InteractiveFeature interactiveFeature;
        if (feature != null && feature instanceof InteractiveFeature) {
            interactiveFeature = (InteractiveFeature) feature;
        } else {
            interactiveFeature = null;
        }

        if (interactiveFeature != null) {
            interactiveFeature.begin();
        }
        final ICacheStrategy cacheStrategy = requestModel.getCacheStrategy();

        // while not connected, answer from the cache when it has an entry
        if (ConnectionsManager.getInstance(UserConfig.selectedAccount).getConnectionState() != ConnectionsManager.ConnectionStateConnected && cacheStrategy != null) {
            final BaseModel model = cacheStrategy.readCache(requestModel);
            if (model != null) {
                AndroidUtilities.runOnUIThread(() -> {
                    if (interactiveFeature != null) {
                        interactiveFeature.finish();
                    }
                    delegate.on((T) model);
                });
                // -1 means the reply was served from cache and no network request was made.
                return -1;
            }
        }


        final TLRPC.TL_moment_request momentRequest = new TLRPC.TL_moment_request();
        // GET sends flags 0, and every other type, which here means POST, sends 1.
        momentRequest.flags = requestModel.getRequestType() == RequestType.GET ? 0 : 1;
        momentRequest.random_id = requestModel.getRandomId();
        momentRequest.method = createMomentMethod(requestModel);
        return ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(momentRequest, (response, error) -> {
            if (error == null) {
                TLRPC.TL_updates res = (TLRPC.TL_updates) response;
                TLRPC.TL_moment_updateMomentData momentData = null;
                // If several updates carry moment data, the last one is used.
                for (TLRPC.Update update : res.updates) {
                    if (update instanceof TLRPC.TL_moment_updateMomentData) {
                        momentData = (TLRPC.TL_moment_updateMomentData) update;
                    }
                }


                // The reply's users and updates are applied to the selected account even when no
                // moment data is present.
                MessagesController.getInstance(UserConfig.selectedAccount).putUsers(res.users, false);
                MessagesController.getInstance(UserConfig.selectedAccount).processUpdates(res, false);


                // Without moment data, no delegate callback runs and the feature is not finished.
                // The delegate must be a class whose first implemented interface is
                // DiscoverRequestDelegate with a concrete type argument, such as the anonymous
                // class in DisocverCommentRequest.
                if (momentData != null) {
                    // the response type is taken from the delegate's generic type argument
                    final T model = (T) JSON.parseObject(momentData.momentData.data.data, ((Class) ((ParameterizedType) delegate.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0]));
                    // The model is written with the same requestModel that readCache receives in
                    // the offline path. The write happens on the network callback, before delivery
                    // is posted to the UI thread.
                    if (cacheStrategy != null) {
                        cacheStrategy.writeCache(requestModel, model);
                    }
                    AndroidUtilities.runOnUIThread(() -> {
                        if (interactiveFeature != null) {
                            interactiveFeature.finish();
                        }
                        delegate.on(model);
                    });
                }
            } else {
                try {
                    // Enums.getIfPresent looks the error text up as a constant name.
                    // "RESULT_CODE_DATABASE_DATA_NOT_FOUND" maps to that constant, and any text
                    // that names no constant becomes RESULT_CODE_FAIL. The feature receives the
                    // code's number as the exception message, for example "121".
                    ResultCode code = Enums.getIfPresent(ResultCode.class, error.text).or(ResultCode.RESULT_CODE_FAIL);
                    if (code != null && delegate != null) {
                        AndroidUtilities.runOnUIThread(() -> {
                            if (interactiveFeature != null) {
                                interactiveFeature.unusual(new Exception(String.valueOf(code.val)));
                            }
                            delegate.error(code);
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }, 0, 128);
    }


    /**
     * Builds the method payload from the merged JSON string, the selected account's client user
     * id, and the server's val as parse_way, for example 301 for
     * SERVER_NAME_CREATE_MESSAGE_COMMENT.
     */
    private static TLRPC.TL_moment_MomentMethod createMomentMethod(RequestModel requestModel) {
        TLRPC.TL_moment_MomentData momentData = new TLRPC.TL_moment_MomentData();
        TLRPC.TL_dataJSON data = new TLRPC.TL_dataJSON();
        data.data = generatorJSON(requestModel);
        momentData.user_id = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
        momentData.data = data;
        TLRPC.TL_moment_momentRequestData requestData = new TLRPC.TL_moment_momentRequestData();
        requestData.parse_way = requestModel.getServer().val;
        requestData.momentData = momentData;
        return requestData;
    }

    // merges the body's fields into the top-level JSON object of the request
    private static synchronized String generatorJSON(RequestModel requestModel) {
        // The method is synchronized because jsonBuilder is a single static buffer, and the buffer
        // is cleared before each use.
        jsonBuilder.setLength(0);
        jsonBuilder.append(JSON.toJSONString(requestModel));
        String value = JSON.toJSONString(requestModel.getBody());
        // The body's fields are spliced in after the opening brace. For a request serialized as
        // {"a":1} with body {"x":2}, the inner text "x":2 is taken, a comma is inserted, and then
        // the inner text goes before it, giving {"x":2,"a":1}.
        jsonBuilder.insert(1, ",");
        jsonBuilder.insert(1, value.substring(1, value.length() - 1));
        return jsonBuilder.toString();
    }
}
