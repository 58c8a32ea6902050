/*
 * One-shot task that runs its SQL on the connection it was given and turns the first row into a
 * typed TsData stored under tagName. The result set, statement and connection are closed in
 * finally, so a task must not be run twice. A blank tagName or any exception yields an empty map.
 * A query with no rows yields tagName mapped to null.
 */
package com.ralmero.adapter.dao;

import com.ralmero.adapter.model.adapter.BooleanTsData;
import com.ralmero.adapter.model.adapter.DoubleTsData;
import com.ralmero.adapter.model.adapter.LongTsData;
import com.ralmero.adapter.model.adapter.StringTsData;
import com.ralmero.adapter.model.adapter.TsData;
import com.ralmero.adapter.model.adapter.TsDataType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class TaskCallable implements Callable<Map<String, TsData>> {
    private static final Logger log = LoggerFactory.getLogger(TaskCallable.class);

    private Connection connection;
    private String sql;
    /**数据的时戳**/
    private long time;
    private String tagName;
    private TsDataType type;

    /**
     * The task takes ownership of the connection. A time of 0 or less means the row's first column
     * supplies the timestamp.
     */
    public TaskCallable(Connection connection, String sql, long time, String tagName, TsDataType type) {
        this.connection = connection;
        this.sql = sql;
        this.time = time;
        this.tagName = tagName;
        this.type = type;
    }

    @Override
    public Map<String, TsData> call() throws SQLException {
        TsData tsData = null;
        Statement st = null;
        ResultSet rs = null;
        Map<String, TsData> result = new HashMap<String, TsData>();
        try{
            // The connection is never queried here, but finally still closes it.
            if(!StringUtils.hasText(tagName)){
                return result;
            }
            st = connection.createStatement();
            rs = st.executeQuery(sql);
            while (rs.next()) {
                // Snapshot reads pass 0, so the first column of the row is used, and column 2
                // holds the value.
                if(time <= 0){
                    time = rs.getLong(1);
                }
                if(type == TsDataType.DOUBLE){
                    tsData = new DoubleTsData(time, (short) 0, rs.getDouble(2));
                }
                else if(type == TsDataType.BOOLEAN){
                    tsData = new BooleanTsData(time, (short) 0, rs.getBoolean(2));
                }
                else if(type == TsDataType.STRING){
                    tsData = new StringTsData(time, (short) 0, rs.getString(2));
                }
                else if(type == TsDataType.LONG){
                    tsData = new LongTsData(time, (short) 0, rs.getLong(2));
                }
                // Only the first row is read.
                break;
            }
            // With no rows, or a type not matched above, tsData stays null and is stored under the
            // tag.
            result.put(tagName, tsData);
        } catch (Exception e) {
            // Returning an empty map keeps one failed tag from breaking the caller's merge of all
            // results.
            log.error("查询数据失败：" + sql, e);
            return result;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return result;
    }
}
