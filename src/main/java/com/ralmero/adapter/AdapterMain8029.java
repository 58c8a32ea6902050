package com.ralmero.adapter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @Description: 数据适配
 */

@SpringBootApplication
public class AdapterMain8029 {
    /**
     * Boots the Spring context; component scanning starts from this package.
     */
    public static void main(String[] args) {
        SpringApplication.run(AdapterMain8029.class, args);
    }

}
