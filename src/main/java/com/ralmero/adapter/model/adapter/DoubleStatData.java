/*
 * Groups the average, maximum and minimum of a double series, each with its own timestamp.
 */
package com.ralmero.adapter.model.adapter;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Double统计数据集
 */
@Getter
@AllArgsConstructor
public class DoubleStatData {
    private DoubleTsData avg;
    private DoubleTsData max;
    private DoubleTsData min;
}
