/*
 * Each instance creates a uniquely tagged table in the frame database and fills it with rows. It
 * then registers a datasource that reuses the frame connection's URL and credentials, records the
 * table and its four fields, and adds a category. ruleNorm drives the add-new page's basic-info
 * and rule steps against those records and returns the norm's guid.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.UUID;

/**
 * Data the norm page tests run on: a business table of its own (four cases in two areas) on a
 * datasource row pointing at this machine's MariaDB, registered with its fields, and a norm
 * category; and the add-new page's two steps that make a rule norm over it.
 */
class NormFixture
{
    /**
     * Eight characters of a random UUID keep names unique across tests and runs.
     */
    final String tag = UUID.randomUUID().toString().substring(0, 8);

    final String dsName = "库" + tag;

    final String tableId;

    final String timeFieldId;

    final String domainNum;

    /**
     * The order matters: the datasource row must exist before the table_basicinfo insert selects
     * its dsid by name, and tableId must be read back before table_struct rows can reference it.
     */
    NormFixture() {
        CommonDao dao = CommonDao.getInstance();
        String table = "norm_case_" + tag;
        dao.execute("create table " + table + " (id int primary key, area varchar(30), amount int, created datetime)");
        // The East area has 10 + 20 = 30 in January 2026, and the West area has 5 + 7 = 12 in
        // February 2026.
        dao.execute("insert into " + table + " values (1, '东区', 10, '2026-01-05'), (2, '东区', 20, '2026-01-20'),"
                + " (3, '西区', 5, '2026-02-03'), (4, '西区', 7, '2026-02-10')");
        DataSourceConfig frame = DataSourceFactory.getFrameDs();
        // It points at the database the table was just created in, so queries through this
        // datasource find it.
        dao.execute("insert into datasource (dstype, dsname, connectionstring, loginuser, loginpwd) values ('mysql', ?, ?, ?, ?)",
                dsName, frame.getUrl(), frame.getUsername(), frame.getPassword());
        // The dsid comes from the datasource row whose name is this fixture's dsName.
        dao.execute("insert into table_basicinfo (tableguid, tablename, sql_tablename, dsid) select ?, ?, ?, dsid"
                + " from datasource where dsname = ?", tag, "案件表" + tag, table, dsName);
        tableId = dao.queryString("select tableid from table_basicinfo where tableguid = ?", tag);
        dao.execute("insert into table_struct (tableid, fieldname, fieldchinesename, fieldtype) values (?, 'id', '编号', 'integer'),"
                + " (?, 'area', '区域', 'nvarchar'), (?, 'amount', '数量', 'integer'), (?, 'created', '创建时间', 'datetime')",
                tableId, tableId, tableId, tableId);
        // Sent later as the rule's time field.
        timeFieldId = dao.queryString("select fieldid from table_struct where tableid = ? and fieldname = 'created'", tableId);
        domainNum = "d" + tag;
        dao.execute("insert into cockpit_normdomain (rowGuid, normdomainNum, normdomainName, isOpen, belongouguid)"
                + " values (?, ?, ?, '1', 'ou-root')", tag, domainNum, "类别" + tag);
    }

    String dsId() {
        return CommonDao.getInstance().queryString("select dsid from datasource where dsname = ?", dsName);
    }

    /** The rule norm "sum of amount per month, area not 南区" made on the add-new page; its guid. */
    String ruleNorm(PageClient page, String name) {
        // All three calls carry the same url, with the category number as treeid.
        String url = "url:'cockpit/cockpitnorm/cockpitnormaddnew?treeid=" + domainNum + "'";
        page.call("cockpitnormaddnewaction", "page_Load", "{" + url + "}");
        String basic = "'dataBean.normname':'" + name + "', 'dataBean.normdomain':'" + domainNum + "',"
                + " 'dataBean.liableou':'ou-root', 'dataBean.liableperson':'user-admin', 'dataBean.normtype':'1',"
                + " 'dataBean.configtype':'1', 'dataBean.status':'1', 'dataBean.groupbytype':'1',"
                + " 'dataBean.charttype':'1', 'dataBean.safelevel':'1', 'dataBean.needCheck':'false'";
        // The reply's custom object holds the new norm's rowguid and job id. The rule step sends
        // both back so that it works on the same norm.
        JSONObject saved = page.call("cockpitnormaddnewaction", "saveBasicInfo", "{" + url + ", controls:{" + basic + "}}")
                .getJSONObject("custom");
        String rule = basic + ", 'dataBean.rowguid':'" + saved.getString("rowguid") + "', 'dataBean.xxlJobId':'"
                + saved.getString("xxljobid") + "', 'dataBean.datasourceid':'" + dsId() + "', 'dataBean.datatableguid':'"
                + tableId + "', 'dataBean.datafieldnameen':'amount', 'dataBean.timefieldguid':'" + timeFieldId
                + "', 'dataBean.timewindow':'2'";
        // The first argument is the filter list, area <> 南区. No fixture row is in that area, so
        // all four rows pass it.
        page.call("cockpitnormaddnewaction", "saveRuleInfo", "{" + url + ", controls:{" + rule + "}, args:["
                + "'[{\"DataFieldNameEN\":\"area\",\"FilterType\":\"<>\",\"FilterValue\":\"南区\"}]', '[]', '[]', '', '', '', '']}");
        return saved.getString("rowguid");
    }
}
