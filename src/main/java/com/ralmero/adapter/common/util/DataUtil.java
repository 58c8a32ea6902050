/*
 * Static helpers that map ToData objects to their converted form and quote strings into a
 * comma-separated SQL value list.
 */
package com.ralmero.adapter.common.util;

import com.ralmero.adapter.model.adapter.ToData;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * @Description: 转化工具
 */
public abstract class DataUtil {

    private DataUtil() {
    }

    /**
     * 转数据库实体类集合
     *
     * @param toDataList 拥有转换方法的范围对象
     * @return 数据库对象集合
     */
    public static <T> List<T> convertDataList(Collection<? extends ToData<T>> toDataList) {
        // 一旦泛型的继承关系复杂了，需要注意前者不能略去到某种范型
        return toDataList.stream().map(ToData::toData).collect(Collectors.toList());
    }

    public static <T> T getData(ToData<T> data) {
        // Returns null for a null argument instead of calling toData.
        return Optional.ofNullable(data).isPresent() ? data.toData() : null;
    }

    public static String convertStringToSql(String... content) {
        if (content == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String data : content) {
            // 转义单引号，防止SQL注入
            sb.append("'").append(String.valueOf(data).replace("'", "''")).append("',");
        }
        String sql = sb.toString();
        // Drops the trailing comma, so ("a", "b'c") gives 'a','b''c' and a null element becomes
        // 'null'. At least one value is needed, because an empty call makes substring(0, -1)
        // throw.
        return sql.substring(0, sql.length() - 1);
    }
}
