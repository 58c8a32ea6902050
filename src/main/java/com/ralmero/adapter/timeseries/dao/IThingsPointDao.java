package com.ralmero.adapter.timeseries.dao;

import com.ralmero.adapter.model.adapter.TsPoint;

import java.util.List;

/**
 * 时序点信息查询接口定义
 */
public interface IThingsPointDao {

    /**
     * 统一编码查询测点
     *
     * @param productId 产品id
     * @param category  点位的类别, 注意空字符串表示无法类别, null表示全部类别
     * @param uniformCodes 编码
     * @return 测点结果集
     */
    List<TsPoint> findTsPointByUniformCodes(String productId, String category, String... uniformCodes);

    /**
     * ID 查询测点
     *
     * @param ids 点ID
     * @return 测点结果集
     */
    List<TsPoint> findTsPointByIds(String... ids);

    /**
     * thing ID 查询测点
     *
     * @param thingIds 带查询的设备ID列表
     * @return 测点结果集
     */
    List<TsPoint> findTsPointByThingIds(String productId, String category, String... thingIds);

    /**
     * ID 查询测点
     *
     * @param id 带查询的点ID
     * @return 测点记录
     */
    TsPoint findTsPointById(String id);

    /**
     * 获取所有的测点信息
     *
     * @return 测点的结果
     */
    List<TsPoint> getAllTsPoint();
}
