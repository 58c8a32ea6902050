/*
 * Stand-in for TDengine's JDBC driver, for local runs and tests: neither a TDengine server nor its
 * native client can be had here. It is not the vendor's driver. Each database of a
 * jdbc:TAOS://host:port/db URL is an H2 in-memory database (host and port are not used), whose
 * tables are created by stubs/taos-tables.sql, read from the working directory when it exists.
 * Each point is one table (point_time bigint primary key holding epoch milliseconds, value_double
 * of the point's type). Only the statements that this program sends are answered, with
 * TDengine's meaning; any other gives an SQLException.
 */
package com.taosdata.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class TSDBDriver implements Driver {

    private static final String URL_PREFIX = "jdbc:TAOS://";
    private static final String TABLES_SCRIPT = "stubs/taos-tables.sql";

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String database = url.substring(url.lastIndexOf('/') + 1);
        String h2Url = "jdbc:h2:mem:taos_" + database + ";DB_CLOSE_DELAY=-1";
        if (Files.exists(Paths.get(TABLES_SCRIPT))) {
            h2Url += ";INIT=RUNSCRIPT FROM '" + TABLES_SCRIPT + "'";
        }
        Connection h2 = new org.h2.Driver().connect(h2Url, new Properties());
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> method.getName().equals("createStatement") && method.getParameterCount() == 0
                        ? new TaosStatement(h2).proxy() : invoke(method, h2, args));
    }

    /** Calls the method on the H2 object, giving back the exception that it threw. */
    static Object invoke(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 0;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
