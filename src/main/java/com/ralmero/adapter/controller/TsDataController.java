/*
 * Serves REST endpoints under /ts that read latest, raw, snapshot, statistic and cross-section
 * time-series values, and that write history and latest values, passing each request to
 * TsDataService. Read endpoints accept either point identifiers or a thing type, thing id and
 * uniform code set. If the identifier set is complete it is used, and if neither set is complete
 * the endpoint returns an empty map or list instead of failing. Null results from the service
 * become empty collections, so callers get an empty JSON object or array in those cases.
 */
package com.ralmero.adapter.controller;

import com.ralmero.adapter.model.adapter.DoubleStatData;
import com.ralmero.adapter.model.adapter.GeneralTsData;
import com.ralmero.adapter.model.adapter.TsData;
import com.ralmero.adapter.model.adapter.TsPointData;
import com.ralmero.adapter.model.adapter.TsPointDataList;
import com.ralmero.adapter.server.taos.TsDataService;
import com.ralmero.adapter.server.taos.TsPointService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 时序特征值实时和历史数据查询接口
 */
@RestController
@RequestMapping("/ts")
@CrossOrigin
public class TsDataController {

    /**
     * Every read and write endpoint below goes through this service, which resolves the points and
     * talks to storage.
     */
    @Autowired
    protected TsDataService tsDataService;

    @Autowired
    protected TsPointService tsPointService;

    @GetMapping({"/test"})
    public String test() {
        return "ss";
    }

    /**
     * 批量获取时序点数据最新值
     * <p>如果是批量查询某一个实体下某一个特征下的所有时序值，则一次只可以查询一个时序特征，即：传入参数为实体类型，实体编码以及多个称重特征标识</p>
     * <p>输入参数，keyStr与实体类型，实体编码，特征标识只可用一种，若两者皆有，则默认keyStr有效</p>
     *
     * @param keyStr       批量时序点ID或唯一标识
     * @param thingType    实体类型
     * @param thingId      实体编码
     * @param uniformCodes 特征类型 以","分割
     */
    @GetMapping("/latest")
    public Map<String, TsData> getLatest(@RequestParam(value = "keys", required = false) Optional<String> keyStr
            , @RequestParam(value = "thingType", required = false) Optional<String> thingType
            , @RequestParam(value = "thingId", required = false) Optional<String> thingId
            , @RequestParam(value = "uniformCodes", required = false) Optional<String> uniformCodes) {
        // Keys take precedence over the thing parameters. Splitting on commas does no trimming, so
        // "a, b" yields "a" and " b" as tag names.
        if (keyStr.isPresent()) {
            String[] tagNames = keyStr.get().split(",");
            Map<String, TsData> data = tsDataService.getLatest(tagNames);
            // Maps a null service result to an empty map, so the response body is still a JSON
            // object.
            if (data == null) {
                return new HashMap<>();
            } else {
                return data;
            }
        } else {
            // All three thing parameters are needed, and a missing one gives an empty map. The
            // service result on this path is returned as it comes, with no null replacement.
            if (thingType.isPresent() && thingId.isPresent() && uniformCodes.isPresent()) {
                String[] uCodes = uniformCodes.get().split(",");
                return tsDataService.getLatestByUniformCodes(thingType.get(), thingId.get(), uCodes);
            } else {
                return new HashMap<>();
            }
        }
    }

