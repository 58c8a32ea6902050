/*
 * Pairs a timestamp and status, passed to BasicTsData, with a primitive long reading that cannot
 * be null.
 */
package com.ralmero.adapter.model.adapter;

public class LongTsData extends BasicTsData {


    private final long actualValue;

    public LongTsData(long ts, short status, long actualValue) {
        super(ts, status);
        this.actualValue = actualValue;
    }

    public long getLongValue() {
        return actualValue;
    }
}
