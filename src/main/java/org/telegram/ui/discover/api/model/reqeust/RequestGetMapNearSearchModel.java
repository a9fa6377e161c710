/*
 * Carries a single params string, null until set, beside BaseModel's paging fields.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestGetMapNearSearchModel extends BaseModel {
    private String params;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
