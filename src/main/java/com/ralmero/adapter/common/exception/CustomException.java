/*
 * Unchecked exception that carries an integer response code, read back through getCode, alongside
 * its message.
 */
package com.ralmero.adapter.common.exception;

/**
 *
 * 运行时自定义异常，带响应码
 */
public class CustomException extends RuntimeException {

    private final Integer code;

    public CustomException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
