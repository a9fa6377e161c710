/*
 * Holds a user's follow, fans and like counts, the followed and is_blacked flags, and a group link
 * and id, each behind a getter and setter that keep the snake_case field name.
 */
package org.telegram.ui.discover.api.model;

import java.io.Serializable;

public class UserCircleInfoModel implements Serializable {
    /**
     * Until set, the counts and group_id are 0, the flags false and group_link null.
     */
    private int follow_count;
    private int fans_count;
    private int like_count;
    private boolean followed;
    private boolean is_blacked;
    private String group_link;
    private int group_id;

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /**
     * The getter is isIs_blacked, built from the field name is_blacked as it stands.
     */
    public boolean isIs_blacked() {
        return is_blacked;
    }

    public void setIs_blacked(boolean is_blacked) {
        this.is_blacked = is_blacked;
    }

    public String getGroup_link() {
        return group_link;
    }

    public void setGroup_link(String group_link) {
        this.group_link = group_link;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }
}
