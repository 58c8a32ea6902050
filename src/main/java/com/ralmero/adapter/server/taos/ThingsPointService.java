/*
 * Looks up time-series point definitions in one configured database table and turns the rows into
 * TsPoint values. The filtering lookups append the table name, add one ? per argument, bind the
 * arguments and read each row's id, thing_type, thing_id, uniform_code and data_type columns into
 * a TsPointEntity. Entity lists are converted through DataUtil; the single-id lookup uses toData.
 * Statement and connection are closed in finally on every path, and SQL errors are printed and
 * turned into a null result.
 */
package com.ralmero.adapter.server.taos;

import com.ralmero.adapter.common.config.OracleConfiguration;
import com.ralmero.adapter.common.util.DataUtil;
import com.ralmero.adapter.model.TsPointEntity;
import com.ralmero.adapter.model.adapter.TsPoint;
import com.ralmero.adapter.timeseries.dao.IThingsPointDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * The lookups share the TsPoints cache, and Spring's default key is built from the arguments
 * only, not the method. getAllTsPoint has no arguments and uses the empty key.
 * findTsPointByThingIds takes arguments of the same form as findTsPointByUniformCodes, so it keeps
 * its own cache. A failed query returns null, which is not cached.
 */
@Service
@CacheConfig(cacheNames = "TsPoints")
public class ThingsPointService implements IThingsPointDao {
    /**
     * Supplies both the connections and the tableName spliced into every query, so all lookups
     * read the same table.
     */
    @Autowired
    private OracleConfiguration config;

