/*
 * Serves time-series reads and writes: each read first resolves tag names, or a thing type, thing
 * id and uniform codes, into TsPoint records through TsPointService. It then passes those points
 * to the latest or history DAO, wrapping them in a BaseTsQuery for range reads. Every read catches
 * Exception, logs the message and returns null, so callers must check for null. The two write
 * methods call the DAOs directly and let exceptions reach the caller. The uniform-code variants of
 * the latest and section reads re-key the DAO's id-keyed map by each point's uniform code.
 */
package com.ralmero.adapter.server.taos;

import com.ralmero.adapter.common.constant.Interpolation;
import com.ralmero.adapter.common.exception.WisdomException;
import com.ralmero.adapter.model.adapter.BaseTsQuery;
import com.ralmero.adapter.model.adapter.DoubleStatData;
import com.ralmero.adapter.model.adapter.TsData;
import com.ralmero.adapter.model.adapter.TsPoint;
import com.ralmero.adapter.model.adapter.TsPointData;
import com.ralmero.adapter.model.adapter.TsQuery;
import com.ralmero.adapter.timeseries.dao.IHistoryDao;
import com.ralmero.adapter.timeseries.dao.ILatestDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TsDataService {

    private static final Logger log = LoggerFactory.getLogger(TsDataService.class);
    /**
     * Source of current values and target of latest-value writes.
     */
    @Autowired
    private ILatestDao latestDao;
    /**
     * Serves raw, snapshot, stat and section reads and takes history writes.
     */
    @Autowired
    private IHistoryDao historyDao;
    /**
     * Turns names or codes into TsPoint records, answering from its startup cache where it can.
     */
    @Autowired
    private TsPointService tsPointService;

    /**
     * 获取当前值
     *
     * @param tagNames
     *            --- 要获取最新值的点名
     * @return 点当前值集合，出错时返回null
     */
    public Map<String, TsData> getLatest(String... tagNames) {
        // A WisdomException only has its message logged; any other Exception also has its stack
        // trace printed. In both cases the method falls through to return null.
        try {
            // The whole list is passed on unchanged, so names with no matching point simply
            // contribute nothing to the DAO call.
            List<TsPoint> tsPoints = tsPointService.getTsPoint(tagNames);
            return latestDao.getTsDataLatest(tsPoints);
        } catch (WisdomException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按统一编码获取当前值
     *
     * @param uniformCodes
     *            --- 要获取最新值的统一编码
     * @return 以统一编码为键的当前值集合，出错时返回null
     */
    public Map<String, TsData> getLatestByUniformCodes(String thingType, String thingId, String... uniformCodes) {
        try {
            List<TsPoint> pointList = tsPointService.getTsPoint(thingType, thingId, uniformCodes);
            // The DAO result is keyed by point id, while callers of this method expect uniform
            // codes as keys.
            Map<String, TsData> dataMap = latestDao.getTsDataLatest(pointList);
            Map<String, TsData> resultMap = new HashMap<>();
            // Each map entry is compared against every point, so the cost is entries times points.
            // Example: dataMap {"p1": d1} and pointList [(id "p1", code "U01")] gives {"U01": d1}.
            // Entries whose id matches no point are dropped.
            for (Map.Entry<String, TsData> entry : dataMap.entrySet()) {
                for (int i = 0; i < pointList.size(); i++) {
                    if (Objects.equals(entry.getKey(), pointList.get(i).getId())) {
                        resultMap.put(pointList.get(i).getUniformCode(), entry.getValue());
                    }
                }
            }
            return resultMap;
        } catch (WisdomException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param tagName
     *            --- 要获取历史值的点名
     * @param startTs
     *            --- 开始时间 单位ms
     * @param endTs
     *            --- 结束时间 单位ms
     * @return 历史数据值，出错时返回null
     */
    public List<TsData> getHistoryRaw(String tagName, long startTs, long endTs) {
        try {
            // The point comes from the TsPointService cache first and from the DAO otherwise.
            TsPoint tsPoint = tsPointService.getTsPoint(tagName);
            // The three-argument query carries only the time range, with no interval or
            // interpolation, so raw stored values are requested.
            TsQuery tsQuery = new BaseTsQuery(tsPoint, startTs, endTs);
            return historyDao.getTsDataHistory(tsQuery);
        } catch (WisdomException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same raw read, but the point is located by thing type, thing id and uniform code instead of
     * by tag name.
     */
    public List<TsData> getHistoryRaw(String thingType, String thingId, String uniformCode, long startTs, long endTs) {
        try {
            TsPoint tsPoint = tsPointService.getTsPoint(thingType, thingId, uniformCode);
            TsQuery tsQuery = new BaseTsQuery(tsPoint, startTs, endTs);
            return historyDao.getTsDataHistory(tsQuery);
        } catch (WisdomException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取等间隔快照历史值
     * 
     * @param tagName
     *            --- 要获取历史值的点名
     * @param startTs
     *            --- 开始时间 单位ms
     * @param endTs
     *            --- 结束时间 单位ms
     * @param interval
     *            --- 间隔
     * @return 历史数据值 ,interpolation - snap
     */
    public List<TsData> getHistorySnap(String tagName, long startTs, long endTs, int interval) {
        try {
            TsPoint tsPoint = tsPointService.getTsPoint(tagName);
            System.out.println(tsPoint);
            // An equal-interval query using SNAP interpolation; interval is passed through as
            // given.
            TsQuery tsQuery = new BaseTsQuery(tsPoint, startTs, endTs, interval, 0, Interpolation.SNAP);
            return historyDao.getTsDataHistory(tsQuery);
        } catch (WisdomException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按统一编码获取等间隔快照历史值
     * 
     * @param uniformCode
     *            --- 要获取历史值的统一编码
     * @param startTs
     *            --- 开始时间 单位ms
     * @param endTs
     *            --- 结束时间 单位ms
     * @param interval
     *            --- 间隔
     * @return 历史数据值 ,interpolation - snap
     */
    public List<TsData> getHistorySnap(String thingType, String thingId, String uniformCode, long startTs, long endTs,
            int interval) {
        try {
            TsPoint tsPoint = tsPointService.getTsPoint(thingType, thingId, uniformCode);
            // Builds the same query shape as the tag-name overload, so both overloads differ only
            // in how the point is found.
            TsQuery tsQuery = new BaseTsQuery(tsPoint, startTs, endTs, interval, 0, Interpolation.SNAP);
            return historyDao.getTsDataHistory(tsQuery);
        } catch (WisdomException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取指定时间的Stat值
     * 
     * @param tagName
     *            --- 要获取历史值的点名
     * @param startTs
     *            --- 开始时间 单位ms
     * @param endTs
     *            --- 结束时间 单位ms
     * @param interval
     *            --- 间隔
     * @return 历史数据值 ,interpolation - snap
     */
    public List<DoubleStatData> getHistoryStat(String tagName, long startTs, long endTs, int interval) {
        try {
            TsPoint tsPoint = tsPointService.getTsPoint(tagName);

            // The query is identical to the snapshot read; only the DAO method differs, returning
            // DoubleStatData instead of TsData.
            TsQuery tsQuery = new BaseTsQuery(tsPoint, startTs, endTs, interval, 0, Interpolation.SNAP);
            return historyDao.getDoubleStatDataHistory(tsQuery);
        } catch (WisdomException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按统一编码获取指定时间的Stat值
     * 
     * @param uniformCode
     *            --- 要获取历史值的统一编码
     * @param startTs
     *            --- 开始时间 单位ms
     * @param endTs
     *            --- 结束时间 单位ms
     * @param interval
     *            --- 间隔
     * @return 历史数据值 ,interpolation - snap
     */
    public List<DoubleStatData> getHistoryStat(String thingType, String thingId, String uniformCode, long startTs,
            long endTs, int interval) {
        try {
            TsPoint tsPoint = tsPointService.getTsPoint(thingType, thingId, uniformCode);
            // Uses the same SNAP query as the tag-name stat overload.
            TsQuery tsQuery = new BaseTsQuery(tsPoint, startTs, endTs, interval, 0, Interpolation.SNAP);
            return historyDao.getDoubleStatDataHistory(tsQuery);
        } catch (WisdomException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写入时序数据
     *
     * @param dataList
     *            --- 要写入的数据列表
     * @return 写入是否成功
     */
    public boolean writeHistory(List<TsPointData> dataList) throws Exception {
        // There is no try/catch here, unlike the reads, so DAO failures propagate as exceptions
        // instead of turning into null.
        return historyDao.writeHistoryValue(dataList);
    }

    /**
     * 写入最新值
     *
     * @param dataList
     *            --- 要写入的数据列表
     * @return 写入是否成功
     */
    public boolean writeLatest(List<TsPointData> dataList) throws Exception {
        // As with writeHistory, exceptions reach the caller and the DAO's boolean is returned as
        // is.
        return latestDao.writeLatest(dataList);
    }

    /**
     * 获取指定时刻断面数据
     * 
     * @param ts
     *            --- 时刻
     * @param tagNames
     *            --- 要获取断面的点名 可变
     * @return 点断面值集合，出错时返回null
     */
    public Map<String, TsData> getHistorySection(long ts, String... tagNames) {
        try {
            List<TsPoint> tsPoints = tsPointService.getTsPoint(tagNames);
            // The DAO returns one value per point at instant ts, keyed by point id.
            return historyDao.getHistorySection(tsPoints, ts);
        } catch (WisdomException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按统一编码获取指定时刻断面数据
     * 
     * @param ts
     *            --- 时刻
     * @param uniformCode
     *            --- 要获取断面的统一编码 可变
     * @return 以统一编码为键的断面值集合，出错时返回null
     */
    public Map<String, TsData> getHistorySection(long ts, String thingId, String thingType, String... uniformCode)
            throws Exception {
        // Parameters arrive as thingId, thingType, unlike the other overloads; the call below
        // passes them in thingType, thingId order. Although the method declares throws Exception,
        // every Exception is caught here and turned into a null return.
        try {
            List<TsPoint> pointList = tsPointService.getTsPoint(thingType, thingId, uniformCode);
            Map<String, TsData> dataMap = historyDao.getHistorySection(pointList, ts);
            Map<String, TsData> resultMap = new HashMap<>();
            // Re-keys by uniform code exactly as getLatestByUniformCodes does, dropping entries
            // whose id matches no resolved point.
            for (Map.Entry<String, TsData> entry : dataMap.entrySet()) {
                for (int i = 0; i < pointList.size(); i++) {
                    if (Objects.equals(entry.getKey(), pointList.get(i).getId())) {
                        resultMap.put(pointList.get(i).getUniformCode(), entry.getValue());
                    }
                }
            }
            return resultMap;
        } catch (WisdomException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
