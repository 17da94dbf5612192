/*
 * Drives the indicator-template pages through PageClient calls to page actions and checks their
 * effect in the database through CommonDao. Each test builds an .xlsx in memory with Apache POI,
 * uploads it while adding a template, finds the stored attachment guid by the template's name, and
 * asks the list page to import it. A random eight-character tag in every name keeps each run's
 * rows apart, so lookups by name return only this run's rows. The first test also downloads the
 * file by two routes and compares bytes, the second checks the refusal messages, and the third
 * imports rows whose trailing cells were never created.
 */
package com.quaralia.indexmodel;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The indicator template pages as a browser runs them: a template added with its Excel file,
 * listed, downloaded again from the list page and from POST /download/downloadmodelfile, and imported into
 * categories and indicators; then the templates it refuses.
 */
class IndexModelPagesTest extends CockpitTestBase
{
    /**
     * Page URL given to page_Load before every list-page call.
     */
    private static final String LIST = "cockpit/indexmodel/indexmodellist";

    @Autowired
    private TestRestTemplate rest;

    /** A workbook of the given sheets; the last row of each is the template's note row. */
    private static byte[] workbook(String[][]... sheets) throws IOException {
        // The bytes are taken after book.write and inside the try, before both resources close.
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Each array becomes one sheet in argument order, so in these tests sheet one holds
            // categories and sheet two holds indicators.
            for (String[][] rows : sheets) {
                Sheet sheet = book.createSheet();
                for (int r = 0; r < rows.length; r++) {
                    Row row = sheet.createRow(r);
                    // Only the given cells are created, so a short row leaves its later cells
                    // absent rather than holding empty strings.
                    for (int c = 0; c < rows[r].length; c++) {
                        row.createCell(c).setCellValue(rows[r][c]);
                    }
                }
            }
            book.write(out);
            return out.toByteArray();
        }
    }

    /** Adds a template with its file; answers its client guid. */
    private static String addTemplate(PageClient page, String name, byte[] file) {
        // The add page is loaded, then the file is uploaded to fileUploadModel, then saveAndNew
        // saves name and publish time; all three go to the same action in this order.
        page.call("indexmodeladdaction", "page_Load", "{url:'cockpit/indexmodel/indexmodeladd'}");
        page.upload("indexmodeladdaction", "fileUploadModel", "{}", name + ".xlsx", file);
        // The fixed publish time is the value the list test filters on with startDate and reads
        // back.
        page.call("indexmodeladdaction", "saveAndNew", "{controls:{'dataBean.name':'" + name + "',"
                + " 'dataBean.publishtime':'2026-12-01'}}");
        // The attachment is found by template name; the tag makes the name unique, so only one row
        // can match.
        return CommonDao.getInstance().queryString("select attachguid from index_model_attach where name = ?", name);
    }

    /**
     * Loads the list page, calls importModel with the attachment guid and answers the msg of the
     * reply's custom object, which the tests compare with the page's messages.
     */
    private String importModel(PageClient page, String clientGuid) {
        page.call("indexmodellistaction", "page_Load", "{url:'" + LIST + "'}");
        return page.call("indexmodellistaction", "importModel", "{args:['" + clientGuid + "']}").getJSONObject("custom")
                .getString("msg");
    }

    @Test
    void templateIsAddedDownloadedAndImported() throws IOException {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        // First eight characters of a random UUID.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // Sheet one holds a header, category 经济, its child 财政 and a note row; sheet two holds a
        // header, one indicator filed under 财政 and a note row.
        byte[] file = workbook(new String[][] {{"分类名称", "上级分类", "说明"}, {"经济" + tag, "", "经济类"},
                {"财政" + tag, "经济" + tag, "财政类"}, {"说明行", "", ""}}, new String[][] {{"指标名称", "单位", "指标分类", "计算说明",
                "来源依据", "共享类型", "安全等级", "是否预警", "是否公开", "备注"}, {"收入" + tag, "亿元", "财政" + tag, "按月", "报表", "共享",
                "内部", "是", "公开", ""}, {"说明行", "", "", "", "", "", "", "", "", ""}});
        String guid = addTemplate(page, "模板" + tag, file);
        page.call("indexmodellistaction", "page_Load", "{url:'" + LIST + "'}");
        // Filters by the tag in the name and by start date, first page of ten; only this run's
        // template carries the tag, so total must be 1.
        JSONObject grid = page.call("indexmodellistaction", "dataGridData", "{controls:{name:'" + tag + "',"
                + " startDate:'2026-12-01', dataGridData:{pageIndex:0, pageSize:10}}}").getJSONObject("result");
        assertEquals(1, grid.getIntValue("total"));
        assertEquals("2026-12-01", grid.getJSONArray("data").getJSONObject(0).getString("publishtime"));

        // The download routes are called directly, so a cookie is taken from a fresh sign-in: the
        // name=value part before the first semicolon of Set-Cookie.
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, rest.postForEntity("/rest/login", form("loginid", "admin", "password", "Admin@123"),
                String.class).getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0]);
        headers.setContentType(MediaType.APPLICATION_JSON);
        // getContent must return exactly the uploaded bytes for the attachment guid.
        assertArrayEquals(file, rest.postForEntity("/rest/indexmodellistaction/getContent", new HttpEntity<>(
                "{\"params\":{\"attachGuid\":\"" + guid + "\"}}", headers), byte[].class).getBody());
        // This form post carries no cookie and must still answer the same bytes.
        assertArrayEquals(file, rest.postForEntity("/download/downloadmodelfile", form("attachGuid", guid), byte[].class)
                .getBody());

        assertEquals("导入成功!", importModel(page, guid));
        CommonDao dao = CommonDao.getInstance();
        // 财政 is 经济's child in the template, so its number must be the parent's number plus 001,
        // e.g. a parent numbered 012 gives 012001.
        String num = dao.queryString("select normdomainnum from cockpit_normdomain where normdomainname = ?", "财政" + tag);
        assertEquals(dao.queryString("select normdomainnum from cockpit_normdomain where normdomainname = ?", "经济" + tag)
                + "001", num);
        // The indicator's normdomain holds its category's number, not its name.
        assertEquals(num, dao.queryString("select normdomain from cockpit_norm where normname = ?", "收入" + tag));
        assertEquals("亿元", dao.queryString("select unit from cockpit_norm where normname = ?", "收入" + tag));
    }

    @Test
    void templatesOfOneSheetMissingOnesAndUnknownCategoriesAreRefused() throws IOException {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // A template with only one sheet is refused with the format message.
        assertEquals("模板格式不正确,导入失败!", importModel(page, addTemplate(page, "单页" + tag,
                workbook(new String[][] {{"分类名称", "上级分类", "说明"}, {"经济", "", ""}}))));
        // An empty guid matches no template.
        assertEquals("模板不存在,导入失败!", importModel(page, ""));
        // The third cell names a category that is neither in the database nor in the template.
        String[] indicator = {"收入" + tag, "亿元", "无此分类", "", "", "", "", "", "", ""};
        // The message ends with the bad indicator's name, its reason and a semicolon.
        assertEquals("模板数据有误,导入失败!收入" + tag + "对应的指标分类不存在;", importModel(page, addTemplate(page, "错类" + tag,
                workbook(new String[][] {{"分类名称"}, {"新类" + tag}, {"说明行"}}, new String[][] {{"指标名称"}, indicator,
                        {"说明行"}}))));
        // the refused template's categories are not left behind
        assertEquals("0", CommonDao.getInstance().queryString("select count(*) from cockpit_normdomain"
                + " where normdomainname = ?", "新类" + tag));
    }

    @Test
    void templateRowsWithTheirEmptyCellsLeftOutAreImported() throws IOException {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // Rows stop after their last filled cell, e.g. 交通 has only its name, so the import must
        // read the absent cells as empty.
        String guid = addTemplate(page, "空格" + tag, workbook(new String[][] {{"分类名称", "上级分类", "说明"}, {"交通" + tag},
                {"公路" + tag, "交通" + tag}, {"说明行"}}, new String[][] {{"指标名称"}, {"里程" + tag, "公里", "公路" + tag, "", "",
                "共享", "", "否", "公开"}, {"说明行"}}));
        assertEquals("导入成功!", importModel(page, guid));
        assertEquals("公里", CommonDao.getInstance().queryString("select unit from cockpit_norm where normname = ?", "里程" + tag));
    }

    /**
     * Builds a form from name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * when the last name has no value.
     */
    private static MultiValueMap<String, String> form(String... pairs) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        return form;
    }
}
