/*
 * Reads and writes cockpit project rows (table cockpit_project) and their categories through one
 * ICommonDao chosen by the constructor. SQL strings are built with ? placeholders alongside a
 * parameter list whose order must match the placeholders. Filtered listings mostly come in pairs,
 * a list method and a count method with the same conditions, so a pager's page and total agree;
 * getConditionSql feeds both listAll and countAll. A category filter covers the whole subtree,
 * found by walking pcateguid recursively in getAllCateguids. Other queries reach the cockpit,
 * authorization, mobile plate and card, norm set relation and info detail tables to scope projects
 * by cockpit, user, plate or norm.
 */
package com.quaralia.cockpit.service;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetRelate;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.peisistence.crud.impl.model.PageData;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾驶舱-项目service
 */
public class CockpitProjectService
{
    /**
     * Every query in the class goes through this one DAO; it is set once by whichever constructor
     * runs and is protected, so subclasses use the same instance.
     */
    protected ICommonDao dao;

    public CockpitProjectService() {
        dao = CommonDao.getInstance();
    }

    /**
     * Resolves the named data source into a config through DataSourceService9 and opens the DAO on
     * it.
     */
    public CockpitProjectService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitProjectService(DataSourceConfig dataSource) {
        this.dao = CommonDao.getInstance(dataSource);
    }

