/*
 * Converts an implementing object into a value of type T.
 */
package com.ralmero.adapter.model.adapter;

public interface ToData<T> {
    T toData();
}
