/*
 * Holds one timestamped sample with a status code and one Optional slot per value kind; Lombok
 * generates accessors, equals, hashCode and both constructors.
 */
package com.ralmero.adapter.model.adapter;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GeneralTsData implements TsData {
    private long ts;
    private short status;
    private Optional<Double> doubleValue;
    private Optional<Long> longValue;
    private Optional<Boolean> booleanValue;
    private Optional<String> stringValue;
    private Optional<String> blobValue;
}
