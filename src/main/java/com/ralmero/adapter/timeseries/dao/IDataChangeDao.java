package com.ralmero.adapter.timeseries.dao;

import com.ralmero.adapter.model.adapter.TsData;
import com.ralmero.adapter.model.adapter.TsPoint;

import java.util.List;
import java.util.Map;

/**
 * Changes are read per topic: registerTopic binds a point list, getTopicDataChange reads its
 * changes, unRegisterTopic ends it.
 */
public interface IDataChangeDao {

    /**
     * 注册监听主题
     * @param topic 主题
     * @param points 监听的测点列表
     */
    void registerTopic(String topic, List<TsPoint> points);

    /**
     * 注销监听主题
     * @param topic 主题
     */
    void unRegisterTopic(String topic);

    /**
     * 获取数据变更
     * @param topic 主题
     * @return 变更的数据
     */
    Map<String, TsData> getTopicDataChange(String topic);

}
