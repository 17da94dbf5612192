/*
 * Drives the norm pages over HTTP the way a browser does, then checks each outcome in the
 * database. Most tests build their own data through a NormFixture and get a logged-in PageClient
 * from admin(). They usually call a page's page_Load before its other methods, and they pass
 * controls and args as JSON-like strings. Replies are read through msg and error, and stored state
 * is read back through CommonDao or CockpitNormService. Helpers add a raw logged-in download path
 * for file replies, a re-zipper for uploaded workbooks, a poller that waits for a job's results
 * and a driver for the apply workflow.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.WorkflowHost;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The norm (indicator) pages run as a browser runs them, through POST /rest/{bean}/{method}, on a
 * business table of the test's own: a rule norm made on the add-new page, its job run from the
 * list, its job schedule, detail, versions and results, Excel export and import, the older
 * add page, the SQL, label and API configurations, the API test, the user tree, the model norm's
 * flow on the data-exchange platform, categories, rights, pushes, notes and the statistics pages.
 */
class CockpitNormPagesTest extends CockpitTestBase
{
    /**
     * Bean name of the apply workflow page, used by apply() and by the second approval in
     * anotherOuAppliesAndTheNormsCreatorApproves for every open, submit and operate call.
     */
    private static final String APPLY = "cockpitnormapplyworkflowaction";

    /**
     * Injected by the Spring test context; used by PageClient for page calls, and directly for
     * file downloads and for the exchange platform's flowSql callback.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * Builds a new client with the administrator's credentials on each call; tests keep the
     * returned client so that page_Load and later calls go through the same client.
     */
    private PageClient admin() {
        return new PageClient(rest, "admin", "Admin@123");
    }

    /**
     * Reads custom.msg from a page reply; a reply without a custom object makes getJSONObject
     * return null and the call fails with a NullPointerException.
     */
    private static String msg(JSONObject reply) {
        return reply.getJSONObject("custom").getString("msg");
    }

    /**
     * Reads custom.error, which the add pages fill on a rejected save where others fill msg; like
     * msg, it needs the reply to carry a custom object.
     */
    private static String error(JSONObject reply) {
        return reply.getJSONObject("custom").getString("error");
    }

    /**
     * Builds the list-grid control fragment: an empty name filter plus page 0 of 10 rows with the
     * given keys selected. For example, grid("a","b") gives selectKeys:['a','b'], while no keys
     * gives selectKeys:[''], one empty key.
     */
    private static String grid(String... keys) {
        return "'dataBean.normname':'', dataGridData:{pageIndex:0, pageSize:10, selectKeys:['" + String.join("','", keys) + "']}";
    }

    /**
     * Rows are ordered by FieldTimewindow, so index 0 is the earliest window; the first test's
     * "2026-01" check and its 30/12 pair rely on this order.
     */
    private List<Record> results(String normGuid) {
        return CommonDao.getInstance().findList("select * from cockpit_norm_result where normguid = ? order by FieldTimewindow",
                Record.class, normGuid);
    }

    /** Runs the norm's job from the list page and waits for its results. */
    private List<Record> runJob(PageClient page, String guid) throws InterruptedException {
        // The list page is loaded first so that its executeJobs call runs in a loaded page
        // context.
        page.call("cockpitnormlistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormlist'}");
        // The grid fragment selects only this norm, so only its job is started.
        assertEquals("指标任务执行成功！", msg(page.call("cockpitnormlistaction", "executeJobs", "{controls:{" + grid(guid) + "}}")));
        // The job runs apart from the request, so this polls up to 100 times at 100 ms, about ten
        // seconds, until two result rows exist. When the limit passes, the loop stops and whatever
        // rows exist are returned, leaving the caller's assertions to fail.
        for (int i = 0; i < 100 && results(guid).size() < 2; i++) {
            Thread.sleep(100);
        }
        return results(guid);
    }

