/*
 * Lists response codes with their messages, and finds a message by its numeric code.
 */
package com.ralmero.adapter.common.result;

/**
 * 响应码枚举
 */
public enum ResultCode {

    /** 成功 */
    SUCCESS(2000, "成功"),
    /** 失败 */
    ERROR(4004, "失败"),

    /** 数据库连接异常 */
    ERROR_CONNECT(4005, "数据库连接异常"),

    /** 数据查询失败 */
    ERROR_DATA(4006, "数据查询失败"),

    /** 参数无效 */
    PARAM_NOT_VALID(1001, "参数无效"),

    /** 参数为空 */
    PARAM_IS_BLANK(1002, "参数为空"),

    /** 参数类型错误 */
    PARAM_TYPE_ERROR(1003, "参数类型错误"),

    /** 参数缺失 */
    PARAM_NOT_COMPLETE(1004, "参数缺失"),

    /** 用户未登录 */
    USER_NOT_LOGIN(2001, "用户未登录"),

    /** 账号或密码错误 */
    USER_ACCOUNT_ERROR(2002, "账号或密码错误"),

    /** 登录失败 */
    USER_FAIL_LOGIN(2003, "登录失败"),

    /** 没有权限 */
    NO_PERMISSION(3001, "没有权限"),

    ;

    private Integer code;

    private String message;

    /**
     * Leaves message null; none of the listed constants uses this form.
     */
    ResultCode(Integer code) {
        this.code = code;
    }

    ResultCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Each constant is one shared instance, so setting its code or message changes it for every
     * user of that constant.
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Scans the constants in declaration order and returns the message of the first match. It
     * returns null when nothing matches or code is null; for example, 4005 gives 数据库连接异常.
     */
    public static String getMessageByCode(Integer code) {
        for (ResultCode ele : values()) {
            if (ele.getCode().equals(code)) {
                return ele.getMessage();
            }
        }
        return null;
    }

}
