/*
 * Binds a tag name to one general sample and infers which value kind that sample carries.
 */
package com.ralmero.adapter.model.adapter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TsPointData {
    private String tagName;
    private GeneralTsData tsData;

    /**
     * Checks the slots in a fixed order (double, boolean, long, string, blob) and returns the
     * first present one; if all are empty it falls back to DOUBLE, and COORDINATE is never
     * returned.
     */
    public TsDataType findDataType() {
        if (tsData.getDoubleValue().isPresent()) {
            return TsDataType.DOUBLE;
        } else if (tsData.getBooleanValue().isPresent()) {
            return TsDataType.BOOLEAN;
        } else if (tsData.getLongValue().isPresent()) {
            return TsDataType.LONG;
        } else if (tsData.getStringValue().isPresent()) {
            return TsDataType.STRING;
        } else if (tsData.getBlobValue().isPresent()) {
            return TsDataType.BLOB;
        } else {
            return TsDataType.DOUBLE;
        }
    }
}
