package com.ralmero.adapter.common.result;

import com.alibaba.fastjson.JSONObject;

/**
 * 统一响应体
 */
public class JsonResult {

    private JsonResult() {
    }

    /**
     * 失败响应
     *
     * @param resultCode 响应码
     * @return 含响应码与消息的响应体
     */
    public static JSONObject error(ResultCode resultCode) {
        return error(resultCode.getCode(), resultCode.getMessage());
    }

    /**
     * 失败响应
     *
     * @param code    响应码
     * @param message 消息
     * @return 含响应码与消息的响应体
     */
    public static JSONObject error(int code, String message) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        return result;
    }
}
