/*
 * Exercises every /ts endpoint through MockMvc on the fully wired application: tests post JSON
 * built by tsData and pointData, then read the values back as raw history, interval snapshots,
 * interval statistics, sections at a time and latest values, naming each point either by tag name
 * or by thing type, thing id and uniform code. All tests share one application context and its
 * stores, so values written in one test stay for the others. Besides normal reads, tests pin the
 * fallbacks: empty answers for missing parameters or unknown points, false for failed writes, and
 * a code 4004 body for bad requests.
 */
package com.ralmero.adapter.controller;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.ralmero.adapter.common.config.TaosConfiguration;
import com.ralmero.adapter.dao.TaskCallable;
import com.ralmero.adapter.model.adapter.TsDataType;

import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 各接口经程序自身的装配运行，测点表与涛思数据库用 stubs/ 中的替身
 */
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
@TestPropertySource(locations = "file:stubs/point-table.properties")
class TsDataControllerTest {

    /** 2026-01-01 00:00:00 UTC，60 秒整 */
    private static final long T = 1767225600000L;
    /** 最新值用例的时刻，晚于其它用例写入的值 */
    private static final long LATEST = 1893456000000L;
    /** WT01_SPEED 的两种指定方式：点名，或实体类型、实体编码与统一编码 */
    private static final String[] SPEED_BOTH_WAYS = {"tagName=WT01_SPEED", "thingType=windturbine&thingId=WT01&uniformCode=AI022"};

    @Autowired
    private MockMvc mvc;
    /**
     * Used only to open a raw database connection for the TaskCallable test.
     */
    @Autowired
    private TaosConfiguration taosConfig;

    /**
     * Value arguments are pasted into the JSON unquoted, so callers pass null, a number, true or
     * false, or a string already wrapped in quotes and escaped; status is always 0 and blobValue
     * always null.
     */
    private static String tsData(long ts, String doubleValue, String longValue, String booleanValue, String stringValue) {
        return String.format("{\"ts\":%d,\"status\":0,\"doubleValue\":%s,\"longValue\":%s,\"booleanValue\":%s,"
                + "\"stringValue\":%s,\"blobValue\":null}", ts, doubleValue, longValue, booleanValue, stringValue);
    }

    /**
     * tagName goes in without escaping, so it must be a plain name; tsData must already be a JSON
     * object.
     */
    private static String pointData(String tagName, String tsData) {
        return "{\"tagName\":\"" + tagName + "\",\"tsData\":" + tsData + "}";
    }

