package org.telegram.ui.discover;

import java.io.Serializable;

/** A moment being published. */
public class Publish implements Serializable {

    public static class PublishMedia implements Serializable {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
