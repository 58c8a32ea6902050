/*
 * Pairs a timestamp and status, passed to BasicTsData, with a String reading fixed at
 * construction.
 */
package com.ralmero.adapter.model.adapter;

public class StringTsData extends BasicTsData {


    private final String actualValue;

    public StringTsData(long ts, short status, String actualValue) {
        super(ts, status);
        this.actualValue = actualValue;
    }

    public String getStringValue() {
        return actualValue;
    }
}
