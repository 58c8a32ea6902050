package com.ralmero.adapter.timeseries.dao;

import com.ralmero.adapter.model.adapter.DoubleStatData;
import com.ralmero.adapter.model.adapter.TsData;
import com.ralmero.adapter.model.adapter.TsPoint;
import com.ralmero.adapter.model.adapter.TsPointData;
import com.ralmero.adapter.model.adapter.TsQuery;

import java.util.List;
import java.util.Map;

/**
 * 历史数据接口定义
 */
public interface IHistoryDao {

    /**
     * 获取历史点值, 有模板点和非模板点使用不同参数的查询
     *
     * @param query 查询参数
     * @return 历史点位数据
     * @throws Exception 查询异常
     */
    List<TsData> getTsDataHistory(TsQuery query) throws Exception;

    /**
     * 获取双浮点型点的统计结果, 有模板点和非模板点使用不同参数的查询
     *
     * @param query 查询参数
     * @return 统计结果数据集
     * @throws Exception 查询异常
     */
    List<DoubleStatData> getDoubleStatDataHistory(TsQuery query) throws Exception;

    /**
     * 写入历史数据
     *
     * @param pointDatas 点位数据
     * @return 写入结果
     * @throws Exception 写入异常
     */
    boolean writeHistoryValue(List<TsPointData> pointDatas) throws Exception;

    /**
     * 获取测点的上一次的历史数据
     *
     * @param points 测点
     * @param time 当前的时间
     * @return 历史断面数据
     */
    Map<String, TsData> getHistorySection(List<TsPoint> points, Long time) throws Exception;
}
