/*
 * Tests warning rules over norms: NormFixture creates a norm and runs its computation, rules are
 * saved through page actions whose single argument is a JSON string of compute rows, and warnings
 * are read back from the result pages or from cockpit_warning_result. Saving twice from one loaded
 * add page must update the rule rather than add a second one, which several tests check by
 * counting rules per norm. The last test calls the comparison helpers of
 * CockpitWarningruleComputeService directly, without the pages.
 */
package com.quaralia.cockpit.cockpitwarningrule;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.cockpit.NormFixture;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Warning rules over norms, made on the rule pages, and the warnings the norm's next computation
 * makes of them: a benchmark rule on a single value (saved twice on one open add page, which
 * updates it), shown, edited, paused and deleted, its recipients chosen on the object page; the
 * current and earlier warnings on the warning pages, and a warning cancelled; a rule on one
 * region of a norm by region. Then the comparisons the computation rests on.
 */
class WarningRulePagesTest extends CockpitTestBase
{
    /**
     * Path prefix of the rule pages, used for the url each action reads its parameters from.
     */
    private static final String RULES = "cockpit/cockpitwarningrule/";

    @Autowired
    private TestRestTemplate rest;

    /**
     * One grid row as a JSON array string: the compute row's rowguid, an operator, a threshold, no
     * roles, users joined with semicolons, and the dimension name in FieldNameEN (null for a
     * single value); some tests pass the norm guid as the compute rowguid, which their later
     * queries on computeguid equal to the norm then match.
     */
    private static String gridData(String compute, String filter, String value, String users, String dim) {
        return JSONArray.toJSONString(Collections.singletonList(new JSONObject().fluentPut("rowguid", compute)
                .fluentPut("filter", filter).fluentPut("filtervalue", value).fluentPut("roleguids", "")
                .fluentPut("userguids", users).fluentPut("FieldNameEN", dim)));
    }

    /**
     * Request body for an add action: rule name, warningtype 1, status true, and the grid string
     * as the only element of args.
     */
    private static String save(String url, String name, String grid) {
        return new JSONObject().fluentPut("url", url).fluentPut("controls", new JSONObject().fluentPut("dataBean.rulename",
                name).fluentPut("dataBean.warningtype", "1").fluentPut("dataBean.status", "true"))
                .fluentPut("args", Collections.singletonList(grid)).toJSONString();
    }

    /**
     * Runs a count query that takes the one guid parameter.
     */
    private static int count(String sql, String guid) {
        return CommonDao.getInstance().queryInt(sql, guid);
    }

