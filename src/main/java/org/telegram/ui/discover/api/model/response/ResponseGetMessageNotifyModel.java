/*
 * Response body with one MessageNotifyModel list under message_notify. It starts as an empty
 * ArrayList, so readers see an empty list until the setter replaces it.
 */
package org.telegram.ui.discover.api.model.response;

import java.util.ArrayList;
import java.util.List;

import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.MessageNotifyModel;

public class ResponseGetMessageNotifyModel extends BaseModel {
    private List<MessageNotifyModel> message_notify = new ArrayList<>();

    public List<MessageNotifyModel> getMessage_notify() {
        return message_notify;
    }

    public void setMessage_notify(List<MessageNotifyModel> message_notify) {
        this.message_notify = message_notify;
    }
}
