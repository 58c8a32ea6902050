/*
 * Reads and writes the latest value of time-series points in Taos over JDBC. On the read side,
 * getTsDataLatest groups points by data type and hands each group to a per-type snapshot method.
 * That method submits one TaskCallable per tag to the shared executor, then merges the futures'
 * maps, which are keyed by tag. On the write side, writeLatest groups values by type and calls a
 * per-type writer. Each writer builds a single insert statement covering every tag in its list,
 * runs it on one connection, logs any failure and reports the list size or 0.
 */
package com.ralmero.adapter.dao;

import com.ralmero.adapter.common.config.TaosConfiguration;
import com.ralmero.adapter.common.config.ThreadPoolTaskConfig;
import com.ralmero.adapter.common.exception.WisdomException;
import com.ralmero.adapter.model.adapter.TsData;
import com.ralmero.adapter.model.adapter.TsDataType;
import com.ralmero.adapter.model.adapter.TsPoint;
import com.ralmero.adapter.model.adapter.TsPointData;
import com.ralmero.adapter.timeseries.TaosDao;
import com.ralmero.adapter.timeseries.dao.ILatestDao;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *  最新数据
 */
@Component
@TaosDao
public class TaosLatestDao implements ILatestDao {
    private static final Logger log = LoggerFactory.getLogger(TaosLatestDao.class);

    /**
     * Each connection taken from here is closed by whoever uses it: the writers close theirs in
     * finally, and each snapshot task closes its own.
     */
    @Autowired
    private TaosConfiguration config;
    /**
     * Its executor runs the per-tag snapshot queries concurrently.
     */
    @Autowired
    private ThreadPoolTaskConfig taskConfig;


    /**
     * Result keys are point ids. Collectors.groupingBy throws if any point has a null data type. A
     * DOUBLE, LONG or BOOLEAN group goes to its snapshot method; any other type, STRING included,
     * aborts the whole call.
     */
    @Override
    public  Map<String, TsData> getTsDataLatest(List<TsPoint> tsPoints) throws Exception {
        Map<String, TsData> result = new HashMap<String, TsData>();
        Map<TsDataType, List<TsPoint>> pointGroup =
                tsPoints.stream().collect(Collectors.groupingBy(TsPoint::getTsDataType));
        for(Map.Entry<TsDataType, List<TsPoint>> entry : pointGroup.entrySet()) {
            // Point ids are used as table names in the snapshot SQL.
            String[] tagNames = entry.getValue().stream().map(TsPoint::getId).toArray(String[]::new);
            if(entry.getKey() == TsDataType.DOUBLE) {
                result.putAll(getDoubleTsDataSnapshots(tagNames));
            } else if(entry.getKey() == TsDataType.LONG) {
                result.putAll(getLongTsDataSnapshots(tagNames));
            } else if(entry.getKey() == TsDataType.BOOLEAN) {
                result.putAll(getBooleanTsDataSnapshots(tagNames));
            } else {
                // Groups come out in HashMap order, so values already read for other groups are
                // thrown away with this exception.
                throw new WisdomException("Taos不支持数据类型:"+entry.getKey());
            }
        }
        return result;
    }


    /**
     * Builds one statement for the batch, e.g. a single point p1 at ts 1000 with value 1.5 gives
     * "insert into p1 values (1000,1.5)". The method returns the list size only when executeUpdate
     * reports more than 0 rows. Exceptions while building or running the statement are logged and
     * give 0, but exceptions from getConnect or close propagate. An empty list still sends the
     * bare "insert into " prefix.
     */
    @Override
    public int writeDoubleLatest(List<TsPointData> list) throws Exception
    {
        boolean flag = false;
        Connection connection = config.getConnect();
        try 
        {
            final Statement st = connection.createStatement();
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ");
            for(TsPointData obj : list){
                long time = obj.getTsData().getTs();
                String point = obj.getTagName();
                // If get() throws for one entry, the catch below turns the whole batch into 0.
                double value = obj.getTsData().getDoubleValue().get();
                sb.append(point).append(" values (");
                sb.append(time).append(",").append(value).append(")");
            }
            flag = st.executeUpdate(sb.toString()) > 0;
        } catch (Exception e)
        {
            log.error("写入最新数据失败", e);
        } finally {
            if(connection!=null){
                connection.close();
            }
        }
        return flag?list.size():0;
    }

    /**
     * Same flow as writeDoubleLatest, but each value is quoted and escaped, so it's becomes
     * 'it\'s'. Each entry's values clause ends with a space.
     */
    @Override
    public int writeStringLatest(List<TsPointData> list) throws Exception
    {
        boolean flag = false;
        Connection connection = config.getConnect();
        try 
        {
            final Statement st = connection.createStatement();
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ");
            for(TsPointData obj : list){
                long time = obj.getTsData().getTs();
                String point = obj.getTagName();
                String value = obj.getTsData().getStringValue().get();
                sb.append(point).append(" values (");
                // escape backslashes and quotes inside the string literal
                sb.append(time).append(",'").append(value.replace("\\", "\\\\").replace("'", "\\'")).append("') ");
            }
            flag = st.executeUpdate(sb.toString()) > 0;
        } catch (Exception e)
        {
            log.error("写入最新数据失败", e);
        } finally {
            if(connection!=null){
                connection.close();
            }
        }
        return flag?list.size():0;
    }


