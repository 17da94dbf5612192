package com.quaralia.cockpit;

import com.quaralia.cockpit.job.CockpitNormWarningJob;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.job.executor.handler.JobContextInfo;

import java.util.UUID;

/**
 * Norms for the page tests, made as rows: SQL norms (config type 2) over a sales table of their
 * own in a data source that points at this machine's test database, and the norm job run on them.
 */
public class NormFixture
{
    /** A norm of the type (1 single value, 2 by region) owned by the OU, over sales rows of its own. */
    public static String norm(String type, String ou, String owner, boolean needCheck, int east, int west) {
        CommonDao dao = CommonDao.getInstance();
        String tag = UUID.randomUUID().toString();
        dao.execute("create table if not exists norm_test_sales (tag varchar(50), region varchar(50), amount int)");
        dao.execute("insert into norm_test_sales values (?, '东区', ?), (?, '西区', ?)", tag, east, tag, west);
        DataSourceConfig frame = DataSourceFactory.getFrameDs();
        dao.execute("insert into datasource (dstype, dsname, connectionstring, loginuser, loginpwd) values ('mysql', ?, ?, ?, ?)",
                "库" + tag, frame.getUrl(), frame.getUsername(), frame.getPassword());
        String sql = "1".equals(type) ? "select sum(amount) as fieldcount from norm_test_sales where tag = '" + tag + "'"
                : "select region as fielddim, amount as fieldcount from norm_test_sales where tag = '" + tag
                        + "' order by amount desc";
        dao.execute("insert into cockpit_norm (rowguid, normname, normtype, configtype, status, datasourceid, generatesql,"
                + " needCheck, IsNeedWarning, liableou, belongouguid, baseouguid, liableperson, CreateUserGuid, OrderNum,"
                + " CreateTime, isOpen) select ?, ?, ?, '2', '1', dsid, ?, ?, '1', ?, ?, ?, ?, ?, 1, now(), '1'"
                + " from datasource where dsname = ?", tag, "销售" + tag.substring(0, 8), type, sql,
                String.valueOf(needCheck), ou, ou, ou, owner, owner, "库" + tag);
        return tag;
    }

    /** Changes the sales of the norm's east region. */
    public static void sell(String norm, int east) {
        CommonDao.getInstance().execute("update norm_test_sales set amount = ? where tag = ? and region = '东区'", east, norm);
    }

    /** Runs the norm job (results, result check, warnings) on the norm. */
    public static void run(String norm) throws Exception {
        new CockpitNormWarningJob().execute(new JobContextInfo(norm));
    }

    /** A user of the OU holding the role, who signs in with User@123. */
    public static String userWithRole(String prefix, String name, String ou, String role) {
        String user = prefix + System.nanoTime();
        CommonDao.getInstance().execute("insert into frame_user (userguid, loginid, displayname, password, ouguid)"
                + " values (?, ?, ?, '3e7c19576488862816f13b512cacf3e4ba97dd97243ea0bd6a2ad1642d86ba72', ?)",
                user, user, name, ou);
        CommonDao.getInstance().execute("insert into frame_user_role_relation (rowguid, userguid, roleguid)"
                + " values (?, ?, ?)", UUID.randomUUID().toString(), user, role);
        return user;
    }
}
