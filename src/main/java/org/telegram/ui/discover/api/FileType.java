/*
 * File kinds with integer codes in val. getFileType scans the constants for a matching code and
 * returns null when none matches, for example for 3.
 */
package org.telegram.ui.discover.api;

import java.io.Serializable;

public enum FileType implements Serializable {

    FIE_TYPE_DEFAULT(0),
    FIE_TYPE_IMAGE(1),
    FIE_TYPE_VIDEO(2);

    FileType(int val) {
        this.val = val;
    }

    public int val;

    public static FileType getFileType(int val) {
        for (FileType type : FileType.values()) {
            if (type.val == val) {
                return type;
            }
        }
        return null;
    }


}
