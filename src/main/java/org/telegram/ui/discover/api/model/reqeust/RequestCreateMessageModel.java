/*
 * Gathers the fields of a new post: a title, contents, a list of file strings, a permission type
 * and a file type. It also holds a map point with its address, map title, country code, country
 * and city, and a language. The two enums are kept as objects, but fastjson gets them as ints
 * through getters named with JSONField. The JSON therefore carries their val numbers under the
 * keys permission_type and file_type.
 */
package org.telegram.ui.discover.api.model.reqeust;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import org.telegram.ui.discover.api.FileType;
import org.telegram.ui.discover.api.PermissionType;
import org.telegram.ui.discover.api.model.BaseModel;

public class RequestCreateMessageModel extends BaseModel {
    private String title;
    private String contents;
    private List<String> files;
    private PermissionType permission_type;
    private FileType file_type;
    /**
     * Both coordinates stay 0.0 when no location is set, so a request without a place still sends
     * zero coordinates.
     */
    private double longitude;
    private double latitude;
    private String address;
    private String map_title;
    private String country_code;
    private String country;
    private String city;
    private String language;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    /**
     * permission_type must be set before serialization, because this getter dereferences it to
     * read val.
     */
    @JSONField(name = "permission_type")
    public int getPermission_type() {
        return permission_type.val;
    }

    public void setPermission_type(PermissionType permission_type) {
        this.permission_type = permission_type;
    }

    /**
     * The getter is named getFileType, but the JSON key is file_type because of the name given
     * here; like the getter above, it needs file_type to be set.
     */
    @JSONField(name = "file_type")
    public int getFileType() {
        return file_type.val;
    }

    public void setFileType(FileType file_type) {
        this.file_type = file_type;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMap_title() {
        return map_title;
    }

    public void setMap_title(String map_title) {
        this.map_title = map_title;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
