/*
 * Checks how TsPointService looks up points by id and by thing type, thing id and uniform code,
 * both for points cached when the application started and for points that reach the table only
 * later. addPointsAfterStart runs once before all tests and writes the LATE_ rows straight into
 * the point table through OracleConfiguration's connection, and later tests rely on those ids and
 * codes. One test breaks the shared config.tableName for a while and restores it in finally, since
 * every test uses the same context.
 */
package com.ralmero.adapter.server.taos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralmero.adapter.common.config.OracleConfiguration;
import com.ralmero.adapter.model.adapter.TsDataType;
import com.ralmero.adapter.model.adapter.TsPoint;
import com.ralmero.adapter.timeseries.dao.IThingsPointDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;

/**
 * 测点查询：TsPointService 经 ThingsPointService 读 stubs/ 中的 H2 测点表
 */
@SpringBootTest
@AutoConfigureMockMvc
@TestPropertySource(locations = "file:stubs/point-table.properties")
class TsPointServiceTest {

    @Autowired
    private TsPointService tsPointService;
    @Autowired
    private IThingsPointDao thingsPointDao;
    @Autowired
    private OracleConfiguration config;

    /** 启动后才加入测点表的测点，不在启动时的缓存中 */
    @BeforeAll
    static void addPointsAfterStart(@Autowired OracleConfiguration config) throws Exception {
        // merge with key (id) updates a row that already exists instead of adding a second one, so
        // the set-up can run again against the same table.
        try (Connection conn = config.getConnection();
             PreparedStatement st = conn.prepareStatement("merge into " + config.tableName
                     + " (id, thing_type, thing_id, uniform_code, data_type, tag) key (id) values (?, ?, ?, ?, ?, ?)")) {
            String[][] rows = {
                    {"LATE_A", "windturbine", "WT01", "LATE_CODE", "DOUBLE"},
                    {"LATE_B", "windturbine", "WT09", "CODE_A", "LONG"},
                    {"LATE_C", "windturbine", "WT09", "CODE_B", "BOOLEAN"},
                    {"LATE_D", "windturbine", "WT09", "CODE_C", "STRING"}};
            for (String[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    st.setString(i + 1, row[i]);
                }
                // Each row gives five columns; the sixth, tag, is set to the id, which is why
                // LATE_D's tag reads back as LATE_D.
                st.setString(6, row[0]);
                st.executeUpdate();
            }
        }
    }

    /**
     * Sorted so assertions do not depend on the order the service returns points in.
     */
    private static List<String> ids(List<TsPoint> points) {
        return points.stream().map(TsPoint::getId).sorted().collect(Collectors.toList());
    }

    @Test
    void findsPointsByIds() {
        TsPoint point = tsPointService.getTsPoint("WT01_STATE");
        assertEquals(TsDataType.LONG, point.getTsDataType());
        assertEquals("WT01", point.getThingId());
        assertEquals("MI001", point.getUniformCode());

        // NO_SUCH_POINT is simply left out, so two of the three names come back.
        List<TsPoint> points = tsPointService.getTsPoint(new String[]{"WT01_FAULT", "WT02_POWER", "NO_SUCH_POINT"});
        assertEquals(Arrays.asList("WT01_FAULT", "WT02_POWER"), ids(points));
        assertEquals(TsDataType.BOOLEAN, points.stream().filter(p -> p.getId().equals("WT01_FAULT")).findFirst().get().getTsDataType());

        // 不在缓存中的点由测点表查询，单个点还读出 tag
        TsPoint late = tsPointService.getTsPoint("LATE_D");
        assertEquals(TsDataType.STRING, late.getTsDataType());
        assertEquals("LATE_D", late.getTag());
        assertEquals(Arrays.asList("LATE_B", "LATE_C"), ids(tsPointService.getTsPoint(new String[]{"LATE_B", "LATE_C"})));
    }

    @Test
    void findsPointsByThingAndUniformCodes() {
        assertEquals(Arrays.asList("WT01_POWER", "WT01_SPEED"),
                ids(tsPointService.getTsPoint("windturbine", "WT01", new String[]{"AI130", "AI022"})));
        assertEquals("WT02_POWER", tsPointService.getTsPoint("windturbine", "WT02", "AI130").getId());
        // 不在缓存中的实体由测点表查询
        assertEquals(Arrays.asList("LATE_B", "LATE_C"), ids(tsPointService.getTsPoint("windturbine", "WT09", new String[]{"CODE_A", "CODE_B"})));
        assertEquals("LATE_D", tsPointService.getTsPoint("windturbine", "WT09", "CODE_C").getId());
    }

    @Test
    void namesMissingFromTheStartCacheAreQueriedToo() {
        // 部分点命中启动时的缓存时，其余的点仍由测点表查询
        assertEquals(Arrays.asList("LATE_A", "WT01_POWER"), ids(tsPointService.getTsPoint(new String[]{"WT01_POWER", "LATE_A"})));
        // Mixed lists: WT01_POWER and AI130 hit the start-up cache, while LATE_A and LATE_CODE
        // must still come from the table.
        assertEquals(Arrays.asList("LATE_A", "WT01_POWER"), ids(tsPointService.getTsPoint("windturbine", "WT01", new String[]{"AI130", "LATE_CODE"})));
    }

    @Test
    void aFailedQueryIsNeitherCachedNorAPoint() {
        String tableName = config.tableName;
        // 测点表查询失败，如数据库暂时不可用
        config.tableName = "NO_SUCH_TABLE";
        // With the table name pointing nowhere, the dao answers null rather than an empty list,
        // and the service answers an empty list.
        try {
            assertNull(thingsPointDao.findTsPointByThingIds("windturbine", "CODE_B", "WT09"));
            assertEquals(0, tsPointService.getTsPoint(new String[]{"LATE_C"}).size());
        } finally {
            config.tableName = tableName;
        }
        // After the name is restored both find LATE_C, so the failed lookup was not remembered as
        // a point that does not exist.
        assertEquals(Arrays.asList("LATE_C"), ids(thingsPointDao.findTsPointByThingIds("windturbine", "CODE_B", "WT09")));
        assertEquals(Arrays.asList("LATE_C"), ids(tsPointService.getTsPoint(new String[]{"LATE_C"})));
    }

    @Test
    void splitsMoreThan1000NamesIntoBatches() {
        // 2000 个点名正好两批，2002 个点名还有一批余数
        String[] names = new String[2002];
        for (int i = 0; i < names.length; i++) {
            names[i] = "NONE_" + i;
        }
        // Index 0 and 1999 are the first and last of 2000 names, one in each group of 1000.
        names[0] = "LATE_B";
        names[1999] = "LATE_C";
        assertEquals(Arrays.asList("LATE_B", "LATE_C"), ids(tsPointService.getTsPoint(Arrays.copyOf(names, 2000))));
        // Index 2001 lands in the two-name remainder of 2002 names.
        names[2001] = "LATE_D";
        assertEquals(Arrays.asList("LATE_B", "LATE_C", "LATE_D"), ids(tsPointService.getTsPoint(names)));

        String[] codes = new String[1001];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = "NONE_" + i;
        }
        // Of 1001 codes, CODE_A is the last of the first 1000 and CODE_C is alone in the
        // remainder.
        codes[999] = "CODE_A";
        codes[1000] = "CODE_C";
        assertEquals(Arrays.asList("LATE_B", "LATE_D"), ids(tsPointService.getTsPoint("windturbine", "WT09", codes)));
    }
}
