/*
 * Holds one CloudServer session per account and runs each request as a task on
 * Utilities.stageQueue, where it is invoked synchronously and its RequestDelegate is called. Each
 * request gets an int token at once, and cancelRequest marks the token so the task drops the
 * request before or after the invoke. While the session is offline, tasks wait in waitingRequests,
 * and onConnectionChanged replays them in their queued order once it reports online. Updates
 * pushed by the session are also moved onto stageQueue before MessagesController sees them.
 */
package org.telegram.tgnet;

import android.content.Context;
import android.content.SharedPreferences;

import org.cloudchat.server.CloudServer;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client side of the connection. Where Telegram hands a request to its native tgnet library,
 * this hands the TLObject to the cloud (here the in-process stand-in, stubs/) on the network
 * thread (Utilities.stageQueue) and runs the RequestDelegate there. Requests wait while the
 * connection is down and go out when it is back.
 */
public class ConnectionsManager implements CloudServer.SessionListener {

    public final static int ConnectionTypeGeneric = 1;

    public final static int FileTypePhoto = 0x01000000;
    public final static int FileTypeVideo = 0x02000000;

    public final static int ConnectionStateWaitingForNetwork = 2;
    public final static int ConnectionStateConnected = 3;

    /**
     * Static, so tokens are unique across all accounts; the first token issued is 1.
     */
    private static final AtomicInteger lastRequestToken = new AtomicInteger(1);
    private static final ConnectionsManager[] Instance = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final CloudServer.Session session;
    /**
     * Synchronized because cancelRequest adds from the caller's thread while stageQueue tasks
     * remove.
     */
    private final Set<Integer> cancelledTokens = Collections.synchronizedSet(new HashSet<>());
    /**
     * Touched only inside stageQueue tasks, so it needs no lock.
     */
    private final ArrayList<Runnable> waitingRequests = new ArrayList<>();
    /**
     * Written on stageQueue and read by getConnectionState from other threads.
     */
    private volatile int connectionState;

    public static ConnectionsManager getInstance(int num) {
        ConnectionsManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ConnectionsManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ConnectionsManager(num);
                }
            }
        }
        return localInstance;
    }

    public ConnectionsManager(int instance) {
        currentAccount = instance;
        // The auth key id is made once per account and committed, so later launches connect with
        // the same id.
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("tgnet" + instance, Context.MODE_PRIVATE);
        long authKeyId = preferences.getLong("auth_key_id", 0);
        if (authKeyId == 0) {
            authKeyId = new SecureRandom().nextLong();
            preferences.edit().putLong("auth_key_id", authKeyId).commit();
        }
        session = CloudServer.getInstance().connect(authKeyId, this);
        connectionState = session.isOnline() ? ConnectionStateConnected : ConnectionStateWaitingForNetwork;
    }

    public int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public int sendRequest(TLObject object, RequestDelegate completionBlock) {
        return sendRequest(object, completionBlock, 0);
    }

    public int sendRequest(TLObject object, RequestDelegate completionBlock, int flags) {
        return sendRequest(object, completionBlock, flags, ConnectionTypeGeneric);
    }

    public int sendRequest(final TLObject object, final RequestDelegate onComplete, int flags, int connectionType) {
        // The token exists before the task runs, so a caller can cancel a request that is still
        // queued.
        final int requestToken = lastRequestToken.getAndIncrement();
        Utilities.stageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                // remove, not contains, so a cancelled token leaves the set once its task sees it.
                if (cancelledTokens.remove(requestToken)) {
                    return;
                }
                if (connectionState != ConnectionStateConnected) {
                    // The task queues itself; on reconnect it runs again from the top, including
                    // the cancellation check.
                    waitingRequests.add(this);
                    return;
                }
                TLObject response = session.invoke(object);
                // Checked again because cancelRequest may arrive while invoke runs; in that case
                // the response is dropped.
                if (cancelledTokens.remove(requestToken) || onComplete == null) {
                    return;
                }
                // A TL_error result goes to the error argument with a null response; any other
                // result goes as the response.
                if (response instanceof TLRPC.TL_error) {
                    onComplete.run(null, (TLRPC.TL_error) response);
                } else {
                    onComplete.run(response, null);
                }
            }
        });
        return requestToken;
    }

    public void cancelRequest(int token, boolean notifyServer) {
        cancelledTokens.add(token);
    }

    @Override
    public void onUpdates(TLRPC.Updates updates) {
        // Moves onto stageQueue so updates are processed on the same thread as request callbacks.
        Utilities.stageQueue.postRunnable(() -> MessagesController.getInstance(currentAccount).processUpdates(updates, false));
    }

    @Override
    public void onConnectionChanged(boolean online) {
        Utilities.stageQueue.postRunnable(() -> {
            connectionState = online ? ConnectionStateConnected : ConnectionStateWaitingForNetwork;
            final int state = connectionState;
            // The state is captured so the UI thread posts the value set here, even if the state
            // changes again before that task runs.
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didUpdateConnectionState, state));
            if (online) {
                // The copy is run after clearing, so the loop never iterates the list that tasks
                // add themselves to.
                ArrayList<Runnable> requests = new ArrayList<>(waitingRequests);
                waitingRequests.clear();
                for (Runnable request : requests) {
                    request.run();
                }
            }
        });
    }
}
