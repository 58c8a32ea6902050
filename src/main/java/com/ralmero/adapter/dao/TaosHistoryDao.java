/*
 * Reads and writes point history in a time-series SQL database whose tables are named by point id,
 * with a point_time column and value columns such as value_double. It builds SQL text and runs it
 * over JDBC connections from TaosConfiguration. Typed history reads dispatch on the point's data
 * type to one reader per type; each reader builds its query through getHistorySql and closes its
 * connection in finally. Statistic reads aggregate avg, max and min per interval window, and
 * writes are sent as a single insert statement. Cross-section reads submit one task per point to
 * the shared executor and merge the maps those tasks return.
 */
package com.ralmero.adapter.dao;

import com.ralmero.adapter.common.config.TaosConfiguration;
import com.ralmero.adapter.common.config.ThreadPoolTaskConfig;
import com.ralmero.adapter.common.constant.Interpolation;
import com.ralmero.adapter.common.exception.WisdomException;
import com.ralmero.adapter.model.adapter.BooleanTsData;
import com.ralmero.adapter.model.adapter.DoubleStatData;
import com.ralmero.adapter.model.adapter.DoubleTsData;
import com.ralmero.adapter.model.adapter.LongTsData;
import com.ralmero.adapter.model.adapter.StringTsData;
import com.ralmero.adapter.model.adapter.TsData;
import com.ralmero.adapter.model.adapter.TsDataType;
import com.ralmero.adapter.model.adapter.TsPoint;
import com.ralmero.adapter.model.adapter.TsPointData;
import com.ralmero.adapter.model.adapter.TsQuery;
import com.ralmero.adapter.timeseries.TaosDao;
import com.ralmero.adapter.timeseries.dao.IHistoryDao;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@TaosDao
public class TaosHistoryDao implements IHistoryDao {

    private static final Logger log = LoggerFactory.getLogger(TaosHistoryDao.class);


    //一天的时长
    private long day_time = 24 * 60 * 60 * 1000L;
    //一月时长
    private long month_time = day_time * 30;
    //半年时长
    private long half_year_time = month_time * 6;
    //一年时长（公历365天）
    private long year_time = day_time * 365;


    /**
     * Supplies a fresh connection on each getConnect call. The readers and writers close theirs in
     * finally, and getHistorySection passes one connection to each task it creates.
     */
    @Autowired
    private TaosConfiguration config;

    /**
     * Provides the executor that runs the per-point section tasks concurrently.
     */
    @Autowired
    private ThreadPoolTaskConfig taskConfig;


    /**
     * Picks the reader from the point's data type. Any type other than the four checked, including
     * null, falls back to the double reader.
     */
    @Override
    public List<TsData> getTsDataHistory(TsQuery tsQuery) throws Exception {
        if (tsQuery.getTsPoint().getTsDataType() == TsDataType.DOUBLE) {
            return getDoubleTsDataHistory(tsQuery);
        }
        if (tsQuery.getTsPoint().getTsDataType() == TsDataType.BOOLEAN) {
            return getBooleanTsDataHistory(tsQuery);
        }
        if (tsQuery.getTsPoint().getTsDataType() == TsDataType.STRING) {
            return getStringTsDataHistory(tsQuery);
        }
        if (tsQuery.getTsPoint().getTsDataType() == TsDataType.LONG) {
            return getLongTsDataHistory(tsQuery);
        }
        return getDoubleTsDataHistory(tsQuery);
    }

    @Override
    public List<DoubleStatData> getDoubleStatDataHistory(TsQuery tsQuery) throws Exception {
        // Only DOUBLE points can be aggregated. Other types throw before any connection is opened.
        if (tsQuery.getTsPoint().getTsDataType() != TsDataType.DOUBLE) {
            throw new WisdomException("无效的数据类型：" + tsQuery.getTsPoint().getTsDataType());
        }
        List<DoubleStatData> result = new ArrayList<>();
        Connection connect = config.getConnect();
        try {
            Statement st = connect.createStatement();
            String point = tsQuery.getTsPoint().getId();
            StringBuilder sb = new StringBuilder();
            // For point "p1" with interval 60 this produces "select
            // avg(value_double),max(value_double),min(value_double) from p1 where point_time>='…'
            // and point_time<='…' interval(60s)". Both bounds are inclusive and are formatted in
            // the JVM's default time zone.
            sb.append("select avg(value_double),max(value_double),min(value_double) from ").append(point);
            sb.append(" where point_time>='").append(DateFormatUtils.format(tsQuery.getStartTs(), "yyyy-MM-dd HH:mm:ss:SSS"));
            sb.append("' and point_time<='").append(DateFormatUtils.format(tsQuery.getEndTs(), "yyyy-MM-dd HH:mm:ss:SSS"));
            sb.append("' interval(").append(tsQuery.getInterval()).append("s)");
            ResultSet rs = st.executeQuery(sb.toString());
            // Column 1 is read as each window's timestamp, and columns 2 to 4 follow the select
            // order: avg, max, min. Stat values use 1 as the second constructor argument, while
            // the raw readers use 0.
            while (rs.next()) {
                DoubleTsData avgData = new DoubleTsData(rs.getLong(1), (short) 1, rs.getDouble(2));
                DoubleTsData maxData = new DoubleTsData(rs.getLong(1), (short) 1, rs.getDouble(3));
                DoubleTsData minData = new DoubleTsData(rs.getLong(1), (short) 1, rs.getDouble(4));
                DoubleStatData statData = new DoubleStatData(avgData, maxData, minData);
                result.add(statData);
            }
        } catch (Exception e) {
            // A failure part-way through returns the windows already read instead of throwing, and
            // the finally block still closes the connection.
            log.error("查询统计数据失败", e);
            return result;
        } finally {
            if (connect != null) {
                connect.close();
            }
        }
        return result;
    }

