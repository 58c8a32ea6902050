/*
 * Abstract base for timestamped values, holding an immutable timestamp and status that subclasses
 * pair with a typed value.
 */
package com.ralmero.adapter.model.adapter;

public abstract class BasicTsData implements TsData, Comparable<BasicTsData> {

    /** 时序 **/
    private final long ts;
    /** 数据状态（预留） **/
    private final short status;

    public BasicTsData(long ts,short status) {
        this.ts = ts;
        this.status = status;
    }

    public long getTs() {
        return ts;
    }

    public short getStatus() {
        return status;
    }

    /**
     * Orders by timestamp only, so two values at the same ts compare equal whatever their status
     * or value.
     */
    public int compareTo(BasicTsData o) {
        return Long.compare(ts,o.ts);
    }

    @Override
    public String toString(){
        return  "BasicTsData{"+
                "ts='" + ts + "'"+
                ", status='" + getStatus() + "'"+
                "}";
    }
}