    /**
     * Same flow as writeDoubleLatest, with the value appended as true or false.
     */
    @Override
    public int writeBooleanLatest(List<TsPointData> list) throws Exception
    {
        boolean flag = false;
        Connection connection = config.getConnect();
        try 
        {
            final Statement st = connection.createStatement();
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ");
            for(TsPointData obj : list){
                long time = obj.getTsData().getTs();
                String point = obj.getTagName();
                boolean value = obj.getTsData().getBooleanValue().get();
                sb.append(point).append(" values (");
                sb.append(time).append(",").append(value).append(")");
            }
            flag = st.executeUpdate(sb.toString()) > 0;
        } catch (Exception e)
        {
            log.error("写入最新数据失败", e);
        } finally {
            if(connection!=null){
                connection.close();
            }
        }
        return flag?list.size():0;
    }


    /**
     * Same flow as writeDoubleLatest, with the value appended as a long literal.
     */
    @Override
    public int writeLongLatest(List<TsPointData> list) throws Exception
    {
        boolean flag = false;
        Connection connection = config.getConnect();
        try 
        {
            final Statement st = connection.createStatement();
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ");
            for(TsPointData obj : list){
                long time = obj.getTsData().getTs();
                String point = obj.getTagName();
                long value = obj.getTsData().getLongValue().get();
                sb.append(point).append(" values (");
                sb.append(time).append(",").append(value).append(")");
            }
            flag = st.executeUpdate(sb.toString()) > 0;
        } catch (Exception e)
        {
            log.error("写入最新数据失败", e);
        } finally {
            if(connection!=null){
                connection.close();
            }
        }
        return flag?list.size():0;
    }


    /**
     * Each type group is written on its own connection, with no transaction across groups. LONG,
     * BOOLEAN and STRING go to their writers, and every other type goes to writeDoubleLatest. The
     * result is true if any group wrote: for example, 3 doubles succeeding and 2 longs failing
     * gives a count of 3, which returns true.
     */
    @Override
    public boolean writeLatest(List<TsPointData> dataList) throws Exception
    {
        int writeCount = 0;
        Map<TsDataType, List<TsPointData>> pointGroup =
                dataList.stream().collect(Collectors.groupingBy(TsPointData::findDataType));
        for(Map.Entry<TsDataType, List<TsPointData>> entry : pointGroup.entrySet()) {
            List<TsPointData> pointDataList = entry.getValue();
            int count;
            if(entry.getKey() == TsDataType.LONG) {
                count = writeLongLatest(pointDataList);
            } else if(entry.getKey() == TsDataType.BOOLEAN) {
                count = writeBooleanLatest(pointDataList);
            } else if(entry.getKey() == TsDataType.STRING) {
                count = writeStringLatest(pointDataList);
            } else {
                count = writeDoubleLatest(pointDataList);
            }
            writeCount += count;
        }
        return writeCount > 0;
    }


    /**
     * Connections are taken on the calling thread, one per tag, before submitting. Time 0 makes
     * each task take the timestamp from the row's first column. Futures are joined in submit order
     * and get() blocks until each finishes. A repeated tag simply overwrites the same key.
     */
    public Map<String, TsData> getDoubleTsDataSnapshots(String... tagNames) throws Exception{
        Map<String, TsData> tsDataMap = new HashMap<String, TsData>();
        List<Future<Map<String, TsData>>> results = new LinkedList<Future<Map<String, TsData>>>();
        for(String tag: tagNames){
            String sql = "select last_row(*) from " + tag;
            final TaskCallable task = new TaskCallable(config.getConnect(), sql, 0, tag,TsDataType.DOUBLE);
            final Future<Map<String, TsData>> submit = taskConfig.getExecutor().submit(task);
            results.add(submit);
        }
        for(int i = 0 ; i < results.size(); i++){
            // A failed task returns an empty map rather than throwing, so its tag is just absent
            // from the merged result.
            tsDataMap.putAll(results.get(i).get());
        }
        return tsDataMap;
    }


    /**
     * Same as getDoubleTsDataSnapshots, but rows are read as LONG values.
     */
    public Map<String, TsData> getLongTsDataSnapshots(String... tagNames) throws Exception{
        Map<String, TsData> tsDataMap = new HashMap<String, TsData>();
        List<Future<Map<String, TsData>>> results = new LinkedList<Future<Map<String, TsData>>>();
        for(String tag: tagNames){
            String sql = "select last_row(*) from " + tag;
            final TaskCallable task = new TaskCallable(config.getConnect(), sql, 0, tag,TsDataType.LONG);
            final Future<Map<String, TsData>> submit = taskConfig.getExecutor().submit(task);
            results.add(submit);
        }
        for(int i = 0 ; i < results.size(); i++){
            tsDataMap.putAll(results.get(i).get());
        }
        return tsDataMap;
    }


    /**
     * Same as getDoubleTsDataSnapshots, but rows are read as BOOLEAN values.
     */
    public Map<String, TsData> getBooleanTsDataSnapshots(String... tagNames) throws Exception{
        Map<String, TsData> tsDataMap = new HashMap<String, TsData>();
        List<Future<Map<String, TsData>>> results = new LinkedList<Future<Map<String, TsData>>>();
        for(String tag: tagNames){
            String sql = "select last_row(*) from " + tag;
            final TaskCallable task = new TaskCallable(config.getConnect(), sql, 0, tag,TsDataType.BOOLEAN);
            final Future<Map<String, TsData>> submit = taskConfig.getExecutor().submit(task);
            results.add(submit);
        }
        for(int i = 0 ; i < results.size(); i++){
            tsDataMap.putAll(results.get(i).get());
        }
        return tsDataMap;
    }

}
