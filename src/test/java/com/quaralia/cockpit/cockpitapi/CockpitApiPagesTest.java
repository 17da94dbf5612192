/*
 * Drives the API category and API info add and list pages through PageClient as the administrator.
 * Each check reads the message that a save, delete or status change returns under custom.msg, or
 * the rows left in cockpit_apicate and cockpit_apiinfo. Every test calls page_Load on a page
 * before that page's save, dataGridData or other action. Names carry a random UUID, so lookups and
 * counts by name find only this run's rows. GUIDs are read back from the database by name, because
 * save replies carry only a message.
 */
package com.quaralia.cockpit.cockpitapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The API catalogue pages as a signed-in administrator: categories (unique name per OU, deleted
 * only when empty), APIs with the operations of a web service read from its WSDL (unique name per
 * category), listing by category or OU, and the public flag that only the API's OU may change.
 */
class CockpitApiPagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    /**
     * Reads a row GUID by an exact column value. The tests take a null result to mean the row is
     * gone after a delete.
     */
    private static String guidOf(String table, String nameColumn, String name) {
        return CommonDao.getInstance().queryString("select rowguid from " + table + " where " + nameColumn + " = ?", name);
    }

    private static String msg(JSONObject reply) {
        return reply.getJSONObject("custom").getString("msg");
    }

    /**
     * Puts the OU in the add page's URL so that the category is saved under that OU, with order 1.
     * It returns the reply message without asserting it, so callers can expect either success or
     * the duplicate-name message.
     */
    private String addCategory(PageClient page, String name, String ou) {
        String url = "{url:'cockpit/cockpitapi/cockpitapicateadd?belongouguid=" + ou + "'";
        page.call("cockpitapicateaddaction", "page_Load", url + "}");
        return msg(page.call("cockpitapicateaddaction", "save", url + ", controls:{'dataBean.categoryname':'" + name
                + "', 'dataBean.ordernum':'1'}}"));
    }

    /**
     * Same pattern for an API: the category GUID goes in the URL and every API gets the same fixed
     * apiurl. Only the name and the order differ between calls.
     */
    private String addApi(PageClient page, String cateGuid, String name, int order) {
        String url = "{url:'cockpit/cockpitapi/cockpitapiinfoadd?categuid=" + cateGuid + "'";
        page.call("cockpitapiinfoaddaction", "page_Load", url + "}");
        return msg(page.call("cockpitapiinfoaddaction", "save", url + ", controls:{'dataBean.servicename':'" + name
                + "', 'dataBean.apiurl':'http://127.0.0.1/weather', 'dataBean.ordernum':'" + order + "'}}"));
    }

    @Test
    void categoryIsAddedListedRenamedAndDeletedOnlyWhenEmpty() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "分类" + UUID.randomUUID();
        assertEquals("保存成功！", addCategory(page, name, "ou-child"));
        // A second save with the same name in the same OU is refused. The suffixed name is
        // accepted and later serves as the name the rename must not take.
        assertEquals("同一部门下分类名称不能重复！", addCategory(page, name, "ou-child"));
        assertEquals("保存成功！", addCategory(page, name + "乙", "ou-child"));
        String guid = guidOf("cockpit_apicate", "categoryname", name);

        page.call("cockpitapicatelistaction", "page_Load", "{url:'cockpit/cockpitapi/cockpitapicatelist'}");
        // Filtering by ou-root finds both categories saved under ou-child. With pageSize 1, total
        // still reports 2, and the row on that page carries the OU name.
        JSONObject grid = page.call("cockpitapicatelistaction", "dataGridData", "{controls:{'dataBean.categoryname':'"
                + name + "', belongouguid:'ou-root', dataGridData:{pageIndex:1, pageSize:1}}}").getJSONObject("result");
        assertEquals(2, grid.getIntValue("total"));
        assertEquals("市大数据管理局", grid.getJSONArray("data").getJSONObject(0).getString("ouname"));

        String edit = "{url:'cockpit/cockpitapi/cockpitapicateadd?guid=" + guid + "'";
        page.call("cockpitapicateaddaction", "page_Load", edit + "}");
        // Editing loads the stored category by guid. Renaming it to its sibling's name is refused,
        // while an unused name succeeds with the edit message instead of the save message.
        assertEquals("同一部门下分类名称不能重复！", msg(page.call("cockpitapicateaddaction", "save", edit
                + ", controls:{'dataBean.categoryname':'" + name + "乙'}}")));
        assertEquals("修改成功！", msg(page.call("cockpitapicateaddaction", "save", edit
                + ", controls:{'dataBean.categoryname':'" + name + "丙'}}")));

        addApi(page, guid, "接口" + guid, 1);
        String delete = "{controls:{dataGridData:{selectKeys:['" + guid + "']}}}";
        // The API added above blocks the category's deletion, so this first deleteSelect returns
        // the refusal. Removing the API rows directly lets the second call delete the category.
        assertEquals("存在已添加API信息的分类，请删除API信息后重新删除该分类！",
                msg(page.call("cockpitapicatelistaction", "deleteSelect", delete)));
        CommonDao.getInstance().execute("delete from cockpit_apiinfo where categoryguid = ?", guid);
        assertEquals("删除成功！", msg(page.call("cockpitapicatelistaction", "deleteSelect", delete)));
        assertNull(guidOf("cockpit_apicate", "rowguid", guid));
    }

    @Test
    void apiIsAddedWithTheOperationsOfItsWsdlListedEditedAndDeleted() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String cateName = "分类" + UUID.randomUUID();
        addCategory(page, cateName, "ou-child");
        String cate = guidOf("cockpit_apicate", "categoryname", cateName);

        // The WSDL comes from a test resource by its URL and is passed to page_Load as a request
        // parameter. fetch asks for the operation list control to be returned.
        String wsdl = getClass().getResource("/wsdl/weather.wsdl").toString();
        JSONObject loaded = page.call("cockpitapiinfoaddaction", "page_Load", "{url:'cockpit/cockpitapi/cockpitapiinfoadd?categuid="
                + cate + "', params:{wsdlUrl:'" + wsdl + "'}, fetch:['webServiceMethodList']}");
        assertEquals("市大数据管理局", loaded.getJSONObject("custom").getString("ouname"));
        JSONArray operations = loaded.getJSONObject("controls").getJSONArray("webServiceMethodList");
        // each operation once, though two port types offer getForecast
        assertEquals(2, operations.size());
        assertEquals("getForecast", operations.getJSONObject(0).getString("value"));
        assertEquals("getAirQuality", operations.getJSONObject(1).getString("text"));
        // A WSDL URL that cannot be read yields an empty operation list instead of an error reply,
        // even with no category in the URL.
        assertEquals(0, page.call("cockpitapiinfoaddaction", "page_Load", "{url:'cockpit/cockpitapi/cockpitapiinfoadd',"
                + " params:{wsdlUrl:'" + wsdl + ".missing'}, fetch:['webServiceMethodList']}").getJSONObject("controls")
                .getJSONArray("webServiceMethodList").size());

        assertEquals("保存成功！", addApi(page, cate, "天气预报", 1));
        // Service names must differ within one category. The second API gets order 3 so that the
        // list order can be checked below.
        assertEquals("同一分类下服务名称不能重复！", addApi(page, cate, "天气预报", 1));
        assertEquals("保存成功！", addApi(page, cate, "空气质量", 3));
        String guid = CommonDao.getInstance().queryString(
                "select rowguid from cockpit_apiinfo where categoryguid = ? and servicename = '天气预报'", cate);
        // The new API is stored under its category's OU, ou-child.
        assertEquals("ou-child", CommonDao.getInstance().queryString("select ouguid from cockpit_apiinfo where rowguid = ?", guid));

        page.call("cockpitapiinfolistaction", "page_Load", "{url:'cockpit/cockpitapi/cockpitapiinfolist'}");
        // With one row per page, page 0 holds the API with order 3 even though it was saved after
        // the order-1 API, so the list puts the higher order first.
        JSONObject grid = page.call("cockpitapiinfolistaction", "dataGridData", "{controls:{'dataBean.categoryguid':'" + cate
                + "', dataGridData:{pageIndex:0, pageSize:1}}}").getJSONObject("result");
        assertEquals(2, grid.getIntValue("total"));
        assertEquals("空气质量", grid.getJSONArray("data").getJSONObject(0).getString("serviceName"));

        String edit = "{url:'cockpit/cockpitapi/cockpitapiinfoadd?guid=" + guid + "'";
        page.call("cockpitapiinfoaddaction", "page_Load", edit + "}");
        // Renaming to the other API's name in the same category is refused. The edit that succeeds
        // also stores the chosen WSDL operation in method.
        assertEquals("同一分类下服务名称不能重复！", msg(page.call("cockpitapiinfoaddaction", "save", edit
                + ", controls:{'dataBean.servicename':'空气质量'}}")));
        assertEquals("修改成功！", msg(page.call("cockpitapiinfoaddaction", "save", edit
                + ", controls:{'dataBean.servicename':'天气预报服务', 'dataBean.method':'getForecast'}}")));
        // type ou switches the list to filter by OU. The OU GUID then travels in the
        // dataBean.categoryguid control.
        JSONObject byOu = page.call("cockpitapiinfolistaction", "dataGridData", "{controls:{type:'ou', 'dataBean.categoryguid':"
                + "'ou-child', 'dataBean.servicename':'天气预报服务', dataGridData:{pageIndex:0, pageSize:10}}}").getJSONObject("result");
        assertEquals("getForecast", byOu.getJSONArray("data").getJSONObject(0).getString("method"));

        page.call("cockpitapiinfolistaction", "deleteSelect", "{controls:{dataGridData:{selectKeys:['" + guid + "']}}}");
        assertNull(guidOf("cockpit_apiinfo", "rowguid", guid));
    }

    @Test
    void publicFlagIsChangedOnlyWithinTheApisOu() {
        String guid = UUID.randomUUID().toString();
        // Seeded as public under ou-root with the administrator as owner, so only the status
        // change can make isPublic false.
        CommonDao.getInstance().execute("insert into cockpit_apiinfo (rowguid, serviceName, userguid, ouguid, isPublic)"
                + " values (?, ?, 'user-admin', 'ou-root', 'true')", guid, "接口" + guid);
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        admin.call("cockpitapiinfolistaction", "page_Load", "{url:'cockpit/cockpitapi/cockpitapiinfolist'}");
        // An unknown GUID gets the not-found message. With the real GUID, the second argument true
        // is the current state, and the reply says the API was set not public, which the final
        // isPublic of false confirms.
        assertEquals("api信息不存在！", msg(admin.call("cockpitapiinfolistaction", "changeStatus", "{args:['nope', 'true']}")));
        assertEquals("api信息设置不公开成功！", msg(admin.call("cockpitapiinfolistaction", "changeStatus",
                "{args:['" + guid + "', 'true']}")));
        // hasRight answers with the string 1 for the administrator and 0 for user1.
        assertEquals("1", admin.call("cockpitapiinfolistaction", "hasRight", "{args:['" + guid + "']}").getString("result"));

        PageClient user = new PageClient(rest, "user1", "User@123");
        user.call("cockpitapiinfolistaction", "page_Load", "{url:'cockpit/cockpitapi/cockpitapiinfolist'}");
        assertEquals("0", user.call("cockpitapiinfolistaction", "hasRight", "{args:['" + guid + "']}").getString("result"));
        // user1's status change is refused, and isPublic stays at the false that the administrator
        // set.
        assertEquals("当前用户无权修改此api公开状态！", msg(user.call("cockpitapiinfolistaction", "changeStatus",
                "{args:['" + guid + "', 'false']}")));
        assertEquals("false", CommonDao.getInstance().queryString("select isPublic from cockpit_apiinfo where rowguid = ?", guid));
    }
}
