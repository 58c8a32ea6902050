/*
 * Spring Boot entry point for the data adapter service. It starts the application context with
 * Spring's annotation-driven caching switched on.
 */
package com.ralmero.adapter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

/**
 * @Description: 数据适配
 */

@SpringBootApplication
@EnableCaching
public class AdapterMain8029 {
    public static void main(String[] args) {
        SpringApplication.run(AdapterMain8029.class, args);
    }

}
