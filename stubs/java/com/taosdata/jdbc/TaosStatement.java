/*
 * Part of the TDengine JDBC driver stand-in (see TSDBDriver): a Statement that answers this
 * program's TDengine statements from the H2 tables, and hands every other call to an H2 statement.
 */
package com.taosdata.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

class TaosStatement implements InvocationHandler {

    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern SERVER_STATUS = Pattern.compile("\\s*select\\s+server_status\\(\\)\\s*", FLAGS);
    private static final Pattern SELECT = Pattern.compile(
            "\\s*select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+?))?"
                    + "(?:\\s+interval\\((\\d+)s\\))?(?:\\s+fill\\((\\w+)\\))?\\s*", FLAGS);
    /**
     * Only point_time against a quoted time string is understood, so a numeric time or a condition
     * on a value column gives an SQLException here, though TDengine accepts both.
     */
    private static final Pattern CONDITION = Pattern.compile("point_time\\s*(>=|<=|<|>|=)\\s*'([^']*)'", FLAGS);
    private static final Pattern INSERT = Pattern.compile("\\s*insert\\s+into\\s+(.*)", FLAGS);
    /**
     * Each table here takes exactly one (time, value) tuple, the time as integer epoch
     * milliseconds; TDengine also accepts several tuples per table and quoted or now() times,
     * which give an SQLException here.
     */
    private static final Pattern VALUES = Pattern.compile(
            "\\G\\s*(\\w+)\\s+values\\s*\\(\\s*(-?\\d+)\\s*,\\s*('(?:[^'\\\\]|\\\\.)*'|[^\\s,()']+)\\s*\\)", FLAGS);
    /** The time format in which the program writes its conditions, in the default time zone. */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";

    private final Connection h2;
    private final Statement delegate;
    private ResultSet resultSet;
    private int updateCount = -1;

    TaosStatement(Connection h2) throws SQLException {
        this.h2 = h2;
        this.delegate = h2.createStatement();
    }

    Statement proxy() {
        return (Statement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Statement.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        boolean sqlOnly = method.getParameterCount() == 1 && method.getParameterTypes()[0] == String.class;
        switch (sqlOnly ? method.getName() : "") {
            case "executeQuery":
                return query((String) args[0]);
            case "executeUpdate":
                return insert((String) args[0]);
            case "execute":
                resultSet = null;
                updateCount = -1;
                if (INSERT.matcher((String) args[0]).matches()) {
                    updateCount = insert((String) args[0]);
                    return false;
                }
                resultSet = query((String) args[0]);
                return true;
            default:
                break;
        }
        if (method.getName().equals("getResultSet")) {
            return resultSet;
        }
        if (method.getName().equals("getUpdateCount")) {
            return updateCount;
        }
        return TSDBDriver.invoke(method, delegate, args);
    }

    /** insert into T1 values (ts,v)T2 values (ts,v) ...: one row per table, all or none. */
    private int insert(String sql) throws SQLException {
        Matcher statement = INSERT.matcher(sql);
        if (!statement.matches()) {
            throw new SQLException("syntax error: " + sql);
        }
        String rows = statement.group(1);
        Matcher row = VALUES.matcher(rows);
        List<Object[]> values = new ArrayList<>();
        int end = 0;
        while (row.find()) {
            values.add(new Object[]{row.group(1), Long.parseLong(row.group(2)), literal(row.group(3))});
            end = row.end();
        }
        if (values.isEmpty() || !rows.substring(end).trim().isEmpty()) {
            throw new SQLException("syntax error: " + sql);
        }
        h2.setAutoCommit(false);
        try {
            for (Object[] value : values) {
                try (PreparedStatement ps = h2.prepareStatement(
                        "merge into " + value[0] + " (point_time, value_double) key (point_time) values (?, ?)")) {
                    ps.setLong(1, (Long) value[1]);
                    ps.setObject(2, value[2]);
                    ps.executeUpdate();
                }
            }
            h2.commit();
        } catch (SQLException e) {
            h2.rollback();
            throw e;
        } finally {
            h2.setAutoCommit(true);
        }
        return values.size();
    }

    private static Object literal(String text) throws SQLException {
        if (text.startsWith("'")) {
            return text.substring(1, text.length() - 1).replaceAll("\\\\(.)", "$1");
        }
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
            return Boolean.valueOf(text);
        }
        try {
            return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : (Object) Double.valueOf(text);
        } catch (NumberFormatException e) {
            throw new SQLException("invalid value: " + text);
        }
    }

