/*
 * Hands out connections from one Druid pool over the TAOS JDBC driver, and that pool is shared by
 * the whole process. getConnect builds the pool on first use from the injected host, port,
 * credentials, database and pool sizes. It then borrows a connection, which the caller must close.
 */
package com.ralmero.adapter.common.config;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * 涛思数据库配置类
 */
@Configuration
@Component
public class TaosConfiguration {

    private static final Logger log =  LoggerFactory.getLogger(TaosConfiguration.class);

    /** 服务器IP*/
    @Value("${taos.server_ip:127.0.0.1}")
    private String serverIp;
    /** 端口号*/
    @Value("${taos.server_port:6030}")
    private int serverPort;
    /** 用户名*/
    @Value("${taos.user_name:root}")
    private String userName;
    /** 密码*/
    @Value("${taos.password:taosdata}")
    private String password;
    /** 数据库最小连接池大小*/
    @Value("${taos.pool_size:2}")
    private int poolSize;
    /** 数据库最大连接池*/
    @Value("${taos.max_pool_size:3}")
    private int maxPoolSize;
    /** 数据库*/
    @Value("${taos.database:hebei}")
    private String database;

    /**
     * Static, so one pool serves every instance, and it uses the settings of whichever instance
     * first calls getConnect.
     */
    private static DataSource dataSource = null;

    public Connection getConnect(){
        synchronized (TaosConfiguration.class) {
            if (null == dataSource) {
                dataSource = getDataSource();
            }
        }
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            // On failure, such as waiting 30000 ms while all connections are busy, the error is
            // printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    private DataSource getDataSource(){
        String url = "jdbc:TAOS://"+serverIp+":"+serverPort+"/"+database;
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setDriverClassName("com.taosdata.jdbc.TSDBDriver");
        dataSource.setUrl(url);
        dataSource.setUsername(userName);
        dataSource.setPassword(password);
        // With the defaults of 2 and 3, the pool opens 2 connections, keeps 2 idle and grows to at
        // most 3.
        dataSource.setInitialSize(poolSize);
        dataSource.setMinIdle(poolSize);
        dataSource.setMaxActive(maxPoolSize);
        dataSource.setMaxWait(30000);
        dataSource.setRemoveAbandoned(true);
        dataSource.setRemoveAbandonedTimeoutMillis(60000);
        dataSource.setValidationQuery("select server_status()");
        log.info("涛思数据源初始化成功……");
        return dataSource;
    }
}
