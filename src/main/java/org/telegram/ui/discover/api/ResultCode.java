/*
 * Result codes of the discover service. DiscoverRequest maps an error by constant name and turns
 * unknown names into RESULT_CODE_FAIL. getCode matches on val instead and returns null when
 * nothing matches, for example for 126.
 */
package org.telegram.ui.discover.api;

public enum ResultCode {

    RESULT_CODE_SUCCESS(0), //成功
    RESULT_CODE_FAIL(9), // 失败

    RESULT_CODE_SESSION_IS_NIL(100),
    RESULT_CODE_SERVICE_NOT_FIND(101),
    RESULT_CODE_SERVICE_RPC_ERROR(102),

    RESULT_CODE_PARAMS_ERROR(110),
    RESULT_CODE_ENCODING_ERROR(111),
    RESULT_CODE_PARAMS_SENSITIVE(112),

    RESULT_CODE_DATABASE_ERROR(120),
    /**
     * This is the only code that makes DisocverCommentRequest drop a stored comment request after
     * a failure.
     */
    RESULT_CODE_DATABASE_DATA_NOT_FOUND(121),
    RESULT_CODE_DATABASE_DATA_EXIST(122),
    RESULT_CODE_DATABASE_PARAMS_ERROR(123),
    RESULT_CODE_DATABASE_USER_NO_PERMISSION(124),
    RESULT_CODE_DATABASE_MESSAGE_LIKE_NOT_FOUND(125),

    RESULT_NO_REQUEST(9999);

    public int val;

    ResultCode(int val) {
        this.val = val;
    }

    public static ResultCode getCode(int val) {

        for (ResultCode code : ResultCode.values()) {
            if (code.val == val) {
                return code;
            }
        }
        return null;
    }
}
