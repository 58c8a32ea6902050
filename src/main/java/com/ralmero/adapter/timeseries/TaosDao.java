/*
 * Carries a Spring condition that matches only when the property timeseries.db-type equals taos.
 */
package com.ralmero.adapter.timeseries;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * The condition does not match when the property is absent, because matchIfMissing defaults to
 * false.
 */
@ConditionalOnProperty(prefix = "timeseries", value = "db-type", havingValue = "taos")
public @interface TaosDao {
}
