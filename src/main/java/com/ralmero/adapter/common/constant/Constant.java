/*
 * Shared key names held as string constants. The private constructor stops the class from being
 * instantiated.
 */
package com.ralmero.adapter.common.constant;

/**
 * @Description: 常量
 */
public class Constant {

    private Constant() {
    }

    public static final String THING_TYPE = "thing_type";

    public static final String THING_ID = "thing_id";

    public static final String UNIFORM_CODE = "uniform_code";

    public static final String DATA_TYPE = "data_type";

}
