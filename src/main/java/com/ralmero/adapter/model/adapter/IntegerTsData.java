/*
 * Pairs a timestamp and status, passed to BasicTsData, with a boxed Integer reading that may be
 * null.
 */
package com.ralmero.adapter.model.adapter;

public class IntegerTsData extends BasicTsData {


    private final Integer actualValue;

    public IntegerTsData(long ts, short status, Integer actualValue) {
        super(ts, status);
        this.actualValue = actualValue;
    }

    public Integer getIntegerValue() {
        return actualValue;
    }
}
