/*
 * Response body that pairs raw map bytes with a language string. The getter returns the stored
 * array itself, so a caller's changes to it show in the model.
 */
package org.telegram.ui.discover.api.model.response;

import org.telegram.ui.discover.api.model.BaseModel;

public class ResponseGetMapPlaceModel extends BaseModel {
    private byte[] map_data;
    private String language;

    public byte[] getMap_data() {
        return map_data;
    }

    public void setMap_data(byte[] map_data) {
        this.map_data = map_data;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
