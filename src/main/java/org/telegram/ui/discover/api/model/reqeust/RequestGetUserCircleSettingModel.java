/*
 * Empty request body that adds no fields to BaseModel.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestGetUserCircleSettingModel extends BaseModel {
}
