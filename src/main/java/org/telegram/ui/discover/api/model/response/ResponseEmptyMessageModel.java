/*
 * Empty response body that adds no fields to BaseModel.
 */
package org.telegram.ui.discover.api.model.response;

import org.telegram.ui.discover.api.model.BaseModel;

public class ResponseEmptyMessageModel extends BaseModel {
}