    /**
     * Builds a comma-separated run of count question marks for an IN clause; for example, 3 gives
     * "?,?,?", and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The comma goes before every mark except the first, so no trailing separator appears.
            if (i > 0) sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }
    /**
     * Returns the points of one thing, given by type and id, whose uniform code is any of uCodes;
     * N codes produce N+2 bound parameters.
     */
    @Override
    @Cacheable(unless = "#result == null")
    public List<TsPoint> findTsPointByUniformCodes(String thingType, String thingId, String ... uCodes) {
        List<TsPointEntity> list = new ArrayList<>();
        Connection conn = null;
        PreparedStatement st = null;
        try {
            conn = config.getConnection();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ").append(config.tableName);
            // Only the filter values are bound as parameters; the table name comes from
            // configuration as literal SQL text.
            sb.append(" where thing_type = ? and thing_id = ? and uniform_code in (");
            sb.append(placeholders(uCodes.length)).append(")");
            st = conn.prepareStatement(sb.toString());
            // JDBC parameters are 1-based, and slots 1 and 2 take the fixed filters, so code i
            // binds to slot i+3; the first code goes to slot 3.
            st.setString(1, thingType);
            st.setString(2, thingId);
            for (int i = 0; i < uCodes.length; i++) {
                st.setString(i + 3, uCodes[i]);
            }
            // Each row becomes a new entity without the tag column; among these lookups only
            // findTsPointById copies tag.
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                TsPointEntity entity = new TsPointEntity();
                entity.setId(rs.getString("id"));
                entity.setThingType(rs.getString("thing_type"));
                entity.setThingId(rs.getString("thing_id"));
                entity.setUniformCode(rs.getString("uniform_code"));
                entity.setDataType(rs.getString("data_type"));
                list.add(entity);
            }
            // When no rows match, an empty list is handed to DataUtil for conversion.
            return DataUtil.convertDataList(list);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The null checks cover failures before the statement or connection was created. A
            // failure while closing is only printed and does not change the value already being
            // returned.
            try {
                if (st != null) st.close();
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the points whose id is any of tagNames; no fixed filter comes before the IN list, so
     * binding starts at slot 1.
     */
    @Override
    @Cacheable(unless = "#result == null")
    public List<TsPoint> findTsPointByIds(String... tagNames) {
        List<TsPointEntity> list = new ArrayList<>();
        Connection conn = null;
        PreparedStatement st = null;
        try {
            conn = config.getConnection();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ").append(config.tableName);
            sb.append(" where id in (");
            sb.append(placeholders(tagNames.length)).append(")");
            String sql = sb.toString();
            st = conn.prepareStatement(sql);
            for (int i = 0; i < tagNames.length; i++) {
                // Name i binds to slot i+1; for example, three names fill slots 1 to 3.
                st.setString(i + 1, tagNames[i]);
            }
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                TsPointEntity entity = new TsPointEntity();
                entity.setId(rs.getString("id"));
                entity.setThingType(rs.getString("thing_type"));
                entity.setThingId(rs.getString("thing_id"));
                entity.setUniformCode(rs.getString("uniform_code"));
                entity.setDataType(rs.getString("data_type"));
                list.add(entity);
            }
            return DataUtil.convertDataList(list);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (st != null) st.close();
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like the uniform-code lookup with the roles swapped: one uniform code and many thing
     * ids. Its cacheNames overrides the class-level TsPoints cache.
     */
    @Override
    @Cacheable(cacheNames = "TsPointsByThingIds", unless = "#result == null")
    public List<TsPoint> findTsPointByThingIds(String thingType, String uniformCode, String... thingIds){
        List<TsPointEntity> list = new ArrayList<>();
        Connection conn = null;
        PreparedStatement st = null;
        try {
            conn = config.getConnection();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ").append(config.tableName);
            sb.append(" where thing_type = ? and uniform_code = ? and thing_id in (");
            sb.append(placeholders(thingIds.length)).append(")");
            st = conn.prepareStatement(sb.toString());
            st.setString(1, thingType);
            st.setString(2, uniformCode);
            for (int i = 0; i < thingIds.length; i++) {
                // Thing id i binds to slot i+3, after the type and uniform-code filters.
                st.setString(i + 3, thingIds[i]);
            }
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                TsPointEntity entity = new TsPointEntity();
                entity.setId(rs.getString("id"));
                entity.setThingType(rs.getString("thing_type"));
                entity.setThingId(rs.getString("thing_id"));
                entity.setUniformCode(rs.getString("uniform_code"));
                entity.setDataType(rs.getString("data_type"));
                list.add(entity);
            }
            return DataUtil.convertDataList(list);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (st != null) st.close();
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up a single point by id and also copies the tag column.
     */
    @Override
    @Cacheable(unless = "#result == null")
    public TsPoint findTsPointById(String tagName) {
        Connection conn = null;
        PreparedStatement st = null;
        try {
            conn = config.getConnection();
            String sql = "select * from " + config.tableName + " where id = ?";
            st = conn.prepareStatement(sql);
            st.setString(1, tagName);
            ResultSet rs = st.executeQuery();
            // One entity is created before the loop, so each row overwrites the previous fields
            // and the last row wins; with no matching row the empty entity is still passed to
            // toData rather than producing null.
            TsPointEntity entity = new TsPointEntity();
            while (rs.next()) {
                entity.setId(rs.getString("id"));
                entity.setThingType(rs.getString("thing_type"));
                entity.setThingId(rs.getString("thing_id"));
                entity.setUniformCode(rs.getString("uniform_code"));
                entity.setDataType(rs.getString("data_type"));
                entity.setTag(rs.getString("tag"));
            }
            return entity.toData();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (st != null) st.close();
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every row of the table, with no filter and nothing to bind.
     */
    @Override
    @Cacheable(unless = "#result == null")
    public List<TsPoint> getAllTsPoint() {
        List<TsPointEntity> list = new ArrayList<>();
        Connection conn = null;
        Statement st = null;
        try {
            conn = config.getConnection();
            // A plain Statement suffices because the SQL holds no parameters.
            st = conn.createStatement();
            String sql = "select * from " + config.tableName;
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                TsPointEntity entity = new TsPointEntity();
                entity.setId(rs.getString("id"));
                entity.setThingType(rs.getString("thing_type"));
                entity.setThingId(rs.getString("thing_id"));
                entity.setUniformCode(rs.getString("uniform_code"));
                entity.setDataType(rs.getString("data_type"));
                list.add(entity);
            }
            return DataUtil.convertDataList(list);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (st != null) st.close();
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
