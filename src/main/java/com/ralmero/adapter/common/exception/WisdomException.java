/*
 * Unchecked exception that carries only a message and a cause through the standard
 * RuntimeException constructors. AdviceException logs it and returns its message as the response
 * body.
 */
package com.ralmero.adapter.common.exception;

/**
 *
 * 运行时异常
 */
public class WisdomException extends RuntimeException {
    public WisdomException() {
        super();
    }

    public WisdomException(String message) {
        super(message);
    }

    public WisdomException(String message, Throwable cause) {
        super(message, cause);
    }

    public WisdomException(Throwable cause) {
        super(cause);
    }

    public WisdomException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
