/*
 * Describes a time-series read: target point, time range, interval, row limit, interpolation mode
 * and explicit dates.
 */
package com.ralmero.adapter.model.adapter;

import com.ralmero.adapter.common.constant.Interpolation;

import java.util.Date;

public interface TsQuery {
    TsPoint getTsPoint();

    long getStartTs();

    long getEndTs();

    int getInterval();

    int getLimit();

    Interpolation getInterpolation();

    Date[] getDateArray();
}
