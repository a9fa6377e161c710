/*
 * Review states of a post, with codes 0 to 2. getStatus returns null for any other code.
 */
package org.telegram.ui.discover.api;

public enum Status {
    STATUS_PENDING(0),          // 待审核
    STATUS_PASSED(1),           // 已审核
    STATUS_NOT_PASSED(2);       // 审核未通过

    public int val;

    Status(int val) {
        this.val = val;
    }

    public static Status getStatus(int val) {
        for (Status status : Status.values()) {
            if (status.val == val) {
                return status;
            }
        }
        return null;
    }



}