    private ResultSet query(String sql) throws SQLException {
        if (SERVER_STATUS.matcher(sql).matches()) {
            SimpleResultSet rs = new SimpleResultSet();
            rs.addColumn("server_status()", Types.INTEGER, 10, 0);
            // The status is a fixed 1 and no server is asked, whereas TDengine's server_status()
            // reports on the server it is connected to.
            rs.addRow(1);
            return rs;
        }
        Matcher m = SELECT.matcher(sql);
        if (!m.matches()) {
            throw new SQLException("syntax error: " + sql);
        }
        String columns = m.group(1).replaceAll("\\s", "").toLowerCase();
        String interval = m.group(4);
        String fill = m.group(5);
        // bounds[0] the first and bounds[1] the last millisecond that the conditions let in
        long[] bounds = {Long.MIN_VALUE, Long.MAX_VALUE};
        List<Long> params = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        if (m.group(3) != null) {
            for (String condition : m.group(3).split("(?i)\\s+and\\s+")) {
                Matcher c = CONDITION.matcher(condition.trim());
                if (!c.matches()) {
                    throw new SQLException("syntax error: " + condition);
                }
                long time = parseTime(c.group(2));
                String op = c.group(1);
                where.append(where.length() == 0 ? " where " : " and ").append("point_time ").append(op).append(" ?");
                params.add(time);
                if (op.startsWith(">")) {
                    bounds[0] = Math.max(bounds[0], op.equals(">") ? time + 1 : time);
                }
                if (op.startsWith("<")) {
                    bounds[1] = Math.min(bounds[1], op.equals("<") ? time - 1 : time);
                }
                if (op.equals("=")) {
                    bounds[0] = Math.max(bounds[0], time);
                    bounds[1] = Math.min(bounds[1], time);
                }
            }
        }
        boolean lastRow = columns.equals("last_row(*)");
        String select = "select point_time, value_double from " + m.group(2) + where
                + (lastRow ? " order by point_time desc limit 1" : " order by point_time");
        try (PreparedStatement ps = h2.prepareStatement(select)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setLong(i + 1, params.get(i));
            }
            try (ResultSet rows = ps.executeQuery()) {
                if (interval == null && fill == null && (lastRow || columns.equals("*"))) {
                    return copy(rows);
                }
                long step = interval == null ? 0 : Long.parseLong(interval) * 1000L;
                if (step > 0 && "next".equalsIgnoreCase(fill) && columns.equals("last(value_double)")) {
                    return snapshot(rows, step, bounds);
                }
                if (step > 0 && fill == null && columns.equals("avg(value_double),max(value_double),min(value_double)")) {
                    return statistics(rows, step);
                }
            }
        }
        // TDengine answers many more queries, such as count() or other fill modes, but here
        // anything beyond raw rows, last_row(*), last with fill(next) and avg, max and min per
        // interval throws.
        throw new SQLException("unsupported statement: " + sql);
    }

    private static long parseTime(String text) throws SQLException {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        format.setLenient(false);
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            throw new SQLException("invalid time: " + text);
        }
    }

    private static SimpleResultSet resultOf(ResultSetMetaData meta, String... names) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn(names[0], Types.BIGINT, 19, 0);
        for (int i = 1; i < names.length; i++) {
            if (meta == null) {
                rs.addColumn(names[i], Types.DOUBLE, 17, 0);
            } else {
                rs.addColumn(names[i], meta.getColumnType(2), meta.getPrecision(2), meta.getScale(2));
            }
        }
        return rs;
    }

    private static SimpleResultSet copy(ResultSet rows) throws SQLException {
        SimpleResultSet rs = resultOf(rows.getMetaData(), "point_time", "value_double");
        while (rows.next()) {
            rs.addRow(rows.getLong(1), rows.getObject(2));
        }
        return rs;
    }

    /** Each window from the first to the last bound: its start and its last value, else the next window's. */
    private static SimpleResultSet snapshot(ResultSet rows, long step, long[] bounds) throws SQLException {
        if (bounds[0] == Long.MIN_VALUE || bounds[1] == Long.MAX_VALUE) {
            throw new SQLException("a time range is required for fill");
        }
        Map<Long, Object> last = new TreeMap<>();
        while (rows.next()) {
            last.put(Math.floorDiv(rows.getLong(1), step) * step, rows.getObject(2));
        }
        SimpleResultSet rs = resultOf(rows.getMetaData(), "ts", "last(value_double)");
        List<Object[]> windows = new ArrayList<>();
        Object next = null;
        for (long start = Math.floorDiv(bounds[1], step) * step; start >= Math.floorDiv(bounds[0], step) * step; start -= step) {
            next = last.getOrDefault(start, next);
            windows.add(new Object[]{start, next});
        }
        Collections.reverse(windows);
        windows.forEach(rs::addRow);
        return rs;
    }

    /** Each window that has rows: its start, then the average, largest and smallest value. */
    private static SimpleResultSet statistics(ResultSet rows, long step) throws SQLException {
        // sum, count, max, min of each window
        Map<Long, double[]> windows = new TreeMap<>();
        while (rows.next()) {
            double value = rows.getDouble(2);
            if (rows.wasNull()) {
                continue;
            }
            windows.merge(Math.floorDiv(rows.getLong(1), step) * step, new double[]{value, 1, value, value},
                    (a, b) -> new double[]{a[0] + b[0], a[1] + b[1], Math.max(a[2], b[2]), Math.min(a[3], b[3])});
        }
        SimpleResultSet rs = resultOf(null, "ts", "avg(value_double)", "max(value_double)", "min(value_double)");
        windows.forEach((start, w) -> rs.addRow(start, w[0] / w[1], w[2], w[3]));
        return rs;
    }
}
