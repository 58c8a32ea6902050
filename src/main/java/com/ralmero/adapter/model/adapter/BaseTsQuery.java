/*
 * Immutable query parameters for one point over a UTC range. A helper expands SNAP queries into
 * evenly spaced sample times, with the timestamps in milliseconds and interval in seconds.
 */
package com.ralmero.adapter.model.adapter;

import com.ralmero.adapter.common.constant.Interpolation;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.Date;

@Data
@AllArgsConstructor
public class BaseTsQuery implements TsQuery {
    /** 测点 **/
    private final TsPoint tsPoint;
    /** 起始时间（@UTC） **/
    private final long startTs;
    /** 结束时间（@UTC） **/
    private final long endTs;
    /** 插/补时间间隔（单位：秒 数据补齐间隔，INTERPOLATION=RAW 无效） **/
    private final int interval;
    /** 条数限制 **/
    private final int limit;
    /** 插入类型 **/
    private final Interpolation interpolation;

    /**
     * Defaults to interval 1, limit 1 and RAW interpolation.
     */
    public BaseTsQuery(TsPoint tsPoint, long startTs, long endTs){
        this(tsPoint, startTs, endTs, 1, 1, Interpolation.RAW);
    }

    /**
     * 获取时间数组
     * @return
     */
    @Override
    public Date[] getDateArray(){
        /**如果是快照查询**/
        if(interpolation == Interpolation.SNAP && startTs > 0 && endTs > 0 && interval > 0 && endTs > startTs)
        {
            /**间隔总差值（单位：秒）**/
            int count = Math.round(((endTs - startTs) / interval)/1000);
            // The divisions are integer, so the count is truncated. For example, startTs 1000,
            // endTs 11000 and interval 2 give 10000/2=5000 and 5000/1000=5, so five dates at 1000,
            // 3000, 5000, 7000 and 9000; endTs itself is excluded.
            final Date[] result = new Date[count];
            for(int i = 0; i < count; i++){
                long ts = startTs + (long) i * interval * 1000L;
                result[i] = new Date(ts);
            }
            return result;
        }
        // Returns null for non-SNAP queries or invalid bounds.
        return null;
    }
}