    /**
     * Uses the given DAO as is, so this service runs on whatever connection that DAO holds.
     */
    public CockpitProjectService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitProject item) {
        dao.insert(item);
    }

    /**
     * Goes through the same DAO as project inserts, so a cockpit and its projects are written to
     * one data source.
     */
    public void insertCockpit(Cockpit item) {
        dao.insert(item);
    }

    public void update(CockpitProject item) {
        dao.update(item);
    }

    /**
     * 根据创建部门的guid，将所有项目绑定到cockpit
     * 
     * @param ouguid
     * @param cockpitguid
     */
    public void bindProject(String ouguid, String cockpitguid) {
        // Overwrites cockpitguid on every project whose createou equals ouguid, including projects
        // already bound to another cockpit; parameters bind in placeholder order, cockpitguid
        // first.
        String sql = "update cockpit_project set cockpitguid = ? where createou = ?";
        dao.execute(sql, new Object[] { cockpitguid, ouguid });
    }

    /**
     * 分页查询项目(包括项目与项目分类)
     * 
     * @param first
     * @param pageSize
     * @param dataBean
     * @return
     */
    public List<CockpitProject> listAll(int first, int pageSize, CockpitProject dataBean) {
        // Passing an empty ouguid makes getConditionSql skip the belongou filter.
        return listAll(first, pageSize, dataBean, "");
    }

    public List<CockpitProject> listAll(int first, int pageSize, CockpitProject dataBean, String ouguid) {
        List<Object> paramList = new ArrayList<Object>();
        // The where 1=1 prefix lets getConditionSql start every clause with and; the same call
        // fills paramList in placeholder order.
        String sql = "select * from cockpit_project where 1=1 " + getConditionSql(dataBean, paramList, ouguid);

        // 排序字段与方向直接拼入sql，只接受列名和asc/desc
        if (StringUtil.isNotBlank(dataBean.getStr("sortField")) && StringUtil.isNotBlank(dataBean.getStr("sortOrder"))
                && dataBean.getStr("sortField").matches("[A-Za-z0-9_.]+")
                && dataBean.getStr("sortOrder").matches("(?i)asc|desc")) {
            // Column names and sort direction cannot be bound as parameters, so both values must
            // pass the patterns above before being concatenated; for example sortField createtime
            // with sortOrder DESC passes, while a field holding a space or a quote falls back to
            // the default order.
            sql += " order by " + dataBean.getStr("sortField") + " " + dataBean.getStr("sortOrder");
        }
        else {
            // Default order, used when either sort value is blank or fails its pattern.
            sql += " order by ordernum desc";
        }

        // first and pageSize both zero means no paging and the whole filtered list is returned;
        // any other pair goes to the paged findList.
        if (first == 0 && pageSize == 0) {
            return dao.findList(sql, CockpitProject.class, paramList.toArray());
        }
        return dao.findList(sql, first, pageSize, CockpitProject.class, paramList.toArray());
    }

    /**
     * 总数
     * 
     * @param dataBean
     * @param ouguid
     * @return
     */
    public int countAll(CockpitProject dataBean, String ouguid) {
        List<Object> paramList = new ArrayList<Object>();
        // Uses the same getConditionSql as listAll, so for the same dataBean and ouguid the total
        // matches the unpaged list.
        String sql = "select count(1) from cockpit_project where 1=1 " + getConditionSql(dataBean, paramList, ouguid);
        return dao.queryInt(sql, paramList.toArray());
    }

    private String getOuSql(String ouguid) {
        if (StringUtil.isNotBlank(ouguid)) {
            StringBuilder ouCondition = new StringBuilder();
            List<FrameOu> oulist = new FrameOuService9().listOUByGuid(ouguid, 1);
            for (FrameOu ou : oulist) {
                ouCondition.append(ou.getOuguid() + "','");
            }
            String ous = ouCondition.toString();
            ous = ous.substring(0, ous.length() - 3);
            String sql2 = "select * from cockpit where createou in ('" + ous + "')";

            // 获取机构下的专栏id
            List<String> cockpitguidList = dao.findList(sql2, String.class);
            if (cockpitguidList != null && !cockpitguidList.isEmpty()) {
                // 处理条件
                StringBuilder cockpitguidCondition = new StringBuilder();
                for (String cockpitguid : cockpitguidList) {
                    cockpitguidCondition.append(cockpitguid + "','");
                }
                String cockpitguids = cockpitguidCondition.toString();
                cockpitguids = cockpitguids.substring(0, cockpitguids.length() - 3);

                return " and (cockpitguid in ('" + cockpitguids + "') or createou = '" + ouguid + "')";
            }
            else {
                return " and 1=2";
            }
        }
        else {
            return "";
        }
    }

    /**
     * Appends one and-clause per non-blank filter and adds its value to paramList in the same
     * order, so the returned fragment and the list must be used together; with every filter blank
     * it returns an empty string and leaves paramList untouched. The caller supplies the where
     * clause this fragment extends.
     */
    public String getConditionSql(CockpitProject dataBean, List<Object> paramList, String ouguid) {
        String sql = "";

        if (StringUtil.isNotBlank(dataBean.getProjectName())) {
            sql += " and projectname like ?";
            // The name is wrapped in % so it matches anywhere in projectname.
            paramList.add("%" + dataBean.getProjectName() + "%");
        }

        if (StringUtil.isNotBlank(dataBean.getStatus())) {
            sql += " and status = ?";
            paramList.add(dataBean.getStatus());
        }

        if (StringUtil.isNotBlank(ouguid)) {
            // ouguid is compared with belongou here, not with createou.
            sql += " and belongou = ?";
            paramList.add(ouguid);
        }

        if (StringUtil.isNotBlank(dataBean.getProjectCateGuid())) {
            List<String> guids = new ArrayList<String>();
            guids.add("'" + dataBean.getProjectCateGuid() + "'");
            // guids already holds the chosen category, and getAllCateguids appends its whole
            // subtree, so projects in any descendant category match too.
            List<String> guids2 = getAllCateguids(guids, dataBean.getProjectCateGuid());
            String ids = "";
            for (String guid : guids2) {
                ids += "?,";
                // Each guid was stored wrapped in single quotes; substring drops the first and
                // last character before binding. Example: category A with child B, and B with
                // child D, gives 'A', 'B', 'D' and the clause projectcateguid in(?,?,?) with
                // params A, B, D.
                paramList.add(guid.substring(1, guid.length() - 1));
            }
            // guids2 always holds at least the starting category, so ids has at least one ? and
            // the substring only drops its trailing comma.
            sql += " and projectcateguid in(" + ids.substring(0, ids.length() - 1) + ")";
        }

        if (StringUtil.isNotBlank(dataBean.getProjectType())) {
            sql += " and projectType = ?";
            paramList.add(dataBean.getProjectType());
        }

        if (StringUtil.isNotBlank(dataBean.getColumnGuid())) {
            sql += " and columnguid = ?";
            paramList.add(dataBean.getColumnGuid());
        }

        if (StringUtil.isNotBlank(dataBean.getRowguid())) {
            sql += " and rowguid = ?";
            paramList.add(dataBean.getRowguid());
        }

        return sql;
    }

    /**
     * 删除项目
     * 
     * @param rowguid
     */
    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_project where rowguid=?";
        dao.execute(sql, new Object[] { rowguid });
    }

    /**
     * 根据cockpitguid获取项目
     * 
     * @param cockpitguid
     * @return
     */
    public List<CockpitProject> getProjectByCockpitguid(String cockpitguid) {
        String sql = "select * from cockpit_project where cockpitguid = ?";
        return dao.findList(sql, CockpitProject.class, new Object[] { cockpitguid });
    }

    /**
     * 获取最近一条apicode
     * 
     * @return
     */
    public String getLatestApicode() {
        // Takes the apicode of the most recently created project; limit 1 keeps the result to one
        // row.
        String sql = "select apicode from cockpit_project order by createtime desc limit 1";
        return dao.queryString(sql);
    }

    /**
     * 根据projectcateguid获取项目
     * 
     * @param projectcateguid
     * @return
     */
    public List<CockpitProject> getProjectByProjectcateguid(String projectcateguid) {
        String sql = "select * from cockpit_project where projectcateguid = ? order by ordernum desc";
        return dao.findList(sql, CockpitProject.class, new Object[] { projectcateguid });
    }

    /**
     * 获取分类下的项目
     * 
     * @param projectcateguid
     * @param userguid
     * @return
     */
    public List<CockpitProject> getAuthedProjectByCateGuid(String projectcateguid, String userguid) {
        String sql = "select * from cockpit_project where projectcateguid = ? ";
        if (StringUtil.isNotBlank(userguid)) {
            sql += " and rowguid in (select authguid from cockpit_authorization where userguid = ?)";
        }
        // Only projects with status '1' are returned, highest ordernum first.
        sql += " and status = '1'";
        sql += "order by ordernum desc";
        return dao.findList(sql, CockpitProject.class, new Object[] { projectcateguid, userguid });
    }

    /**
     * 根据部门guid查询部门下的项目列表
     * 
     * @param ouGuid
     * @return
     */
    public List<Record> getCockpitProjectByOu(String ouGuid) {
        // The left join keeps projects without a category, whose projectcatename comes back null;
        // the project guid is returned under the alias projecguid.
        String sql = "select a.rowguid projecguid,a.projectname projectname,b.projectcatename projectcatename "
                + "from cockpit_project a LEFT JOIN cockpit_project_cate b on a.projectcateguid=b.rowguid where a.createou=?";
        return dao.findList(sql, Record.class, ouGuid);
    }

    /**
     * 根据项目guid获取项目
     * 
     * @param rowguid
     * @return
     */
    public CockpitProject getCockpitProject(String rowguid) {
        String sql = "select * from cockpit_project where rowguid = ?";
        return dao.find(sql, CockpitProject.class, new Object[] { rowguid });
    }

    /**
     * 根据卡片分类guid获取项目
     * 
     * @param cardCateGuid
     */
    public CockpitProject getCockpitProjectByCardCateGuid(String cardCateGuid) {
        // Walks from card category to its plate and from the plate to its project; each level is
        // compared with =, so each subquery must return at most one row.
        String sql = "select * from cockpit_project where rowguid = (select projectGuid from cockpit_mobile_plate where rowguid=(select plateGuid from cockpit_mobile_card_cate where rowguid = ?))";
        return dao.find(sql, CockpitProject.class, new Object[] { cardCateGuid });
    }

    /**
     * 获取游离项目
     * 
     * @param columnguid
     * @return
     */
    public List<CockpitProject> getOutProject(String columnguid) {
        // A free project is one in the column with no category; both empty and null
        // projectcateguid count as none.
        String sql = "select * from cockpit_project where columnguid = ? and (projectcateguid = '' or projectcateguid is null) order by ordernum desc";
        return dao.findList(sql, CockpitProject.class, new Object[] { columnguid });
    }

    /**
     * 获取某专栏下有权限的游离项目
     * 
     * @param columnguid
     * @param userguid
     * @return
     */
    public List<CockpitProject> getOutProject(String columnguid, String userguid) {
        String sql = "select * from cockpit_project where columnguid = ? and (projectcateguid = '' or projectcateguid is null) ";
        if (StringUtil.isNotBlank(userguid)) {
            sql += " and rowguid in (select authguid from cockpit_authorization where userguid = ?)";
        }
        sql += "order by ordernum desc";
        return dao.findList(sql, CockpitProject.class, new Object[] { columnguid, userguid });
    }

    /**
     * 分页查询未绑定的项目
     * 
     * @param first
     * @param pageSize
     * @param cockpitguid
     * @param dataBean
     * @return
     */
    public List<CockpitProject> getUnbindProject(int first, int pageSize, String cockpitguid,
            CockpitProject dataBean) {
        // Unbound means in the given cockpit with neither a column nor a category, each counted as
        // missing whether empty or null.
        String sql = "select * from cockpit_project where cockpitguid = ? and (columnguid = '' or columnguid is null)"
                + " and (projectcateguid = '' or projectcateguid is null)";
        List<String> params = new ArrayList<>();
        params.add(cockpitguid);
        if (StringUtil.isNotBlank(dataBean.getProjectName())) {
            sql += " and projectname like ?";
            params.add("%" + dataBean.getProjectName() + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getStatus())) {
            // 状态为未发布项目的，查找状态为“0”和为空的项目
            if ("0".equals(dataBean.getStatus())) {
                // Both forms hold one placeholder, so params gets a single status entry either
                // way; for status 0, rows with null status also count as unpublished.
                sql += " and (status = ? or status is null)";
            }
            else {
                sql += " and status = ?";
            }
            params.add(dataBean.getStatus());
        }
        // The filters here are repeated in countUnbindProject; a change to one has to be made in
        // the other so page and total agree.
        return dao.findList(sql, first, pageSize, CockpitProject.class, params.toArray());
    }

    /**
     * 分页查询未绑定的项目的条数
     * 
     * @param cockpitguid
     * @param dataBean
     * @return
     */
    public int countUnbindProject(String cockpitguid, CockpitProject dataBean) {
        String sql = "select count(1) from cockpit_project where cockpitguid = ? and (columnguid = '' or columnguid is null)"
                + " and (projectcateguid = '' or projectcateguid is null)";
        List<String> params = new ArrayList<>();
        params.add(cockpitguid);
        if (StringUtil.isNotBlank(dataBean.getProjectName())) {
            sql += " and projectname like ?";
            params.add("%" + dataBean.getProjectName() + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getStatus())) {
            // 状态为未发布项目的，查找状态为“0”和为空的项目
            if ("0".equals(dataBean.getStatus())) {
                sql += " and (status = ? or status is null)";
            }
            else {
                sql += " and status = ?";
            }
            params.add(dataBean.getStatus());
        }
        return dao.queryInt(sql, params.toArray());
    }

    /**
     * 根据column获取cate
     * 
     * @param columnguid
     * @return
     */
    public List<CockpitProjectCate> getCateByColumnGuid(String columnguid) {
        String sql = "select * from cockpit_project_cate where columnguid = ?";
        return dao.findList(sql, CockpitProjectCate.class, new Object[] { columnguid });
    }

    /**
     * 查询有权限的项目目录
     * 
     * @param columnguid
     * @param userguid
     * @return
     */
    public List<CockpitProjectCate> getCateByColumnGuid(String columnguid, String userguid) {
        String sql = "select * from cockpit_project_cate where columnguid = ?";
        if (StringUtil.isNotBlank(userguid)) {
            // A category is kept only if at least one of its projects appears in
            // cockpit_authorization for the user; distinct collapses a category shared by several
            // authorised projects.
            sql += " and rowguid in (select distinct projectcateguid from cockpit_project where rowguid in (select authguid from cockpit_authorization where userguid = ?))";
        }
        return dao.findList(sql, CockpitProjectCate.class, new Object[] { columnguid, userguid });
    }

    /**
     * 根据guid获取cate
     * 
     * @param categuid
     * @return
     */
    public CockpitProjectCate getCate(String categuid) {
        String sql = "select * from cockpit_project_cate where rowguid = ?";
        return dao.find(sql, CockpitProjectCate.class, new Object[] { categuid });
    }

    /**
     * 获取column下的游离项目
     * 
     * @param columnGuid
     * @param status
     * @return
     */
    public List<CockpitProject> getCockpitProjectOnlyByColumnGuid(String columnGuid, String status) {
        List<Object> paramList = new ArrayList<Object>();

        // Same free-project rule as getOutProject, but ordered by ordernum ascending and
        // optionally narrowed by status.
        String sql = "select * from cockpit_project where columnguid = ? and (projectcateguid is null or projectcateguid = '')";
        paramList.add(columnGuid);
        if (StringUtil.isNotBlank(status)) {
            sql += " and status = ?";
            paramList.add(status);
        }
        sql += " order by ordernum asc";
        return dao.findList(sql, CockpitProject.class, paramList.toArray());
    }

    /**
     * 获取项目目录下的项目
     * 
     * @param projectcateguid
     * @param status
     * @return
     */
    public List<CockpitProject> getProjectByProjectcateguid(String projectcateguid, String status) {
        List<Object> paramList = new ArrayList<Object>();

        // Unlike the one-argument overload, which orders descending, this orders by ordernum
        // ascending and can filter by status.
        String sql = "select * from cockpit_project where projectcateguid = ?";
        paramList.add(projectcateguid);
        if (StringUtil.isNotBlank(status)) {
            sql += " and status = ?";
            paramList.add(status);
        }
        sql += " order by ordernum asc";
        return dao.findList(sql, CockpitProject.class, paramList.toArray());
    }

    /**
     * 根据关键字搜索项目
     * 
     * @param keyword
     * @param cockpitguid
     * @return
     */
    public List<CockpitProject> searchProject(String keyword, String cockpitguid) {
        String sql = "select * from cockpit_project where projectname like ? and cockpitguid = ? order by ordernum";
        // keyword is wrapped in % to match anywhere in the name; a null keyword is concatenated as
        // the text %null%.
        return dao.findList(sql, CockpitProject.class, new Object[] { "%" + keyword + "%", cockpitguid });
    }

    /**
     * 获取项目数量
     * 
     * @return
     */
    public int getProjectCount() {
        // Counts only rows with sourcetype 1.
        String sql = "select count(*) from cockpit_project where sourcetype = 1";
        return dao.queryInt(sql);
    }

    /**
     * 获取项目数量前五
     * 
     * @return
     */
    public List<Record> getProjectCountTop5() {
        String sql = "select createou,count(rowguid) projectcount from cockpit_project where status = 1 group by createou order by projectcount desc";
        // Grouping by createou and taking offset 0 with page size 5 from the count-descending list
        // keeps the five creating organisations with the most status-1 projects.
        return dao.findList(sql, 0, 5, Record.class);
    }

    /**
     * 判断名称是否重名
     * 
     * @param columnguid
     * @param name
     * @param rowguid
     * @return
     */
    public boolean isExistName(String columnguid, String name, String rowguid) {
        // A non-blank rowguid excludes that row, so a project being edited does not clash with its
        // own name; the result is true when any other project in the column has exactly this name.
        String sql = "select count(1) from cockpit_project where columnguid = ? and projectname = ?";
        if (StringUtil.isNotBlank(rowguid)) {
            sql += " and rowguid != ?";
        }
        return dao.queryInt(sql, new Object[] { columnguid, name, rowguid }) > 0;
    }

    /**
     * 判断同一ou下项目名称是否重名
     * 
     * @param ouguid
     * @param name
     * @param rowguid
     * @return
     */
    public boolean isExistNameOuguid(String ouguid, String name, String rowguid) {
        // Same check as isExistName, scoped by createou instead of columnguid.
        String sql = "select count(1) from cockpit_project where createou = ? and projectname = ?";
        if (StringUtil.isNotBlank(rowguid)) {
            sql += " and rowguid != ?";
        }
        return dao.queryInt(sql, new Object[] { ouguid, name, rowguid }) > 0;
    }

    /**
     * 根据版块guid，获取项目
     * 
     * @param plateguid
     * @return
     */
    public CockpitProject getCockpitProjectByPlateguid(String plateguid) {
        // The plate row's projectGuid picks the project; the subquery is compared with =, so it
        // must yield at most one row.
        String sql = "select * from cockpit_project where rowguid = (select projectGuid from cockpit_mobile_plate where rowguid = ?)";
        return dao.find(sql, CockpitProject.class, new Object[] { plateguid });
    }

    /**
     * 根据专栏guid，分页查询项目
     * 
     * @param columnguid
     * @return
     */
    public List<CockpitProject> getCockpitProjectByColumnGuid(int first, int pageSize, String columnguid) {
        // No order by is given, so which rows land on which page is left to the database.
        String sql = "select * from cockpit_project where columnguid = ?";
        return dao.findList(sql, first, pageSize, CockpitProject.class, new Object[] { columnguid });
    }

    /**
     * 根据专栏guid，获取项目总数
     * 
     * @param columnguid
     * @return
     */
    public int getCockpitProjectCountByColumnGuid(String columnguid) {
        String sql = "select count(1) from cockpit_project where columnguid = ?";
        return dao.queryInt(sql, new Object[] { columnguid });
    }

    /**
     * 根据normguid获取关联的所有项目
     * 
     * @param normguid
     * @return
     */
    public List<CockpitProject> getProjectListByNormGuid(String normguid) {
        // Delegates with project type "1".
        return getProjectListByNormGuid(normguid, "1");
    }

    /**
     * 根据normguid、类型获取关联的所有项目
     * 
     * @param normguid
     * @param type
     * @return
     */
    public List<CockpitProject> getProjectListByNormGuid(String normguid, String type) {
        String sql = "select * from cockpit_norm_set_relate where normguid = ?";
        // Each relate row for the norm carries a setguid; the projects returned are those whose
        // normsetguid text contains any of them.
        List<CockpitNormSetRelate> relateList = dao.findList(sql, CockpitNormSetRelate.class, normguid);
        List<CockpitProject> projectList = new ArrayList<>();
        sql = "select * from cockpit_project where projecttype = ? and (";
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(type);
        for (CockpitNormSetRelate relate : relateList) {
            // paramList starts with the type, so a size above one means a like clause is already
            // in place and the next needs or. Example: setguids S1 and S2 give projecttype = ? and
            // (normsetguid like ? or normsetguid like ?) with params type, %S1%, %S2%.
            sql += paramList.size() > 1 ? " or normsetguid like ?" : "normsetguid like ?";
            paramList.add("%" + relate.getSetguid() + "%");
        }
        // With no relate rows the parentheses would be empty, so no query runs and the empty list
        // is returned.
        if (!relateList.isEmpty()) {
            projectList.addAll(dao.findList(sql + ")", CockpitProject.class, paramList.toArray()));
        }
        return projectList;
    }

    /**
     * 根据项目guid，获取normsetguid
     * 
     * @param rowguid
     * @return
     */
    public List<String> getNormsets(String rowguid) {
        String sql = "select normsetguid from cockpit_project where rowguid = ?";
        // Returns normsetguid as plain text, one entry per matching row; getProjectListByNormGuid
        // matches this text with like.
        return dao.findList(sql, String.class, rowguid);
    }

    /**
     * 根据cockpitguid和用户，获取有权限的项目
     * 
     * @param cockpitguid
     * @param userguid
     * @return List<CockpitProject>
     */
    public List<CockpitProject> getProjectByCockpitAndUser(String cockpitguid, String userguid) {
        // Chains the user to authorised cards of authtype card, status-1 cards to their plates,
        // status-1 plates to their projects, and keeps projects in the cockpit; distinct lists a
        // plate once when several authorised cards sit on it.
        String sql = "SELECT * from cockpit_project where cockpitguid=?1 and rowguid in(select projectguid from cockpit_mobile_plate where rowguid in( select DISTINCT plateguid from cockpit_mobile_card where rowguid in( select authguid from cockpit_authorization where authtype='card' and userguid = ?2) and status=1) and status=1)";
        return dao.findList(sql, CockpitProject.class, new Object[] { cockpitguid, userguid });
    }

    /**
     * 获取政府APP和乡村信息
     * 
     * @param ouguid
     * @param apptype
     * @param field
     * @param status
     * @param appname
     * @return
     */
    public List<Record> listGzptAll(String ouguid, String apptype, String field, String status, String appname) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "";
        // 政府信息
        sql = "SELECT a.projectname as appname,a.rowguid as appguid,a.createtime as createdate,a.screen as screenurl, projecttype as apptype, b.projectcatename as field,a.status,a.ordernum,a.belongField as belongfield FROM cockpit_project a LEFT JOIN cockpit_project_cate b ON a.projectcateguid = b.rowguid where 1=1";
        if (StringUtil.isNotBlank(ouguid)) {
            sql += " and a.createou = ?";
            paramList.add(ouguid);
        }
        if (StringUtil.isNotBlank(field)) {
            sql += " and b.projectcatename like ?";
            paramList.add("%" + field + "%");
        }
        if (StringUtil.isNotBlank(status)) {
            sql += " and a.status = ?";
            paramList.add(status);
        }
        if (StringUtil.isNotBlank(appname)) {
            sql += " and a.projectname like ?";
            paramList.add("%" + appname + "%");
        }
        if (StringUtil.isNotBlank(apptype)) {
            sql += " and a.projecttype = ?";
            paramList.add(apptype);
        }
        // The info branch is added when apptype is blank or "3"; there apptype is the constant 3
        // and no apptype filter applies. Example: apptype "3" returns projects of type 3 plus
        // matching info rows, while apptype "1" returns projects only.
        if (StringUtil.isBlank(apptype) || (StringUtil.isNotBlank(apptype) && "3".equals(apptype))) {

            // union, not union all, so rows identical across all nine columns appear once.
            sql += " union ";
            // 乡村信息
            sql += " (SELECT c.title as appname,c.rowguid as appguid,c.pubtime as createdate,'' as screenurl, 3 as apptype,d.categoryname as field,c.status,c.ordernum,c.belongfield FROM cockpit_info_detail c LEFT JOIN cockpit_info_category d ON c.categoryguid = d.rowguid where 1=1 ";
            // These filters mirror the project branch and append their values after its values,
            // keeping parameter order in line with placeholder order across the whole statement.
            if (StringUtil.isNotBlank(ouguid)) {
                sql += " and c.createouguid = ?";
                paramList.add(ouguid);
            }
            if (StringUtil.isNotBlank(field)) {
                sql += " and d.categoryname like ?";
                paramList.add("%" + field + "%");
            }
            if (StringUtil.isNotBlank(status)) {
                sql += " and c.status = ?";
                paramList.add(status);
            }
            if (StringUtil.isNotBlank(appname)) {
                sql += " and c.title like ?";
                paramList.add("%" + appname + "%");
            }
            sql += " )";
        }
        // Sorts the combined result, newest first, then by ordernum descending.
        sql += " order by createdate desc,ordernum desc";
        return dao.findList(sql, Record.class, paramList.toArray());
    }

    /**
     * 分页查询（子系统）未绑定的项目
     * 
     * @param first
     * @param pageSize
     * @param cockpitguid
     * @param dataBean
     * @param ouguid
     * @return
     */
    public PageData<CockpitProject> getUnbindProject(int first, int pageSize, String cockpitguid,
            CockpitProject dataBean, String ouguid) {
        // The list and count queries share one condition string and one parameter list, so the
        // page and total always use the same filters.
        String sql = "select * from cockpit_project where (projectcateguid = '' or projectcateguid is null)";
        String countsql = "select count(*) from cockpit_project where (projectcateguid = '' or projectcateguid is null)";
        String condition = "";

        List<String> params = new ArrayList<>();

        if (StringUtil.isNotBlank(ouguid)) {
            String ouPlaceholders = "";
            // ouguid may list several organisations separated by commas; split with -1 keeps empty
            // parts, and each part is trimmed and stripped of one pair of surrounding single
            // quotes. Example: "'A', B" binds A and B to createou in (?,?).
            for (String ou : ouguid.split(",", -1)) {
                ouPlaceholders += ouPlaceholders.isEmpty() ? "?" : ",?";
                params.add(ou.trim().replaceAll("^'(.*)'$", "$1"));
            }
            condition += " and createou in (" + ouPlaceholders + ")";
        }
        if (StringUtil.isNotBlank(dataBean.getProjectName())) {
            condition += " and projectname like ?";
            params.add("%" + dataBean.getProjectName() + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getProjectType())) {
            condition += " and projecttype = ?";
            params.add(dataBean.getProjectType());
        }

        // 默认查询未发布的项目
        condition += " and status = '0'";

        // The same params array serves both queries because countsql + condition holds exactly the
        // placeholders of sql + condition.
        List<CockpitProject> list = dao.findList(sql + condition, first, pageSize, CockpitProject.class,
                params.toArray());
        int count = dao.queryInt(countsql + condition, params.toArray());
        return new PageData<CockpitProject>(list, count);

    }

    /**
     * 根据ouguid分页查询未绑定的项目
     * 
     * @param first
     * @param pageSize
     * @param cockpitguid
     * @param dataBean
     * @param ouguid
     * @return
     */
    public List<CockpitProject> getUnbindProjectByOuguid(int first, int pageSize, String cockpitguid,
            CockpitProject dataBean, String ouguid) {
        // Both filters are optional; with both blank this pages every uncategorised project whose
        // status is '0'.
        String sql = "select * from cockpit_project where (projectcateguid = '' or projectcateguid is null)";

        List<String> params = new ArrayList<>();

        if (StringUtil.isNotBlank(cockpitguid)) {
            sql += " and cockpitguid = ?";
            params.add(cockpitguid);
        }
        if (StringUtil.isNotBlank(ouguid)) {
            sql += " and createou = ?";
            params.add(ouguid);
        }

        // 默认查询未发布的项目
        sql += " and status = '0'";

        return dao.findList(sql, first, pageSize, CockpitProject.class, params.toArray());
    }

    /**
     * 根据ouguid分页查询未绑定的项目的条数
     * 
     * @param cockpitguid
     * @param dataBean
     * @param ouguid
     * @return
     */
    public int countUnbindProjectByOuguid(String cockpitguid, CockpitProject dataBean, String ouguid) {
        // Keeps the same filters as getUnbindProjectByOuguid so the count matches its pages.
        String sql = "select count(1) from cockpit_project where (projectcateguid = '' or projectcateguid is null)";
        List<String> params = new ArrayList<>();
        if (StringUtil.isNotBlank(cockpitguid)) {
            sql += " and cockpitguid = ?";
            params.add(cockpitguid);
        }
        if (StringUtil.isNotBlank(ouguid)) {
            sql += " and createou = ?";
            params.add(ouguid);
        }
        // 默认查询未发布的项目
        sql += " and status = '0'";
        return dao.queryInt(sql, params.toArray());
    }

    // 获取所有产品目录下的guid
    public List<String> getAllCateguids(List<String> guids, String categuid) {

        // 获取下一级目录
        String sql = "select rowguid from cockpit_project_cate where pcateguid = ?";
        // Depth-first walk: each child is added wrapped in single quotes, and its own descendants
        // follow before the next sibling; guids is modified in place and also returned. The
        // pcateguid links must form a tree, since a cycle would recurse until the stack overflows.
        List<String> guidlist = dao.findList(sql, String.class, new Object[] { categuid });

        for (String s : guidlist) {
            guids.add("'" + s + "'");
            getAllCateguids(guids, s);
        }
        return guids;
    }

    /**
     * 获取项目目录下有权限的项目总数
     * 
     * @param projectcateguid
     * @param userguid
     * @param guids
     * @return
     */
    public int countAuthedProjectByCateGuid(String projectcateguid, String userguid, String guids) {
        String sql = "select count(1) from cockpit_project  where 1=1 ";
        List<Object> paramList = new ArrayList<Object>();
        if (StringUtil.isNotBlank(guids)) {
            // When explicit guids are given the category filter is dropped, so the count covers
            // exactly those projects; with neither guids nor a category it counts every project.
            sql += " and rowguid in(" + getInPlaceholders(guids, paramList) + ")";
            projectcateguid = "";
        }
        if (StringUtil.isNotBlank(projectcateguid)) {
            sql += " and projectcateguid = ?";
            paramList.add(projectcateguid);
        }
        return dao.queryInt(sql, paramList.toArray());
    }

    public List<CockpitProject> getAuthedProjectByCateGuid(String projectcateguid, String userguid, String guids) {
        String sql = "select * from cockpit_project where 1=1 ";
        List<Object> paramList = new ArrayList<Object>();
        if (StringUtil.isNotBlank(guids)) {
            // Same rule as countAuthedProjectByCateGuid, so this list and that count agree for the
            // same arguments.
            sql += " and rowguid in(" + getInPlaceholders(guids, paramList) + ")";
            projectcateguid = "";
        }
        if (StringUtil.isNotBlank(projectcateguid)) {
            sql += " and projectcateguid = ?";
            paramList.add(projectcateguid);
        }
        sql += " order by ordernum desc";
        return dao.findList(sql, CockpitProject.class, paramList.toArray());
    }

    /**
     * Adds one ? and one parameter per comma-separated part, in order; parts are not trimmed, and
     * split with -1 keeps empty ones, so "a,b," binds a, b and an empty string.
     */
    private String getInPlaceholders(String guids, List<Object> paramList) {
        StringBuilder placeholders = new StringBuilder();
        for (String guid : guids.split(",", -1)) {
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            paramList.add(guid);
        }
        return placeholders.toString();
    }

    /**
     * 根据流程实例guid获取项目
     * 
     * @param pviGuid
     * @return CockpitProject
     */
    public CockpitProject getCockpitProjectByPviGuid(String pviGuid) {
        // Looks up the project tied to a workflow process instance through pviGuid.
        String sql = "select * from cockpit_project where pviGuid = ?";
        return dao.find(sql, CockpitProject.class, new Object[] { pviGuid });
    }

    /**
     * Pages projects of one type that have a process instance and whose cockpit was created by
     * ouguid; getInWorkFlowProjectCunt repeats the same filters for the total.
     */
    public List<CockpitProject> getInWorkFlowProject(int first, int pageSize, String projectType, String projectname,
            String ouguid) {
        List<String> params = new ArrayList<>();
        // 只查询有流程实例的项目
        String sql = "select * from  cockpit_project where projectType = ? and pviguid is not null and pviguid <> '' ";
        params.add(projectType);
        if (StringUtil.isNotBlank(projectname)) {
            sql += " and projectname like ?";
            params.add("%" + projectname + "%");
        }
        // Unlike projectname, this organisation filter is always added, and ouguid is always bound
        // as the last parameter.
        sql += " and cockpitguid in (select rowguid from cockpit where createou = ?)";
        params.add(ouguid);
        return dao.findList(sql, first, pageSize, CockpitProject.class, params.toArray());
    }

    public int getInWorkFlowProjectCunt(String projectType, String projectname, String ouguid) {
        List<String> params = new ArrayList<>();
        // 只查询有流程实例的项目
        String sql = "select count(1) from  cockpit_project where projectType = ? and pviguid is not null and pviguid <> '' ";
        params.add(projectType);
        if (StringUtil.isNotBlank(projectname)) {
            sql += " and projectname like ?";
            params.add("%" + projectname + "%");
        }
        sql += " and cockpitguid in (select rowguid from cockpit where createou = ?)";
        params.add(ouguid);
        return dao.queryInt(sql, params.toArray());
    }

    public List<CockpitProject> getRunProjectByProjectcateguid(String projectcateguid) {
        // Only status-1 projects of this category itself; subcategories are not included, unlike
        // the category filter in getConditionSql.
        String sql = "select * from cockpit_project where status = 1 and projectcateguid = ? order by ordernum desc";
        return dao.findList(sql, CockpitProject.class, new Object[] { projectcateguid });
    }
}
