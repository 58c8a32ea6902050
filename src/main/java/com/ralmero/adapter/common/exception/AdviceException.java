/*
 * Turns exceptions thrown from Spring web controllers into response bodies after logging their
 * message. Spring picks the handler whose type matches most closely. NullPointerException,
 * CustomException and WisdomException each get their own handler, and everything else falls to the
 * generic one.
 */
package com.ralmero.adapter.common.exception;

import com.alibaba.fastjson.JSONObject;
import com.ralmero.adapter.common.result.JsonResult;
import com.ralmero.adapter.common.result.ResultCode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局异常处理类
 */
@RestControllerAdvice
public class AdviceException {

    private static Logger logger = LogManager.getLogger(AdviceException.class);

    /**
     * 处理代码中的异常
     *
     * @param e 异常
     * @return 响应体消息
     */
    @ExceptionHandler(Exception.class)
    public JSONObject runException(Exception e) {
        logger.error(e.getMessage());
        return JsonResult.error(ResultCode.ERROR);
    }

    /**
     * 空指针异常
     */
    @ExceptionHandler(NullPointerException.class)
    public JSONObject nullPointerException(Exception e) {
        logger.error(e.getMessage());
        return JsonResult.error(ResultCode.ERROR);
    }

    /**
     * 处理 运行时自定义异常
     */
    @ExceptionHandler(CustomException.class)
    public JSONObject customException(CustomException e) {
        logger.error(e.getMessage());
        // Unlike the generic handlers, this one takes the code and message from the exception
        // itself rather than from ResultCode.ERROR.
        return JsonResult.error(e.getCode(), e.getMessage());
    }
    /**
     * 处理 运行时自定义异常
     */
    @ExceptionHandler(WisdomException.class)
    public String wisdomException(WisdomException e) {
        logger.error(e.getMessage());
        // Responds with the bare message string instead of a JSON error object.
        return e.getMessage();
    }
}
