/*
 * Describes one point: its unique id and data type, plus optional thing and code descriptors.
 */
package com.ralmero.adapter.model.adapter;

import lombok.Data;

@Data
public class BasicTsPoint implements TsPoint {

    /**
     * 标点唯一标识
     */
    private final String id;
    /**
     * 数据类型
     */
    private TsDataType tsDataType;

    private String thingId;
    private String thingType;
    private String uniformCode;
    private String tag;

    /**
     * Only id and type are set here; the descriptor fields stay null until their Lombok setters
     * are called. Id is final, so it has no setter.
     */
    public BasicTsPoint(String id, TsDataType tsDataType) {
        this.id = id;
        this.tsDataType = tsDataType;
    }

    /**
     * 标点唯一标识
     * @return
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * 数据类型
     * @return
     */
    @Override
    public TsDataType getTsDataType() {
        return tsDataType;
    }

    @Override
    public String getUniformCode() {
        return uniformCode;
    }

    @Override
    public String getThingId() {
        return thingId;
    }

    @Override
    public String getThingType() {
        return thingType;
    }

    /**
     * Prints only id and type, replacing the Lombok-generated toString, while equals and hashCode
     * still cover all fields.
     */
    @Override
    public String toString(){
        return  "BasicTsPoint{"+
                "id='" + id + "'"+
                ", dataType='" + getTsDataType() + "'"+
                "}";
    }

    @Override
    public String getTag() {
        return tag;
    }

}
