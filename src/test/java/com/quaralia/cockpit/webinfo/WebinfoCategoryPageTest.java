package com.quaralia.cockpit.webinfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The news category pages run as a browser runs them, through POST /rest/{bean}/{method}: add a
 * category, find it in the list, delete it; edit one (input bound after pageLoad reaches save);
 * page through the list.
 */
class WebinfoCategoryPageTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    private String add(PageClient page, String name, int order) {
        page.call("webinfocategoryaddaction", "page_Load",
                "{url:'cockpit/webinfo/webinfocategoryadd?belongouguid=ou-root'}");
        JSONObject reply = page.call("webinfocategoryaddaction", "save",
                "{url:'cockpit/webinfo/webinfocategoryadd?belongouguid=ou-root', controls:{'dataBean.categoryname':'"
                        + name + "', 'dataBean.ordernum':'" + order + "', 'dataBean.status':'1'}}");
        assertEquals("保存成功！", reply.getJSONObject("custom").getString("msg"));
        return CommonDao.getInstance().queryString("select rowguid from cockpit_info_category where categoryname = ?",
                name);
    }

    private JSONObject list(PageClient page, String name, int pageIndex, int pageSize) {
        page.call("webinfocategorylistaction", "page_Load", "{url:'cockpit/webinfo/webinfocategorylist'}");
        return page.call("webinfocategorylistaction", "dataGridData", "{controls:{'dataBean.categoryname':'" + name
                + "', dataGridData:{pageIndex:" + pageIndex + ", pageSize:" + pageSize + "}}}").getJSONObject("result");
    }

    @Test
    void adminAddsFindsAndDeletesACategory() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "栏目" + UUID.randomUUID();
        String guid = add(page, name, 5);
        assertEquals("ou-root", new CockpitInfoCategoryService().getWebinfoCategory(guid).getCreatOuguid());
        assertEquals(1, CommonDao.getInstance().queryInt("select count(*) from frame_operatelog where operatecontent = ?"
                + " and userguid = 'user-admin' and modulename = ?", "新增了栏目，栏目名称:" + name,
                "指标工厂-移动端管理-信息发布-栏目管理-新增栏目"));

        JSONArray rows = list(page, name, 0, 10).getJSONArray("data");
        assertEquals(guid, rows.getJSONObject(0).getString("rowguid"));
        assertEquals("启用", rows.getJSONObject(0).getString("status"));

        JSONObject reply = page.call("webinfocategorylistaction", "deleteSelect",
                "{controls:{dataGridData:{selectKeys:['" + guid + "']}}}");
        assertEquals("删除成功！", reply.getJSONObject("custom").getString("msg"));
        assertNull(new CockpitInfoCategoryService().getWebinfoCategory(guid));
    }

    @Test
    void inputBoundAfterPageLoadReachesSave() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String guid = add(page, "栏目" + UUID.randomUUID(), 1);
        // pageLoad reloads the stored category on every call; the new name is bound after it
        page.call("webinfocategoryaddaction", "page_Load", "{url:'cockpit/webinfo/webinfocategoryadd?guid=" + guid + "'}");
        JSONObject reply = page.call("webinfocategoryaddaction", "save", "{url:'cockpit/webinfo/webinfocategoryadd?guid="
                + guid + "', controls:{'dataBean.categoryname':'改名" + guid + "'}}");
        assertEquals("修改成功！", reply.getJSONObject("custom").getString("msg"));
        assertEquals("改名" + guid, new CockpitInfoCategoryService().getWebinfoCategory(guid).getCategoryName());
    }

    @Test
    void gridPagesAndCountsRows() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "分页" + UUID.randomUUID();
        add(page, name + "a", 3);
        add(page, name + "b", 2);
        String last = add(page, name + "c", 1);
        JSONObject grid = list(page, name, 1, 2);
        assertEquals(3, grid.getIntValue("total"));
        assertEquals(1, grid.getJSONArray("data").size());
        assertEquals(last, grid.getJSONArray("data").getJSONObject(0).getString("rowguid"));
    }
}
