/*
 * Each test builds its own NormFixture, so every table, datasource and category name carries a
 * fresh random tag. The SQL test calls CockpitNormService directly and runs the generated SQL
 * through CommonDao. The other two tests act through PageClient sessions over the injected
 * TestRestTemplate. importErrors builds and uploads a workbook and returns the import's error
 * list, and the authorization test flips a norm's creator in the database between checks.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSONArray;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rules the norm pages rest on: the SQL a rule norm generates for each aggregation and time
 * window (and what it reads from the business table), the checks of the Excel import, and the
 * creator-or-administrator rule of the pages' authorize.
 */
class CockpitNormRulesTest extends CockpitTestBase
{
    /**
     * Shared by every PageClient built here, so the admin and user1 sessions both reach the
     * running application.
     */
    @Autowired
    private TestRestTemplate rest;

    @Test
    void ruleSqlFollowsAggregationAndTimeWindow() {
        NormFixture data = new NormFixture();
        CockpitNormService service = new CockpitNormService();
        CockpitNorm norm = new CockpitNorm();
        norm.setNormtype("1");
        norm.setDatatableguid(data.tableId);
        norm.setDataTableNameEN("norm_case_" + data.tag);
        norm.setDatafieldnameen("amount");
        String[] functions = {"sum", "count", "avg", "max", "min"};
        for (int i = 0; i < functions.length; i++) {
            // Aggregation codes 1 to 5 map in order to sum, count, avg, max and min, so for
            // example code 3 yields avg(sou.amount).
            norm.setGroupbytype(String.valueOf(i + 1));
            // An empty string means success; the SQL itself is stored on the norm and read back
            // through getGeneratesql.
            assertEquals("", service.generateSql(norm));
            // With no time field and no filters, the condition stays the bare "where 1=1" with its
            // trailing space.
            assertEquals("select " + functions[i] + "(sou.amount) fieldcount from norm_case_" + data.tag + " sou  where 1=1 ",
                    norm.getGeneratesql());
        }
        norm.setGroupbytype("1");
        norm.setTimeFieldNameEN("created");
        // Time window codes 1 to 4 are year, month, ISO year-week and day.
        String[] formats = {"%Y", "%Y-%m", "%x-%v", "%Y-%m-%d"};
        // These are the earliest fixture date, 2026-01-05, in each format. 1 January 2026 is a
        // Thursday, so ISO week 1 runs from 29 December to 4 January, and 5 January starts week
        // "2026-02".
        String[] firstWindows = {"2026", "2026-01", "2026-02", "2026-01-05"};
        for (int i = 0; i < formats.length; i++) {
            norm.setTimewindow(String.valueOf(i + 1));
            service.generateSql(norm);
            String window = "date_format(sou.created,'" + formats[i] + "')";
            assertEquals("select sum(sou.amount) fieldcount," + window + " fieldtimewindow from norm_case_" + data.tag
                    + " sou  where 1=1  group by " + window, norm.getGeneratesql());
            // Ordering ascending by the window string puts the earliest window first.
            List<Record> rows = CommonDao.getInstance().findList(norm.getGeneratesql() + " order by fieldtimewindow", Record.class);
            assertEquals(firstWindows[i], rows.get(0).getStr("fieldtimewindow"));
        }
        // Type 2 with no time window groups by the dimension field named in relatelist, and
        // sortOrder becomes an order by on fieldcount.
        norm.setNormtype("2");
        norm.setTimewindow(null);
        norm.setRelatelist("[{\"DataFieldNameEN\":\"area\"}]");
        norm.setSortOrder("desc");
        service.generateSql(norm);
        assertEquals("select sum(sou.amount) fieldcount,sou.area fielddim from norm_case_" + data.tag
                + " sou  where 1=1  group by sou.area order by fieldcount desc", norm.getGeneratesql());
        // Any other type returns the error message instead of an empty string.
        norm.setNormtype("3");
        assertEquals("不支持的指标类型！", service.generateSql(norm));
    }