    @Override
    public boolean writeHistoryValue(List<TsPointData> dataList) throws Exception {
        boolean flag = false;
        Connection connect = config.getConnect();
        try {
            Statement st = connect.createStatement();
            StringBuilder sb = new StringBuilder();
            // All points go into one statement of the form "insert into p1 values (1000,1.5)".
            // Each point adds a table name and a value tuple, and the timestamp is appended as raw
            // epoch milliseconds, not as a formatted string.
            sb.append("insert into ");
            for (TsPointData obj : dataList) {
                long time = obj.getTsData().getTs();
                String point = obj.getTagName();
                // Only the double value is written. If getDoubleValue().get() throws for an entry,
                // the whole batch is abandoned and false is returned.
                double value = obj.getTsData().getDoubleValue().get();
                sb.append(point).append(" values (");
                sb.append(time).append(",").append(value).append(")");
            }
            // The write counts as successful when the database reports at least one affected row.
            flag = st.executeUpdate(sb.toString()) > 0;
        } catch (Exception e) {
            log.error("写入历史数据失败", e);
            return flag;
        } finally {
            if (connect != null) {
                connect.close();
            }
        }
        return flag;
    }

    @Override
    public Map<String, TsData> getHistorySection(List<TsPoint> tsPoints, Long ts) throws Exception {
        // Points are grouped by data type before any tasks are built.
        Map<String, TsData> result = new HashMap<>();
        //按数据类型进行分组
        Map<TsDataType, List<TsPoint>> pointGroup = tsPoints.stream().collect(Collectors.groupingBy(TsPoint::getTsDataType));
        //异步返回结果（有序）
        List<Future<Map<String, TsData>>> results = new LinkedList<>();
        for (Map.Entry<TsDataType, List<TsPoint>> entry : pointGroup.entrySet()) {
            String[] tagNames = entry.getValue().stream().map(TsPoint::getId).toArray(String[]::new);
            // DOUBLE, LONG and STRING tasks carry their group's type, and BOOLEAN is handled in
            // its own block. Points of any other type get no task and are missing from the result.
            if (entry.getKey() == TsDataType.DOUBLE || entry.getKey() == TsDataType.LONG || entry.getKey() == TsDataType.STRING) {
                for (String tag : tagNames) {
                    String sql = getSectionSql(tag, ts);
                    // Each task receives its own connection, opened here on the calling thread
                    // before the task is submitted.
                    TaskCallable task = new TaskCallable(config.getConnect(), sql, ts, tag, entry.getKey());
                    Future<Map<String, TsData>> submit = taskConfig.getExecutor().submit(task);
                    results.add(submit);
                }
            }
            if (entry.getKey() == TsDataType.BOOLEAN) {
                for (String tag : tagNames) {
                    String sql = getSectionSql(tag, ts);
                    TaskCallable task = new TaskCallable(config.getConnect(), sql, ts, tag, TsDataType.BOOLEAN);
                    Future<Map<String, TsData>> submit = taskConfig.getExecutor().submit(task);
                    results.add(submit);
                }
            }
        }
        // Waits on the futures in submission order. A failed task's exception comes out of get()
        // and propagates from this method. putAll lets a later map overwrite an earlier one for
        // the same tag.
        for (int i = 0; i < results.size(); i++) {
            result.putAll(results.get(i).get());
        }
        return result;
    }

