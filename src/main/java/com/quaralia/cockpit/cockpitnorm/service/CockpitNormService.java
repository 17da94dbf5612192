/*
 * Reads, counts and updates rows of the cockpit_norm table and a few related tables, and builds
 * the SELECT statements that compute each norm's value from its source tables. Every method works
 * through one ICommonDao, held in the field set by the constructor; close() releases it. The list
 * and count methods start from "where 1=1" and append condition fragments from the private
 * builders getConditionSql, both getMyNormConditionSql overloads and getOuConditionSql. Each
 * builder adds its bind values to a caller-supplied list, in the same order as its '?'
 * placeholders. The render* methods turn stored JSON filter and relate definitions and time
 * settings into SQL fragments for a data source type ("mysql", "hive"/"hive2", "mpp"). generateSql
 * and generateTagSql join those fragments into one statement, store it on the bean with
 * setGeneratesql, and return an empty string on success or a message otherwise.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableBasicInfoService9;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 指标service
 */
public class CockpitNormService {

    /**
     * 数据库操作对象
     */
    protected ICommonDao dao;
    // 日志
    private static final Logger logger = Logger.getLogger(CockpitNormService.class);

    /**
     * 构造函数
     */
    public CockpitNormService() {
        // Takes the DAO from CommonDao.getInstance() without an explicit configuration; the other
        // constructors choose the connection by data source name, by DataSourceConfig or by a
        // ready DAO.
        dao = CommonDao.getInstance();
    }

    /**
     * 指定数据源的构造函数
     *
     * @param dataSourceName
     */
    public CockpitNormService(String dataSourceName) {
        // The name is first resolved to a DataSourceConfig by DataSourceService9.
        // getDimValueByCondition reads the data source type from this DAO, so the data source
        // chosen here also decides the identifier quoting used there.
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * 指定数据源的构造函数
     *
     * @param dataSource
     */
    public CockpitNormService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 构造函数
     *
     * @param dao
     */
    public CockpitNormService(ICommonDao dao) {
        // The service keeps the caller's DAO instance, and close() on this service closes that
        // same DAO, so both share its lifetime.
        this.dao = dao;
    }

    /**
     * 插入一条记录
     *
     * @param item
     *            实体对象
     */
    public void insert(CockpitNorm item) {
        dao.insert(item);
    }

    /**
     * 更新一条记录
     *
     * @param item
     *            实体对象
     */
    public void update(CockpitNorm item) {
        dao.update(item);
    }

    /**
     * 依据rowguid
     *
     * @param rowguid
     *            主键
     * @return 实体对象
     */
    public CockpitNorm getNormByGuid(String rowguid) {
        String sql = "select * from cockpit_norm where rowguid=?";
        List<Object> params = new ArrayList<>();
        params.add(rowguid);
        // Binds rowguid as the only positional parameter and maps the row onto CockpitNorm through
        // the DAO.
        return dao.find(sql, CockpitNorm.class, params.toArray());
    }

    /**
     * 依据rowguid获取normname
     */
    public String getNormNameByGuid(String rowguid) {
        String sql = "select normname from cockpit_norm where rowguid=?";
        // Passes the guid straight as a vararg instead of building a parameter list, and maps the
        // single normname column to a String.
        return dao.find(sql, String.class, rowguid);
    }

    /**
     * 获取所有指标信息
     *
     * @param dataBean
     *            查询条件
     * @param first
     *
     * @param pageSize
     *
     * @return 符合条件的信息
     */
    public List<CockpitNorm> listAllNorm(int first, int pageSize, CockpitNorm dataBean) {
        List<Object> paramsList = new ArrayList<>();
        // "where 1=1" lets every fragment from getConditionSql start with " and ". For example,
        // normname "tax" and status "1" give "... where 1=1 and normname like ? and status = ?
        // order by ordernum desc,createtime desc" with parameters ["%tax%", "1"]. The fragment
        // already ends with an order by clause, and findList adds the paging.
        String sql = "select * from cockpit_norm where 1=1" + this.getConditionSql(dataBean, paramsList);
        return dao.findList(sql, first, pageSize, CockpitNorm.class, paramsList.toArray());
    }

    /**
     *
     * @param first
     * @param pageSize
     * @param cockpitNorm
     * @param isMyNorm
     * @param ouguid
     * @param isAdmin
     * @return
     */
    public List<CockpitNorm> listMyNorm(int first, int pageSize, CockpitNorm cockpitNorm, boolean isMyNorm,
                                        String ouguid, boolean isAdmin) {
        List<Object> paramsList = new ArrayList<>();
        // The table is aliased n, and the unqualified column names produced by
        // getMyNormConditionSql resolve against it.
        String sql = "select n.* from cockpit_norm n where 1=1 ";
        // Responsible-department scope: an admin gets no department filter; a non-admin gets
        // liableou = ouguid when isMyNorm is true and liableou != ouguid when it is false.
        sql += this.getMyNormConditionSql(cockpitNorm, paramsList, isMyNorm, ouguid, isAdmin);
        return dao.findList(sql, first, pageSize, CockpitNorm.class, paramsList.toArray());
    }

    /**
     * 删除指标
     */
    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_norm where rowguid=?";
        // Removes only the cockpit_norm row; rows that refer to it in link tables such as
        // cockpit_card_norm or cockpit_norm_set_relate are not touched here.
        dao.execute(sql, rowguid);
    }

    /**
     * 执行关闭操作
     */
    public void close() {
        // The null check lets close() run on an instance built with a null ICommonDao without
        // throwing.
        if (dao != null) {
            dao.close();
        }
    }

