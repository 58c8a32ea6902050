/*
 * Groups all samples for one tag name into a list, with Lombok-generated accessors and
 * constructors.
 */
package com.ralmero.adapter.model.adapter;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TsPointDataList {
    private String tagName;
    private List<GeneralTsData> tsDataList;
}