    @Test
    void ruleOnASingleValueWarnsItsUsersAndIsEditedPausedAndDeleted() throws Exception {
        String norm = NormFixture.norm("1", "ou-root", "user-admin", false, 12, 7);
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        String add = RULES + "cockpitwarningruleadd?normguid=" + norm;
        // The rule is attached to the compute row shown first on the add page.
        String compute = admin.call("cockpitwarningruleaddaction", "page_Load", "{url:'" + add + "', fetch:['dataGridData']}")
                .getJSONObject("controls").getJSONObject("dataGridData").getJSONArray("data").getJSONObject(0).getString("rowguid");
        admin.call("cockpitwarningruleaddaction", "add", save(add, "总额超20", gridData(compute, ">", "20", "user-admin", null)));
        // The second save from the same loaded page replaces the first rule, threshold 15 and
        // user1 added.
        assertEquals("保存成功！", admin.call("cockpitwarningruleaddaction", "add", save(add, "总额超15",
                gridData(compute, ">", "15", "user-admin;user-user1", null))).getJSONObject("custom").getString("msg"));
        // group_concat yields one guid only if one rule exists; with two it would be a
        // comma-joined string and the name lookup below would find nothing.
        String rule = CommonDao.getInstance().queryString("select group_concat(rowguid) from cockpit_warningrule where normguid = ?", norm);
        assertEquals("总额超15", CommonDao.getInstance().queryString("select rulename from cockpit_warningrule where rowguid = ?", rule));

        NormFixture.run(norm);
        PageClient user1 = new PageClient(rest, "user1", "User@123");
        // user1 sees the warning, so the recipient added by the second save took effect; 19.0
        // exceeds the new threshold 15.
        JSONArray warnings = user1.call("cockpitwarningresultaction", "dataGridData", "{url:'cockpit/cockpitnormwraning/"
                + "cockpitwarningresult', controls:{normname:'', dataGridData:{pageIndex:0, pageSize:50}}}")
                .getJSONObject("result").getJSONArray("data");
        assertTrue(warnings.toJSONString().contains("值为【19.0】，>阈值【15.0】"));
        JSONObject detail = admin.call("cockpitwarningruledetailaction", "page_Load", "{url:'" + RULES + "cockpitwarningruledetail?guid="
                + rule + "', fetch:['dataGridData']}").getJSONObject("controls").getJSONObject("dataGridData");
        // Recipients come back as display names, each followed by a semicolon.
        assertEquals("系统管理员;普通用户;", detail.getJSONArray("data").getJSONObject(0).getString("userguids"));

        String edit = RULES + "cockpitwarningruleedit?guid=" + rule;
        admin.call("cockpitwarningruleeditaction", "page_Load", "{url:'" + edit + "'}");
        admin.call("cockpitwarningruleeditaction", "add", save(edit, "总额达19", gridData(compute, ">=", "19", "user-admin", null)));
        // The object page sets role-leader and user1 as recipients of this compute row.
        admin.call("cockpitwarningobjectaddaction", "save", "{url:'" + RULES + "cockpitwarningobjectadd?rowid=" + compute
                + "', controls:{selectedRoles:'role-leader', userTreeModal:{selectNode:[{value:'user-user1', text:'普通用户'}]}}}");
        assertEquals(2, count("select count(*) from cockpit_warningrule_compute_relation where warningruleguid = ?", rule));
        JSONArray conf = admin.call("cockpitnormwraningconflistaction", "dataGridData", "{url:'cockpit/cockpitnormwraning/"
                + "cockpitnormwraningconflist', controls:{'dataBean.normname':'', dataGridData:{pageIndex:0, pageSize:500}}}")
                .getJSONObject("result").getJSONArray("data");
        // The configuration list shows the rule's new name in isneedwarningText.
        assertTrue(conf.toJSONString().contains("\"isneedwarningText\":\"总额达19\""));

        // One request serves pause and start, naming the rule both in args and in the grid's
        // selected keys.
        String normRules = "{url:'cockpit/cockpitnormwraning/cockpitnormwarningrule?guid=" + norm + "', args:['" + rule + "'],"
                + " controls:{'dataBean.rulename':'', dataGridData:{selectKeys:['" + rule + "']}}}";
        // A refusal arrives under error, not under custom.msg.
        assertEquals("此账号无权限操作", user1.call("cockpitnormwarningruleaction", "pause", normRules).getString("error"));
        assertEquals("停用成功！", admin.call("cockpitnormwarningruleaction", "pause", normRules).getJSONObject("custom").getString("msg"));
        // Pausing stores status 0.
        assertEquals("0", CommonDao.getInstance().queryString("select status from cockpit_warningrule where rowguid = ?", rule));
        admin.call("cockpitnormwarningruleaction", "start", normRules);
        admin.call("cockpitwarningrulelistaction", "deleteSelect", "{url:'" + RULES + "cockpitwarningrulelist?guid=" + norm
                + "', controls:{'dataBean.rulename':'', dataGridData:{selectKeys:['" + rule + "']}}}");
        // Deleting removes the rule and also every relation row of its compute row.
        assertEquals(0, count("select count(*) from cockpit_warningrule where rowguid = ?", rule));
        assertEquals(0, count("select count(*) from cockpit_warningrule_compute_relation where computeguid = ?", compute));
    }

