/*
 * Timestamped boolean value whose timestamp and status come from BasicTsData; the value is fixed
 * at construction.
 */
package com.ralmero.adapter.model.adapter;

public class BooleanTsData extends BasicTsData {

    private final boolean actualValue;
    public BooleanTsData(long ts,short status,boolean actualValue) {
        super(ts,status);
        this.actualValue = actualValue;
    }

    /**
     * 获取实时值
     * @return
     */
    public boolean getBooleanValue() {
        return actualValue;
    }
}
