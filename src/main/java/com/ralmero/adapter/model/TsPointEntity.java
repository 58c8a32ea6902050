/*
 * Holds one row of the point table and turns it into a BasicTsPoint through toData, copying thing
 * type, thing id, uniform code and tag, and resolving the point's data type from the stored name.
 */
package com.ralmero.adapter.model;

import com.ralmero.adapter.model.adapter.BasicTsPoint;
import com.ralmero.adapter.model.adapter.ToData;
import com.ralmero.adapter.model.adapter.TsDataType;
import com.ralmero.adapter.model.adapter.TsPoint;

import lombok.Data;

/**
 * 测点表记录（id, thing_type, thing_id, uniform_code, data_type, tag）
 */
@Data
public class TsPointEntity implements ToData<TsPoint> {
    /** 测点唯一标识*/
    private String id;
    /** 实体类型*/
    private String thingType;
    /** 实体编码*/
    private String thingId;
    /** 统一编码*/
    private String uniformCode;
    /** 数据类型，TsDataType 的名称，如 DOUBLE*/
    private String dataType;
    /** 标签*/
    private String tag;

    @Override
    public TsPoint toData() {
        // TsDataType.valueOf throws IllegalArgumentException for a name that is no constant and
        // NullPointerException when dataType is null, so a bad row fails here.
        BasicTsPoint point = new BasicTsPoint(id, TsDataType.valueOf(dataType));
        point.setThingType(thingType);
        point.setThingId(thingId);
        point.setUniformCode(uniformCode);
        point.setTag(tag);
        return point;
    }
}
