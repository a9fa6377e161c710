/*
 * Holds a list of MessageModel items and a ResponseFromType tag as a fastjson-mapped BaseModel;
 * the tag defaults to SERVICE and the list starts empty.
 */
package org.telegram.ui.discover.api.model.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.telegram.ui.discover.api.ResponseFromType;
import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.MessageModel;

public class ResponseGetMessageModel extends BaseModel {

    /**
     * Starts as an empty list, so getMessages returns null only after setMessages(null).
     */
    private List<MessageModel> messages = new ArrayList<>();
    private ResponseFromType fromType = ResponseFromType.SERVICE;

    public List<MessageModel> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageModel> messages) {
        this.messages = messages;
    }

    /**
     * Left out of the JSON that fastjson writes, so the tag lives only on the object in memory.
     */
    @JSONField(serialize = false)
    public ResponseFromType getFromType() {
        return fromType;
    }

    /**
     * Not filled from incoming JSON, so a parsed response keeps SERVICE until code sets another
     * value.
     */
    @JSONField(deserialize = false)
    public void setFromType(ResponseFromType fromType) {
        this.fromType = fromType;
    }
}