    /**
     * header is a {column, text} pair written over row 0. cells holds column/value pairs for the
     * single data row at sheet index 2, which the messages call row 2.
     */
    private JSONArray importErrors(PageClient page, String[] header, String... cells) throws Exception {
        XSSFWorkbook book = new XSSFWorkbook(new FileInputStream("webapp/download/normImportTemplate.xlsx"));
        if (header != null) {
            book.getSheetAt(0).getRow(0).getCell(Integer.parseInt(header[0])).setCellValue(header[1]);
        }
        // Without cells no data row is added, so only the header check can fail.
        XSSFRow row = cells.length == 0 ? null : book.getSheetAt(0).createRow(2);
        // Columns 0 to 40 are pre-created empty so that getCell below never returns null. Column
        // 40 is the highest one a caller sets.
        for (int c = 0; row != null && c <= 40; c++) {
            row.createCell(c).setCellValue("");
        }
        for (int i = 0; i < cells.length; i += 2) {
            row.getCell(Integer.parseInt(cells[i])).setCellValue(cells[i + 1]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        // The upload goes to the same action right after its page_Load in this session.
        page.call("cockpitnormlistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormlist'}");
        return page.upload("cockpitnormlistaction", "dataImportModel9", "{}", "norms.xlsx", out.toByteArray())
                .getJSONObject("result").getJSONArray("errors");
    }

    @Test
    void importChecksHeadersAndEachRow() throws Exception {
        NormFixture data = new NormFixture();
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        // Each even index is a column and the next index is its value. Index 15 holds column 7,
        // the source library, and index 23 holds column 23, the time window "月".
        String[] row = {"0", "导入" + data.tag, "1", "类别" + data.tag, "2", "单值指标", "3", "否", "4", "是", "5", "sum(求和)",
            "6", "普通", "7", data.dsName, "8", "案件表" + data.tag, "9", "amount", "22", "created", "23", "月"};
        // Overwriting the header of column 5 alone is enough to reject the whole document.
        assertEquals("文档不符合模版要求！", importErrors(page, new String[] {"5", "聚合方式"}).getString(0));
        String[] noSource = row.clone();
        noSource[15] = "无此库";
        assertEquals("第2行填写的数据来源库不存在，请检查！", importErrors(page, null, noSource).getString(0));
        String[] noWindow = row.clone();
        noWindow[23] = "";
        assertEquals("第2行填写的时间窗口不存在，请检查！", importErrors(page, null, noWindow).getString(0));
        String[] noPerson = row.clone();
        // Adds a pair for column 40, the responsible person, which the valid row leaves blank.
        noPerson = java.util.Arrays.copyOf(noPerson, noPerson.length + 2);
        noPerson[noPerson.length - 2] = "40";
        noPerson[noPerson.length - 1] = "无此人";
        assertEquals("第2行填写的数据责任人不存在，请检查！", importErrors(page, null, noPerson).getString(0));
        assertEquals(0, importErrors(page, null, row).size());
        // The month entry "月" is stored as time window code 2, the same code that yields "%Y-%m"
        // above.
        assertEquals("2", new CockpitNormService().getCockpitNormByNormname("导入" + data.tag).getTimewindow());
    }

    @Test
    void onlyTheCreatorOrAnAdministratorOpensANormsPages() {
        NormFixture data = new NormFixture();
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        // The norm is created by admin, so user1 is neither its creator nor an administrator.
        String guid = data.ruleNorm(admin, "授权" + data.tag);
        PageClient user1 = new PageClient(rest, "user1", "User@123");
        String[][] pages = {{"cockpitnormjobeditaction", "cockpitnormjobedit"},
            {"cockpitnormversioncompareaction", "cockpitnormversioncompare"},
            {"cockpitnormscorehistoryaction", "cockpitnormscorehistory"}};
        for (String[] p : pages) {
            String body = "{url:'cockpit/cockpitnorm/" + p[1] + "?guid=" + guid + "'}";
            // The refusal comes both as an error text and as HTTP 403.
            assertEquals("此账号无权限操作", user1.call(p[0], "page_Load", body).getString("error"));
            assertEquals(403, user1.status);
            admin.call(p[0], "page_Load", body);
            assertEquals(200, admin.status);
        }
        // Making user1 the creator in the database is enough for the same page to open.
        CommonDao.getInstance().execute("update cockpit_norm set CreateUserGuid = 'user-user1' where rowguid = ?", guid);
        user1.call("cockpitnormjobeditaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormjobedit?guid=" + guid + "'}");
        assertEquals(200, user1.status);
    }
}
