package com.ralmero.adapter.common.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 线程池配置类，涛思查询任务（TaskCallable）提交到此线程池并行执行
 */
@Configuration
public class ThreadPoolTaskConfig {

    /** 核心线程数*/
    private static final int CORE_POOL_SIZE = 10;
    /** 最大线程数*/
    private static final int MAX_POOL_SIZE = 50;
    /** 队列容量*/
    private static final int QUEUE_CAPACITY = 1000;

    /**
     * Being a @Bean method of a @Configuration class, every call returns the one pool that Spring
     * created and shuts down with the context.
     */
    @Bean
    public ThreadPoolTaskExecutor getExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(CORE_POOL_SIZE);
        executor.setMaxPoolSize(MAX_POOL_SIZE);
        executor.setQueueCapacity(QUEUE_CAPACITY);
        executor.setThreadNamePrefix("taos-task-");
        return executor;
    }
}
