/*
 * Minimum read contract for a time-series sample: its timestamp and status code.
 */
package com.ralmero.adapter.model.adapter;

public interface TsData {
    long getTs();

    short getStatus();
}