    @Test
    void warningsAreCancelledAndKeptAsHistory() throws Exception {
        String norm = NormFixture.norm("1", "ou-root", "user-admin", false, 30, 1);
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        String add = RULES + "cockpitwarningruleadd?normguid=" + norm;
        admin.call("cockpitwarningruleaddaction", "page_Load", "{url:'" + add + "'}");
        admin.call("cockpitwarningruleaddaction", "add", save(add, "总额超10", gridData(norm, ">", "10", "user-admin;user-user1", null)));
        NormFixture.run(norm);
        NormFixture.sell(norm, 40);
        // Two computations, the second after a sale of 40, give user1 two warnings that the
        // history pages keep.
        NormFixture.run(norm);

        String history = "{url:'cockpit/cockpitnormwraning/cockpitwarningresulthistorylist?userguid=user-user1&computeguid="
                + norm + "', controls:{dataGridData:{pageIndex:0, pageSize:10}}}";
        JSONObject user1History = admin.call("cockpitwarningresulthistorylistaction", "dataGridData", history).getJSONObject("result");
        assertEquals(2, user1History.getIntValue("total"));
        assertEquals(2, user1History.getJSONArray("data").size());
        JSONObject earlier = admin.call("cockpitwarningresulthistoryaction", "dataGridData", "{url:'" + RULES
                + "cockpitwarningresulthistory?userguid=user-user1&computeguid=" + norm + "', controls:{dataGridData:"
                + "{pageIndex:0, pageSize:10}}}").getJSONObject("result");
        // The earlier-warnings page lists first the reason from the first run, value 31.0 over 10.
        assertEquals("值为【31.0】，>阈值【10.0】", earlier.getJSONArray("data").getJSONObject(0).getString("Reason"));

        String query = "{url:'" + RULES + "cockpitwarningresultquery', controls:{'dataBean.normname':'', dataGridData:"
                + "{pageIndex:0, pageSize:500}}, args:['" + norm + "']}";
        assertTrue(admin.call("cockpitwarningresultqueryaction", "dataGridData", query).toJSONString().contains(norm));
        // cancelWarning with the norm guid leaves no current rows (ishistory 0) for that compute
        // guid.
        admin.call("cockpitwarningresultqueryaction", "cancelWarning", query);
        assertEquals(0, count("select count(*) from cockpit_warning_result where computeguid = ? and ishistory = '0'", norm));
    }

    @Test
    void warningListShowsTheNewestWarningFirstWithItsReason() {
        String a = NormFixture.norm("1", "ou-root", "user-admin", false, 12, 7);
        String b = NormFixture.norm("1", "ou-root", "user-admin", false, 12, 7);
        CommonDao dao = CommonDao.getInstance();
        // Rules are inserted with rowguid equal to normguid, so each norm's guid also serves as
        // rule and compute guid in the results below.
        for (String norm : new String[] {a, b }) {
            dao.execute("insert into cockpit_warningrule (rowguid, normguid, rulename, warningtype, status) values (?, ?, '总额超10', '1', '1')",
                    norm, norm);
        }
        String warn = "insert into cockpit_warning_result (rowguid, normguid, warningruleguid, computeguid, userguid,"
                + " warningtime, reason, ishistory) values (uuid(), ?, ?, ?, 'user-user1', ?, ?, '0')";
        // Far-future times put these rows above user1's other warnings; b's row sits between a's
        // two in time, so a must win only by its newest row.
        dao.execute(warn, a, a, a, "2099-01-01", "值为【11.0】");
        dao.execute(warn, b, b, b, "2099-01-02", "值为【12.0】");
        dao.execute(warn, a, a, a, "2099-01-03", "值为【13.0】");

        JSONObject first = new PageClient(rest, "user1", "User@123").call("cockpitwarningresultaction", "dataGridData",
                "{controls:{dataGridData:{pageIndex:0, pageSize:10}}}").getJSONObject("result").getJSONArray("data").getJSONObject(0);
        // The first row is a's warning of 2099-01-03, the latest, with its reason 13.0.
        assertEquals(a, first.getString("NormGuid"));
        assertEquals("值为【13.0】", first.getString("reason"));
    }