    public List<TsData> getDoubleTsDataHistory(TsQuery tsQuery) throws Exception {
        List<TsData> tsDataList = new ArrayList<>();
        Connection connect = config.getConnect();
        try {
            Statement st = connect.createStatement();
            String sql = getHistorySql(tsQuery);
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                // Column 1 is the timestamp and column 2 the value. That holds for both the RAW
                // and SNAP query shapes built by getHistorySql.
                tsDataList.add(new DoubleTsData(rs.getLong(1), (short) 0, rs.getDouble(2)));
            }
        } catch (Exception e) {
            log.error("查询历史数据失败", e);
            return tsDataList;
        } finally {
            if (connect != null) {
                connect.close();
            }
        }
        return tsDataList;
    }

    public List<TsData> getLongTsDataHistory(TsQuery tsQuery) throws Exception {
        List<TsData> tsDataList = new ArrayList<>();
        Connection connect = config.getConnect();
        try {
            Statement st = connect.createStatement();
            String sql = getHistorySql(tsQuery);
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                // Same flow as the double reader, but column 2 is read with getLong.
                tsDataList.add(new LongTsData(rs.getLong(1), (short) 0, rs.getLong(2)));
            }
        } catch (Exception e) {
            log.error("查询历史数据失败", e);
            return tsDataList;
        } finally {
            if (connect != null) {
                connect.close();
            }
        }
        return tsDataList;
    }


    public List<TsData> getBooleanTsDataHistory(TsQuery tsQuery) throws Exception {
        List<TsData> tsDataList = new ArrayList<>();
        Connection connect = config.getConnect();
        try {
            Statement st = connect.createStatement();
            String sql = getHistorySql(tsQuery);
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                // Same flow as the double reader, but column 2 is read with getBoolean.
                tsDataList.add(new BooleanTsData(rs.getLong(1), (short) 0, rs.getBoolean(2)));
            }
        } catch (Exception e) {
            log.error("查询历史数据失败", e);
            return tsDataList;
        } finally {
            if (connect != null) {
                connect.close();
            }
        }
        return tsDataList;
    }


    public List<TsData> getStringTsDataHistory(TsQuery tsQuery) throws Exception {
        List<TsData> tsDataList = new ArrayList<>();
        Connection connect = config.getConnect();
        try {
            Statement st = connect.createStatement();
            String sql = getHistorySql(tsQuery);
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                // Same flow as the double reader, but column 2 is read with getString.
                tsDataList.add(new StringTsData(rs.getLong(1), (short) 0, rs.getString(2)));
            }
        } catch (Exception e) {
            log.error("查询历史数据失败", e);
            return tsDataList;
        } finally {
            if (connect != null) {
                connect.close();
            }
        }
        return tsDataList;
    }


    /**
     * RAW selects every row in [start, end], inclusive at both ends. SNAP takes the last
     * value_double in each interval window over [start, end). Windows with no data are filled from
     * the next window's value, so with interval 60 an empty minute shows the following minute's
     * last value.
     */
    private String getHistorySql(TsQuery tsQuery) throws WisdomException {
        String point = tsQuery.getTsPoint().getId();
        StringBuilder sb = new StringBuilder();
        if (tsQuery.getInterpolation() == Interpolation.RAW) {
            sb.append("select * from ").append(point);
            sb.append(" where point_time>='").append(DateFormatUtils.format(tsQuery.getStartTs(), "yyyy-MM-dd HH:mm:ss:SSS"));
            sb.append("' and point_time<='").append(DateFormatUtils.format(tsQuery.getEndTs(), "yyyy-MM-dd HH:mm:ss:SSS"));
            sb.append("'");
        } else if (tsQuery.getInterpolation() == Interpolation.SNAP) {
            // SNAP needs a non-empty date array even though the SQL built below does not use it.
            if (tsQuery.getDateArray() == null || tsQuery.getDateArray().length <= 0) {
                throw new WisdomException("无效的查询条件！");
            }
            // 按时间间隔取每段最后一个值，空缺用后一个值填充，得到快照数据
            sb.append("select last(value_double) from ").append(point);
            sb.append(" where point_time>='").append(DateFormatUtils.format(tsQuery.getStartTs(), "yyyy-MM-dd HH:mm:ss:SSS"));
            sb.append("' and point_time<'").append(DateFormatUtils.format(tsQuery.getEndTs(), "yyyy-MM-dd HH:mm:ss:SSS"));
            sb.append("' interval(").append(tsQuery.getInterval()).append("s) fill(next)");
        } else {
            // Any interpolation other than RAW or SNAP is rejected instead of defaulting to a
            // query.
            throw new WisdomException("Golden不支持历史数据插值方法：" + tsQuery.getInterpolation());
        }

        return sb.toString();
    }


    /**
     * Looks for the newest row at or before ts, searching back half_year_time. That is 6 × 30 × 24
     * h, or 15,552,000,000 ms, so a point whose last row is older than that gives no row.
     */
    private String getSectionSql(String tag, long ts) {
        StringBuilder sb = new StringBuilder();
        sb.append("select last_row(*) from ").append(tag);
        sb.append(" where point_time>=");
        sb.append("'" + DateFormatUtils.format(ts - half_year_time, "yyyy-MM-dd HH:mm:ss:SSS") + "'");
        sb.append(" and point_time <='" + DateFormatUtils.format(ts, "yyyy-MM-dd HH:mm:ss:SSS") + "'");
        return sb.toString();
    }


    /**
     * Reads the blob in 1024-byte chunks, decodes each chunk with the default charset, joins the
     * text and encodes it back to bytes. It prints the stack trace and returns null on
     * SQLException or IOException.
     */
    private byte[] getBytes(Blob blob) {
        InputStream ins = null;
        try {
            ins = blob.getBinaryStream();
            byte[] b = new byte[1024];
            int num = 0;
            String res = "";
            while ((num = ins.read(b)) != -1) {
                res += new String(b, 0, num);
            }
            return res.getBytes();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


}
