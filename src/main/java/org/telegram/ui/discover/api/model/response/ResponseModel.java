/*
 * Generic response envelope holding a ResultCode and a typed body. In JSON the code travels as an
 * int under code: setCode maps it through ResultCode.getCode, and getCode writes back the enum's
 * val. getResultCode and setResultCode expose the enum to code and are kept out of JSON.
 */
package org.telegram.ui.discover.api.model.response;

import com.alibaba.fastjson.annotation.JSONField;

import org.telegram.ui.discover.api.ResultCode;

/**
 * 请求响应数据模型
 *
 * @param <T> code 判断错误状态码，body 返回实际结构体
 */
@Deprecated
public class ResponseModel<T> {

    private ResultCode code;
    private T body;

    @JSONField(serialize = false)
    public ResultCode getResultCode() {
        return code;
    }

    @JSONField(deserialize = false)
    public void setResultCode(ResultCode code) {
        this.code = code;
    }

    @JSONField(name = "code")
    public int getCode() {
        return code.val;
    }

    @JSONField(name = "code")
    public void setCode(int code) {
        this.code = ResultCode.getCode(code);
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