    @Test
    void warningQueryCountsOnlyTheWarningsInItsTimeRange() {
        String norm = NormFixture.norm("1", "ou-root", "user-admin", false, 12, 7);
        CommonDao dao = CommonDao.getInstance();
        dao.execute("insert into cockpit_warningrule (rowguid, normguid, rulename, warningtype, status) values (?, ?, '总额超10', '1', '1')",
                norm, norm);
        String warn = "insert into cockpit_warning_result (rowguid, normguid, warningruleguid, computeguid, userguid,"
                + " warningtime, reason, ishistory) values (uuid(), ?, ?, ?, 'user-admin', ?, '值为【12.0】', '0')";
        // Two warnings in March 2098, one of them at 18:00 on the last day, and one in April.
        dao.execute(warn, norm, norm, norm, "2098-03-02 10:00:00");
        dao.execute(warn, norm, norm, norm, "2098-03-31 18:00:00");
        dao.execute(warn, norm, norm, norm, "2098-04-10 10:00:00");
        // The name filter is 销售 plus the first eight characters of the guid, which the test
        // expects the fixture's norm name to match.
        JSONObject march = new PageClient(rest, "admin", "Admin@123").call("cockpitwarningresultqueryaction", "dataGridData",
                "{url:'" + RULES + "cockpitwarningresultquery', controls:{'dataBean.normname':'销售" + norm.substring(0, 8)
                        + "', startTime:'2098-03-01', endTime:'2098-03-31', dataGridData:{pageIndex:0, pageSize:10}}}")
                .getJSONObject("result");
        // Counting 2 means the end date 2098-03-31 covers that whole day, including 18:00, while
        // 10 April stays out.
        assertEquals(2, march.getJSONArray("data").size());
        assertEquals(2, march.getIntValue("total"));
    }

    @Test
    void ruleOnOneRegionWarnsOnlyForThatRegion() throws Exception {
        String norm = NormFixture.norm("2", "ou-root", "user-admin", false, 12, 7);
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        // Region rules are made on the norm warning rule add page, a different action from the
        // rule pages.
        String add = "cockpit/cockpitnormwraning/cockpitnormwarningruleadd?normguid=" + norm;
        admin.call("cockpitnormwarningruleaddaction", "page_Load", "{url:'" + add + "'}");
        admin.call("cockpitnormwarningruleaddaction", "add", save(add, "分区低于5", gridData(norm, "<", "5", "user-admin", "西区")));
        assertEquals("保存成功！", admin.call("cockpitnormwarningruleaddaction", "add", save(add, "分区低于10",
                gridData(norm, "<", "10", "user-admin", "西区"))).getJSONObject("custom").getString("msg"));
        // The second save replaced the first, threshold 5 becoming 10, leaving one rule.
        assertEquals(1, count("select count(*) from cockpit_warningrule where normguid = ?", norm));
        NormFixture.run(norm);
        // group_concat over all the norm's warnings shows a single reason, so only 西区, at 7.0
        // below 10, was warned.
        assertEquals("维度【西区】值为【7.0】，<阈值【10.0】", CommonDao.getInstance().queryString("select group_concat(reason)"
                + " from cockpit_warning_result where normguid = ?", norm));
    }

    @Test
    void rolesSentWithCommasWarnEachRolesUsers() throws Exception {
        String norm = NormFixture.norm("2", "ou-root", "user-admin", false, 12, 7);
        String operator = NormFixture.userWithRole("op", "运营", "ou-root", "role-operator");
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        String add = RULES + "cockpitwarningruleadd?normguid=" + norm;
        admin.call("cockpitwarningruleaddaction", "page_Load", "{url:'" + add + "'}");
        // Roles are sent comma-separated and no users are set, so the operator is reached only
        // through role-operator.
        String grid = JSONArray.toJSONString(Collections.singletonList(new JSONObject().fluentPut("rowguid", norm).fluentPut("filter", "<")
                .fluentPut("filtervalue", "10").fluentPut("roleguids", "role-leader,role-operator").fluentPut("FieldNameEN", "西区")));
        admin.call("cockpitwarningruleaddaction", "add", save(add, "分区低于10", grid));
        NormFixture.run(norm);
        // The operator gets exactly one warning through the second of the two roles.
        assertEquals(1, CommonDao.getInstance().queryInt("select count(*) from cockpit_warning_result where normguid = ? and userguid = ?",
                norm, operator));
    }

