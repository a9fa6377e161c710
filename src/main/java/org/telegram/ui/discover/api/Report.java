/*
 * Holds the report enums: Type lists complaint reasons with codes 0 to 5, and ContentType lists
 * the kinds of reported content, which is only messages.
 */
package org.telegram.ui.discover.api;

public class Report {

    public enum Type {
        ELSE(0),                // 其他
        SPAM(1),                // 垃圾广告
        VIOLENCE(2),            // 暴力
        PORN(3),                // 色情
        ABUSE(4),               // 侵犯人身攻击
        COPYRIGHT(5);           // 侵犯版权


        public int val;

        Type(int val) {
            this.val = val;
        }

        /**
         * Returns null when no reason has the given code.
         */
        public static Type getType(int val) {
            for (Type type : Type.values()) {
                if (val == type.val) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum ContentType {
        CONTENT_TYPE_MESSAGE(0);


        public int val;

        ContentType(int val) {
            this.val = val;
        }


    }

}
