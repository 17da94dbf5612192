/*
 * Runs the norm set pages, mostly as admin, and checks each step against cockpit_norm_set,
 * cockpit_norm_set_apply, cockpit_norm, cockpit_norm_result and cockpit_norm_apply. grid() posts a
 * dataGridData request for a page under cockpit/cockpitnormset with a caller's search fragment and
 * the first 50 rows, and most list checks go through it. The configuration test switches a norm's
 * status off and on, then runs its job and polls for the result, since the job writes it later.
 * The application test applies for a set through the library page, turns it back, resends it
 * through WorkflowHost and approves it from the check list.
 */
package com.quaralia.cockpit.cockpitnormset;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.WorkflowHost;
import com.quaralia.cockpit.NormFixture;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The norm set ("指标分类") pages as an administrator runs them: a set made with two norms (a
 * second set of the same name is refused), listed, shown, searched, authorised to an OU and
 * deleted; the norm configuration list stopping, starting and running norms (running needs the
 * norm's job, which the scheduler runs off the caller's thread); an application for a set, made by
 * another OU's user, sent back by the set's OU and sent again to it, then approved.
 */
class NormSetPagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    /**
     * search is spliced into controls as raw JSON text, such as 'dataBean.normname':'x', so
     * callers quote keys and values themselves.
     */
    private static JSONObject grid(PageClient page, String bean, String url, String search) {
        return page.call(bean, "dataGridData", "{url:'cockpit/cockpitnormset/" + url + "', controls:{" + search
                + ", dataGridData:{pageIndex:0, pageSize:50}}}").getJSONObject("result");
    }

    @Test
    void setIsMadeWithNormsAuthorisedShownAndDeleted() {
        String first = NormFixture.norm("1", "ou-root", "user-admin", false, 1, 2);
        String second = NormFixture.norm("2", "ou-root", "user-admin", false, 1, 2);
        String name = "经济" + UUID.randomUUID();
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        // The payload names the set and passes both norm guids comma-separated. Posting it twice
        // shows that a second set with the same name is refused.
        String add = "{url:'cockpit/cockpitnormset/cockpitnormsetadd?belongouguid=ou-root', controls:{'dataBean.normsetname':'"
                + name + "', normguids:'" + first + "," + second + "'}}";
        page.call("cockpitnormsetaddaction", "page_Load", "{url:'cockpit/cockpitnormset/cockpitnormsetadd?belongouguid=ou-root'}");
        assertEquals("新增成功！", page.call("cockpitnormsetaddaction", "add", add).getJSONObject("custom").getString("msg"));
        assertEquals("指标分类名称重复！", page.call("cockpitnormsetaddaction", "add", add).getJSONObject("custom").getString("msg"));
        // The name carries a UUID, so this lookup finds only the set made here.
        String set = CommonDao.getInstance().queryString("select rowguid from cockpit_norm_set where normsetname = ?", name);

        JSONObject sets = grid(page, "cockpitnormsetlistaction", "cockpitnormsetlist", "'dataBean.normsetname':'" + name + "'");
        // A set made through the page is listed with openstatus 私有.
        assertEquals("私有", sets.getJSONArray("data").getJSONObject(0).getString("openstatus"));
        JSONObject detail = page.call("cockpitnormsetdetailaction", "page_Load", "{url:'cockpit/cockpitnormset/"
                + "cockpitnormsetdetail?guid=" + set + "', fetch:['dataGridData', 'createusername']}").getJSONObject("controls");
        assertEquals("系统管理员", detail.getString("createusername"));
        assertEquals(2, detail.getJSONObject("dataGridData").getIntValue("total"));
        // The picker leaves out the guids passed in normguids: first is already chosen, so only
        // second is listed.
        JSONObject picker = grid(page, "cockpitnormsetnormrelatelistaction", "cockpitnormsetnormrelatelist?belongouguid=ou-root"
                + "&normguids=" + first, "'dataBean.normname':''");
        assertTrue(picker.toJSONString().contains(second) && !picker.toJSONString().contains(first));
        // Searching by the first norm's name finds one row.
        JSONObject found = grid(page, "cockpitnormsetsearchlistaction", "cockpitnormsetsearchlist",
                "'dataBean.normname':'" + CommonDao.getInstance().queryString("select normname from cockpit_norm where rowguid = ?", first) + "'");
        assertEquals(1, found.getIntValue("total"));

        // Authorising ou-child stores an apply row of type 2 and status 1 for it, and the
        // authorise page then shows ou-child as selected.
        page.call("cockpitnormsetauthorizeaction", "save", "{url:'cockpit/cockpitnormset/cockpitnormsetauthorize?setguid=" + set
                + "', controls:{ouTreeData:{selectNode:[{value:'ou-child', text:'市大数据管理局'}]}}}");
        assertEquals("ou-child", CommonDao.getInstance().queryString("select group_concat(applyouguid) from"
                + " cockpit_norm_set_apply where setguid = ? and applytype = '2' and applystatus = '1'", set));
        JSONArray ticked = page.call("cockpitnormsetauthorizeaction", "page_Load", "{url:'cockpit/cockpitnormset/"
                + "cockpitnormsetauthorize?setguid=" + set + "', fetch:['ouTreeData']}").getJSONObject("controls")
                .getJSONObject("ouTreeData").getJSONArray("selectNode");
        assertEquals("ou-child", ticked.getJSONObject(0).getString("value"));

        // deleteSet takes the set guid as its only argument.
        page.call("cockpitnormsetlistaction", "deleteSet", "{url:'cockpit/cockpitnormset/cockpitnormsetlist', args:['" + set + "']}");
        assertNull(CommonDao.getInstance().queryString("select rowguid from cockpit_norm_set where rowguid = ?", set));
    }

    @Test
    void configurationListStopsStartsAndRunsNorms() throws InterruptedException {
        String norm = NormFixture.norm("1", "ou-root", "user-admin", false, 5, 6);
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String select = "{url:'cockpit/cockpitnormset/cockpitnormsetbaselist', controls:{'dataBean.normname':'',"
                + " dataGridData:{selectKeys:['" + norm + "']}}}";
        // stopSelect sets the selected norm's status to 0, and startSelect sets it back to 1.
        assertEquals("批量停用指标成功！", page.call("cockpitnormsetbaselistaction", "stopSelect", select)
                .getJSONObject("custom").getString("msg"));
        assertEquals("0", CommonDao.getInstance().queryString("select status from cockpit_norm where rowguid = ?", norm));
        page.call("cockpitnormsetbaselistaction", "startSelect", select);
        assertEquals("1", CommonDao.getInstance().queryString("select status from cockpit_norm where rowguid = ?", norm));

        // The first run is refused with a message about history data. updateHistoryData called
        // with '0' answers 同步完成, and after that executeJobs succeeds.
        assertEquals("执行失败，指标已接入xxl-job，请联系管理员处理历史数据！", page.call("cockpitnormsetbaselistaction",
                "executeJobs", select).getJSONObject("custom").getString("msg"));
        assertEquals("同步完成", page.call("cockpitnormsetbaselistaction", "updateHistoryData",
                "{url:'cockpit/cockpitnormset/cockpitnormsetbaselist', controls:{'dataBean.normname':''}, args:['0']}")
                .getJSONObject("custom").getString("msg"));
        assertEquals("指标任务执行成功！", page.call("cockpitnormsetbaselistaction", "executeJobs", select)
                .getJSONObject("custom").getString("msg"));
        // The job writes its result off the request thread, so the test polls every 100 ms for up
        // to 100 tries, about ten seconds. It then fails if the row never appears.
        String result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(100);
            result = CommonDao.getInstance().queryString("select fieldcount from cockpit_norm_result where normguid = ?", norm);
        }
        assertEquals("11.0", result);
    }

    @Test
    void setApplicationIsMadeSentBackResentAndApproved() {
        CommonDao dao = CommonDao.getInstance();
        String ou = "ou-" + UUID.randomUUID();
        // The set's OU with its role-ouadmin user, who reviews applications made for the set.
        dao.execute("insert into frame_ou (ouguid, ouname, parentouguid, baseouguid) values (?, '统计局', 'ou-root', ?)", ou, ou);
        String owner = NormFixture.userWithRole("ouadmin", "部门管理员", ou, "role-ouadmin");
        String set = UUID.randomUUID().toString();
        dao.execute("insert into cockpit_norm_set (rowguid, normsetname, belongouguid) values (?, ?, ?)", set, "分类" + set, ou);
        PageClient applicant = new PageClient(rest, "user1", "User@123");
        // type=0 with a set guid applies for the whole set. The apply row is found by setguid and
        // by toouguid, the set's OU.
        assertEquals("申请成功！", applicant.call("cockpitnormlibraryapplyaction", "applySubmit", "{url:'cockpit/cockpitnormlibrary/"
                + "cockpitnormlibraryapply?type=0&guid=" + set + "', controls:{reason:'引用'}}").getJSONObject("custom").getString("msg"));
        String apply = dao.queryString("select rowguid from cockpit_norm_apply where setguid = ? and toouguid = ?", set, ou);
        String pvi = dao.queryString("select pviguid from cockpit_norm_apply where rowguid = ?", apply);

        PageClient page = new PageClient(rest, owner, "User@123");
        String list = "{url:'cockpit/cockpitnormset/cockpitnormsetapplychecklist', controls:{'dataBean.normsetname':'',"
                + " dataGridData:{pageIndex:0, pageSize:50}}, args:['%s']}";
        // args is empty for the grid load and carries the apply guid for turnback and approve; the
        // pending application shows as 待审核.
        assertTrue(page.call("cockpitnormsetapplychecklistaction", "dataGridData", String.format(list, ""))
                .getJSONObject("result").toJSONString().contains("待审核"));
        // sent back, then sent again from the work item's page: the engine asks for the set's OU's reviewer
        page.call("cockpitnormsetapplychecklistaction", "turnback", String.format(list, apply));
        // After turnback the work item waits again on user-user1, the applicant.
        String url = WorkflowHost.waiting(pvi, "user-user1");
        WorkflowHost.open(applicant, "cockpitnormlibraryapplyworkflowaction", url, new JSONObject());
        WorkflowHost.operate(applicant, "cockpitnormlibraryapplyworkflowaction", url, new JSONObject(),
                "wf-normlibrary-apply-tj-send");
        // The work item with status 10 must now have the set OU's admin as transactor.
        assertEquals(owner, dao.queryString("select transactor from workflow_workitem where processversioninstanceguid = ?"
                + " and status = 10", pvi));
        // An unknown apply guid is answered with a message instead of an error.
        assertEquals("未找到申请信息，请检查", page.call("cockpitnormsetapplychecklistaction", "approve",
                String.format(list, "none")).getJSONObject("custom").getString("msg"));
        assertEquals("提交成功", page.call("cockpitnormsetapplychecklistaction", "approve", String.format(list, apply))
                .getJSONObject("custom").getString("msg"));
        // Approval sets the apply row's status to 1.
        assertEquals("1", CommonDao.getInstance().queryString("select status from cockpit_norm_apply where rowguid = ?", apply));
    }
}
