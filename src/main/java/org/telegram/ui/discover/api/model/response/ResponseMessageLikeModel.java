/*
 * A BaseModel subclass that adds no fields or methods.
 */
package org.telegram.ui.discover.api.model.response;

import org.telegram.ui.discover.api.model.BaseModel;

public class ResponseMessageLikeModel extends BaseModel {
}