    /** The workbook zipped again with extended timestamps, as some zip tools write it. */
    private static byte[] withTimestamps(byte[] book) throws IOException {
        // The output buffer is read only after the try block, because closing the ZipOutputStream
        // writes the central directory; reading it inside the block would return a truncated
        // archive.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(book)); ZipOutputStream zip = new ZipOutputStream(out)) {
            // Copies each entry under its own name with a fresh last-modified time, which
            // ZipOutputStream stores as an extended timestamp field. transferTo streams the
            // current entry's bytes until that entry ends.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // A new ZipEntry is used instead of the read one, so sizes, CRC and method are
                // recomputed on write and the copied entry keeps none of the source's other
                // attributes.
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setLastModifiedTime(FileTime.fromMillis(System.currentTimeMillis()));
                zip.putNextEntry(copy);
                in.transferTo(zip);
            }
        }
        return out.toByteArray();
    }

    /** The list page's file reply (export, template download) for the administrator. */
    private byte[] download(String method, String params) {
        // The list bean is the default; the set page's export passes its own bean through the
        // three-argument form.
        return download("cockpitnormlistaction", method, params);
    }

    /**
     * Logs in by form and keeps the first Set-Cookie header, cut at the first ';' so that only
     * name=value goes back without attributes such as Path. It then posts a JSON body holding the
     * list page's url and the given params, and returns the raw body bytes. The login reply must
     * set a cookie; otherwise getFirst returns null and the split throws.
     */
    private byte[] download(String bean, String method, String params) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("loginid", "admin");
        form.add("password", "Admin@123");
        String cookie = rest.postForEntity("/rest/login", form, String.class).getHeaders().getFirst(HttpHeaders.SET_COOKIE)
                .split(";")[0];
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, cookie);
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The params string is pasted inside braces as it stands, so callers pass already-quoted
        // JSON pairs, such as "allnormguid":"guid".
        return rest.postForEntity("/rest/" + bean + "/" + method, new HttpEntity<>("{\"url\":\"cockpit/cockpitnorm/"
                + "cockpitnormlist\", \"params\":{" + params + "}}", headers), byte[].class).getBody();
    }

    /**
     * Creates a rule norm on the add-new page in two saves: basic info returns the rowguid and job
     * id, and the rule save needs both plus a time window. The test then lists the norm, runs its
     * job and checks two aggregated windows.
     */
    @Test
    void ruleNormIsAddedItsJobRunAndItsResultsListed() throws InterruptedException {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String name = "案件数量" + data.tag;
        String url = "url:'cockpit/cockpitnorm/cockpitnormaddnew?treeid=" + data.domainNum + "'";
        page.call("cockpitnormaddnewaction", "page_Load", "{" + url + "}");
        // The first basic save returns custom.rowguid and custom.xxljobid; later rule saves must
        // send both back, or they would not address this norm.
        JSONObject saved = page.call("cockpitnormaddnewaction", "saveBasicInfo", "{" + url + ", controls:{"
                + "'dataBean.normname':'" + name + "', 'dataBean.normdomain':'" + data.domainNum + "'}}");
        assertEquals("保存成功！", msg(saved));
        // The same name without a rowguid counts as a second new norm, so the page rejects it as a
        // duplicate name.
        assertEquals("指标名称重复", msg(page.call("cockpitnormaddnewaction", "saveBasicInfo", "{" + url + ", controls:{"
                + "'dataBean.normname':'" + name + "'}}")));
        String guid = saved.getJSONObject("custom").getString("rowguid");
        String rule = "'dataBean.normname':'" + name + "', 'dataBean.rowguid':'" + guid + "', 'dataBean.xxlJobId':'"
                + saved.getJSONObject("custom").getString("xxljobid") + "', 'dataBean.configtype':'1', 'dataBean.normtype':'1',"
                + " 'dataBean.groupbytype':'1', 'dataBean.status':'1', 'dataBean.needCheck':'false', 'dataBean.datasourceid':'"
                + data.dsId() + "', 'dataBean.datatableguid':'" + data.tableId + "', 'dataBean.datafieldnameen':'amount',"
                + " 'dataBean.timefieldguid':'" + data.timeFieldId + "'";
        // Seven positional args; the first is the filter list as a JSON string, here excluding
        // rows whose area equals the given district, and the rest are empty lists and strings.
        String args = "args:['[{\"DataFieldNameEN\":\"area\",\"FilterType\":\"<>\",\"FilterValue\":\"南区\"}]','[]','[]','','','','']";
        // The rule without dataBean.timewindow is refused through custom.error, not msg; the next
        // call adds timewindow '2' and succeeds.
        assertEquals("请选择时间窗口！", error(page.call("cockpitnormaddnewaction", "saveRuleInfo", "{" + url + ", controls:{"
                + rule + "}, " + args + "}")));
        assertEquals("保存成功", msg(page.call("cockpitnormaddnewaction", "saveRuleInfo", "{" + url + ", controls:{" + rule
                + ", 'dataBean.timewindow':'2'}, " + args + "}")));

        page.call("cockpitnormlistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormlist'}");
        JSONObject listed = page.call("cockpitnormlistaction", "dataGridData", "{controls:{'dataBean.normname':'" + name
                + "'}}").getJSONObject("result");
        // normtype '1' from the rule save is shown in the grid as its display text rather than as
        // the code.
        assertEquals("单值指标", listed.getJSONArray("data").getJSONObject(0).getString("normtypeText"));
        List<Record> results = runJob(page, guid);
        // Because results() sorts by window, index 0 is the earliest month; the expected 30 and 12
        // are the summed amounts of the fixture's two months after the area filter.
        assertEquals("2026-01", results.get(0).getStr("FieldTimewindow"));
        assertEquals(30.0, results.get(0).getDouble("FieldCount"));
        assertEquals(12.0, results.get(1).getDouble("FieldCount"));
    }

    /**
     * A second basic save that carries the rowguid and job id updates the norm in place: the unit
     * changes and no second job is created for it.
     */
    @Test
    void basicInfoSavedAgainOnTheAddPageUpdatesTheNorm() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String name = "再存" + data.tag;
        String url = "url:'cockpit/cockpitnorm/cockpitnormaddnew?treeid=" + data.domainNum + "'";
        page.call("cockpitnormaddnewaction", "page_Load", "{" + url + "}");
        JSONObject saved = page.call("cockpitnormaddnewaction", "saveBasicInfo", "{" + url + ", controls:{"
                + "'dataBean.normname':'" + name + "'}}").getJSONObject("custom");
        String guid = saved.getString("rowguid");
        assertEquals("保存成功！", msg(page.call("cockpitnormaddnewaction", "saveBasicInfo", "{" + url + ", controls:{"
                + "'dataBean.normname':'" + name + "', 'dataBean.rowguid':'" + guid + "', 'dataBean.xxlJobId':'"
                + saved.getString("xxljobid") + "', 'dataBean.unit':'件'}}")));
        assertEquals("件", new CockpitNormService().getNormByGuid(guid).getUnit());
        // frame_job rows are matched on executorparam, which holds the norm guid; a count of 1
        // shows that the second save did not register another job.
        assertEquals(1, CommonDao.getInstance().queryInt("select count(*) from frame_job where executorparam = ?", guid));
    }

    /**
     * The job edit page turns a daily timing into a cron and enables the job, and timing '0'
     * disables it.
     */
    @Test
    void jobScheduleIsSetAndStopped() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String guid = data.ruleNorm(page, "作业" + data.tag);
        String url = "url:'cockpit/cockpitnorm/cockpitnormjobedit?guid=" + guid + "'";
        page.call("cockpitnormjobeditaction", "page_Load", "{" + url + "}");
        // tasktiming '2' with hour 2 and minute 30 becomes the six-field cron "0 30 2 * * ?"
        // (second 0, minute 30, hour 2, every day); this page replies in result, not custom.msg.
        assertEquals("修改成功!", page.call("cockpitnormjobeditaction", "save", "{" + url + ", controls:{"
                + "'dataBean.tasktiming':'2', 'dataBean.hour':'2', 'dataBean.minutes':'30'}}").getString("result"));
        String jobId = new CockpitNormService().getNormByGuid(guid).getXxlJobId();
        Record job = CommonDao.getInstance().find("select * from frame_job where jobguid = ?", Record.class, jobId);
        assertEquals("0 30 2 * * ?", job.getStr("jobcron"));
        assertEquals(1, job.getInt("status"));
        // tasktiming '0' needs no hour or minute; it only switches the job's status from 1 to 0.
        page.call("cockpitnormjobeditaction", "save", "{" + url + ", controls:{'dataBean.tasktiming':'0'}}");
        assertEquals(0, CommonDao.getInstance().queryInt("select status from frame_job where jobguid = ?", jobId));
    }

    /**
     * Covers the detail page's display values, the version compare grid and the result page's
     * rerun and edit. The rerun checks that moving results to history matches by norm and batch,
     * not by batch alone.
     */
    @Test
    void detailVersionsAndResultPagesShowTheNorm() throws InterruptedException {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String guid = data.ruleNorm(page, "详情" + data.tag);
        String url = "url:'cockpit/cockpitnorm/cockpitnormaddnew?guid=" + guid + "'";
        page.call("cockpitnormaddnewaction", "page_Load", "{" + url + "}");
        // Saving a unit after creation gives the version compare below a changed attribute to
        // find.
        page.call("cockpitnormaddnewaction", "saveBasicInfo", "{" + url + ", controls:{'dataBean.unit':'件'}}");

        JSONObject detail = page.call("cockpitnormdetailaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormdetail?guid="
                + guid + "', fetch:['dataBean', 'filterlistModel']}").getJSONObject("controls");
        // The detail page shows codes as text: groupbytype '1' reads as a sum label and the data
        // source id as the fixture's data source name.
        assertEquals("sum(求和)", detail.getJSONObject("dataBean").getString("groupbytype"));
        assertEquals(data.dsName, detail.getJSONObject("dataBean").getString("datasourceid"));
        assertEquals("南区", detail.getJSONObject("filterlistModel").getJSONArray("data").getJSONObject(0).getString("FilterValue"));

        url = "url:'cockpit/cockpitnorm/cockpitnormversioncompare?guid=" + guid + "'";
        JSONArray versions = page.call("cockpitnormversioncompareaction", "page_Load", "{" + url + "}")
                .getJSONObject("custom").getJSONArray("versionChoice");
        // The last entry of versionChoice is taken as the earlier version to compare with; the
        // grid then flags the unit row as changed.
        String before = versions.getJSONObject(versions.size() - 1).getString("id");
        JSONArray compared = page.call("cockpitnormversioncompareaction", "getPreDataGridData", "{" + url + ", controls:{"
                + "rowGuid2:'" + before + "'}, fetch:['preDataGridData']}").getJSONObject("controls")
                .getJSONObject("preDataGridData").getJSONArray("data");
        assertTrue(java.util.stream.IntStream.range(0, compared.size()).mapToObj(compared::getJSONObject)
                .anyMatch(r -> "单位".equals(r.getString("attribute")) && "true".equals(r.getString("isChanged"))));

        // running the norm again from the result page moves its current batch to history, though
        // another norm's history holds a batch of the same guid
        String batch = runJob(page, guid).get(0).getStr("batchGuid");
        // History rows of this norm are cleared, and one row of a random other norm is given the
        // same batch guid, so a batch-only match would be visible in the count below.
        CommonDao.getInstance().execute("delete from cockpit_norm_result_history where normguid = ?", guid);
        CommonDao.getInstance().execute("insert into cockpit_norm_result_history (rowguid, normguid, batchguid) values (?, ?, ?)",
                UUID.randomUUID().toString(), UUID.randomUUID().toString(), batch);
        url = "url:'cockpit/cockpitnorm/cockpitnormresultlist?guid=" + guid + "'";
        page.call("cockpitnormresultlistaction", "page_Load", "{" + url + "}");
        assertEquals("success", msg(page.call("cockpitnormresultlistaction", "runNorm", "{" + url + "}")));
        // Two expected rows: the two month results moved to history under this norm and batch,
        // with the planted row of the other norm not counted.
        assertEquals(2, CommonDao.getInstance().queryInt("select count(*) from cockpit_norm_result_history where normguid = ?"
                + " and batchguid = ?", guid, batch));
        JSONArray rows = page.call("cockpitnormresultlistaction", "dataGridData", "{" + url + ", controls:{dataGridData:"
                + "{pageIndex:0, pageSize:10}}}").getJSONObject("result").getJSONArray("data");
        assertEquals(2, rows.size());
        // The edited grid data is sent back whole; saveResult writes fieldcount 99 into one of the
        // rows, and the max over all results shows it landed.
        rows.getJSONObject(0).put("fieldcount", 99);
        assertEquals("结果更新成功", msg(page.call("cockpitnormresultlistaction", "saveResult", "{" + url + ", controls:"
                + "{dataGridData:{pageIndex:0, pageSize:10, data:" + rows + "}}}")));
        assertEquals(99.0, results(guid).stream().mapToDouble(r -> r.getDouble("FieldCount")).max().getAsDouble());
    }

    /**
     * Uses the NormFixture of the cockpit package, a different class from the one in this package,
     * to build and run a norm whose SQL is replaced by a region list. The test then submits the
     * listed rows for check.
     */
    @Test
    void listNormResultsAreSubmittedForCheck() throws Exception {
        String guid = com.quaralia.cockpit.NormFixture.norm("4", "ou-root", "user-admin", false, 3, 4);
        // The SQL aliases region to a Chinese column name, filters on tag = guid so only this
        // norm's rows appear, and orders by region so the first grid row is predictable.
        CommonDao.getInstance().execute("update cockpit_norm set generatesql = ? where rowguid = ?",
                "select region as 区域 from norm_test_sales where tag = '" + guid + "' order by region", guid);
        com.quaralia.cockpit.NormFixture.run(guid);
        PageClient page = admin();
        String url = "url:'cockpit/cockpitnorm/cockpitnormresultlist?guid=" + guid + "'";
        page.call("cockpitnormresultlistaction", "page_Load", "{" + url + "}");
        JSONArray rows = page.call("cockpitnormresultlistaction", "dataGridData", "{" + url + ", controls:{dataGridData:"
                + "{pageIndex:0, pageSize:10}}}").getJSONObject("result").getJSONArray("data");
        assertEquals("东区", rows.getJSONObject(0).getString("区域"));
        // submitApply gets the grid rows back; a null error and two relation rows under the
        // returned batchGuid show the submission took effect.
        JSONObject submitted = page.call("cockpitnormresultlistaction", "submitApply", "{" + url + ", controls:"
                + "{dataGridData:{pageIndex:0, pageSize:10, data:" + rows + "}}}").getJSONObject("custom");
        assertNull(submitted.getString("error"));
        assertEquals(2, CommonDao.getInstance().queryInt("select count(*) from cockpit_norm_result_check_relation"
                + " where checkguid = ?", submitted.getString("batchGuid")));
    }

    /**
     * The hand-entry page takes results as a JSON array argument and refuses a negative fieldCount
     * before storing anything.
     */
    @Test
    void resultsAreEnteredByHandForANormWithout() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String guid = data.ruleNorm(page, "手工" + data.tag);
        String url = "url:'cockpit/cockpitnorm/cockpitnormaddresultlist?guid=" + guid + "'";
        page.call("cockpitnormaddresultlistaction", "page_Load", "{" + url + "}");
        // A value of -3 fails the non-negative numeric check and is reported through custom.error.
        assertEquals("指标结果列必须要是非负数值型", error(page.call("cockpitnormaddresultlistaction", "saveResult", "{" + url
                + ", args:['[{\"fieldCount\":\"-3\"}]']}")));
        assertEquals("结果更新成功", msg(page.call("cockpitnormaddresultlistaction", "saveResult", "{" + url
                + ", args:['[{\"fieldCount\":\"7\"}]']}")));
        assertEquals(7.0, results(guid).get(0).getDouble("FieldCount"));
    }

    /**
     * Exports a norm, edits the sheet and imports it as a new norm. Names in the sheet resolve
     * back to ids, and an added filter row ends up in the generated SQL.
     */
    @Test
    void normsAreExportedAndImportedAsExcel() throws Exception {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String guid = data.ruleNorm(page, "导出" + data.tag);
        // The import template download only has to be non-empty here.
        assertTrue(download("downloadModel", "").length > 0);
        XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(download("exportNormExcel", "\"allnormguid\":\"" + guid + "\"")));
        XSSFSheet sheet = book.getSheetAt(0);
        // Row index 2 is the first data row; in this layout cell 0 holds the norm name, 8 the
        // table name, 19 to 21 a filter's field, operator and value, 31 the SQL, and 39 and 40 the
        // liable OU and person.
        XSSFRow row = sheet.getRow(2);
        assertEquals("导出" + data.tag, row.getCell(0).getStringCellValue());
        assertEquals("南区", row.getCell(21).getStringCellValue());
        // the sheet names the table, OU and person by their names
        row.getCell(0).setCellValue("导入" + data.tag);
        row.getCell(8).setCellValue("案件表" + data.tag);
        row.getCell(39).setCellValue("市人民政府");
        row.getCell(40).setCellValue("系统管理员");
        // A row below that fills only the filter cells adds a second filter to the same norm,
        // amount > 6.
        XSSFRow filter = sheet.createRow(3);
        filter.createCell(19).setCellValue("amount");
        filter.createCell(20).setCellValue(">");
        filter.createCell(21).setCellValue("6");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);

        page.call("cockpitnormlistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormlist'}");
        // The workbook is re-zipped with extended timestamps before upload, so the import has to
        // read that zip form.
        JSONObject imported = page.upload("cockpitnormlistaction", "dataImportModel9", "{}", "norms.xlsx",
                withTimestamps(out.toByteArray())).getJSONObject("result");
        assertEquals(0, imported.getJSONArray("errors").size());
        CockpitNorm norm = new CockpitNormService().getCockpitNormByNormname("导入" + data.tag);
        assertEquals("user-admin", norm.getLiableperson());
        // Both filters appear in order: the exported area<>'南区' and the added amount>'6', with the
        // value quoted as text.
        assertEquals("select sum(sou.amount) fieldcount,date_format(sou.created,'%Y-%m') fieldtimewindow from norm_case_"
                + data.tag + " sou  where 1=1  and sou.area<>'南区' and sou.amount>'6' group by date_format(sou.created,'%Y-%m')",
                norm.getGeneratesql());
    }

    /**
     * An export imported again with only a new name keeps the liable OU, the liable person and the
     * table id.
     */
    @Test
    void exportedNormIsImportedAgainAsItIs() throws Exception {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String guid = data.ruleNorm(page, "原样" + data.tag);
        XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(download("exportNormExcel", "\"allnormguid\":\"" + guid + "\"")));
        book.getSheetAt(0).getRow(2).getCell(0).setCellValue("原样导入" + data.tag);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        page.call("cockpitnormlistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormlist'}");
        assertEquals(0, page.upload("cockpitnormlistaction", "dataImportModel9", "{}", "norms.xlsx",
                withTimestamps(out.toByteArray())).getJSONObject("result").getJSONArray("errors").size());
        CockpitNorm norm = new CockpitNormService().getCockpitNormByNormname("原样导入" + data.tag);
        assertEquals("ou-root", norm.getLiableou());
        assertEquals("user-admin", norm.getLiableperson());
        assertEquals(data.tableId, norm.getDatatableguid());
    }

    /**
     * When the sheet has neither filter nor SQL, the import builds the SQL from the rule fields,
     * giving "where 1=1" with no conditions.
     */
    @Test
    void normImportedWithoutSqlGetsItGenerated() throws Exception {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String guid = data.ruleNorm(page, "无句" + data.tag);
        XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(download("exportNormExcel", "\"allnormguid\":\"" + guid + "\"")));
        XSSFRow row = book.getSheetAt(0).getRow(2);
        row.getCell(0).setCellValue("无句导入" + data.tag);
        row.getCell(8).setCellValue("案件表" + data.tag);
        row.getCell(39).setCellValue("市人民政府");
        row.getCell(40).setCellValue("系统管理员");
        // no filter and no SQL in the sheet
        for (int cell : new int[] {19, 20, 21, 31}) {
            row.removeCell(row.getCell(cell));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        page.call("cockpitnormlistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormlist'}");
        assertEquals(0, page.upload("cockpitnormlistaction", "dataImportModel9", "{}", "norms.xlsx",
                withTimestamps(out.toByteArray())).getJSONObject("result").getJSONArray("errors").size());
        assertEquals("select sum(sou.amount) fieldcount,date_format(sou.created,'%Y-%m') fieldtimewindow from norm_case_"
                + data.tag + " sou  where 1=1  group by date_format(sou.created,'%Y-%m')",
                new CockpitNormService().getCockpitNormByNormname("无句导入" + data.tag).getGeneratesql());
    }

    /**
     * The set page exports several norms, one per row. A row copied into a fresh workbook, without
     * filter and SQL but with an ascending sort, is imported with generated SQL ending in "order
     * by fieldcount asc".
     */
    @Test
    void normsExportedFromTheSetPageKeepTheirRowsAndOneImportedWithoutSqlGetsItGenerated() throws Exception {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String first = data.ruleNorm(page, "集一" + data.tag);
        String second = data.ruleNorm(page, "集二" + data.tag);
        // Relations and filters are emptied so that the exported rows hold no list data.
        CommonDao.getInstance().execute("update cockpit_norm set relatelist = '[]', filterlist = '[]' where rowguid in (?, ?)", first, second);
        XSSFSheet sheet = new XSSFWorkbook(new ByteArrayInputStream(download("cockpitnormsetbaselistaction",
                "exportNormExcel", "\"allnormguid\":\"" + first + "," + second + "\""))).getSheetAt(0);
        XSSFRow row = sheet.getRow(2);
        String name = row.getCell(0).getStringCellValue();
        // Compared as sets, because the export order of the two norms is not fixed.
        assertEquals(Set.of("集一" + data.tag, "集二" + data.tag), Set.of(name, sheet.getRow(3).getCell(0).getStringCellValue()));
        // the exported row, ascending, without its filter and SQL, in a workbook of its own
        XSSFWorkbook book = new XSSFWorkbook();
        XSSFRow copy = book.createSheet().createRow(2);
        // Copies the first 38 cells as strings; absent cells become empty strings, and every
        // present cell has to hold a string value or getStringCellValue throws.
        for (int cell = 0; cell < 38; cell++) {
            copy.createCell(cell).setCellValue(row.getCell(cell) == null ? "" : row.getCell(cell).getStringCellValue());
        }
        copy.getCell(0).setCellValue("集导入" + data.tag);
        copy.getCell(8).setCellValue("案件表" + data.tag);
        // Cell 25 set to the ascending label gives the trailing "order by fieldcount asc".
        copy.getCell(25).setCellValue("正序");
        // In this sheet the filter sits in cells 17 to 19 and the SQL in cell 29, two columns left
        // of the list page's positions.
        for (int cell : new int[] {17, 18, 19, 29}) {
            copy.removeCell(copy.getCell(cell));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        page.call("cockpitnormsetbaselistaction", "page_Load", "{url:'cockpit/cockpitnormset/cockpitnormsetbaselist'}");
        page.upload("cockpitnormsetbaselistaction", "dataImportModel9", "{}", "norms.xlsx", withTimestamps(out.toByteArray()));
        assertEquals("select sum(sou.amount) fieldcount,date_format(sou.created,'%Y-%m') fieldtimewindow from norm_case_"
                + data.tag + " sou  where 1=1  group by date_format(sou.created,'%Y-%m') order by fieldcount asc",
                new CockpitNormService().getCockpitNormByNormname("集导入" + data.tag).getGeneratesql());
    }

    /**
     * Deletion is refused while a norm is enabled and while a card links to it; after both are
     * cleared the norm is gone. changeStatus flips the public flag.
     */
    @Test
    void listDeletesOnlyDisabledUnrelatedNormsAndTogglesPublic() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String guid = data.ruleNorm(page, "删除" + data.tag);
        page.call("cockpitnormlistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormlist'}");
        // The second argument is the current flag, so 'false' makes the norm public and isOpen
        // reads "true" afterwards.
        assertEquals("指标设置公开成功！", msg(page.call("cockpitnormlistaction", "changeStatus", "{args:['" + guid + "','false']}")));
        assertEquals("true", new CockpitNormService().getNormByGuid(guid).getIsOpen());
        assertEquals("启用的指标不能删除！", msg(page.call("cockpitnormlistaction", "deleteSelect", "{controls:{" + grid(guid) + "}}")));
        page.call("cockpitnormlistaction", "stopSelect", "{controls:{" + grid(guid) + "}}");
        // A card link keyed by the fixture tag is added after the stop, so the second refusal
        // comes from the link and not from the status.
        CommonDao.getInstance().execute("insert into cockpit_card_norm (rowguid, CardGuid, NormGuid) values (?, ?, ?)",
                data.tag, data.tag, guid);
        assertEquals("关联卡片的指标不能删除！", msg(page.call("cockpitnormlistaction", "deleteSelect", "{controls:{" + grid(guid) + "}}")));
        CommonDao.getInstance().execute("delete from cockpit_card_norm where rowguid = ?", data.tag);
        assertEquals("成功删除！", msg(page.call("cockpitnormlistaction", "deleteSelect", "{controls:{" + grid(guid) + "}}")));
        assertNull(new CockpitNormService().getNormByGuid(guid));
    }

    /**
     * The older add page saves a whole norm in one call with eight args. A temp save makes a
     * second norm with status '2'.
     */
    @Test
    void olderAddPageSavesAMultiValueNorm() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String url = "url:'cockpit/cockpitnorm/cockpitnormadd?treeid=" + data.domainNum + "'";
        String bean = "'dataBean.normname':'分区" + data.tag + "', 'dataBean.normdomain':'" + data.domainNum + "',"
                + " 'dataBean.normtype':'2', 'dataBean.configtype':'1', 'dataBean.groupbytype':'2', 'dataBean.status':'1',"
                + " 'dataBean.datasourceid':'" + data.dsId() + "', 'dataBean.datatableguid':'" + data.tableId + "',"
                + " 'dataBean.datafieldnameen':'id'";
        page.call("cockpitnormaddaction", "page_Load", "{" + url + "}");
        // The second arg groups by area, so with normtype '2' and groupbytype '2' the SQL counts
        // ids per area as fielddim.
        assertEquals("保存成功！", msg(page.call("cockpitnormaddaction", "save", "{" + url + ", controls:{" + bean + "}, args:["
                + "'[]', '[{\"DataFieldNameEN\":\"area\",\"RelateType\":\"=\"}]', '[]', '', '', '', '', '']}")));
        CockpitNorm norm = new CockpitNormService().getCockpitNormByNormname("分区" + data.tag);
        assertEquals("select count(sou.id) fieldcount,sou.area fielddim from norm_case_" + data.tag
                + " sou  where 1=1  group by sou.area", norm.getGeneratesql());
        assertNotNull(norm.getXxlJobId());
        page.call("cockpitnormaddaction", "page_Load", "{" + url + "}");
        // replace swaps the name prefix only, since the prefix occurs nowhere else in the bean
        // string.
        assertEquals("暂存成功！", msg(page.call("cockpitnormaddaction", "saveTemp", "{" + url + ", controls:{"
                + bean.replace("分区", "草稿") + "}}")));
        assertEquals("2", new CockpitNormService().getCockpitNormByNormname("草稿" + data.tag).getStatus());
    }

    /**
     * A temp save of an existing norm on the older page leaves its API code unchanged.
     */
    @Test
    void olderAddPageKeepsTheApiCodeOfAnEditedNorm() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String guid = data.ruleNorm(page, "编码" + data.tag);
        String code = new CockpitNormService().getNormByGuid(guid).getApicode();
        String url = "url:'cockpit/cockpitnorm/cockpitnormadd?guid=" + guid + "'";
        page.call("cockpitnormaddaction", "page_Load", "{" + url + "}");
        assertEquals("暂存成功！", msg(page.call("cockpitnormaddaction", "saveTemp", "{" + url + ", controls:{'dataBean.unit':'件'}}")));
        assertEquals(code, new CockpitNormService().getNormByGuid(guid).getApicode());
    }

    /**
     * Saves three norms that differ by configtype (6 SQL, 5 label, 3 API), using parallel arrays
     * indexed by i for names, types, extra controls and args.
     */
    @Test
    void sqlLabelAndApiConfigurationsAreSaved() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String url = "url:'cockpit/cockpitnorm/cockpitnormaddnew?treeid=" + data.domainNum + "'";
        String[] names = {"SQL" + data.tag, "标签" + data.tag, "接口" + data.tag};
        String[] types = {"6", "5", "3"};
        // The SQL norm passes generatesql and modelsql as top-level controls next to the data
        // source.
        String[] extra = {"generatesql:'select sum(amount) fieldcount, area fielddim from norm_case_" + data.tag
                + " group by area', modelsql:'select sum(amount) fieldcount, area fielddim from norm_case_" + data.tag
                + " group by area', 'dataBean.datasourceid':'" + data.dsId() + "'",
            "'dataBean.groupbytype':'2', 'dataBean.entityalias':'person', 'dataBean.tagalias':'name', 'dataBean.dimtagalias':'district'",
            "'dataBean.apiguid':'api" + data.tag + "'"};
        // The label norm's third arg filters gender; the API norm's fourth to seventh args carry
        // its request, match map and a custom marker.
        String[] args = {"'[]','[]','[]','','','',''",
            "'[]','[]','[{\"DataFieldNameEN\":\"gender\",\"DataFieldNameCN\":\"性别\",\"FilterType\":\"=\",\"FilterValue\":\"女\"}]','','','',''",
            "'[]','[]','[]','{}','','{\"fieldcount\":\"n\"}','custom'"};
        for (int i = 0; i < 3; i++) {
            page.call("cockpitnormaddnewaction", "page_Load", "{" + url + "}");
            JSONObject saved = page.call("cockpitnormaddnewaction", "saveBasicInfo", "{" + url + ", controls:{"
                    + "'dataBean.normname':'" + names[i] + "'}}").getJSONObject("custom");
            assertEquals("保存成功", msg(page.call("cockpitnormaddnewaction", "saveRuleInfo", "{" + url + ", controls:{"
                    + "'dataBean.normname':'" + names[i] + "', 'dataBean.rowguid':'" + saved.getString("rowguid")
                    + "', 'dataBean.xxlJobId':'" + saved.getString("xxljobid") + "', 'dataBean.normtype':'2',"
                    + " 'dataBean.configtype':'" + types[i] + "', " + extra[i] + "}, args:[" + args[i] + "]}")));
        }
        CockpitNormService norms = new CockpitNormService();
        assertEquals(data.dsId(), norms.getCockpitNormByNormname(names[0]).getDatasourceid());
        // The label configuration builds SQL against POR_person from the entity, tag and dimension
        // aliases, quoting the filtered column name.
        assertEquals("select count(sou.name) fieldcount from POR_person sou  where 1=1  and sou.\"gender\"='女' group by "
                + " sou.district", norms.getCockpitNormByNormname(names[1]).getGeneratesql());
        assertEquals("人口", norms.getCockpitNormByNormname(names[1]).getDataTableNameCN());
        assertEquals("{\"fieldcount\":\"n\"}", norms.getCockpitNormByNormname(names[2]).getMatchmap());
    }

    /**
     * getNormData returns the norm's API answer as a JSON string inside custom.result, so it is
     * parsed a second time before its status and name are read.
     */
    @Test
    void apiTestOfASavedNormAnswersItsData() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String url = "{url:'cockpit/cockpitnorm/cockpitnormaddnew?guid=" + data.ruleNorm(page, "测试" + data.tag) + "'}";
        page.call("cockpitnormaddnewaction", "page_Load", url);
        JSONObject answer = JSON.parseObject(page.call("cockpitnormaddnewaction", "getNormData", url).getJSONObject("custom")
                .getString("result"));
        assertEquals("1", answer.getJSONObject("status").getString("code"));
        assertEquals("测试" + data.tag, answer.getJSONObject("custom").getString("normName"));
    }

    /**
     * The user tree may reach a user through more than one branch; user-user1 must still appear
     * only once among its nodes.
     */
    @Test
    void userTreeListsEachUserOnce() {
        JSONArray nodes = admin().call("cockpitnormlistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormlist',"
                + " fetch:['userTreeModel']}").getJSONObject("controls").getJSONObject("userTreeModel").getJSONArray("nodes");
        assertEquals(1, java.util.stream.IntStream.range(0, nodes.size()).mapToObj(nodes::getJSONObject)
                .filter(n -> "user-user1".equals(n.getString("id"))).count());
    }

    /**
     * A model norm on a presto data source gets a flow guid from the exchange platform. Its SQL
     * stays empty until the platform posts it back to flowSql.
     */
    @Test
    void modelNormTakesItsFlowAndSqlFromTheExchangePlatform() {
        NormFixture data = new NormFixture();
        CommonDao.getInstance().execute("insert into datasource (dstype, dsname, servername, dbname) values ('presto', ?,"
                + " '127.0.0.1:8089', 'hive')", "模型库" + data.tag);
        // The dsid is generated on insert, so it is read back by the unique name.
        String dsid = CommonDao.getInstance().queryString("select dsid from datasource where dsname = ?", "模型库" + data.tag);
        PageClient page = admin();
        String url = "url:'cockpit/cockpitnorm/cockpitnormaddnew?treeid=" + data.domainNum + "'";
        page.call("cockpitnormaddnewaction", "page_Load", "{" + url + "}");
        page.call("cockpitnormaddnewaction", "saveBasicInfo", "{" + url + ", controls:{'dataBean.normname':'模型" + data.tag + "'}}");
        String flowGuid = page.call("cockpitnormaddnewaction", "getFlowGuid", "{" + url + ", controls:{'dataBean.normname':'模型"
                + data.tag + "', 'dataBean.datasourceid':'" + dsid + "'}}").getJSONObject("custom").getString("flowGuid");
        String sql = "{" + url + ", args:['" + flowGuid + "']}";
        assertEquals("", page.call("cockpitnormaddnewaction", "getPrestoSql", sql).getString("result"));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The callback is posted without a login cookie, as the platform itself would post it.
        rest.postForObject("/outside/dxp/flowSql", new HttpEntity<>(new JSONObject().fluentPut("flowguid", flowGuid)
                .fluentPut("sql", "select count(*) fieldcount from cases").toJSONString(), headers), String.class);
        assertEquals("select count(*) fieldcount from cases", page.call("cockpitnormaddnewaction", "getPrestoSql", sql)
                .getString("result"));
    }

    /**
     * Adds two categories under f9root, refuses a duplicate name at the same level, refuses
     * renaming into an existing name, then stops and deletes one of them.
     */
    @Test
    void categoriesAreAddedEditedAndDeleted() {
        PageClient page = admin();
        String tag = UUID.randomUUID().toString().substring(0, 8);
        String url = "url:'cockpit/cockpitnorm/cockpitnormdomainadd?normNum=f9root&ouguid=ou-root'";
        page.call("cockpitnormdomainaddaction", "page_Load", "{" + url + "}");
        assertEquals("保存成功！", msg(page.call("cockpitnormdomainaddaction", "add", "{" + url + ", controls:{"
                + "'dataBean.normdomainName':'甲" + tag + "', 'dataBean.belongOuGuid':'ou-root'}}")));
        assertEquals("同一级菜单不能添加同一名称！", msg(page.call("cockpitnormdomainaddaction", "add", "{" + url + ", controls:{"
                + "'dataBean.normdomainName':'甲" + tag + "'}}")));
        page.call("cockpitnormdomainaddaction", "add", "{" + url + ", controls:{'dataBean.normdomainName':'乙" + tag + "'}}");
        // The category number is assigned by the page, so it is read back by name.
        String num = CommonDao.getInstance().queryString("select normdomainNum from cockpit_normdomain where normdomainName = ?",
                "乙" + tag);
        url = "url:'cockpit/cockpitnorm/cockpitnormdomainedit?normNum=" + num + "'";
        page.call("cockpitnormdomaineditaction", "page_Load", "{" + url + "}");
        assertEquals("修改的分类名称已存在", msg(page.call("cockpitnormdomaineditaction", "save", "{" + url + ", controls:{"
                + "'dataBean.normdomainName':'甲" + tag + "'}}")));
        assertEquals("修改成功！", msg(page.call("cockpitnormdomaineditaction", "save", "{" + url + ", controls:{"
                + "'dataBean.normdomainName':'丙" + tag + "'}}")));
        page.call("cockpitnormdomainaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormdomain'}");
        // The second argument '0' is the new status, answered with the stop message.
        assertEquals("停用成功!", msg(page.call("cockpitnormdomainaction", "changestatus", "{args:['" + num + "','0']}")));
        assertEquals("删除成功", msg(page.call("cockpitnormdomainaction", "deleteSelect", "{controls:{dataGridData:{selectKeys:['"
                + num + "']}}}")));
        assertEquals(0, CommonDao.getInstance().queryInt("select count(*) from cockpit_normdomain where normdomainNum = ?", num));
    }

    /**
     * The child's number is the parent's followed by 001, and deleting the parent is refused while
     * any category under it holds a norm. Both rows stay.
     */
    @Test
    void categoryWithANormInASubcategoryIsKept() {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        CommonDao.getInstance().execute("insert into cockpit_normdomain (rowGuid, normdomainNum, normdomainName, isOpen) values"
                + " (?, ?, '上级', '1'), (?, ?, '下级', '1')", "p" + tag, tag, "c" + tag, tag + "001");
        CommonDao.getInstance().execute("insert into cockpit_norm (rowguid, normname, normdomain) values (?, '下级指标', ?)",
                tag, tag + "001");
        PageClient page = admin();
        page.call("cockpitnormdomainaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormdomain'}");
        assertEquals("指标分类下存在指标，删除失败", msg(page.call("cockpitnormdomainaction", "deleteSelect",
                "{controls:{dataGridData:{selectKeys:['" + tag + "']}}}")));
        assertEquals(2, CommonDao.getInstance().queryInt("select count(*) from cockpit_normdomain where normdomainNum like ?",
                tag + "%"));
    }

    /**
     * The upgrade pads bare category numbers to three digits and leaves null ones null. A card
     * without a category must not stop it.
     */
    @Test
    void categoryUpgradePadsNumbersAndPassesOverNormsAndCardsWithoutOne() {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        CommonDao.getInstance().execute("insert into cockpit_norm (rowguid, normname, normdomain) values (?, '升级指标', '7'),"
                + " (?, '无分类指标', null)", "n" + tag, "m" + tag);
        CommonDao.getInstance().execute("insert into cockpit_card (rowguid, CardName, NormDomain) values (?, '无分类卡片', null)",
                "c" + tag);
        PageClient page = admin();
        page.call("cockpitnormdomainupdateaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormdomainupdate'}");
        assertEquals("升级成功", msg(page.call("cockpitnormdomainupdateaction", "update", "{}")));
        // '7' becomes '007'.
        assertEquals("007", CommonDao.getInstance().queryString("select normdomain from cockpit_norm where rowguid = ?", "n" + tag));
        assertNull(CommonDao.getInstance().queryString("select normdomain from cockpit_norm where rowguid = ?", "m" + tag));
        // no norm is left on 007, a number the category pages may give a new category
        CommonDao.getInstance().execute("delete from cockpit_norm where rowguid in (?, ?)", "n" + tag, "m" + tag);
    }

    /**
     * The grid save takes the full row as stored, with only the name changed, keyed by selectKeys.
     */
    @Test
    void categoryEditedInTheGridIsSaved() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        Record row = CommonDao.getInstance().find("select * from cockpit_normdomain where normdomainNum = ?", Record.class,
                data.domainNum);
        row.set("normdomainName", "改名" + data.tag);
        page.call("cockpitnormdomainaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormdomain'}");
        assertEquals("保存成功！", msg(page.call("cockpitnormdomainaction", "save", "{controls:{dataGridData:{selectKeys:['"
                + data.domainNum + "'], data:[" + JSON.toJSONString(row) + "]}}}")));
        assertEquals("改名" + data.tag, CommonDao.getInstance().queryString("select normdomainName from cockpit_normdomain"
                + " where normdomainNum = ?", data.domainNum));
    }

    /**
     * A blacklist save stores the chosen user against the norm. The operate-rights page, opened
     * with operatetype=2, stores a collect right of "1" and a like right of "0".
     */
    @Test
    void blacklistAndOperateRightsAreSaved() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String guid = data.ruleNorm(page, "权限" + data.tag);
        String users = "controls:{userTreeData:{selectNode:[{value:'user-user1', text:'普通用户'}]}}";
        String url = "url:'cockpit/cockpitnorm/cockpitnormright?normguid=" + guid + "'";
        page.call("cockpitnormrightaction", "page_Load", "{" + url + "}");
        assertEquals("保存成功！", msg(page.call("cockpitnormrightaction", "save", "{" + url + ", " + users + "}")));
        assertEquals("user-user1", CommonDao.getInstance().queryString("select userguid from cockpit_norm_noright where normguid = ?", guid));
        url = "url:'cockpit/cockpitnorm/cockpitnormoperateright?normguid=" + guid + "&operatetype=2'";
        page.call("cockpitnormoperaterightaction", "page_Load", "{" + url + "}");
        page.call("cockpitnormoperaterightaction", "save", "{" + url + ", " + users + "}");
        Record operate = CommonDao.getInstance().find("select * from cockpit_norm_operate where normguid = ?", Record.class, guid);
        assertEquals("1", operate.getStr("IsCollect"));
        assertEquals("0", operate.getStr("IsLike"));
    }

    /**
     * Pushes a norm and deletes the push, relates it to a card, cancels a note, counts and sorts
     * it on the statistics grid, and saves its field names twice.
     */
    @Test
    void normsArePushedRelatedNotedAndCounted() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String name = "推送" + data.tag;
        String guid = data.ruleNorm(page, name);
        page.call("cockpitnormpushaddaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormpushadd'}");
        assertEquals("推送成功！", msg(page.call("cockpitnormpushaddaction", "openAdd", "{controls:{" + grid(guid) + "}}")));
        page.call("cockpitnormpushlistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormpushlist'}");
        JSONArray pushed = page.call("cockpitnormpushlistaction", "dataGridData", "{controls:{normname:'" + name + "'}}")
                .getJSONObject("result").getJSONArray("data");
        assertEquals("市人民政府", pushed.getJSONObject(0).getString("liableouname"));
        page.call("cockpitnormpushlistaction", "delete", "{args:['" + pushed.getJSONObject(0).getString("rowguid") + "']}");
        assertEquals(0, CommonDao.getInstance().queryInt("select count(*) from cockpit_norm_push where normguid = ?", guid));

        // The card guid is the fixture tag, so the relation can be found by that tag.
        String url = "url:'cockpit/cockpitnorm/cockpitnormrelatelist?cardguid=" + data.tag + "&normDomain=" + data.domainNum + "'";
        page.call("cockpitnormrelatelistaction", "page_Load", "{" + url + "}");
        page.call("cockpitnormrelatelistaction", "relate", "{" + url + ", controls:{" + grid(guid) + "}}");
        assertEquals(guid, CommonDao.getInstance().queryString("select normguid from cockpit_card_norm where cardguid = ?", data.tag));

        // A note from the admin to user1 starts at status '0', not cancelled; after user1 opens
        // its detail page and the admin cancels it, both status and iscancel read '1'.
        CommonDao.getInstance().execute("insert into cockpit_norm_notes (rowguid, NormName, normguid, notes, createuserguid,"
                + " receiveuserguid, operatedate, status, iscancel) values (?, ?, ?, '请关注', 'user-admin', 'user-user1', now(),"
                + " '0', '0')", data.tag, name, guid);
        PageClient user1 = new PageClient(rest, "user1", "User@123");
        user1.call("cockpitnormnotesdetailaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormnotesdetail?guid="
                + data.tag + "'}");
        page.call("cockpitnormnoteslistaction", "cancelNotes", "{controls:{'dataBean.notes':'', dataGridData:{selectKeys:['"
                + data.tag + "']}}}");
        Record note = CommonDao.getInstance().find("select * from cockpit_norm_notes where rowguid = ?", Record.class, data.tag);
        assertEquals("1", note.getStr("status"));
        assertEquals("1", note.getStr("iscancel"));

        page.call("cockpitnormstatisticslistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormstatisticslist'}");
        // Filtered by this norm's unique name, the grid should count exactly one norm.
        JSONObject counted = page.call("cockpitnormstatisticslistaction", "dataGridData", "{controls:{'dataBean.normname':'"
                + name + "'}}").getJSONObject("result");
        assertEquals(1, counted.getIntValue("total"));

        JSONObject sorted = page.call("cockpitnormstatisticslistaction", "dataGridData", "{controls:{'dataBean.normname':'"
                + name + "', dataGridData:{pageIndex:0, pageSize:10, sortField:'normname', sortOrder:'asc'}}}");
        assertEquals(guid, sorted.getJSONObject("result").getJSONArray("data").getJSONObject(0).getString("rowguid"));

        url = "url:'cockpit/cockpitnorm/cockpitnormfieldnameconf?guid=" + guid + "'";
        page.call("cockpitnormfieldnameconfaction", "page_Load", "{" + url + "}");
        // the first save stores the names sent, the next changes them
        String names = "select fieldcountname from cockpit_norm_fieldname where normguid = ?";
        page.call("cockpitnormfieldnameconfaction", "save", "{" + url + ", controls:{'dataBean.fieldcountname':'件数'}}");
        assertEquals("件数", CommonDao.getInstance().queryString(names, guid));
        page.call("cockpitnormfieldnameconfaction", "save", "{" + url + ", controls:{'dataBean.fieldcountname':'案件数'}}");
        assertEquals("案件数", CommonDao.getInstance().queryString(names, guid));
    }

    /**
     * Three subscription logs of one card, two by the admin and one by user1, dated far ahead so
     * no other data falls in the range. Page 2 of size 1 still reports the full total of 2 with
     * one row.
     */
    @Test
    void visitDetailShowsOnePageOfACardsSubscribersWithTheirTotal() {
        String card = UUID.randomUUID().toString();
        String log = "insert into cockpit_norm_log (rowguid, OperateDate, UserGuid, OperateType, cardguid) values (?, ?, ?, '5', ?)";
        CommonDao.getInstance().execute(log, UUID.randomUUID().toString(), "2098-03-02 10:00:00", "user-admin", card);
        CommonDao.getInstance().execute(log, UUID.randomUUID().toString(), "2098-03-05 10:00:00", "user-admin", card);
        CommonDao.getInstance().execute(log, UUID.randomUUID().toString(), "2098-03-31 18:00:00", "user-user1", card);
        // The url string is left unclosed; the calls below append the date parameters and the
        // closing quote.
        String url = "url:'cockpit/cockpitnorm/cockpitnormstatisticsdetail?type=订阅卡片&guid=" + card;
        JSONObject second = admin().call("cockpitnormstatisticsdetailaction", "dataGridData", "{" + url
                + "&startTime=2098-03-01&endTime=2098-03-31', controls:{dataGridData:{pageIndex:1, pageSize:1}}}")
                .getJSONObject("result");
        assertEquals(2, second.getIntValue("total"));
        assertEquals(1, second.getJSONArray("data").size());
        // no dates chosen: every subscription counts, as on the statistics grid
        assertEquals(2, admin().call("cockpitnormstatisticsdetailaction", "dataGridData", "{" + url
                + "&startTime=&endTime=', controls:{dataGridData:{pageIndex:0, pageSize:10}}}").getJSONObject("result")
                .getIntValue("total"));
    }

    /**
     * Deleting an application on the review detail page removes only the application. A column row
     * that shares its guid stays.
     */
    @Test
    void applicationDeletedOnTheReviewDetailPageIsGone() {
        NormFixture data = new NormFixture();
        PageClient page = admin();
        String guid = data.ruleNorm(page, "申请" + data.tag);
        CommonDao.getInstance().execute("insert into cockpit_norm_apply (rowguid, applyuserguid, applyouguid, status, pviguid,"
                + " normguid, toouguid) values (?, 'user-user1', 'ou-child', '0', ?, ?, 'ou-root')", data.tag, data.tag, guid);
        CommonDao.getInstance().execute("insert into cockpit_column (rowguid) values (?)", data.tag);
        String url = "url:'cockpit/cockpitnorm/cockpitnormapplydetail?guid=" + guid + "&applyguid=" + data.tag + "'";
        // The page reports the stored status '0' through custom.status.
        assertEquals("0", page.call("cockpitnormapplydetailaction", "page_Load", "{" + url + "}").getJSONObject("custom")
                .getString("status"));
        assertEquals("删除成功", msg(page.call("cockpitnormapplydetailaction", "deleteSet", "{" + url + "}")));
        assertEquals(0, CommonDao.getInstance().queryInt("select count(*) from cockpit_norm_apply where rowguid = ?", data.tag));
        assertEquals(1, CommonDao.getInstance().queryInt("select count(*) from cockpit_column where rowguid = ?", data.tag));
    }

    /** user1 of the other OU applies for the norm on the workflow page; the application's guid. */
    private String apply(PageClient user1, String guid, String domainNum) {
        // start returns the work item's url, which holds the process version instance guid used to
        // find the application afterwards.
        String url = WorkflowHost.start("wf-normapply", "user-user1");
        JSONObject params = new JSONObject().fluentPut("normguid", guid);
        WorkflowHost.open(user1, APPLY, url, params);
        // The submit sends the target OU ou-root, the category number and a reason as controls,
        // then operate sends the process on.
        user1.call(APPLY, "submit", new JSONObject().fluentPut("url", url).fluentPut("params", params).fluentPut("controls",
                new JSONObject().fluentPut("dataBean.toouguid", "ou-root").fluentPut("dataBean.normNum", domainNum)
                        .fluentPut("dataBean.reason", "统计需要")).toJSONString());
        WorkflowHost.operate(user1, APPLY, url, params, "wf-normapply-submit-send");
        // "ProcessVersionInstanceGuid=" is 27 characters, so the substring starts just after the
        // '=' and ends at the first '&'; that parameter therefore has to come before any other.
        return CommonDao.getInstance().queryString("select rowguid from cockpit_norm_apply where normguid = ? and pviguid = ?",
                guid, url.substring(url.indexOf("ProcessVersionInstanceGuid=") + 27, url.indexOf('&')));
    }

    /**
     * user1 applies and the admin approves from the check list, which creates a copy of the norm
     * owned by user1's OU. A second application is then passed on the workflow page.
     */
    @Test
    void anotherOuAppliesAndTheNormsCreatorApproves() {
        NormFixture data = new NormFixture();
        PageClient admin = admin();
        PageClient user1 = new PageClient(rest, "user1", "User@123");
        String guid = data.ruleNorm(admin, "引用" + data.tag);
        String applyGuid = apply(user1, guid, data.domainNum);

        admin.call("cockpitnormapplychecklistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormapplychecklist'}");
        JSONArray waiting = admin.call("cockpitnormapplychecklistaction", "dataGridData", "{controls:{'dataBean.normname':''}}")
                .getJSONObject("result").getJSONArray("data");
        assertTrue(java.util.stream.IntStream.range(0, waiting.size()).mapToObj(waiting::getJSONObject)
                .anyMatch(r -> applyGuid.equals(r.getString("rowguid")) && "待审核".equals(r.getString("status"))));
        assertEquals("提交成功", msg(admin.call("cockpitnormapplychecklistaction", "approve", "{args:['" + applyGuid + "']}")));
        // The approved copy is found through previousguid pointing at the source norm; it is
        // marked as quoted and belongs to ou-child.
        Record copy = CommonDao.getInstance().find("select * from cockpit_norm where previousguid = ?", Record.class, guid);
        assertEquals("引用", copy.getStr("normSource"));
        assertEquals("ou-child", copy.getStr("belongouguid"));
        // the applicant's list of all norms marks it applied
        user1.call("cockpitnormapplylistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormapplylist'}");
        JSONArray all = user1.call("cockpitnormapplylistaction", "dataGridData", "{controls:{'dataBean.normname':'引用"
                + data.tag + "'}}").getJSONObject("result").getJSONArray("data");
        assertTrue(java.util.stream.IntStream.range(0, all.size()).mapToObj(all::getJSONObject)
                .anyMatch(r -> guid.equals(r.getString("rowguid")) && r.getBooleanValue("isApply")));

        // a second application passed on the workflow page itself
        String second = apply(user1, guid, data.domainNum);
        String pvi = CommonDao.getInstance().queryString("select pviguid from cockpit_norm_apply where rowguid = ?", second);
        // waiting gives the admin's pending work item url for this process instance; passing it
        // moves the application to status "1".
        String review = WorkflowHost.waiting(pvi, "user-admin");
        WorkflowHost.open(admin, APPLY, review, null);
        WorkflowHost.operate(admin, APPLY, review, null, "wf-normapply-check-pass");
        assertEquals("1", CommonDao.getInstance().queryString("select status from cockpit_norm_apply where rowguid = ?", second));
    }
}
