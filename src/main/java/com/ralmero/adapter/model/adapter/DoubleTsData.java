/*
 * Timestamped double value whose timestamp and status come from BasicTsData. TaskCallable builds
 * it for DOUBLE snapshot rows, with status 0.
 */
package com.ralmero.adapter.model.adapter;

public class DoubleTsData extends BasicTsData {

    private final double actualValue;
    public DoubleTsData(long ts,short status,double actualValue) {
        super(ts, status);
        this.actualValue = actualValue;
    }

    /**
     * 获取实时值
     * @return
     */
    public double getDoubleValue() {
        return actualValue;
    }

    /**
     * Unlike the base toString, this also prints the value, and every field is wrapped in quotes.
     */
    @Override
    public String toString() {
        return "DoubleTsData{" +
                "ts='" + getTs() + '\'' +
                ", status='" + getStatus() + '\'' +
                ", value='" + getDoubleValue() + '\'' +
                '}';
    }
}