    /**
     * 获取单个点原始历史数据
     * <p>输入参数，tagName与实体类型，实体编码，特征标识只可用一种，若两者皆有，则默认tagName有效</p>
     *
     * @param tagName 单个点标识
     * @param startTs 开始时间
     * @param endTs   结束时间
     */
    @GetMapping("/history/raw")
    public List<TsData> getHistoryRaw(@RequestParam(value = "tagName", required = false) Optional<String> tagName
            , @RequestParam(value = "thingType", required = false) Optional<String> thingType
            , @RequestParam(value = "thingId", required = false) Optional<String> thingId
            , @RequestParam(value = "uniformCode", required = false) Optional<String> uniformCode
            , @RequestParam(value = "startTs", required = false) Optional<Long> startTs
            , @RequestParam(value = "endTs", required = false) Optional<Long> endTs) {
        // The tag branch needs both timestamps. A tagName with a missing startTs falls through to
        // the thing branch, which needs the same timestamps and so also ends in the empty list.
        if (tagName.isPresent() && startTs.isPresent() && endTs.isPresent()) {
            List<TsData> list = tsDataService.getHistoryRaw(tagName.get(), startTs.get(), endTs.get());
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        } else if (thingType.isPresent() && thingId.isPresent() && uniformCode.isPresent() && startTs.isPresent() && endTs.isPresent()) {
            List<TsData> list = tsDataService.getHistoryRaw(thingType.get(), thingId.get(), uniformCode.get(), startTs.get(), endTs.get());
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }


    /**
     * 获取单个点快照历史数据
     * <p>输入参数，tagName与实体类型，实体编码，特征标识只可用一种，若两者皆有，则默认tagName有效</p>
     *
     * @param tagName   单个点标识
     * @param startTs  开始时间
     * @param endTs    结束时间
     * @param interval 时间间隔
     */
    @GetMapping("/history/snap")
    public List<TsData> getHistorySnap(@RequestParam(value = "tagName", required = false) Optional<String> tagName
            , @RequestParam(value = "thingId", required = false) Optional<String> thingId
            , @RequestParam(value = "thingType", required = false) Optional<String> thingType
            , @RequestParam(value = "uniformCode", required = false) Optional<String> uniformCode
            , @RequestParam(value = "startTs", required = false) Optional<Long> startTs
            , @RequestParam(value = "endTs", required = false) Optional<Long> endTs
            , @RequestParam(value = "interval", required = false) Optional<Integer> interval) {
        if (tagName.isPresent() && startTs.isPresent() && endTs.isPresent()) {
            // A missing interval defaults to 60 and is passed to the service unchanged, so
            // interval=300 reaches it as 300.
            int intVal = interval.isPresent() ? interval.get() : 60;
            List<TsData> list = tsDataService.getHistorySnap(tagName.get(), startTs.get(), endTs.get(), intVal);
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        } else if (thingId.isPresent() && thingType.isPresent() && uniformCode.isPresent() && startTs.isPresent() && endTs.isPresent()) {
            int intVal = interval.isPresent() ? interval.get() : 60;
            List<TsData> list = tsDataService.getHistorySnap(thingType.get(), thingId.get(), uniformCode.get(), startTs.get(), endTs.get(), intVal);
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }


    /**
     * 获取单个点统计历史数据
     * <p>输入参数，tagName与实体类型，实体编码，特征标识只可用一种，若两者皆有，则默认tagName有效</p>
     *
     * @param tagName 点标识
     * @param startTs  开始时间
     * @param endTs    结束时间
     * @param interval 时间间隔
     */
    @GetMapping("/history/stat")
    public List<DoubleStatData> getHistoryStat(@RequestParam(value = "tagName", required = false) Optional<String> tagName
            , @RequestParam(value = "thingType", required = false) Optional<String> thingType
            , @RequestParam(value = "thingId", required = false) Optional<String> thingId
            , @RequestParam(value = "uniformCode", required = false) Optional<String> uniformCode
            , @RequestParam(value = "startTs", required = false) Optional<Long> startTs
            , @RequestParam(value = "endTs", required = false) Optional<Long> endTs
            , @RequestParam(value = "interval", required = false) Optional<Integer> interval) {
        if (tagName.isPresent() && startTs.isPresent() && endTs.isPresent()) {
            // Same default of 60 as the snapshot endpoint, so omitting interval gives the same
            // window size for both.
            int intVal = interval.isPresent() ? interval.get() : 60;
            List<DoubleStatData> list = tsDataService.getHistoryStat(tagName.get(), startTs.get(), endTs.get(), intVal);
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        } else if (thingType.isPresent() && thingId.isPresent() && uniformCode.isPresent() && startTs.isPresent() && endTs.isPresent()) {
            // The statistic thing branch has the same precedence and timestamp rules as the raw
            // and snapshot endpoints.
            int intVal = interval.isPresent() ? interval.get() : 60;
            List<DoubleStatData> list = tsDataService.getHistoryStat(thingType.get(), thingId.get(), uniformCode.get(), startTs.get(), endTs.get(), intVal);
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }


    /**
     * 获取单个或多个点某个时间点的历史数据，以map的形式返回
     * <p>输入参数，tagNames与实体类型，实体编码，特征标识只可用一种，若两者皆有，则默认tagNames有效</p>
     *
     * @param tagNames 点标识
     * @param ts       时间点
     */
    @GetMapping("/history/section")
    public Map<String, TsData> getHistorySection(@RequestParam(value = "tagNames", required = false) Optional<String> tagNames
            , @RequestParam(value = "thingType", required = false) Optional<String> thingType
            , @RequestParam(value = "thingId", required = false) Optional<String> thingId
            , @RequestParam(value = "uniformCodes", required = false) Optional<String> uniformCodes
            , @RequestParam(value = "ts", required = false) Optional<Long> ts) throws Exception {
        // Any exception from splitting or from the service is caught below. A failed lookup and a
        // lookup with no data both come back as an empty map.
        try {
            if (tagNames.isPresent() && ts.isPresent()) {
                // tagNames is a comma-separated list with no trimming, which matches the latest
                // endpoint's handling of keys.
                String[] tagNameArr = tagNames.get().split(",");
                Map<String, TsData> map = tsDataService.getHistorySection(ts.get(), tagNameArr);
                if (map == null) {
                    map = new HashMap<>();
                }
                return map;
            } else if (thingType.isPresent() && thingId.isPresent() && uniformCodes.isPresent() && ts.isPresent()) {
                // Here the codes are plural and split on commas, unlike the single uniformCode of
                // the history endpoints.
                String[] uniformCodeArray = uniformCodes.get().split(",");
                Map<String, TsData> map = tsDataService.getHistorySection(ts.get(), thingId.get(), thingType.get(), uniformCodeArray);
                if (map == null) {
                    map = new HashMap<>();
                }
                return map;
            } else {
                return new HashMap<>();
            }
        } catch (Exception e) {
            return new HashMap<>();
        }

    }

    /**
     * 批量写入历史值
     *
     * @param tsDataList 批量时序数据
     */
    @PostMapping("/history/batch")
    public boolean writeHistoryBatch(@RequestBody List<TsPointData> tsDataList) {
        try {
            // Any exception from the write becomes false, so clients only see success or failure
            // and never an error body.
            return tsDataService.writeHistory(tsDataList);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 单个写入
     *
     * @param tsData 时序点数据
     */
    @PostMapping("/history")
    public boolean writeHistory(@RequestBody TsPointData tsData) {
        try {
            // Wraps the single point in a one-element list so that single and batch writes share
            // one service path.
            List<TsPointData> list = new ArrayList<>();
            list.add(tsData);
            return tsDataService.writeHistory(list);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 批量插入ts数据列表
     */
    @PostMapping("/history/list")
    public boolean writeHistoryList(@RequestBody TsPointDataList tsData) {
        try {
            List<TsPointData> tsDataList = new ArrayList<>();
            // A null body is reported as a failed write instead of raising an exception.
            if (tsData == null) {
                return false;
            }
            // Expands one tag with many values into one TsPointData per value. For example, tag
            // "p1" with three values gives three entries, each tagged "p1".
            for (int i = 0; i < tsData.getTsDataList().size(); i++) {
                TsPointData data = new TsPointData();
                data.setTagName(tsData.getTagName());
                // An element that is not a GeneralTsData throws ClassCastException, which the
                // catch turns into false for the whole request.
                data.setTsData((GeneralTsData) tsData.getTsDataList().get(i));
                tsDataList.add(data);
            }
            // An empty value list still reaches the service as an empty list, and the result is
            // whatever the service returns for it.
            return tsDataService.writeHistory(tsDataList);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 写入最新值
     *
     * @param tsDataList 批量时序数据
     */
    @PostMapping("/latest/batch")
    public boolean writeLatestBatch(@RequestBody List<TsPointData> tsDataList) throws Exception {
        // Unlike the history writes, this method catches nothing, so service exceptions propagate
        // to Spring's error handling.
        return tsDataService.writeLatest(tsDataList);
    }


    /**
     * 写入最新值
     *
     * @param tsData 时序点数据
     */
    @PostMapping("/latest")
    public boolean writeLatest(@RequestBody TsPointData tsData) throws Exception {
        List<TsPointData> tsDataList = new ArrayList<>();
        // Wraps the single point in a one-element list so that it goes through the same batch
        // write as /latest/batch.
        tsDataList.add(tsData);
        return tsDataService.writeLatest(tsDataList);
    }


}
