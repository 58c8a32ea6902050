/*
 * Opens JDBC connections to the Hive endpoint. The driver class and URL come from Spring
 * properties, with defaults when they are unset. Each call loads the driver and opens a fresh,
 * unpooled connection, which the caller must close.
 */
package com.ralmero.adapter.common.config;

import java.sql.Connection;
import java.sql.DriverManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * hive配置类
 */
@Configuration
@Component
public class HiveConfiguration {

    private static final Logger log =  LoggerFactory.getLogger(HiveConfiguration.class);

    @Value("${windturbine.point.table_name:gyee_tspoint}")
    public String tableName;

    @Value("${hive.url:jdbc:impala://192.168.1.61:21050/default}")
    private String url;

    @Value("${hive.jdbc_driver:com.cloudera.impala.jdbc41.Driver}")
    private String driverClass;

    /**
     * 获取连接
     *
     * @return 连接
     */
    public Connection getConnection() {
        Connection conn = null;
        if (conn == null) {
            // 连接为空时建立连接
            try {
                Class.forName(driverClass);
                conn = DriverManager.getConnection(url);
            } catch (Exception e) {
                // Failures are only printed, so the method returns null and callers must check for
                // it.
                e.printStackTrace();
            }
        }
        return conn;
    }
}
