/*
 * Opens Oracle connections over JDBC. The URL, driver class, user name and password are injected
 * from the standard spring.datasource properties, with defaults when unset. Each getConnection
 * call loads the driver and opens a new, unpooled connection that the caller must close.
 */
package com.ralmero.adapter.common.config;

import java.sql.Connection;
import java.sql.DriverManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Configuration
@Component
public class OracleConfiguration {

    private static final Logger log =  LoggerFactory.getLogger(OracleConfiguration.class);

    /**
     * Reads the same property key as the Hive configuration's tableName but falls back to a
     * different default table.
     */
    @Value("${windturbine.point.table_name:view_tspoint}")
    public String tableName;

    @Value("${spring.datasource.url:jdbc:oracle:thin:@10.83.68.165:1521:gdsj}")
    private String url;

    @Value("${spring.datasource.driver-class-name:oracle.jdbc.OracleDriver}")
    private String driverClass;

    @Value("${spring.datasource.username:gdprod}")
    private String username;

    @Value("${spring.datasource.password:CHANGE_ME}")
    private String password;

    /**
     * 获取连接
     *
     * @return 连接
     */
    public Connection getConnection() {
        Connection conn = null;
        if (conn == null) {
            try {
                // 连接为空时建立连接
                Class.forName(driverClass);
                conn = DriverManager.getConnection(url,username,password);
            } catch (Exception e) {
                // Failures are only printed, leaving conn null as the return value.
                e.printStackTrace();
            }
        }
        return conn;
    }
}
