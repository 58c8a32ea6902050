package com.ralmero.adapter.timeseries.dao;

import com.ralmero.adapter.model.adapter.TsData;
import com.ralmero.adapter.model.adapter.TsPoint;
import com.ralmero.adapter.model.adapter.TsPointData;

import java.util.List;
import java.util.Map;

/**
 * 最新数据接口定义
 */
public interface ILatestDao {

    /**
     * 获取最新点值
     *
     * @param points 测点
     * @return 最新数据
     * @throws Exception 查询异常
     */
    Map<String, TsData> getTsDataLatest(List<TsPoint> points) throws Exception;

    /**
     * 写入浮点型最新数据
     *
     * @param pointDatas 点位数据
     * @return 写入成功的条数
     * @throws Exception 写入异常
     */
    int writeDoubleLatest(List<TsPointData> pointDatas) throws Exception;

    /**
     * 写入字符串最新数据
     *
     * @param pointDatas 点位数据
     * @return 写入成功的条数
     * @throws Exception 写入异常
     */
    int writeStringLatest(List<TsPointData> pointDatas) throws Exception;

    /**
     * 写入boolean最新数据
     *
     * @param pointDatas 点位数据
     * @return 写入成功的条数
     * @throws Exception 写入异常
     */
    int writeBooleanLatest(List<TsPointData> pointDatas) throws Exception;

    /**
     * 写入long最新数据
     *
     * @param pointDatas 点位数据
     * @return 写入成功的条数
     * @throws Exception 写入异常
     */
    int writeLongLatest(List<TsPointData> pointDatas) throws Exception;

    /**
     * 写入最新数据
     *
     * @param pointDatas 点位数据
     * @return 写入结果
     * @throws Exception 写入异常
     */
    boolean writeLatest(List<TsPointData> pointDatas) throws Exception;

}
