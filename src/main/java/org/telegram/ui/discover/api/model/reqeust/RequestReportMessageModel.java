/*
 * Request body for reporting a message, with a message id, a content type and a report type. The
 * content type defaults to CONTENT_TYPE_MESSAGE. Both enum fields go to JSON as their int val,
 * while their setters take the enum itself.
 */
package org.telegram.ui.discover.api.model.reqeust;

import com.alibaba.fastjson.annotation.JSONField;

import org.telegram.ui.discover.api.Report;
import org.telegram.ui.discover.api.model.BaseModel;

public class RequestReportMessageModel extends BaseModel {

    private String message_id;

    private Report.ContentType content_type = Report.ContentType.CONTENT_TYPE_MESSAGE;

    /**
     * Has no default; set it before serializing, because getType reads type.val.
     */
    private Report.Type type;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    @JSONField(name = "content_type")
    public int getContent_type() {
        return content_type.val;
    }

    public void setContent_type(Report.ContentType content_type) {
        this.content_type = content_type;
    }

    @JSONField(name = "type")
    public int getType() {
        return type.val;
    }

    public void setType(Report.Type type) {
        this.type = type;
    }
}
