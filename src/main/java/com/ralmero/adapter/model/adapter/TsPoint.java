/*
 * Read-only description of a time-series point: identifiers, owning thing, code, value type and
 * tag.
 */
package com.ralmero.adapter.model.adapter;

public interface TsPoint {
    String getId();

    String getThingId();

    String getThingType();

    String getUniformCode();

    TsDataType getTsDataType();

    String getTag();
}
