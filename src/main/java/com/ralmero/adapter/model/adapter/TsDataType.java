/*
 * Lists the value kinds a time-series point or sample can carry.
 */
package com.ralmero.adapter.model.adapter;

public enum TsDataType {
    LONG, DOUBLE, BOOLEAN, STRING, BLOB, COORDINATE
}
