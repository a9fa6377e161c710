/*
 * Base of the discover request models: fastjson writes page, size and count to JSON and reads them
 * back, and size starts at PageIndicator.DISCOVER_PAGE_SIZE.
 */
package org.telegram.ui.discover.api.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.telegram.ui.discover.api.PageIndicator;

public class BaseModel implements Serializable {
    private int page;
    private int size = PageIndicator.DISCOVER_PAGE_SIZE;
    private int count;
    private long localID;
    private List<Object> locals = new ArrayList<>();

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * serialize = false on the getter keeps localID out of produced JSON, and deserialize = false
     * on the setter keeps JSON from filling it; the same pair guards locals.
     */
    @JSONField(serialize = false)
    public long getLocalID() {
        return localID;
    }

    @JSONField(deserialize = false)
    public void setLocalID(long localID) {
        this.localID = localID;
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
