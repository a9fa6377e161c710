/*
 * Envelope for an outgoing discover request, mapped to JSON with fastjson. Only the session and
 * the server's int code are written, with the code under the key name. Body, request type, cache
 * strategy, time, random id and locals each have serialize = false on the getter and deserialize =
 * false on the setter, so they stay on the client. The server enum is held in one field and
 * reached two ways: getServer and setServer for code, getName and setName as its int for JSON.
 */
package org.telegram.ui.discover.api.model.reqeust;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.UserConfig;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.RequestType;
import org.telegram.ui.discover.api.cache.ICacheStrategy;
import org.telegram.ui.discover.api.model.BaseModel;

public class RequestModel {
    private MomentServer server = MomentServer.UNSPECIFY;
    /**
     * Built from the client user id of the account selected when this model is constructed, so it
     * keeps that id if the selected account changes later.
     */
    private SessionModel session = new SessionModel(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
    private BaseModel body;
    private RequestType requestType = RequestType.GET;
    private ICacheStrategy cacheStrategy;
    /**
     * Creation time in milliseconds, taken once at construction and kept out of JSON.
     */
    private long time = System.currentTimeMillis();
    /**
     * Drawn from the shared random source in DiscoverRequest each time a model is built.
     */
    private long randomId = DiscoverRequest.random.nextInt();

    /**
     * Extra client-side objects tied to this request; starts as an empty list.
     */
    private List<Object> locals = new ArrayList<>();

    @JSONField(serialize = false)
    public MomentServer getServer() {
        return server;
    }

    @JSONField(deserialize = false)
    public void setServer(MomentServer server) {
        this.server = server;
    }

    @JSONField(name = "name")
    public int getName() {
        return server.val;
    }

    @JSONField(name = "name")
    public void setName(int name) {
        server = MomentServer.getServer(name);
    }

    public SessionModel getSession() {
        return session;
    }

    public void setSession(SessionModel session) {
        this.session = session;
    }

    @JSONField(serialize = false)
    public BaseModel getBody() {
        return body;
    }

    @JSONField(deserialize = false)
    public void setBody(BaseModel body) {
        this.body = body;
    }

    @JSONField(serialize = false)
    public RequestType getRequestType() {
        return requestType;
    }

    @JSONField(deserialize = false)
    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    @JSONField(serialize = false)
    public ICacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    @JSONField(deserialize = false)
    public void setCacheStrategy(ICacheStrategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
    }

    @JSONField(serialize = false)
    public long getTime() {
        return time;
    }

    @JSONField(deserialize = false)
    public void setTime(long time) {
        this.time = time;
    }

    @JSONField(serialize = false)
    public long getRandomId() {
        return randomId;
    }

    @JSONField(deserialize = false)
    public void setRandomId(long randomId) {
        this.randomId = randomId;
    }

    @JSONField(serialize = false)
    public List<Object> getLocals() {
        return locals;
    }

    @JSONField(deserialize = false)
    public void setLocals(List<Object> locals) {
        this.locals = locals;
    }
}
