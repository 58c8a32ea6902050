/*
 * Holds MongoDB client settings read from Spring properties, each with a default when unset. Every
 * value is kept as a String, including the port, the counts and the timeouts, so whoever uses them
 * has to parse the numeric ones.
 */
package com.ralmero.adapter.common.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * MongoDB配置类
 */
@Configuration
@Component
public class MongodbConfiguration {

    private static final Logger log =  LoggerFactory.getLogger(MongodbConfiguration.class);

    @Value("${mongodb.mongodb_ip:10.83.68.94}")
    public String mongodb_ip;
    @Value("${mongodb.mongodb_port:27017}")
    public String mongodb_port;
    @Value("${mongodb.mongodb_perHost:200}")
    public String mongodb_perHost;
    @Value("${mongodb.mongodb_threadsAllowed:200}")
    public String mongodb_threadsAllowed;
    @Value("${mongodb.mongodb_connectTimeout:60000}")
    public String mongodb_connectTimeout;
    @Value("${mongodb.mongodb_maxWaitTime:60000}")
    public String mongodb_maxWaitTime;
    @Value("${mongodb.mongodb_socketTimeout:60000}")
    public String mongodb_socketTimeout;
}