    @Test
    void trendRuleReloadsAsItWasSaved() {
        String norm = NormFixture.norm("2", "ou-root", "user-admin", false, 12, 7);
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        String add = RULES + "cockpitwarningruleadd?normguid=" + norm;
        admin.call("cockpitwarningruleaddaction", "page_Load", "{url:'" + add + "'}");
        String grid = JSONArray.toJSONString(Collections.singletonList(new JSONObject().fluentPut("rowguid", norm).fluentPut("compareWays", "环比")
                .fluentPut("filter", "上升").fluentPut("filtervalue", "10").fluentPut("userguids", "user-admin").fluentPut("FieldNameEN", "东区")));
        // The saved JSON is rewritten to set warningtype 2, the trend type, for this rule.
        admin.call("cockpitwarningruleaddaction", "add", save(add, "环比上升", grid).replace("\"dataBean.warningtype\":\"1\"",
                "\"dataBean.warningtype\":\"2\""));
        String rule = CommonDao.getInstance().queryString("select rowguid from cockpit_warningrule where normguid = ?", norm);
        // Reopening the add page with the rule's guid reloads its grid, which must keep the
        // direction 上升.
        JSONObject row = admin.call("cockpitwarningruleaddaction", "page_Load", "{url:'" + RULES + "cockpitwarningruleadd?guid=" + rule
                + "', fetch:['dataGridData']}").getJSONObject("controls").getJSONObject("dataGridData").getJSONArray("data").getJSONObject(0);
        assertEquals("上升", row.getString("filter"));
    }

    @Test
    void comparisonsOfTheComputation() {
        CockpitWarningruleComputeService rules = new CockpitWarningruleComputeService();
        // DBCompare holds for each of the six operators when the relation is true, and is false
        // when it fails or the operator is unknown such as ~.
        assertTrue(rules.DBCompare(5, "=", 5) && rules.DBCompare(5, "!=", 4) && rules.DBCompare(5, ">", 4)
                && rules.DBCompare(4, "<", 5) && rules.DBCompare(5, ">=", 5) && rules.DBCompare(5, "<=", 5));
        assertFalse(rules.DBCompare(5, "=", 4) || rules.DBCompare(5, ">", 5) || rules.DBCompare(5, "<", 5)
                || rules.DBCompare(5, "~", 5));
        assertFalse(rules.validateCompareType("~"));
        // ZXCompare with 10: 120 against 100 is a 20% rise and passes, 105 a 5% rise fails; 80
        // passes and 95 fails for 下降; 1 against a base of 0 passes for 下降.
        assertTrue(rules.ZXCompare(120, 100, "上升", 10) && rules.ZXCompare(80, 100, "下降", 10) && rules.ZXCompare(1, 0, "下降", 10));
        assertFalse(rules.ZXCompare(105, 100, "上升", 10) || rules.ZXCompare(95, 100, "下降", 10));
        // Only tb and hb are accepted; yb is not.
        assertTrue(rules.validateComputeZX("tb") && rules.validateComputeZX("hb") && !rules.validateComputeZX("yb"));
        // HXCompare with 2 passes when 5 and the first value differ by 2 (3 up, 7 down) and fails
        // when they differ by 1 (4, 6); flat fails even with 0.
        assertTrue(rules.HXCompare(3, 5, "up", 2) && rules.HXCompare(7, 5, "down", 2));
        assertFalse(rules.HXCompare(4, 5, "up", 2) || rules.HXCompare(6, 5, "down", 2) || rules.HXCompare(1, 5, "flat", 0));
    }
}