    /**
     * 获取所有指标信息 不分页
     *
     * @param cockpitNorm
     *            查询条件
     *
     * @return 符合条件的信息
     */
    public List<CockpitNorm> listAllNorm(CockpitNorm cockpitNorm) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from cockpit_norm where 1=1" + this.getConditionSql(cockpitNorm, paramsList);
        // Uses the same conditions and ordering as the paged listAllNorm and returns every
        // matching row.
        return dao.findList(sql, CockpitNorm.class, paramsList.toArray());
    }

    /**
     * 获取所有指标信息数量
     *
     * @param cockpitNorm
     *            查询条件
     *
     * @return 符合条件的数量
     */
    public int countAllNorm(CockpitNorm cockpitNorm) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select count(1) from cockpit_norm where 1=1" + this.getConditionSql(cockpitNorm, paramsList);
        // Reuses getConditionSql, so the count query also carries the trailing order by clause;
        // the parameter list is filled in the same placeholder order as for the list query.
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * 获取我的指标信息数量
     */
    public int countMyNorm(CockpitNorm cockpitNorm, boolean isMyNorm, String ouguid, boolean isAdmin) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select count(1) from cockpit_norm n where 1=1 ";
        sql += this.getMyNormConditionSql(cockpitNorm, paramsList, isMyNorm, ouguid, isAdmin);
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * 获取搜索条件
     *
     * @param cockpitNorm
     * @return
     */
    private String getConditionSql(CockpitNorm cockpitNorm, List<Object> paramsList) {
        // Each non-blank criterion on the bean adds one " and ..." fragment and appends its bind
        // values to paramsList in placeholder order. A caller that puts its own placeholders in
        // the SQL first must add their values to the list first, as listRelateAllNorm does.
        // cockpitNorm must not be null, because its getters are called unconditionally. The
        // returned fragment ends with an order by clause.
        String sql = "";
        if (StringUtil.isNotBlank(cockpitNorm.getNormname())) {
            sql += " and normname like ?";
            paramsList.add("%" + cockpitNorm.getNormname() + "%");
        }
        if (StringUtil.isNotBlank(cockpitNorm.getNormtype())) {
            sql += " and normtype = ?";
            paramsList.add(cockpitNorm.getNormtype());
        }
        // A domain of "f9root" adds no domain filter, so selecting that node lists norms from
        // every domain.
        if (StringUtil.isNotBlank(cockpitNorm.getNormdomain()) && !"f9root".equals(cockpitNorm.getNormdomain())) {
            sql += " and normdomain = ?";
            paramsList.add(cockpitNorm.getNormdomain());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStatus())) {
            sql += " and status = ?";
            paramsList.add(cockpitNorm.getStatus());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getIsNeedWarning())) {
            sql += " and isneedwarning = ?";
            paramsList.add(cockpitNorm.getIsNeedWarning());
        }
        // categuid and cardguid are extra attributes read with getStr rather than bean fields.
        // They exclude norms already linked to that plate category or card, which leaves the norms
        // that can still be added to it.
        if (StringUtil.isNotBlank(cockpitNorm.getStr("categuid"))) {
            sql += " and rowguid not in(select normguid from cockpit_plate_cate_norm where categuid = ?)";
            paramsList.add(cockpitNorm.getStr("categuid"));
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStr("cardguid"))) {
            sql += " and rowguid not in(select normguid from cockpit_card_norm where cardguid = ?)";
            paramsList.add(cockpitNorm.getStr("cardguid"));
        }
        // If "addset" is present, the setguid equality is added even when setguid is blank, and
        // whatever getSetguid() returns is bound. Otherwise "getall" limits the list to norms with
        // no set.
        if (StringUtil.isNotBlank(cockpitNorm.get("addset")) || StringUtil.isNotBlank(cockpitNorm.getSetguid())) {
            sql += " and setguid = ?";
            paramsList.add(cockpitNorm.getSetguid());
        }
        else if (StringUtil.isNotBlank(cockpitNorm.get("getall"))) {
            sql += " and setguid is null";
        }
        // The filter depends on whether the key exists, not on its value. A present but blank
        // "normguids" still narrows the list to rowguid '' instead of dropping the filter, while
        // an absent key leaves the list unrestricted.
        if (cockpitNorm.containsKey("normguids")) {
            if (StringUtil.isNotBlank(cockpitNorm.getStr("normguids"))) {
                // The limit of -1 keeps trailing empty items, so "a,b," becomes three placeholders
                // bound to "a", "b" and "".
                String[] normguids = cockpitNorm.getStr("normguids").split(",", -1);
                sql += " and rowguid in(" + this.buildInPlaceholders(normguids, paramsList) + ")";
            }
            else {
                sql += " and rowguid in ('') ";
            }
        }
        if (StringUtil.isNotBlank(cockpitNorm.getLiableou())) {
            sql += " and liableou = ?";
            paramsList.add(cockpitNorm.getLiableou());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getNormSource())) {
            sql += " and normsource = ?";
            paramsList.add(cockpitNorm.getNormSource());
        }
        // The default ordering is appended last. The listAllNorm overload with sortField cuts the
        // SQL at the last " order by " to replace it, so this must stay the final clause.
        sql += " order by ordernum desc,createtime desc";
        return sql;
    }

    /**
     * 获取我的搜索条件
     *
     * @param cockpitNorm
     * @return
     */
    private String getMyNormConditionSql(CockpitNorm cockpitNorm, List<Object> paramsList, boolean isMyNorm,
                                         String ouguid, boolean isAdmin) {
        String sql = "";
        // Tree selection: "cate" keeps domains that start with treeid (treeid "01" binds "01%").
        // "ou" keeps norms whose liableou is one of the units returned by listOUByGuid(treeid, 1);
        // those guids are written into the SQL as quoted literals, not bound.
        if (StringUtil.isNotBlank(cockpitNorm.getStr("treetype"))) {
            if ("cate".equals(cockpitNorm.getStr("treetype"))) {
                sql += " and normdomain like ?";
                paramsList.add(cockpitNorm.getStr("treeid") + "%");
            } else if ("ou".equals(cockpitNorm.getStr("treetype"))) {
                List<FrameOu> oulist = new FrameOuService9().listOUByGuid(cockpitNorm.getStr("treeid"), 1);
                StringBuilder ouguids = new StringBuilder();
                String guid = "";
                for (FrameOu ou : oulist) {
                    ouguids.append("'" + ou.getOuguid() + "',");
                }
                // The trailing comma is removed, so "'a','b'," becomes "'a','b'". When the unit
                // lookup returns nothing, guid stays blank and no liableou clause is added.
                if (StringUtil.isNotBlank(ouguids.toString())) {
                    guid = ouguids.toString().substring(0, ouguids.length() - 1);
                }
                if (StringUtil.isNotBlank(guid)) {
                    sql += " and liableou in (" + guid + ")";
                }
            }
        }
        // The isMyNorm flag only matters for non-admins: true keeps the caller's own department
        // and false keeps every other department.
        if (isMyNorm) {
            if (!isAdmin) {
                sql += " and liableou = ?";
                paramsList.add(ouguid);
            }
        }
        else {
            if (!isAdmin) {
                sql += " and liableou != ?";
                paramsList.add(ouguid);
            }
        }
        // A liableou set on the bean adds a further equality that is ANDed with the department
        // scope above. For a non-admin with isMyNorm true and a different unit here, no row can
        // match.
        if (StringUtil.isNotBlank(cockpitNorm.getLiableou())) {
            sql += " and liableou = ?";
            paramsList.add(cockpitNorm.getLiableou());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getNormname())) {
            sql += " and normname like ?";
            paramsList.add("%" + cockpitNorm.getNormname() + "%");
        }
        if (StringUtil.isNotBlank(cockpitNorm.getNormtype())) {
            sql += " and normtype = ?";
            paramsList.add(cockpitNorm.getNormtype());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStr("normtypes"))) {
            // normtypes is a comma list such as "1,2", which becomes "normtype in (?,?)" with the
            // two values bound in order.
            sql += " and normtype in (" + this.buildInPlaceholders(cockpitNorm.getStr("normtypes").split(",", -1), paramsList) + ")";
        }
        if (StringUtil.isNotBlank(cockpitNorm.getConfigtype())) {
            sql += " and configtype = ?";
            paramsList.add(cockpitNorm.getConfigtype());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getNormdomain()) && !"f9root".equals(cockpitNorm.getNormdomain())) {
            sql += " and normdomain = ?";
            paramsList.add(cockpitNorm.getNormdomain());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStatus())) {
            sql += " and status = ?";
            paramsList.add(cockpitNorm.getStatus());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getIsNeedWarning())) {
            sql += " and isneedwarning = ?";
            paramsList.add(cockpitNorm.getIsNeedWarning());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStr("categuid"))) {
            sql += " and rowguid not in(select normguid from cockpit_plate_cate_norm where categuid = ?)";
            paramsList.add(cockpitNorm.getStr("categuid"));
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStr("cardguid"))) {
            sql += " and rowguid not in(select normguid from cockpit_card_norm where cardguid = ?)";
            paramsList.add(cockpitNorm.getStr("cardguid"));
        }
        if (StringUtil.isNotBlank(cockpitNorm.get("addset")) || StringUtil.isNotBlank(cockpitNorm.getSetguid())) {
            sql += " and setguid = ?";
            paramsList.add(cockpitNorm.getSetguid());
        }
        // Here normguids excludes the listed norms ("not in"), the reverse of getConditionSql.
        // split without a limit drops trailing empty items, so "," gives an empty array; the
        // length check then skips the clause instead of writing "not in ()".
        if (StringUtil.isNotBlank(cockpitNorm.getStr("normguids"))) {
            String[] guids = cockpitNorm.getStr("normguids").split(",");
            if (guids.length > 0) {
                sql += " and rowguid not in (" + this.buildInPlaceholders(guids, paramsList) + ")";
            }
        }
        if (StringUtil.isNotBlank(cockpitNorm.getApiguid())) {
            sql += " and apiguid = ?";
            paramsList.add(cockpitNorm.getApiguid());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getDatasourceid())) {
            sql += " and datasourceid = ?";
            paramsList.add(cockpitNorm.getDatasourceid());
        }
        // Both sortField and sortOrder must be non-blank. They pass through DbKit.checkOrderField,
        // which is given CockpitNorm.class, and DbKit.checkOrderDirect before being joined into
        // the order by clause. Otherwise the default ordering applies.
        if (StringUtil.isNotBlank(cockpitNorm.getStr("sortField"))
                && StringUtil.isNotBlank(cockpitNorm.getStr("sortOrder"))) {
            sql += " order by " + DbKit.checkOrderField(sql, cockpitNorm.getStr("sortField"), CockpitNorm.class) + " "
                    + DbKit.checkOrderDirect(sql, cockpitNorm.getStr("sortOrder"));
        }
        else {
            sql += " order by ordernum desc,createtime desc";
        }
        return sql;
    }

    /**
     * 获取指标对应表的数据库类型
     *
     * @param tableid
     * @return
     */
    public DataSource getDatasourceByTableid(String tableid) {
        // When the table id is unknown, the method returns a new, empty DataSource rather than
        // null. A caller's null check therefore only catches getDataSourceByID returning null.
        TableBasicInfo basicinfo = new TableBasicInfoService9().getTableBytableId(tableid);
        DataSource ds = new DataSource();
        if (basicinfo != null) {
            // The numeric data source id is turned into a String by appending "" before the
            // lookup.
            ds = new DataSourceService9().getDataSourceByID(basicinfo.getDsID() + "");
        }
        return ds;
    }

    /**
     * 获取group by函数
     */
    public String renderGroupby(String groupbytype, String field, String dsType) {
        // The enum value for groupbytype is cut at its first '(' to keep just the function name; a
        // value of the form "name(...)" yields "name". A blank groupbytype leaves groupbyfunc
        // empty, and the field is returned without aggregation or alias.
        String groupbyfunc = "";
        if (StringUtil.isNotBlank(groupbytype)) {
            groupbyfunc = CockpitConstant.GroupTypeEnum.getValueByKey(groupbytype);
            groupbyfunc = groupbyfunc.substring(0, groupbyfunc.indexOf('('));
        }
        // For "mpp", identifiers are double-quoted: "a,b" becomes ` sou."a", sou."b"` and a single
        // "a" becomes `"a"`. Types other than "mpp" and "mysql" leave the field unchanged.
        if ("mpp".equals(dsType)) {
            if (field.contains(",")) {
                String[] fieldArray = field.split(",");
                StringBuilder fields = new StringBuilder();
                for (int i = 0; i < fieldArray.length; i++) {
                    fields.append(" sou.\"" + fieldArray[i] + "\"");
                    if (i != fieldArray.length - 1) {
                        fields.append(",");
                    }
                }
                field = fields.toString();
            }
            else {
                field = "\"" + field + "\"";
            }
        }
        else if ("mysql".equals(dsType)) {
            // For "mysql", a comma list gets the sou. prefix on each name and a single name stays
            // bare; the prefix for a single name is added below only when a function wraps it.
            if (field.contains(",")) {
                String[] fieldArray = field.split(",");
                StringBuilder fields = new StringBuilder();
                for (int i = 0; i < fieldArray.length; i++) {
                    fields.append(" sou." + fieldArray[i]);
                    if (i != fieldArray.length - 1) {
                        fields.append(",");
                    }
                }
                field = fields.toString();
            }
        }
        else if ("mysql".equals(dsType)) {
            if (field.contains(",")) {
                String[] fieldArray = field.split(",");
                StringBuilder fields = new StringBuilder();
                for (int i = 0; i < fieldArray.length; i++) {
                    fields.append(" sou." + fieldArray[i]);
                    if (i != fieldArray.length - 1) {
                        fields.append(",");
                    }
                }
                field = fields.toString();
            }
        }
        // With a function, the result is aliased fieldcount: groupbyfunc "count" and field "id" on
        // mysql give "count(sou.id) fieldcount". generateSql and generateTagSql sort by that
        // alias, so it must not change.
        if (StringUtil.isNotBlank(groupbyfunc)) {
            field = groupbyfunc + "(sou." + field + ") fieldcount";
        }
        return field;
    }

    /**
     * 获取group by函数
     */
    public String renderTimewindow(String timewindow, String field, String dsType) {
        // Time-window codes "1" to "4" pick a year, month, week or day format for the dialect, and
        // a blank field returns "". An unknown code, or a type other than mysql, hive, hive2 or
        // mpp (including "odps"), returns the bare field name with no sou. prefix; generateSql
        // adds the prefix for odps itself.
        if (StringUtil.isBlank(field)) {
            return "";
        }
        String groupbyfunc = "";
        if (StringUtil.isNotBlank(timewindow)) {
            if ("mysql".equals(dsType)) {
                switch (timewindow) {
                    case "1":
                        groupbyfunc = "'%Y'";
                        break;
                    case "2":
                        groupbyfunc = "'%Y-%m'";
                        break;
                    case "3":
                        groupbyfunc = "'%x-%v'";
                        break;
                    case "4":
                        groupbyfunc = "'%Y-%m-%d'";
                        break;
                }
                if (StringUtil.isNotBlank(groupbyfunc)) {
                    // Example: mysql, code "2", field "ctime" gives
                    // "date_format(sou.ctime,'%Y-%m')", which is one value per calendar month.
                    field = "date_format(sou." + field + "," + groupbyfunc + ")";
                }
            }
            else if ("hive".equals(dsType) || "hive2".equals(dsType)) {
                switch (timewindow) {
                    case "1":
                        groupbyfunc = "'yyyy'";
                        break;
                    case "2":
                        groupbyfunc = "'yyyy-MM'";
                        break;
                    case "3":
                        groupbyfunc = "'YYYY-ww'";
                        break;
                    case "4":
                        groupbyfunc = "'yyyy-MM-dd'";
                        break;
                }
                if (StringUtil.isNotBlank(groupbyfunc)) {
                    field = "date_format(sou." + field + "," + groupbyfunc + ")";
                }
            }
            else if ("mpp".equals(dsType)) {
                switch (timewindow) {
                    case "1":
                        groupbyfunc = "'YYYY'";
                        break;
                    case "2":
                        groupbyfunc = "'YYYY-MM'";
                        break;
                    case "3":
                        groupbyfunc = "'YYYY-WW'";
                        break;
                    case "4":
                        groupbyfunc = "'YYYY-MM-DD'";
                        break;
                }
                if (StringUtil.isNotBlank(groupbyfunc)) {
                    // mpp uses to_char on the double-quoted column: code "4" and field "ctime"
                    // give `to_char(sou."ctime",'YYYY-MM-DD')`.
                    field = "to_char(sou.\"" + field + "\"," + groupbyfunc + ")";
                }
            }
        }
        return field;
    }

    /**
     * 统计周期过滤条件
     */
    public String renderStatisticsCycle(String statisticsCycle, String field, String dsType) {
        // Returns a fragment starting with " and " to append to a where clause, or "" when the
        // field or cycle is blank or the type is not handled. Codes "1" to "4" keep rows in the
        // current year, month, week or day. Codes "5" to "9" keep a rolling window of 7 days, 30
        // days, 3 months, 6 months or 1 year ending today.
        String condition = "";
        if (StringUtil.isBlank(field)) {
            return condition;
        }
        String groupbyfunc = "";
        if (StringUtil.isNotBlank(statisticsCycle)) {
            if ("mysql".equals(dsType)) {
                switch (statisticsCycle) {
                    case "1":
                        groupbyfunc = "'%Y'";
                        break;
                    case "2":
                        groupbyfunc = "'%Y-%m'";
                        break;
                    case "3":
                        groupbyfunc = "'%x-%v'";
                        break;
                    case "4":
                        groupbyfunc = "'%Y-%m-%d'";
                        break;
                    case "5":
                        // Example: cycle "5" and field "ctime" give " and DATE_SUB(CURDATE(),
                        // INTERVAL 7 DAY) <= date(sou.ctime)".
                        condition = " and DATE_SUB(CURDATE(), INTERVAL 7 DAY) <= date(sou." + field + ")";
                        break;
                    case "6":
                        condition = " and DATE_SUB(CURDATE(), INTERVAL 30 DAY) <= date(sou." + field + ")";
                        break;
                    case "7":
                        condition = " and DATE_SUB(CURDATE(), INTERVAL 3 MONTH) <= date(sou." + field + ")";
                        break;
                    case "8":
                        condition = " and DATE_SUB(CURDATE(), INTERVAL 6 MONTH) <= date(sou." + field + ")";
                        break;
                    case "9":
                        condition = " and DATE_SUB(CURDATE(), INTERVAL 1 YEAR) <= date(sou." + field + ")";
                        break;
                }
                // Only codes "1" to "4" set groupbyfunc, so this replacement never overwrites a
                // rolling-window condition. Code "2" on ctime gives " and
                // date_format(sou.ctime,'%Y-%m') = date_format(now(),'%Y-%m')".
                if (StringUtil.isNotBlank(groupbyfunc)) {
                    condition = " and date_format(sou." + field + "," + groupbyfunc + ") = date_format(now()," + groupbyfunc + ")";
                }
            }
            else if ("hive".equals(dsType) || "hive2".equals(dsType)) {
                switch (statisticsCycle) {
                    case "1":
                        groupbyfunc = "'yyyy'";
                        break;
                    case "2":
                        groupbyfunc = "'yyyy-MM'";
                        break;
                    case "3":
                        groupbyfunc = "'YYYY-ww'";
                        break;
                    case "4":
                        groupbyfunc = "'yyyy-MM-dd'";
                        break;
                    case "5":
                        // The hive branch counts whole days, so 3 months, 6 months and 1 year are
                        // written as 90, 182 and 365 days.
                        condition = " and DATE_SUB(current_date(), 7) <= date(sou." + field + ")";
                        break;
                    case "6":
                        condition = " and DATE_SUB(current_date(), 30) <= date(sou." + field + ")";
                        break;
                    case "7":
                        condition = " and DATE_SUB(current_date(), 90) <= date(sou." + field + ")";
                        break;
                    case "8":
                        condition = " and DATE_SUB(current_date(), 182) <= date(sou." + field + ")";
                        break;
                    case "9":
                        condition = " and DATE_SUB(current_date(), 365) <= date(sou." + field + ")";
                        break;
                }
                if (StringUtil.isNotBlank(groupbyfunc)) {
                    condition = " and date_format(sou." + field + "," + groupbyfunc + ") = date_format(current_date()," + groupbyfunc + ")";
                }
            }
            else if ("mpp".equals(dsType)) {
                switch (statisticsCycle) {
                    case "1":
                        groupbyfunc = "'YYYY'";
                        break;
                    case "2":
                        groupbyfunc = "'YYYY-MM'";
                        break;
                    case "3":
                        groupbyfunc = "'YYYY-WW'";
                        break;
                    case "4":
                        groupbyfunc = "'YYYY-MM-DD'";
                        break;
                    case "5":
                        // Both sides are formatted as 'YYYY-MM-DD' strings, and text of that fixed
                        // shape sorts the same way as the dates, so "<=" compares calendar days.
                        condition = " and to_char(now()-integer '7','YYYY-MM-DD') <= to_char(sou.\"" + field + "\",'YYYY-MM-DD')";
                        break;
                    case "6":
                        condition = " and to_char(now()-integer '30','YYYY-MM-DD') <= to_char(sou.\"" + field + "\",'YYYY-MM-DD')";
                        break;
                    case "7":
                        condition = " and to_char(now()-integer '90','YYYY-MM-DD') <= to_char(sou.\"" + field + "\",'YYYY-MM-DD')";
                        break;
                    case "8":
                        condition = " and to_char(now()-integer '182','YYYY-MM-DD') <= to_char(sou.\"" + field + "\",'YYYY-MM-DD')";
                        break;
                    case "9":
                        condition = " and to_char(now()-integer '365','YYYY-MM-DD') <= to_char(sou.\"" + field + "\",'YYYY-MM-DD')";
                        break;
                }
                if (StringUtil.isNotBlank(groupbyfunc)) {
                    condition = " and to_char(sou.\"" + field + "\"," + groupbyfunc + ") = to_char(now()," + groupbyfunc + ")";
                }
            }
        }
        return condition;
    }

    /**
     * 过滤条件
     */
    public String renderFilterlist(String filterJson, String dsType) {
        // Each JSON element supplies DataFieldNameEN, FilterType (the operator text, inserted
        // without spaces), FilterValue and optional display names. The result starts with " where
        // 1=1 " in every path. If parsing fails partway, the stack trace is printed and the
        // conditions collected so far are still returned.
        if (StringUtil.isBlank(filterJson)) {
            return " where 1=1 ";
        }
        StringBuilder filterSql = new StringBuilder();
        try {
            JSONArray jsonarray = JSONArray.parseArray(filterJson);
            for (int i = 0; i < jsonarray.size(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                String dataFieldNameEN = obj.getString("DataFieldNameEN");
                String filterType = obj.getString("FilterType");
                String filterValue = obj.getString("FilterValue");
                String FilterValueNameCN = obj.getString("FilterValueNameCN");
                String FilterValueNameEN = obj.getString("FilterValueNameEN");
                // For mpp, the field and any right-hand column name are double-quoted before they
                // are put into the condition.
                if ("mpp".equals(dsType)) {
                    dataFieldNameEN = "\"" + dataFieldNameEN + "\"";
                    if (StringUtil.isNotBlank(FilterValueNameEN)) {
                        FilterValueNameEN = "\"" + FilterValueNameEN + "\"";
                    }
                }
                // A non-blank FilterValueNameEN makes the right side another column, inserted
                // unquoted: field "start", operator "<" and name "end" give " and sou.start<end".
                if (StringUtil.isNotBlank(FilterValueNameEN)) {
                    filterSql.append(" and sou." + dataFieldNameEN + filterType + FilterValueNameEN);
                }
                else {
                    // When the fixed current-time label comes with the value now() (checked
                    // without regard to case), the expression is inserted raw so the database
                    // evaluates it instead of comparing against the text "now()".
                    if (StringUtil.isNotBlank(FilterValueNameCN) && "当前时间".equals(FilterValueNameCN) && "now()".equalsIgnoreCase(filterValue)) {
                        filterSql.append(" and sou." + dataFieldNameEN + filterType + filterValue);
                    }else {
                        // Other values become string literals, with each single quote doubled by
                        // escapeSqlValue: field "name", operator "=" and value O'Neil give " and
                        // sou.name='O''Neil'".
                        filterSql.append(" and sou." + dataFieldNameEN + filterType + "'" + this.escapeSqlValue(filterValue) + "'");
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        filterSql = new StringBuilder(" where 1=1 " + filterSql);
        return filterSql.toString();
    }

    /**
     * 标签关联过滤条件
     */
    public String renderTagFilterlist(String filterJson) {
        // Tag filters have no dsType. Every field is double-quoted and every value is treated as a
        // literal, and the result starts with " where 1=1 " like renderFilterlist.
        if (StringUtil.isBlank(filterJson)) {
            return " where 1=1 ";
        }
        StringBuilder filterSql = new StringBuilder();
        try {
            JSONArray jsonarray = JSONArray.parseArray(filterJson);
            for (int i = 0; i < jsonarray.size(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                String dataFieldNameEN = obj.getString("DataFieldNameEN");
                String filterType = obj.getString("FilterType");
                String filterValue = obj.getString("FilterValue");
                filterSql.append(" and sou.\"" + dataFieldNameEN + "\"" + filterType + "'" + this.escapeSqlValue(filterValue) + "'");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        filterSql = new StringBuilder(" where 1=1 " + filterSql);
        return filterSql.toString();
    }

    /**
     * 关联条件，join
     */
    public String renderRelatelist(String relateJson, String dsType) {
        // Builds join conditions between the source alias sou and the dimension alias dim.
        // Example: DataFieldNameEN "ouid", RelateType "=" and DimFieldNameEN "id" give " and
        // sou.ouid=dim.id". Blank input returns "", and a parse error keeps the conditions built
        // so far.
        if (StringUtil.isBlank(relateJson)) {
            return "";
        }
        StringBuilder relateSql = new StringBuilder();
        try {
            JSONArray jsonarray = JSONArray.parseArray(relateJson);
            for (int i = 0; i < jsonarray.size(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                String dataFieldNameEN = obj.getString("DataFieldNameEN");
                String relateType = obj.getString("RelateType");
                String dimFieldNameEN = obj.getString("DimFieldNameEN");
                if ("mpp".equals(dsType)) {
                    dataFieldNameEN = "\"" + dataFieldNameEN + "\"";
                    dimFieldNameEN = "\"" + dimFieldNameEN + "\"";
                }
                relateSql.append(" and sou." + dataFieldNameEN + relateType + "dim." + dimFieldNameEN);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return relateSql.toString();
    }

    /**
     * 关联条件，子查询
     */
    public String renderRelateFilterlist(String relateJson, String dsType, List<Object> paramsList) {
        // Unlike the other render methods, the dimension filter values are bound: each kept entry
        // adds " and field = ?" and appends its value to paramsList in order. Entries with a blank
        // field or a blank value add nothing.
        if (StringUtil.isBlank(relateJson)) {
            return "";
        }
        StringBuilder relateSql = new StringBuilder();
        try {
            JSONArray jsonarray = JSONArray.parseArray(relateJson);
            for (int i = 0; i < jsonarray.size(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                String dimFilterFieldNameEN = obj.getString("DimFilterFieldNameEN");
                if ("mpp".equals(dsType)) {
                    dimFilterFieldNameEN = "\"" + dimFilterFieldNameEN + "\"";
                }
                String dimFilterValue = obj.getString("DimFilterValue");
                if (StringUtil.isNotBlank(dimFilterFieldNameEN) && StringUtil.isNotBlank(dimFilterValue)) {
                    relateSql.append(" and " + dimFilterFieldNameEN + " = ?");
                    paramsList.add(dimFilterValue);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return relateSql.toString();
    }

    /**
     * 获取dwd类型的关联条件
     */
    public String renderDwdRelatelist(String relateJson, String dimTableName, String dimTableName2, String dsType) {
        // DimTableType selects the dimension alias: the first-dimension-table label maps to dim
        // and the second to dim2. Any other label uses DimSqlTableName from the JSON as the alias.
        if (StringUtil.isBlank(relateJson)) {
            return "";
        }
        StringBuilder relateSql = new StringBuilder();
        try {
            JSONArray jsonarray = JSONArray.parseArray(relateJson);
            for (int i = 0; i < jsonarray.size(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                String dataFieldNameEN = obj.getString("DataFieldNameEN");
                String relateType = obj.getString("RelateType");
                String DimTableType = obj.getString("DimTableType");
                String dimFieldNameEN = obj.getString("DimFieldNameEN");
                String dimSqlTableName = obj.getString("DimSqlTableName");
                if ("（维表1）".equals(DimTableType)) {
                    dimSqlTableName = "dim";
                }
                else if ("（维表2）".equals(DimTableType)) {
                    dimSqlTableName = "dim2";
                }
                if ("mpp".equals(dsType)) {
                    dataFieldNameEN = "\"" + dataFieldNameEN + "\"";
                    dimFieldNameEN = "\"" + dimFieldNameEN + "\"";
                }
                relateSql.append(" and sou." + dataFieldNameEN + relateType + dimSqlTableName + "." + dimFieldNameEN);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return relateSql.toString();
    }

    /**
     * 获取dwd类型的关联过滤条件
     */
    public String[] renderDwdRelateFilterlist(String relateJson, String dimTableName, String dimTableName2, String dsType) {
        // Returns null for blank input; otherwise it returns a two-element array with the filters
        // for the first dimension table at index 0 and those for the second at index 1. Entries
        // whose DimTableType matches neither label are dropped, so either element may be "".
        if (StringUtil.isBlank(relateJson)) {
            return null;
        }
        StringBuilder relateSql = new StringBuilder();
        StringBuilder relateSql2 = new StringBuilder();
        try {
            JSONArray jsonarray = JSONArray.parseArray(relateJson);
            for (int i = 0; i < jsonarray.size(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                String DimTableType = obj.getString("DimTableType");
                String dimFilterFieldNameEN = obj.getString("DimFilterFieldNameEN");
                if ("mpp".equals(dsType)) {
                    dimFilterFieldNameEN = "\"" + dimFilterFieldNameEN + "\"";
                }
                String dimFilterValue = obj.getString("DimFilterValue");
                if (StringUtil.isNotBlank(dimFilterFieldNameEN) && StringUtil.isNotBlank(dimFilterValue)) {
                    if ("（维表1）".equals(DimTableType)) {
                        relateSql.append(" and " + dimFilterFieldNameEN + "='" + this.escapeSqlValue(dimFilterValue) + "'");

                    }
                    else if ("（维表2）".equals(DimTableType)) {
                        relateSql2.append(" and " + dimFilterFieldNameEN + "='" + this.escapeSqlValue(dimFilterValue) + "'");
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        String[] relate = new String[2];
        relate[0] = relateSql.toString();
        relate[1] = relateSql2.toString();
        return relate;
    }

    /**
     * 关联维表条件
     */
    public String renderDimRelatelist(String relateJson) {
        // Produces a list with a leading comma, such as `,"a","b"` for two entries, ready to
        // append to an existing select list. Names are double-quoted whatever the data source
        // type.
        if (StringUtil.isBlank(relateJson)) {
            return "";
        }
        StringBuilder relateSql = new StringBuilder();
        try {
            JSONArray jsonarray = JSONArray.parseArray(relateJson);
            for (int i = 0; i < jsonarray.size(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                String dimFieldNameEN = obj.getString("DimFieldNameEN");
                relateSql.append(",\"" + dimFieldNameEN + "\"");

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return relateSql.toString();
    }

    /**
     * 批量统一更新指标最后一次更新的时间
     */
    public void updateLastUpdateTime(Date nowDate, String normguids) {
        // normguids is inserted into in(...) as given, so the caller passes an already quoted list
        // such as "'g1','g2'". Only the timestamp is bound, formatted as "yyyy-MM-dd HH:mm:ss".
        String sql = "update cockpit_norm set LastUpdateTime = ? where rowguid in(" + normguids + ")";
        dao.execute(sql, EpointDateUtil.convertDate2String(nowDate, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 生成sql
     */
    public String generateSql(CockpitNorm dataBean) {
        // Returns "" on success, after storing the SQL on the bean. Any other return value is a
        // message to show the user, and generatesql is then left unchanged. The dialect comes from
        // the source table's data source. The select list comes from renderGroupby and the where
        // clause from renderFilterlist, and the rest depends on normtype: "1" gives one value, "2"
        // gives values grouped by dimension, and "4" lists plain columns.
        String normtype = dataBean.getNormtype();
        // 获取来源表的数据库类型
        String tableid = dataBean.getDatatableguid();
        String tablenameen = dataBean.getDataTableNameEN();
        DataSource ds = getDatasourceByTableid(tableid);
        // getDatasourceByTableid returns an empty object for an unknown table, so this branch runs
        // only when the data source lookup by id yields null.
        if (ds == null) {
            return "来源表对应的数据源不存在！";
        }
        String dsType = ds.getDsType();
        // For mpp, the table name is quoted. If the data source's dbname contains
        // "currentSchema=", the text after it is used as the schema prefix: "...currentSchema=s1"
        // turns t into s1."t".
        if ("mpp".equals(dsType)) {
            tablenameen = "\"" + tablenameen + "\"";
            String[] schema = ds.getDbname().split("currentSchema=");
            if (schema != null && schema.length > 1) {
                tablenameen = ds.getDbname().split("currentSchema=")[1] + "." + tablenameen;
            }
        }
        // 获取指标所有信息中的来源表字段和维表字段
        String fieldnameen = dataBean.getDatafieldnameen();
        // renderGroupby does its own mpp quoting, so it receives the field name before it is
        // quoted here.
        String selectSql = this.renderGroupby(dataBean.getGroupbytype(), fieldnameen, dsType);
        if ("mpp".equals(dsType)) {
            fieldnameen = "\"" + fieldnameen + "\"";
        }
        // The returned filter starts with " where 1=1 ", so the statistics-cycle fragments added
        // later can start with " and ".
        String filterSql = this.renderFilterlist(dataBean.getFilterlist(), dsType);
        String timefieldnameen = dataBean.getTimeFieldNameEN();
        String timewindow = dataBean.getTimewindow();
        String statisticsCycle = dataBean.getStatisticsCycle();
        String isCumsum = dataBean.getIsCumsum();
        String sortOrder = dataBean.getSortOrder();
        String relatelist = dataBean.getRelatelist();
        // The test on statisticsCycle is true either way. The time-window column, aliased
        // fieldtimewindow, is therefore added whenever both timewindow and the time field are set.
        if ((StringUtil.isBlank(statisticsCycle) || StringUtil.isNotBlank(statisticsCycle)) && StringUtil.isNotBlank(timewindow) && StringUtil.isNotBlank(timefieldnameen)) {
            // renderTimewindow has no odps case and returns the bare field name, so the sou.
            // prefix is added here; the other types get the prefix inside their date function.
            if ("odps".equals(dsType)) {
                selectSql += (",sou." + this.renderTimewindow(timewindow, timefieldnameen, dsType) + " fieldtimewindow");
            }
            else {
                selectSql += ("," + this.renderTimewindow(timewindow, timefieldnameen, dsType) + " fieldtimewindow");
            }
        }
        String normSql = "";
        // Multi-value norm: a value per dimension member, grouped by either the source relate
        // columns or the dimension table's field.
        if ("2".equals(normtype)) {
            // 多值维表
            String dimtableid = dataBean.getDimtableguid();
            String dimtablenameen = dataBean.getDimTableNameEN();
            String dimfieldnameen = "";
            // Once a dimension table is configured, its field is required. For mpp, the field and
            // table are quoted and the table takes its schema from the source data source's
            // dbname, not from the dimension table's data source.
            if (StringUtil.isNotBlank(dimtableid) && StringUtil.isNotBlank(dimtablenameen)) {
                // 如果维表不为空，就需要判断维表字段不能为空
                dimfieldnameen = dataBean.getDimfieldnameen();
                if (StringUtil.isBlank(dimfieldnameen)) {
                    return "多值指标请配置维度表字段！";
                }
                if ("mpp".equals(dsType)) {
                    dimfieldnameen = "\"" + dimfieldnameen + "\"";
                    dimtablenameen = "\"" + dimtablenameen + "\"";
                    String[] schema = ds.getDbname().split("currentSchema=");
                    if (schema != null && schema.length > 1) {
                        dimtablenameen = ds.getDbname().split("currentSchema=")[1] + "." + dimtablenameen;
                    }
                }
                // 获取维表的数据库类型
                DataSource dimds = this.getDatasourceByTableid(dimtableid);
                if (dimds == null) {
                    return "维度表对应的数据源不存在！";
                }
            }
            // 拼接sql
            if (StringUtil.isBlank(filterSql)) {
                filterSql = "where 1=1 ";
            }
            // 如果有选统计周期，并且选了当期累计的值
            if (StringUtil.isNotBlank(statisticsCycle) && StringUtil.isNotBlank(isCumsum)) {
                filterSql += this.renderStatisticsCycle(statisticsCycle, timefieldnameen, dsType);
            }
            // 判断维表表名是否为空
            JSONArray relateArray = JSONArray.parseArray(relatelist);
            String odpsGroupbySql = "";
            // Without a dimension table, each relate entry's source column is selected and
            // grouped. Two entries on a and b give "select ..., sou.a fielddim, sou.b fielddim2
            // from t sou where ... group by sou.a,sou.b".
            if (StringUtil.isBlank(dimtablenameen)) {
                // 从关联条件中获取所有的来源表字段，同时组装成select
                StringBuilder dimSql = new StringBuilder();
                for (int i = 0; i < relateArray.size(); i++) {
                    // Aliases run fielddim, fielddim2, fielddim3, and so on; the first has no
                    // number. generateTagSql uses the same naming.
                    String index = (i == 0) ? "" : Integer.toString(i + 1);
                    JSONObject relate = relateArray.getJSONObject(i);
                    selectSql += (",sou." + relate.getString("DataFieldNameEN") + " fielddim" + index);
                    dimSql.append(",sou." + relate.getString("DataFieldNameEN"));
                }
                if (dimSql.length() > 0) {
                    normSql = "select " + selectSql + " from " + tablenameen + " sou " + filterSql + " group by " + dimSql.toString().substring(1);
                }
                else {
                    normSql = "select " + selectSql + " from " + tablenameen + " sou " + filterSql;
                }
            }
            else {
                // With a dimension table, an entry that has DimFilterFieldNameEN adds a filtered
                // copy of the dimension table to the FROM list as dim, dim2, ... and joins it in
                // the where clause. An entry without it is grouped on the source column instead.
                StringBuilder fromSql = new StringBuilder();
                StringBuilder dimSql = new StringBuilder();
                StringBuilder relateSql = new StringBuilder();
                StringBuilder groupbySql = new StringBuilder();
                fromSql.append(tablenameen + " sou");
                for (int i = 0; i < relateArray.size(); i++) {
                    String index = (i == 0) ? "" : Integer.toString(i + 1);
                    JSONObject relate = relateArray.getJSONObject(i);
                    String dimFilterFieldNameEN = relate.getString("DimFilterFieldNameEN");
                    if (StringUtil.isNotBlank(dimFilterFieldNameEN)) {
                        // Example for the first entry: filter field "type", value "A",
                        // DimFieldNameEN "id", DataFieldNameEN "ouid" and dimension field "name"
                        // add "(select * from d where type='A') dim", select "dim.name fielddim",
                        // group by dim.name, and join with " and sou.ouid=dim.id".
                        fromSql.append(",(select * from " + (StringUtil.isNotBlank(dimFilterFieldNameEN) ? dimtablenameen : tablenameen) + " where " + dimFilterFieldNameEN + "='" + this.escapeSqlValue(relate.getString("DimFilterValue")) + "') dim" + index);
                        dimSql.append(",dim" + index + "." + dimfieldnameen + " fielddim" + index);
                        groupbySql.append(",dim" + index + "." + dimfieldnameen);
                        relateSql.append(" and sou." + relate.getString("DataFieldNameEN") + "=dim" + index + "." + relate.getString("DimFieldNameEN"));
                    }
                    else {
                        dimSql.append(",sou." + relate.getString("DataFieldNameEN") + " fielddim" + index);
                        groupbySql.append(",sou." + relate.getString("DataFieldNameEN"));
                    }
                }
                if (groupbySql.length() > 0) {
                    // relateSql starts with " and", so placing it right after filterSql extends
                    // the same where clause. substring(1) drops the leading comma from the group
                    // by list.
                    normSql = "select " + selectSql + dimSql.toString() + " from " + fromSql.toString() + filterSql + relateSql + " group by " + groupbySql.toString().substring(1);

                    // For odps, the group by list is kept so that the time-window column below is
                    // not added to it twice.
                    if ("odps".equals(dsType)) {
                        odpsGroupbySql = groupbySql.toString().substring(1);
                    }
                }
                else {
                    normSql = "select " + selectSql + dimSql.toString() + " from " + fromSql.toString() + filterSql + relateSql;
                }
            }
            // 时间字段+时间窗口，不选择统计周期或者选了统计周期但是不要当期累计的时候才生效
            if (StringUtil.isBlank(statisticsCycle) || StringUtil.isNotBlank(statisticsCycle) && StringUtil.isNotBlank(isCumsum) && "0".equals(isCumsum)) {
                if (StringUtil.isNotBlank(timewindow) && StringUtil.isNotBlank(timefieldnameen)) {
                    // When the odps group by list already contains "sou." plus the time-window
                    // expression, nothing is added; otherwise it is appended with a comma.
                    if ("odps".equals(dsType) && StringUtil.isNotBlank(odpsGroupbySql)) {
                        if (!odpsGroupbySql.contains("sou." + this.renderTimewindow(timewindow, timefieldnameen, dsType))) {
                            normSql += (",sou." + this.renderTimewindow(timewindow, timefieldnameen, dsType));
                        }
                    }
                    else {
                        normSql += ("," + this.renderTimewindow(timewindow, timefieldnameen, dsType));
                    }
                }
            }
        }
        else if ("1".equals(normtype)) {
            // 单值指标
            if (StringUtil.isNotBlank(filterSql)) {
                // 如果有选统计周期，并且选了当期累计的值
                if (StringUtil.isNotBlank(statisticsCycle) && StringUtil.isNotBlank(isCumsum)) {
                    filterSql += this.renderStatisticsCycle(statisticsCycle, timefieldnameen, dsType);
                }
            }
            else {
                if (StringUtil.isNotBlank(statisticsCycle) && StringUtil.isNotBlank(isCumsum)) {
                    filterSql = " where 1=1 " + this.renderStatisticsCycle(statisticsCycle, timefieldnameen, dsType);
                }
            }
            normSql = "select " + selectSql + " from " + tablenameen + " sou " + filterSql;
            // 时间字段+时间窗口
            if ((StringUtil.isBlank(statisticsCycle) || StringUtil.isNotBlank(statisticsCycle)) && StringUtil.isNotBlank(timewindow) && StringUtil.isNotBlank(timefieldnameen)) {
                normSql += (" group by " + this.renderTimewindow(timewindow, timefieldnameen, dsType));
            }
        }
        else if ("4".equals(normtype)) {
            // 多表关联
            StringBuilder checkSql = new StringBuilder();
            // Multi-table norm: datafieldnameen is a comma list of columns, selected as
            // sou.a,sou.b (quoted for mpp) with no aggregation.
            String[] fieldNames = dataBean.getDatafieldnameen().split(",");
            for (int i = 0; i < fieldNames.length; i++) {
                String name = fieldNames[i];
                if ("mpp".equals(dsType)) {
                    name = "\"" + name + "\"";
                }
                checkSql.append("sou." + name);
                if (i != fieldNames.length - 1) {
                    checkSql.append(",");
                }
            }
            normSql = "select " + checkSql.toString() + " from " + tablenameen + " sou " + filterSql;
            // 多表关联涉及到排序
            if (StringUtil.isNotBlank(sortOrder)) {
                String sortName = dataBean.getSortColumn();
                if ("mpp".equals(dsType)) {
                    sortName = "\"" + sortName + "\"";
                }
                normSql += " order by " + sortName + " " + sortOrder;
            }
        }
        else {
            return "不支持的指标类型！";
        }
        // Each supported type assigns normSql before this point, so the message is a fallback for
        // an empty statement.
        if (StringUtil.isBlank(normSql)) {
            return "生成sql失败，请检查相关配置！";
        }
        // 排序不针对多表关联这种情况
        if (StringUtil.isNotBlank(sortOrder) && !"4".equals(normtype)) {
            normSql += " order by fieldcount " + sortOrder;
        }
        logger.info("生成的sql：" + normSql);
        dataBean.setGeneratesql(normSql);
        return "";
    }

    /**
     * 生成标签指标sql
     */
    public String generateTagSql(CockpitNorm dataBean) {
        // Builds tag SQL on the table "POR_" plus the subject alias. The aggregate is rendered
        // with mysql rules, dimension fields are double-quoted, and filters come from
        // renderTagFilterlist. Returns "" on success after setGeneratesql, or a message otherwise.
        String normtype = dataBean.getNormtype();
        String tablenameen = dataBean.getDataTableNameEN();
        if (StringUtil.isBlank(tablenameen)) {
            return "主体别名不存在！";
        }
        tablenameen = "POR_" + tablenameen;
        // 获取指标所有信息中的来源表字段和维表字段
        String fieldnameen = "" + dataBean.getDatafieldnameen() + "";
        StringBuilder selectSql = new StringBuilder();
        // With the "mysql" rules, a single field stays bare and a comma list gets the sou. prefix
        // before any aggregate function wraps it.
        selectSql.append(this.renderGroupby(dataBean.getGroupbytype(), fieldnameen, "mysql"));
        String filterSql = this.renderTagFilterlist(dataBean.getFilterlist());
        // 维表字段要拼接
        String dimfields = dataBean.getDimfieldnameen();
        StringBuilder groupBy = new StringBuilder();
        // Several dimension fields ("a,b") are each selected and grouped: `sou."a" fielddim,
        // sou."b" fielddim2 ... group by sou."a", sou."b"`. A single field goes only into the
        // group by, unquoted, and is not selected.
        if (StringUtil.isNotBlank(dimfields) && dimfields.contains(",")) {
            String[] dimfieldArray = dimfields.split(",");
            for (int i = 0; i < dimfieldArray.length; i++) {
                selectSql.append(",sou.\"" + dimfieldArray[i] + "\" fielddim" + (i == 0 ? "" : (i + 1)));
                groupBy.append(" sou.\"" + dimfieldArray[i] + "\"");
                if (i != dimfieldArray.length - 1) {
                    groupBy.append(",");
                }
            }
        }
        else {
            groupBy.append(" sou." + dimfields);
        }
        // 排序
        String sortOrder = dataBean.getSortOrder();
        String orderSql = "";
        // Types other than "4" sort by the fieldcount aggregate alias; type "4" sorts by the
        // double-quoted sortColumn.
        if (StringUtil.isNotBlank(sortOrder)) {
            if (!"4".equals(normtype)) {
                orderSql += " order by fieldcount " + sortOrder;
            }
            else if ("4".equals(normtype)) {
                String sortName = dataBean.getSortColumn();
                orderSql += " order by \"" + sortName + "\" " + sortOrder;
            }
        }
        String normSql = "";
        // Types "1" and "4" produce the same statement shape; only type "2" adds the group by
        // clause built above.
        if ("1".equals(normtype)) {
            normSql = "select " + selectSql + " from " + tablenameen + " sou " + filterSql + orderSql;
        }
        else if ("2".equals(normtype)) {
            normSql = "select " + selectSql + " from " + tablenameen + " sou " + filterSql + " group by " + groupBy + orderSql;
        }
        else if ("4".equals(normtype)) {
            normSql = "select " + selectSql + " from " + tablenameen + " sou " + filterSql + orderSql;
        }
        else {
            return "不支持的指标类型！";
        }
        if (StringUtil.isBlank(normSql)) {
            return "生成sql失败，请检查相关配置！";
        }
        logger.info("生成的sql：" + normSql);
        dataBean.setGeneratesql(normSql);
        return "";
    }

    /**
     * 分页获取指标信息
     *
     */
    public List<Record> getAllNormByRight(String normname, String userguid, String pageSize, String pageIndex) {
        // Before listing, the SubscribeCount of every norm is recomputed from cockpit_norm_operate
        // rows whose IsSubscribe is '1', so the ordering reflects current subscriptions. This
        // update runs on every call, and its backtick quoting is MySQL syntax.
        String sql = "update cockpit_norm cn set cn.`SubscribeCount` = (select count(1) from cockpit_norm_operate cno where cno.`NormGuid` = cn.rowguid and cno.`IsSubscribe` = '1') where 1=1;";
        dao.execute(sql);
        // Keeps active norms (status '1') whose name matches and that are not listed in
        // cockpit_norm_noright for the user, with the most subscribed first.
        sql = "select * from cockpit_norm  where  NormName like ? and RowGuid not in(select NormGuid from cockpit_norm_noright where UserGuid=?) and status ='1' order by subscribecount desc";
        List<Record> list = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        params.add("%" + normname + "%");
        params.add(userguid);
        if (StringUtil.isNotBlank(pageSize) && StringUtil.isNotBlank(pageIndex)) {
            // Integer.parseInt throws NumberFormatException for non-numeric text. pageIndex is
            // passed unchanged as findList's first argument, not multiplied by pageSize.
            int first = Integer.parseInt(pageIndex);
            int size = Integer.parseInt(pageSize);
            list = dao.findList(sql, first, size, Record.class, params.toArray());
        }
        else {
            list = dao.findList(sql, Record.class, params.toArray());
        }
        return list;
    }

    /**
     * 获取指标个数
     *
     */
    public int getAllNormCount(String normname, String userguid) {
        // Uses the same filter as getAllNormByRight, without recomputing subscription counts, so
        // the two stay consistent for paging.
        String sql = "select count(1) from cockpit_norm  where  NormName like ? and RowGuid not in(select NormGuid from cockpit_norm_noright where UserGuid=?) and status ='1' ";
        List<Object> params = new ArrayList<>();
        params.add("%" + normname + "%");
        params.add(userguid);
        return dao.queryInt(sql, params.toArray());
    }

    /**
     * 根据指标GUID修改指标订阅信息
     *
     */
    public void updateSubscribeCount(String normguid, int count) {
        // Sets an absolute count, unlike the cancel methods, which change the stored value by one.
        String sql = "update cockpit_norm set SubscribeCount=?  where  rowguid=? ";
        List<Object> params = new ArrayList<>();
        params.add(count);
        params.add(normguid);
        dao.execute(sql, params.toArray());
    }

    /**
     * 根据指标GUID修改指标取消订阅信息
     *
     */
    public void cancelUpadteSubscribeCount(String normguid) {
        // The decrement happens inside the UPDATE, so the database reads and changes the value in
        // one statement instead of loading it into Java first.
        String sql = "update cockpit_norm set SubscribeCount=SubscribeCount-1  where  rowguid=? ";
        List<Object> params = new ArrayList<>();
        params.add(normguid);
        dao.execute(sql, params.toArray());
    }

    /**
     * 根据指标GUID修改指标收藏信息
     *
     */
    public void updateCollectCount(String normguid) {
        String sql = "update cockpit_norm set CollectCount=CollectCount+1  where  rowguid=? ";
        dao.execute(sql, normguid);
    }

    /**
     * 根据指标GUID修改指标取消收藏信息
     *
     */
    public void cancelUpadteCollectCount(String normguid) {
        String sql = "update cockpit_norm set CollectCount=CollectCount-1  where  rowguid=? ";
        dao.execute(sql, normguid);
    }

    /**
     * 根据指标GUID修改指标点赞信息
     *
     */
    public void updateLikeCount(String normguid) {
        String sql = "update cockpit_norm set LikeCount=LikeCount+1  where  rowguid=? ";
        dao.execute(sql, normguid);
    }

    /**
     * 根据指标GUID修改指标取消点赞信息
     *
     */
    public void cancelUpadteLikeCount(String normguid) {
        String sql = "update cockpit_norm set LikeCount=LikeCount-1  where  rowguid=? ";
        dao.execute(sql, normguid);
    }

    /**
     * 获取所有未分配到指标集下的指标
     */
    public List<CockpitNorm> listUnsettedNorm(String setguid) {
        // Rows with a null setguid are not returned, because a comparison with != against null is
        // not true in SQL.
        String sql = "select * from cockpit_norm where setguid != ?";
        return dao.findList(sql, CockpitNorm.class, setguid);
    }

    /**
     * 获取所有未分配到指标集下的指标数量
     */
    public int countUnsettedNorm(String setguid) {
        String sql = "select count(1) from cockpit_norm where setguid != ?";
        return dao.queryInt(sql, setguid);
    }

    /**
     * 根据guids获取指标
     */
    public List<CockpitNorm> listNormByGuid(String normguids) {
        // A blank input becomes "", which splits into one empty item; the query then becomes
        // "rowguid in (?)" bound to "" rather than an empty in-list.
        if (StringUtil.isBlank(normguids)) {
            normguids = "";
        }
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from cockpit_norm where rowguid in(" + this.buildInPlaceholders(normguids.split(",", -1), paramsList) + ")";
        return dao.findList(sql, CockpitNorm.class, paramsList.toArray());
    }

    /**
     * 为in条件生成占位符，并按顺序加入参数
     */
    private String buildInPlaceholders(String[] values, List<Object> paramsList) {
        // Writes one "?" per element, separated by commas, and appends each value to paramsList in
        // the same order. Example: ["a","b"] returns "?,?" and adds a then b. An empty array
        // returns "".
        StringBuilder placeholders = new StringBuilder();
        for (String value : values) {
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            paramsList.add(value);
        }
        return placeholders.toString();
    }

    /**
     * 转义sql字符串值中的单引号
     */
    private String escapeSqlValue(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
        // it''s. A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Paged list with an optional caller-chosen sort replacing the default order.
     */
    public List<CockpitNorm> listAllNorm(int first, int pageSize, String sortField, String sortOrder,
                                         CockpitNorm dataBean) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from cockpit_norm where 1=1 " + this.getConditionSql(dataBean, paramsList);
        if (StringUtil.isNotBlank(sortField)) {
            // getConditionSql always ends with " order by ordernum desc,createtime desc"; cutting
            // at the last " order by " removes it so that only one order by clause remains.
            sql = sql.substring(0, sql.lastIndexOf(" order by "));
            sql += (" order by " + DbKit.checkOrderField(sql, sortField, CockpitNorm.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder));
        }
        return dao.findList(sql, first, pageSize, CockpitNorm.class, paramsList.toArray());
    }

    /**
     * 根据rowguid获取normdomain
     */
    public String getNormdomainByGuid(String normGuid) {
        String sql = "select normdomain from cockpit_norm where rowguid=? ";
        // queryString returns the single column of the first row as text.
        return dao.queryString(sql, normGuid);
    }

    /**
     * 根据normdomain获取指标信息
     *
     * @param normDomainValue
     * @param userguid
     */
    public List<Record> getSubscribeNormByCondition(String normDomainValue, String userguid) {
        // Joins each norm in the domain to the user's operate rows to return its IsSubscribe flag.
        String sql = "select a.RowGuid,NormName,IsSubscribe  from cockpit_norm  a left join cockpit_norm_operate b on a.rowguid=b.normguid  where  NormDomain=? and userguid=? ";
        return dao.findList(sql, Record.class, normDomainValue, userguid);
    }

    /**
     * 根据指标guid获取维表信息
     */
    public List<Record> getDimInfoByNormguid(String normguid) {
        // relateList is the JSON that the render* methods parse; the guid columns identify the
        // first dimension table and field.
        String sql = "select DimTableGuid,DimFieldGuid,relateList from cockpit_norm  where rowguid=?";
        return dao.findList(sql, Record.class, normguid);
    }

    /**
     * 根据指标guid获取第二个维表信息
     *
     * @param normguid
     * @return
     */
    public List<Record> getDimInfo2ByNormguid(String normguid) {
        // Same as getDimInfoByNormguid, but for the second dimension table's columns.
        String sql = "select DimTableGuid2,DimFieldGuid2,relateList from cockpit_norm  where rowguid=?";
        return dao.findList(sql, Record.class, normguid);
    }

    /**
     * 根据维表guid获取对应的dsid 表名
     */
    public List<Record> getTableInfoByDimTableGuid(String dimTableGuid) {
        // Returns the data source id and physical table name from table_basicinfo for the given
        // table id.
        String sql = "select DSID,SQL_TABLENAME from table_basicinfo  where TABLEID=?";
        return dao.findList(sql, Record.class, dimTableGuid);
    }

    /**
     * 根据维表字段guid获取维表字段名称英文
     */
    public String getFieldNameByDimFieldGuid(String dimFieldGuid) {
        // Resolves the field guid through TableStructService9 and returns "" when no structure is
        // found.
        TableStruct struct = new TableStructService9().getDetail(dimFieldGuid);
        if (struct != null) {
            return struct.getFieldname();
        }
        return "";
    }

    /**
     * 根据tableid,和字段id获取字段信息
     */
    public TableStruct getTableStructByTableIdAndFieldId(String tableid, String fieldId) {
        String sql = "select * from table_struct  where tableid=? and FIELDID=?";
        return dao.find(sql, TableStruct.class, tableid, fieldId);
    }

    /**
     * Lists distinct values of a dimension field.
     */
    public List<Record> getDimValueByCondition(String fieldname, String sqlTablename, String relateList) {
        List<Object> paramsList = new ArrayList<>();
        // fieldname and sqlTablename are inserted as given, and the relate filter values are bound
        // through paramsList. The quoting dialect comes from this service's own DAO, so the
        // service must be built on the dimension table's data source.
        String sql = "select distinct " + fieldname + " as fieldvalue from " + sqlTablename + " where 1=1 " + this.renderRelateFilterlist(relateList, dao.getDataSource().getDsType(), paramsList);
        return dao.findList(sql, Record.class, paramsList.toArray());
    }

    /**
     * 根据数据源ID获取数据表
     */
    public List<TableBasicInfo> listTableBasicInfoByDsid(String dsid) {
        String sql = "select * from table_basicinfo where dsid = ?";
        return dao.findList(sql, TableBasicInfo.class, dsid);
    }

    /**
     * 获取所有显示的数据源
     */
    public List<DataSource> listDatasource(String dataSourceType) {
        // isshow is compared as the text 'true'. dataSourceType "2" keeps kylin and "3" keeps
        // presto; any other value lists every shown source.
        String sql = "select * from DataSource where isshow = 'true' ";
        List<Object> paramsList = new ArrayList<>();
        if ("2".equals(dataSourceType)) {
            sql += " and dstype = ?";
            paramsList.add("kylin");
        }
        if ("3".equals(dataSourceType)) {
            sql += " and dstype = ?";
            paramsList.add("presto");
        }
        return dao.findList(sql, DataSource.class, paramsList.toArray());
    }

    public boolean isPresto(String dsid) {
        // True when a shown presto data source has this id.
        String sql = "select count(1) from DataSource where isshow = 'true' and dstype = 'presto' and dsid = ?";
        return dao.queryInt(sql, dsid) > 0;
    }

    public boolean isGaussDB200(String dsid) {
        // True when a shown GaussDB200 data source has this id.
        String sql = "select count(1) from DataSource where isshow = 'true' and dstype = 'GaussDB200' and dsid = ?";
        return dao.queryInt(sql, dsid) > 0;
    }

    /**
     * Returns true when a norm with exactly this name exists, which lets callers reject duplicate
     * names before insert.
     */
    public boolean check(CockpitNorm dataBean) {
        String sql = "select * from cockpit_norm where  NormName = ?";
        return dao.find(sql, CockpitNorm.class, dataBean.getNormname()) != null;
    }

    /**
     * 根据名称获取指标信息
     */
    public CockpitNorm getCockpitNormByNormname(String normname) {
        String sql = "select * from cockpit_norm where  NormName = ?";
        return dao.find(sql, CockpitNorm.class, normname);
    }

    /**
     * 根据normdomain获取指标列表
     */
    public List<Record> getListByNormDomain(String normDomainValue) {
        String sql = "select RowGuid,NormName  from cockpit_norm where NormDomain=?";
        return dao.findList(sql, Record.class, normDomainValue);
    }

    /**
     * 根据normdomain获取已订阅的指标信息
     *
     * @param normDomainValue
     * @param userguid
     */
    public List<Record> getMySubscribeNormByCondition(String normDomainValue, String userguid) {
        String sql = "select a.RowGuid,NormName,IsSubscribe,Normanchor,NormUrl  from cockpit_norm  a left join cockpit_norm_operate b on a.rowguid=b.normguid  where  NormDomain=? and userguid=? and b.IsSubscribe='1'";
        return dao.findList(sql, Record.class, normDomainValue, userguid);
    }

    /**
     * 根据normguid 获取名称
     */
    public String getNormnameByGuid(String normGuid) {
        String sql = "select NormName from cockpit_norm  where rowguid=?";
        return dao.queryString(sql, normGuid);
    }

    public String getTableNameByTableId(String datatableguid) {
        // Returns the table's name from TableBasicInfoService9, or "" for an unknown id.
        TableBasicInfo basicinfo = new TableBasicInfoService9().getTableBytableId(datatableguid);
        if (basicinfo != null) {
            return basicinfo.getTableName();
        }
        return "";
    }

    /**
     * Same conditions, ordering and paging as listAllNorm(int, int, CockpitNorm).
     */
    public List<CockpitNorm> listAllRelateNorm(int first, int pageSize, CockpitNorm dataBean) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from cockpit_norm where 1=1 " + this.getConditionSql(dataBean, paramsList);
        return dao.findList(sql, first, pageSize, CockpitNorm.class, paramsList.toArray());
    }

    public int countAllRelateNorm(CockpitNorm dataBean) {
        List<Object> paramsList = new ArrayList<>();
        // Counting counterpart of listAllRelateNorm, built from the same condition fragment.
        String sql = "select count(1) from cockpit_norm where 1=1" + this.getConditionSql(dataBean, paramsList);
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * 获取表classstatis中的数据，仅用于测试
     */
    public List<Record> getClassStatisJustForTest() {
        String sql = "select  * from classstatis";
        return dao.findList(sql, Record.class);
    }

    public void stopNormByGuid(String rowguid) {
        // Status 0 marks a norm as stopped; getAllNormByRight and getNormCountTop5 only count rows
        // with status 1.
        String sql = "update cockpit_norm set Status = 0  where rowguid =?";
        dao.execute(sql, rowguid);

    }

    public void startNormByGuid(String rowguid) {
        // Status 1 marks a norm as started, which brings it back into the status-filtered lists.
        String sql = "update cockpit_norm set Status = 1  where rowguid =?";
        dao.execute(sql, rowguid);
    }

    /**
     * 根据数据源系统获取指标最新的更新时间
     */
    public Date getNewUpdateDateByDatasourcesys(String datasourcesys) {
        // Newest lastupdatedate among norms from the given source system, mapped to a Date.
        String sql = "select  max(lastupdatedate)  from cockpit_norm where datasourcesys=?";
        return dao.find(sql, Date.class, datasourcesys);
    }

    /**
     * 获取卡片内的指标
     *
     * @param cardGuid
     * @return
     */
    public List<CockpitNorm> getNormListByCardGuid(String cardGuid) {
        // Returns the card's norms without ordering; getNormByCardguid returns them in the card's
        // OrderNum order, with paging.
        String sql = "select * from cockpit_norm where rowguid in (select normguid from cockpit_card_norm where cardguid=?)";
        return dao.findList(sql, CockpitNorm.class, cardGuid);
    }

    /**
     * 通过预警规则id查询对应的指标信息
     *
     * @param warnruleGuid
     * @return
     */
    public CockpitNorm findCockpitNormByWarnruleGuid(String warnruleGuid) {
        // A blank rule guid returns null without querying. The subquery uses "=", so it must yield
        // at most one norm guid for the rule.
        if (StringUtil.isBlank(warnruleGuid)) {
            return null;
        }
        String sql = "select * from cockpit_norm where rowguid =(select normguid from cockpit_warningrule where rowguid=?)";
        return dao.find(sql, CockpitNorm.class, warnruleGuid);
    }

    public List<CockpitNorm> listAllCockpitNorm() {
        // Lists norms with no xxljobid yet; updateXxlJobIdByRowguid fills that column, after which
        // a norm no longer appears here.
        String sql = "select * from cockpit_norm where xxljobid is null";
        return dao.findList(sql, CockpitNorm.class);
    }

    public void updateXxlJobIdByRowguid(String rowguid, String xxlJobId) {
        String sql = "update cockpit_norm set xxljobid = ? where rowguid = ?";
        dao.execute(sql, xxlJobId, rowguid);
    }

    public List<CockpitNorm> getNormsByGuidList(String guids) {
        List<Object> paramsList = new ArrayList<>();
        // Same as listNormByGuid, but without the blank guard, so guids must not be null.
        String sql = "select * from cockpit_norm where rowguid in (" + this.buildInPlaceholders(guids.split(",", -1), paramsList) + ")";
        return dao.findList(sql, CockpitNorm.class, paramsList.toArray());
    }

    /**
     * Calls dao.updateBatch once per item and passes true only for the last one, marking the end
     * of the batch; an empty list makes no calls.
     */
    public void updateBatch(List<CockpitNorm> updateList) {
        for (int i=0; i<updateList.size(); i++) {
            dao.updateBatch(updateList.get(i), i == updateList.size()-1);
        }
    }

    public void updateIsOpenByRowguid(String isOpen, String rowguid) {
        String sql = "update cockpit_norm set isOpen = ? where rowguid = ?";
        dao.execute(sql, isOpen, rowguid);
    }

    public List<Record> groupNormByDomain() {
        // Counts norms per domain, ordered by domain.
        String sql = "select count(1) as cnt, normdomain from cockpit_norm group by normdomain order by normdomain";
        return dao.findList(sql, Record.class);
    }

    public List<Record> getUpdateNormNum() {
        // curdate() is today's date at midnight, so only norms whose lastupdatetime is later today
        // are counted, per domain.
        String sql = "select count(1) as cnt, normdomain from cockpit_norm where lastupdatetime > curdate() group by normdomain order by normdomain";
        return dao.findList(sql, Record.class);
    }

    public List<CockpitNorm> listRelateAllNorm(int first, int pageSize, CockpitNorm cockpitNorm) {
        List<Object> paramsList = new ArrayList<>();
        // The left join to cockpit_norm_set lets norms be filtered by their set's owning
        // department.
        String sql = "select n.* from cockpit_norm n left join (select rowguid,belongouguid from cockpit_norm_set )s on n.setguid = s.rowguid where 1=1 ";
        // With treetype "set", "default" selects norms with a null or empty setguid, and any other
        // treeid selects that set. With "ou", it selects norms whose set belongs to that
        // department. The tree value is added to the list before the getConditionSql values,
        // matching placeholder order.
        if(StringUtil.isNotBlank(cockpitNorm.getStr("treetype"))) {
            if("set".equals(cockpitNorm.getStr("treetype"))) {
                if("default".equals(cockpitNorm.getStr("treeid"))) {
                    sql+=" and (n.setguid is null or n.setguid ='')";
                }else {
                    sql+=" and n.setguid = ? ";
                    paramsList.add(cockpitNorm.getStr("treeid"));
                }
            }else if("ou".equals(cockpitNorm.getStr("treetype"))) {
                sql += " and s.belongouguid = ? ";
                paramsList.add(cockpitNorm.getStr("treeid"));
            }
        }
        sql+=getConditionSql(cockpitNorm, paramsList);
        return dao.findList(sql, first, pageSize, CockpitNorm.class, paramsList.toArray());
    }

    /**
     * Mirrors listRelateAllNorm's tree filter and conditions, so counts match the paged list.
     */
    public int countRelateAllNorm(CockpitNorm cockpitNorm) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select count(1) from cockpit_norm n left join (select rowguid,belongouguid from cockpit_norm_set ) s on n.setguid = s.rowguid where 1=1 ";
        if(StringUtil.isNotBlank(cockpitNorm.getStr("treetype"))) {
            if("set".equals(cockpitNorm.getStr("treetype"))) {
                if("default".equals(cockpitNorm.getStr("treeid"))) {
                    sql+=" and (n.setguid is null or n.setguid ='')";
                }else {
                    sql+=" and n.setguid = ? ";
                    paramsList.add(cockpitNorm.getStr("treeid"));
                }
            }else if("ou".equals(cockpitNorm.getStr("treetype"))) {
                sql += " and s.belongouguid = ? ";
                paramsList.add(cockpitNorm.getStr("treeid"));
            }
        }
        sql += this.getConditionSql(cockpitNorm, paramsList);
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * Same SQL shape as listAllNorm; paging is applied by findList.
     */
    public List<CockpitNorm> listUnrelateAllNorm(int first, int pageSize, CockpitNorm dataBean) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from cockpit_norm where 1=1";
        sql += this.getConditionSql(dataBean, paramsList);
        return dao.findList(sql, first, pageSize, CockpitNorm.class, paramsList.toArray());
    }

    public int countUnrelateAllNorm(CockpitNorm cockpitNorm) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select count(1) from cockpit_norm where 1=1";
        sql += this.getConditionSql(cockpitNorm, paramsList);
        return dao.queryInt(sql, paramsList.toArray());
    }

    public void updateSetGuidByRowguid(String rowguid,String setGuid) {
        String sql = "update cockpit_norm set ";
        List<Object> params = new ArrayList<>();
        // A blank setGuid is stored as NULL rather than as an empty string.
        if(StringUtil.isNotBlank(setGuid)) {
            sql+=" setGuid = ? ";
            params.add(setGuid);
        }else {
            sql+= " setGuid = null";
        }
        sql += " where rowguid=?";
        params.add(rowguid);
        dao.execute(sql, params.toArray());
    }

    public String getLastApiCode() {
        // "limit 1" is MySQL syntax; the query returns the apicode of the most recently created
        // norm.
        String sql = "select apicode from cockpit_norm order by createTime desc limit 1";
        return dao.queryString(sql);
    }

    public List<CockpitNorm> getAllOrderByCreateTime() {
        // Norms with no apicode yet, oldest first.
        String sql = "select * from cockpit_norm where apicode is null order by createTime";
        return dao.findList(sql, CockpitNorm.class);
    }

    /**
     * Norms whose setguid equals the given set guid.
     */
    public List<CockpitNorm> listsettedNorm(String setguid) {
        String sql = "select * from cockpit_norm where setguid = ?";
        return dao.findList(sql, CockpitNorm.class, setguid);
    }

    /**
     *
     * @param isAdmin 是否是管理员
     * @param cockpitNorm
     * @param first
     * @param pageSize
     * @param sortField
     * @param sortOrder
     * @return
     */
    public List<CockpitNorm> getCockpitNormListByOuCondition(boolean isAdmin, CockpitNorm cockpitNorm, int first, int pageSize,
                                                             String sortField, String sortOrder) {
        List<Object> paramsList = new ArrayList<>();
        // getOuConditionSql adds no order by clause, so a sort is appended only when both the
        // field and the direction are given.
        String sql = "select * from cockpit_norm where 1=1" + this.getOuConditionSql(isAdmin, cockpitNorm, paramsList);
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql += (" order by " + DbKit.checkOrderField(sql, sortField, CockpitNorm.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder));
        }
        List<CockpitNorm> list = dao.findList(sql, first, pageSize, CockpitNorm.class, paramsList.toArray());
        // An empty list replaces a null result, so callers can iterate without a null check.
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 根据条件获取CockpitNorm的个数
     */
    public int getCockpitNormCountByOuCondition(boolean isAdmin, CockpitNorm cockpitNorm) {
        List<Object> paramsList = new ArrayList<>();
        // Count with the same conditions as getCockpitNormListByOuCondition, without sorting.
        String sql = "select count(1) from cockpit_norm where 1=1 " + this.getOuConditionSql(isAdmin, cockpitNorm, paramsList);
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * 根据条件，获取sql
     */
    private String getOuConditionSql(boolean isAdmin, CockpitNorm cockpitNorm, List<Object> paramsList) {
        // Builds where fragments without any order by clause, for the OU-scoped list and count.
        String sql = "";
        if (StringUtil.isNotBlank(cockpitNorm.getNormname())) {
            sql += " and normname like ?";
            paramsList.add("%" + cockpitNorm.getNormname() + "%");
        }
        if (StringUtil.isNotBlank(cockpitNorm.getNormtype())) {
            sql += " and normtype = ?";
            paramsList.add(cockpitNorm.getNormtype());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStatus())) {
            sql += " and status = ?";
            paramsList.add(cockpitNorm.getStatus());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getNormSource())) {
            sql += " and normSource = ?";
            paramsList.add(cockpitNorm.getNormSource());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getSetguid())) {
            sql += " and setguid = ?";
            paramsList.add(cockpitNorm.getSetguid());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getLiableou())) {
            // For an admin, liableou covers the units returned by listOUByGuid(liableou, 4),
            // written in as quoted literals. A non-admin is held to the exact unit, which is
            // bound.
            if(isAdmin){
                List<FrameOu> oulist = new FrameOuService9().listOUByGuid(cockpitNorm.getLiableou(), 4);
                StringBuilder ouGuids = new StringBuilder();
                String guid = "";
                for (FrameOu ou : oulist) {
                    ouGuids.append("'" + ou.getOuguid() + "',");
                }
                if (StringUtil.isNotBlank(ouGuids.toString())) {
                    guid = ouGuids.toString().substring(0, ouGuids.length() - 1);
                }
                sql += " and liableou in (" + guid + ")";
            } else {
                sql += " and liableou = ?";
                paramsList.add(cockpitNorm.getLiableou());
            }
        }
        return sql;
    }

    /**
     * 根据指标集的rowGuid，获取CockpitNorm的List对象
     */
    public List<CockpitNorm> getCockpitNormListByNormSetGuid(String normSetGuid, int first, int pageSize) {
        List<Object> paramsList = new ArrayList<>();
        // Set membership comes from the cockpit_norm_set_relate link table here, not from the
        // setguid column used elsewhere.
        String sql ="select * from cockpit_norm where rowguid in (select normguid from cockpit_norm_set_relate where setguid = ?)";
        paramsList.add(normSetGuid);
        List<CockpitNorm> list = dao.findList(sql, first, pageSize, CockpitNorm.class, paramsList.toArray());
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 根据指标集GUID 获取指标个数
     */
    public int getCockpitNormCountByNormSetGuid(String normSetGuid) {
        List<Object> paramsList = new ArrayList<>();
        // Uses the same subquery as getCockpitNormListByNormSetGuid, so the count matches its
        // pages.
        String sql ="select count(*) from cockpit_norm where rowguid in (select normguid from cockpit_norm_set_relate where setguid = ?)";
        paramsList.add(normSetGuid);
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * 获取指标数量排名前五的责任部门
     */
    public List<Record> getNormCountTop5() {
        // Ranks departments by their number of active norms. findList with first 0 and page size 5
        // limits the result to the top five.
        String sql = "select liableou,count(rowguid) normcount from cockpit_norm where status = 1 group by liableou order by normcount desc";
        return dao.findList(sql,0,5,Record.class);
    }
    public List<CockpitNorm> getNormByCardguid(int first,int pageSize,String cardguid){
        // Starts from the card links and orders by their OrderNum, so norms come back in card
        // order and a paged slice keeps that order.
        String sql = "select b.* from Cockpit_Card_Norm a LEFT JOIN Cockpit_Norm b on a.normguid=b.rowguid where cardguid = ? ORDER BY a.OrderNum";

        return dao.findList(sql,first,pageSize,CockpitNorm.class,cardguid);
    }
    public int getNormCountByCardguid(String cardguid){
        // Counts the card's links joined to norms; the ORDER BY does not change the count.
        String sql = "select count(1) from Cockpit_Card_Norm a LEFT JOIN Cockpit_Norm b on a.normguid=b.rowguid where cardguid = ? ORDER BY a.OrderNum";
        return dao.queryInt(sql,cardguid);
    }

    /**
     * 获取未在推送中的指标列表
     */
    public List<CockpitNorm> listMyNormNotInPush(int first, int pageSize, CockpitNorm cockpitNorm, boolean isMyNorm, String ouguid, boolean isAdmin) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select n.* from cockpit_norm n where 1=1 ";
        // Excludes norms already in cockpit_norm_push. The clause goes before
        // getMyNormConditionSql so that its trailing order by clause stays last.
        sql += " and n.rowguid not in (select normguid from cockpit_norm_push)";
        sql += this.getMyNormConditionSql(cockpitNorm, paramsList, isMyNorm, ouguid, isAdmin);
        return dao.findList(sql, first, pageSize, CockpitNorm.class, paramsList.toArray());
    }

    /**
     * 获取未推送中的指标个数
     */
    public int countMyNormNotInPush(CockpitNorm cockpitNorm, boolean isMyNorm, String ouguid, boolean isAdmin) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select count(1) from cockpit_norm n where 1=1 ";
        // Same exclusion and conditions as listMyNormNotInPush, so the count matches its pages.
        sql += " and n.rowguid not in (select normguid from cockpit_norm_push)";
        sql += this.getMyNormConditionSql(cockpitNorm, paramsList, isMyNorm, ouguid, isAdmin);
        return dao.queryInt(sql, paramsList.toArray());
    }

    public List<CockpitNorm> getNormByCard(String cardGuid) {
        // Same query as getNormListByCardGuid.
        String sql = "select * from cockpit_norm where rowguid in(select normguid from cockpit_card_norm where cardguid=?)";
        return dao.findList(sql, CockpitNorm.class, cardGuid);
    }

    public List<CockpitNorm> getNormListWithResult(String normname) {
        // Only norms with at least one row in cockpit_norm_result are listed, with an optional
        // name match.
        String sql = "select * from cockpit_norm where rowguid in (select distinct normguid from cockpit_norm_result)";
        List<Object> paramsList = new ArrayList<>();
        if (StringUtil.isNotBlank(normname)) {
            sql += " and normname like ?";
            paramsList.add("%" + normname + "%");
        }
        return dao.findList(sql, CockpitNorm.class, paramsList.toArray());
    }

    public List<CockpitNorm> getNormListWithResultByLableOu(String ouguids) {
        // Delegates with an empty setguid, so no set filter is applied.
        return getNormListWithResultByLableOu(ouguids, "");
    }

    public List<CockpitNorm> getNormListWithResultByLableOu(String ouguids, String setguid) {
        String sql = "select * from cockpit_norm where rowguid in (select distinct normguid from cockpit_norm_result)";
        List<Object> paramsList = new ArrayList<>();
        if (StringUtil.isNotBlank(ouguids)) {
            // ouguids is wrapped in a single pair of quotes, so several units must be passed as
            // "a','b" to produce liableou in ('a','b').
            sql += " and liableou in ('" + ouguids + "')";
        }
        if (StringUtil.isNotBlank(setguid)) {
            sql += " and rowguid in (select normguid from cockpit_norm_set_relate where setguid = ?)";
            paramsList.add(setguid);
        }
        return dao.findList(sql, CockpitNorm.class, paramsList.toArray());
    }

    /**
     * 获取我的指标
     *
     * @param first
     * @param pageSize
     * @param cockpitNorm
     * @param ouguid
     * @return
     */
    public List<CockpitNorm> listMyNorm(int first, int pageSize, CockpitNorm cockpitNorm, String ouguid, String baseouguid, boolean isAdmin) {
        // Unlike the isMyNorm overload, a non-admin is limited by both the responsible department
        // and the base department, each only when given.
        List<Object> paramsList = new ArrayList<>();
        String sql = "select n.* from cockpit_norm n where 1=1 ";
        sql += this.getMyNormConditionSql(cockpitNorm, paramsList, ouguid, baseouguid, isAdmin);
        return dao.findList(sql, first, pageSize, CockpitNorm.class, paramsList.toArray());
    }

    /**
     * 获取我的搜索条件
     *
     * @param cockpitNorm
     * @return
     */
    private String getMyNormConditionSql(CockpitNorm cockpitNorm, List<Object> paramsList, String ouguid, String baseouguid, boolean isAdmin) {
        // Same fragments and ordering as the isMyNorm overload, except for the department scope.
        String sql = "";
        if (StringUtil.isNotBlank(cockpitNorm.getStr("treetype"))) {
            if ("cate".equals(cockpitNorm.getStr("treetype"))) {
                sql += " and normdomain like ?";
                paramsList.add(cockpitNorm.getStr("treeid") + "%");
            } else if ("ou".equals(cockpitNorm.getStr("treetype"))) {
                List<FrameOu> oulist = new FrameOuService9().listOUByGuid(cockpitNorm.getStr("treeid"), 1);
                StringBuilder ouguids = new StringBuilder();
                String guid = "";
                for (FrameOu ou : oulist) {
                    ouguids.append("'" + ou.getOuguid() + "',");
                }
                if (StringUtil.isNotBlank(ouguids.toString())) {
                    guid = ouguids.toString().substring(0, ouguids.length() - 1);
                }
                if (StringUtil.isNotBlank(guid)) {
                    sql += " and liableou in (" + guid + ")";
                }
            }
        }
        if (!isAdmin) {
            // 非管理员按责任部门和基础部门过滤
            if (StringUtil.isNotBlank(ouguid)) {
                sql += " and liableou = ?";
                paramsList.add(ouguid);
            }
            if (StringUtil.isNotBlank(baseouguid)) {
                sql += " and baseouguid = ?";
                paramsList.add(baseouguid);
            }
        }
        if (StringUtil.isNotBlank(cockpitNorm.getLiableou())) {
            sql += " and liableou = ?";
            paramsList.add(cockpitNorm.getLiableou());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getNormname())) {
            sql += " and normname like ?";
            paramsList.add("%" + cockpitNorm.getNormname() + "%");
        }
        if (StringUtil.isNotBlank(cockpitNorm.getNormtype())) {
            sql += " and normtype = ?";
            paramsList.add(cockpitNorm.getNormtype());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStr("normtypes"))) {
            sql += " and normtype in (" + this.buildInPlaceholders(cockpitNorm.getStr("normtypes").split(",", -1), paramsList) + ")";
        }
        if (StringUtil.isNotBlank(cockpitNorm.getConfigtype())) {
            sql += " and configtype = ?";
            paramsList.add(cockpitNorm.getConfigtype());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getNormdomain()) && !"f9root".equals(cockpitNorm.getNormdomain())) {
            sql += " and normdomain = ?";
            paramsList.add(cockpitNorm.getNormdomain());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStatus())) {
            sql += " and status = ?";
            paramsList.add(cockpitNorm.getStatus());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getIsNeedWarning())) {
            sql += " and isneedwarning = ?";
            paramsList.add(cockpitNorm.getIsNeedWarning());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStr("categuid"))) {
            sql += " and rowguid not in(select normguid from cockpit_plate_cate_norm where categuid = ?)";
            paramsList.add(cockpitNorm.getStr("categuid"));
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStr("cardguid"))) {
            sql += " and rowguid not in(select normguid from cockpit_card_norm where cardguid = ?)";
            paramsList.add(cockpitNorm.getStr("cardguid"));
        }
        if (StringUtil.isNotBlank(cockpitNorm.get("addset")) || StringUtil.isNotBlank(cockpitNorm.getSetguid())) {
            sql += " and setguid = ?";
            paramsList.add(cockpitNorm.getSetguid());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStr("normguids"))) {
            String[] guids = cockpitNorm.getStr("normguids").split(",");
            if (guids.length > 0) {
                sql += " and rowguid not in (" + this.buildInPlaceholders(guids, paramsList) + ")";
            }
        }
        if (StringUtil.isNotBlank(cockpitNorm.getApiguid())) {
            sql += " and apiguid = ?";
            paramsList.add(cockpitNorm.getApiguid());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getDatasourceid())) {
            sql += " and datasourceid = ?";
            paramsList.add(cockpitNorm.getDatasourceid());
        }
        if (StringUtil.isNotBlank(cockpitNorm.getStr("sortField")) && StringUtil.isNotBlank(cockpitNorm.getStr("sortOrder"))) {
            sql += " order by " + DbKit.checkOrderField(sql, cockpitNorm.getStr("sortField"), CockpitNorm.class) + " "
                    + DbKit.checkOrderDirect(sql, cockpitNorm.getStr("sortOrder"));
        } else {
            sql += " order by ordernum desc,createtime desc";
        }
        return sql;
    }

    /**
     * 获取我的指标个数
     *
     */
    public int countMyNorm(CockpitNorm cockpitNorm, String ouguid, String baseouguid, boolean isAdmin) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select count(1) from cockpit_norm n where 1=1 ";
        // Uses the same condition builder as the matching listMyNorm, so counts line up with its
        // pages.
        sql += this.getMyNormConditionSql(cockpitNorm, paramsList, ouguid, baseouguid, isAdmin);
        return dao.queryInt(sql, paramsList.toArray());
    }
}