    private ResultActions post(String path, String body) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.post(path)
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    private ResultActions get(String pathAndQuery) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.get(pathAndQuery));
    }

    /** WT01_SPEED：T 5.0，T+30s 7.0，T+120s 9.0，T+150s 11.0，T+170s 13.0；WT01_FAULT：T true */
    private void writeSpeedHistory() throws Exception {
        // Each write endpoint answers the plain body true on success; the batch form takes a JSON
        // array of point data.
        post("/ts/history/batch", "[" + pointData("WT01_SPEED", tsData(T, "5.0", "null", "null", "null")) + ","
                + pointData("WT01_SPEED", tsData(T + 30000, "7.0", "null", "null", "null")) + "]")
                .andExpect(content().string("true"));
        post("/ts/history", pointData("WT01_SPEED", tsData(T + 120000, "9.0", "null", "null", "null")))
                .andExpect(content().string("true"));
        // The list form takes one tagName with several values under tsDataList.
        post("/ts/history/list", "{\"tagName\":\"WT01_SPEED\",\"tsDataList\":["
                + tsData(T + 150000, "11.0", "null", "null", "null") + ","
                + tsData(T + 170000, "13.0", "null", "null", "null") + "]}")
                .andExpect(content().string("true"));
        // WT01_FAULT is written through the latest endpoint only, yet the section test reads it
        // back at T+60000, so a latest write must be visible to reads at a given time.
        post("/ts/latest", pointData("WT01_FAULT", tsData(T, "null", "null", "true", "null")))
                .andExpect(content().string("true"));
    }

    @Test
    void answersTheLivenessCheck() throws Exception {
        get("/ts/test").andExpect(content().string("ss"));
    }

    @Test
    void writesHistoryAndReadsItBackRaw() throws Exception {
        writeSpeedHistory();
        // The range T to T+300000 covers all five speed values, the last being at T+170000.
        String range = "&startTs=" + T + "&endTs=" + (T + 300000);
        // Both ways of naming the point must return the same history, in time order.
        for (String point : SPEED_BOTH_WAYS) {
            get("/ts/history/raw?" + point + range)
                    .andExpect(jsonPath("$[*].ts").value(contains(T, T + 30000, T + 120000, T + 150000, T + 170000)))
                    .andExpect(jsonPath("$[*].doubleValue").value(contains(5.0, 7.0, 9.0, 11.0, 13.0)));
        }
    }

    @Test
    void readsSnapshotsFilledWithTheNextValue() throws Exception {
        writeSpeedHistory();
        // With 60-second windows from T, window T holds 5.0 and 7.0 and reports 7.0; window
        // T+60000 has no value and takes the next window's last value, 13.0; window T+120000 holds
        // 9.0, 11.0 and 13.0 and ends on 13.0. Only the first three are checked, as the later
        // windows have no following value to fill from.
        String query = "&startTs=" + T + "&endTs=" + (T + 300000) + "&interval=60";
        for (String point : SPEED_BOTH_WAYS) {
            get("/ts/history/snap?" + point + query)
                    .andExpect(jsonPath("$", hasSize(5)))
                    .andExpect(jsonPath("$[*].ts").value(contains(T, T + 60000, T + 120000, T + 180000, T + 240000)))
                    .andExpect(jsonPath("$[0:3].doubleValue").value(contains(7.0, 13.0, 13.0)));
        }
        // 未给间隔时按 60 秒
        get("/ts/history/snap?tagName=WT01_SPEED&startTs=" + T + "&endTs=" + (T + 180000)).andExpect(jsonPath("$", hasSize(3)));
    }

    @Test
    void readsStatisticsPerInterval() throws Exception {
        writeSpeedHistory();
        // Only windows with values appear, each stamped with its start: window T has 5.0 and 7.0
        // (avg 6.0, max 7.0, min 5.0), window T+120000 has 9.0, 11.0 and 13.0 (avg 11.0, max 13.0,
        // min 9.0), and the empty window T+60000 is left out.
        String query = "&startTs=" + T + "&endTs=" + (T + 300000) + "&interval=60";
        for (String point : SPEED_BOTH_WAYS) {
            get("/ts/history/stat?" + point + query)
                    .andExpect(jsonPath("$[*].avg.ts").value(contains(T, T + 120000)))
                    .andExpect(jsonPath("$[*].avg.doubleValue").value(contains(6.0, 11.0)))
                    .andExpect(jsonPath("$[*].max.doubleValue").value(contains(7.0, 13.0)))
                    .andExpect(jsonPath("$[*].min.doubleValue").value(contains(5.0, 9.0)));
        }
    }

    @Test
    void readsTheSectionAtAGivenTime() throws Exception {
        writeSpeedHistory();
        // Adds a long and a string point at T so the section covers all four value types.
        post("/ts/latest/batch", "[" + pointData("WT01_STATE", tsData(T, "null", "3", "null", "null")) + ","
                + pointData("WT01_NOTE", tsData(T, "null", "null", "null", "\"检修\"")) + "]")
                .andExpect(content().string("true"));
        // The section gives each point's value at or before ts, stamped with the requested ts:
        // WT01_SPEED's last value by T+60000 is 7.0, written at T+30000. Asked by thing, the
        // answer is keyed by uniform code, AI022, DI001, MI001 and SI001 being the same four
        // points.
        long ts = T + 60000;
        get("/ts/history/section?tagNames=WT01_SPEED,WT01_FAULT,WT01_STATE,WT01_NOTE&ts=" + ts)
                .andExpect(jsonPath("$.WT01_SPEED.ts").value(ts))
                .andExpect(jsonPath("$.WT01_SPEED.doubleValue").value(7.0))
                .andExpect(jsonPath("$.WT01_FAULT.booleanValue").value(true))
                .andExpect(jsonPath("$.WT01_STATE.longValue").value(3))
                .andExpect(jsonPath("$.WT01_NOTE.stringValue").value("检修"));
        get("/ts/history/section?thingType=windturbine&thingId=WT01&uniformCodes=AI022,DI001,MI001,SI001&ts=" + ts)
                .andExpect(jsonPath("$.AI022.doubleValue").value(7.0))
                .andExpect(jsonPath("$.DI001.booleanValue").value(true))
                .andExpect(jsonPath("$.MI001.longValue").value(3))
                .andExpect(jsonPath("$.SI001.stringValue").value("检修"));
    }

    @Test
    void aSectionTaskWithoutATagNameReturnsItsConnection() throws Exception {
        // Opened directly from TaosConfiguration, so the test itself holds the connection the task
        // is expected to close.
        Connection connection = taosConfig.getConnect();
        // Built with a blank tag name and a last_row query on WT01_SPEED; the result must be empty
        // and the connection closed anyway.
        TaskCallable task = new TaskCallable(connection, "select last_row(*) from WT01_SPEED", T, " ", TsDataType.DOUBLE);
        assertTrue(task.call().isEmpty());
        assertTrue(connection.isClosed());
    }

    @Test
    void writesLatestValuesOfEachTypeAndReadsThemBack() throws Exception {
        // One batch covers double, long and boolean points; read back by thing, AI130, MI001 and
        // DI001 under WT01 are these same three points, and each answer is keyed by the names
        // asked for.
        post("/ts/latest/batch", "[" + pointData("WT01_POWER", tsData(LATEST, "1520.5", "null", "null", "null")) + ","
                + pointData("WT01_STATE", tsData(LATEST, "null", "3", "null", "null")) + ","
                + pointData("WT01_FAULT", tsData(LATEST, "null", "null", "false", "null")) + "]")
                .andExpect(content().string("true"));
        // The JSON string decodes to it's \ 检修, so the apostrophe and backslash have to pass
        // through the write and come back unchanged in the raw read.
        post("/ts/latest", pointData("WT01_NOTE", tsData(LATEST, "null", "null", "null", "\"it's \\\\ 检修\"")))
                .andExpect(content().string("true"));

        get("/ts/latest?keys=WT01_POWER,WT01_STATE,WT01_FAULT")
                .andExpect(jsonPath("$.WT01_POWER.ts").value(LATEST))
                .andExpect(jsonPath("$.WT01_POWER.doubleValue").value(1520.5))
                .andExpect(jsonPath("$.WT01_STATE.longValue").value(3))
                .andExpect(jsonPath("$.WT01_FAULT.booleanValue").value(false));
        get("/ts/latest?thingType=windturbine&thingId=WT01&uniformCodes=AI130,MI001,DI001")
                .andExpect(jsonPath("$.AI130.doubleValue").value(1520.5))
                .andExpect(jsonPath("$.MI001.longValue").value(3))
                .andExpect(jsonPath("$.DI001.booleanValue").value(false));
        // 字符串点不支持最新值查询，由原始历史读回
        get("/ts/history/raw?tagName=WT01_NOTE&startTs=" + LATEST + "&endTs=" + LATEST)
                .andExpect(jsonPath("$[*].stringValue").value(contains("it's \\ 检修")));
    }

    /**
     * Each read lacks a needed parameter in turn: the uniform codes, endTs, both codes and tag
     * name, startTs, or ts; each is expected to answer an empty JSON object or array.
     */
    @Test
    void missingParametersGiveEmptyAnswers() throws Exception {
        get("/ts/latest?thingType=windturbine&thingId=WT01").andExpect(content().json("{}"));
        get("/ts/history/raw?tagName=WT01_SPEED&startTs=" + T).andExpect(content().json("[]"));
        get("/ts/history/snap?thingType=windturbine&thingId=WT01&startTs=" + T + "&endTs=" + (T + 300000))
                .andExpect(content().json("[]"));
        get("/ts/history/stat?tagName=WT01_SPEED&endTs=" + T).andExpect(content().json("[]"));
        get("/ts/history/section?tagNames=WT01_SPEED").andExpect(content().json("{}"));
    }

    @Test
    void unknownPointsGiveEmptyAnswersAndFailedWrites(CapturedOutput output) throws Exception {
        get("/ts/latest?keys=NO_SUCH_POINT").andExpect(content().json("{}"));
        get("/ts/history/raw?tagName=NO_SUCH_POINT&startTs=" + T + "&endTs=" + (T + 300000)).andExpect(content().json("[]"));
        get("/ts/history/section?thingType=windturbine&thingId=WT01&uniformCodes=NO_SUCH_CODE&ts=" + T)
                .andExpect(content().json("{}"));
        // Reads of an unknown point answer empty, while each of the four write endpoints answers
        // false; the latest write also logs its failure message to standard output, captured
        // through OutputCaptureExtension.
        post("/ts/latest", pointData("NO_SUCH_POINT", tsData(T, "1.0", "null", "null", "null")))
                .andExpect(content().string("false"));
        assertTrue(output.getOut().contains("写入最新数据失败"));
        post("/ts/history", pointData("NO_SUCH_POINT", tsData(T, "1.0", "null", "null", "null")))
                .andExpect(content().string("false"));
        post("/ts/history/batch", "[" + pointData("NO_SUCH_POINT", tsData(T, "1.0", "null", "null", "null")) + "]")
                .andExpect(content().string("false"));
        post("/ts/history/list", "{\"tagName\":\"NO_SUCH_POINT\",\"tsDataList\":[" + tsData(T, "1.0", "null", "null", "null") + "]}")
                .andExpect(content().string("false"));
    }

    @Test
    void queriesThatCannotBeAnsweredGiveEmptyLists() throws Exception {
        // 统计只支持 double 点
        get("/ts/history/stat?tagName=WT01_STATE&startTs=" + T + "&endTs=" + (T + 300000)).andExpect(content().json("[]"));
        // 快照时间范围短于间隔
        get("/ts/history/snap?tagName=WT01_SPEED&startTs=" + T + "&endTs=" + (T + 30000) + "&interval=60")
                .andExpect(content().json("[]"));
    }

    /**
     * A non-numeric startTs, and a latest write whose tsData has no value fields, both answer a
     * JSON body with code 4004; the first also carries the message 失败.
     */
    @Test
    void failedRequestsAnswerWithTheErrorBody() throws Exception {
        get("/ts/history/raw?tagName=WT01_SPEED&startTs=abc&endTs=1")
                .andExpect(jsonPath("$.code").value(4004))
                .andExpect(jsonPath("$.message").value("失败"));
        // 缺少各值字段时无法判断数据类型
        post("/ts/latest", "{\"tagName\":\"WT01_POWER\",\"tsData\":{\"ts\":" + T + ",\"status\":0}}")
                .andExpect(jsonPath("$.code").value(4004));
    }
}
