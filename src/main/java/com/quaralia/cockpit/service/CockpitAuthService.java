/*
 * Reads and writes rows of cockpit_authorization, which link a user GUID to an authorized item
 * GUID with an authtype. The item can be a project, a project category or a mobile card. All
 * access goes through the one ICommonDao chosen by the constructor: the default instance, a named
 * data source, a DataSourceConfig or an injected DAO. Batch methods turn a list of domain objects
 * into GUIDs and build an IN clause of placeholders, and they return an empty result without
 * querying when the list is empty. Category deletion first walks cockpit_project_cate recursively
 * to collect every descendant category GUID.
 */
package com.quaralia.cockpit.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.domain.CockpitAuthorization;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitAuthService {
    protected ICommonDao dao;

    public CockpitAuthService() {
        dao = CommonDao.getInstance();
    }

    public CockpitAuthService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitAuthService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitAuthService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 删除用户在该驾驶舱下的项目及项目分类授权
     * 
     * @param userguid 已经授权的用户GUID
     * @param cockpitguid 驾驶舱导航GUID
     */
    public void deleteProjectAuthByUserguid(String userguid, String cockpitguid) {
        // The cockpit GUID is bound twice, once for the project subquery and once for the category
        // subquery, so the user loses both project and category grants under that cockpit.
        String sql = "delete from cockpit_authorization where userguid = ? and (authguid in(select rowguid from cockpit_project where cockpitguid = ?)"
                + " or authguid in(select rowguid from cockpit_project_cate where cockpitguid = ?))";
        dao.execute(sql, userguid, cockpitguid, cockpitguid);
    }

    /**
     * 取消对应模块授权
     * 
     * @param userguid
     * @param cockpitguid
     * @param rowguid
     */
    public void deleteProjectAuthByUserguidAndProject(String userguid, String cockpitguid, String rowguid) {
        // Only the one project is matched, and only if it belongs to the given cockpit; grants on
        // its category are kept.
        String sql = "delete from cockpit_authorization where userguid = ?  and (authguid in (select rowguid from cockpit_project where cockpitguid = ? and rowguid = ?))";
        dao.execute(sql, userguid, cockpitguid, rowguid);
    }

    /**
     * 删除用户对该项目分类及分类下项目的授权
     * 
     * @param userguid
     * @param cockpitguid
     * @param cateGuid
     */
    public void deleteProjectAuthByUserguidAndCate(String userguid, String cockpitguid, String cateGuid) {
        // Parameters follow placeholder order: cateGuid selects projects in the category, not
        // limited to the cockpit, then cockpitguid and cateGuid again select the category row
        // itself.
        String sql = "delete from cockpit_authorization where userguid = ? and ((authguid in (select rowguid from cockpit_project where projectcateguid = ?)) or authguid in (select rowguid from cockpit_project_cate where cockpitguid = ? and rowguid=?))";
        dao.execute(sql, userguid, cateGuid, cockpitguid, cateGuid);
    }

    /**
     * 根据授权内容guid删除授权
     * 
     * @param authguid
     */
    public void deleteProjectAuthByAuthguid(String authguid) {
        String sql = "delete from cockpit_authorization where authguid = ?";
        dao.execute(sql, authguid);
    }

    /**
     * 拼接所需的项目rowguid批量删除数据
     * 
     * @param projectList
     * @return
     */
    public int deleteProjectAuthByProjectList(List<CockpitProject> projectList) {
        List<Object> projectGuids = new ArrayList<>();
        for (CockpitProject project : projectList) {
            projectGuids.add(project.getRowguid());
        }
        // An empty list would produce the invalid SQL fragment "in()", so the method returns 0
        // without touching the database.
        if (projectGuids.isEmpty()) {
            return 0;
        }

        String sql = "delete from cockpit_authorization where authguid in(" + placeholders(projectGuids.size()) + ")";
        return dao.execute(sql, projectGuids.toArray());
    }

    /**
     * 保存用户授权
     * 
     * @param authInfo
     */
    public void auth(CockpitAuthorization authInfo) {
        dao.insert(authInfo);
    }

    /**
     * 判断用户是否已被授权
     * 
     * @param userguid 已授权的用户GUID
     * @param authguid 驾驶舱项目或栏目GUID
     * @return
     */
    public boolean isAuthed(String userguid, String authguid) {
        String sql = "select count(1) from cockpit_authorization where userguid = ? and authguid = ?";
        // Any matching row, including duplicates, counts as authorized.
        return dao.queryInt(sql, userguid, authguid) > 0;
    }

    /**
     * 拼接所需的项目rowguid获取用户guid
     * 
     * @param projectList
     * @return
     */
    public List<CockpitAuthorization> getUserguidsByProjects(int first, int pagesize, List<CockpitProject> projectList) {
        List<Object> projectGuids = new ArrayList<>();
        for (CockpitProject project : projectList) {
            projectGuids.add(project.getRowguid());
        }
        if (projectGuids.isEmpty()) {
            return new ArrayList<>();
        }
        // distinct keeps a user granted on several of the projects from appearing more than once;
        // first and pagesize are handed to the DAO for paging.
        String sql = "select distinct userguid from cockpit_authorization where authguid in("
                + placeholders(projectGuids.size()) + ")";
        return dao.findList(sql, first, pagesize, CockpitAuthorization.class, projectGuids.toArray());
    }

    /**
     * 统计拼接所需的项目rowguid批量获取用户数量
     * 
     * @param projectList
     * @return
     */
    public int countUserguidsByProjects(List<CockpitProject> projectList) {
        List<Object> projectGuids = new ArrayList<>();
        for (CockpitProject project : projectList) {
            projectGuids.add(project.getRowguid());
        }
        if (projectGuids.isEmpty()) {
            return 0;
        }
        // Counts the same distinct users that getUserguidsByProjects pages through, so the two
        // pair up for a paged list.
        String sql = "select count(distinct userguid) from cockpit_authorization where authguid in("
                + placeholders(projectGuids.size()) + ")";
        return dao.queryInt(sql, projectGuids.toArray());
    }

    /**
     * 获取用户授权过的所有项目
     * 
     * @param first
     * @param pagesize
     * @param cockpitguid
     * @return
     */

    public List<Record> getUserguidsWithProjects(int first, int pagesize, String cockpitguid) {
        // Joins grants to the projects of one cockpit and returns one row per user. The row holds
        // the project names, sorted and joined by "; " using MySQL group_concat syntax, and the
        // number of grants in cnt; for example, grants on B and A give "A; B" and cnt 2.
        String sql = "select ca.userguid , group_concat(cp.projectname order by projectname separator \'; \') as projectnames , count(1) as cnt "
                + "from cockpit_authorization ca ,"
                + " cockpit_project cp "
                + "where ca.authguid = cp.rowguid and cp.cockpitguid = ? group by userguid";
        return dao.findList(sql, first, pagesize, Record.class, cockpitguid);
    }

    /**
     * 统计用户授权过的所有项目数量
     * 
     * @param cockpitguid
     * @return
     */

    public int countUserguidWithProjects(String cockpitguid) {
        // Matches the row count of getUserguidsWithProjects because it counts the same grouped
        // users.
        String sql = "select count(distinct userguid) from cockpit_authorization ca, cockpit_project cp where ca.authguid = cp.rowguid and cp.cockpitguid = ?";
        return dao.queryInt(sql, cockpitguid);
    }

    /**
     * 根据用户guid获取该用户被授权模块
     * 
     * @param userguid
     * @param authtype
     * @return
     */

    public String getProjectsByUserGuid(String userguid, String authtype) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select group_concat(authguid) from cockpit_authorization  where userguid = ?";
        paramList.add(userguid);
        // The authtype clause and its value are added together so placeholders and parameters stay
        // aligned; a blank authtype returns grants of every type.
        if (StringUtil.isNotBlank(authtype)) {
            sql += " and authtype = ?";
            paramList.add(authtype);
        }
        // Because userguid is fixed, grouping yields at most one row, and its value is the
        // comma-joined list of authguids.
        sql += " group by userguid";
        return dao.queryString(sql, paramList.toArray());
    }

    /**
     * 根据项目guid获取授权该项目用户
     * 
     * @param authguid
     * @param authtype
     * @return
     */

    public String getUesrsByContent(String authguid, String authtype) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select group_concat(userguid) from cockpit_authorization  where authguid = ?";
        paramList.add(authguid);
        if (StringUtil.isNotBlank(authtype)) {
            sql += " and authtype = ?";
            paramList.add(authtype);
        }
        // Works like getProjectsByUserGuid with the roles swapped: at most one row, holding the
        // comma-joined user GUIDs granted on the item.
        sql += " group by authguid";
        return dao.queryString(sql, paramList.toArray());
    }

    /**
     * 根据项目guid获取授权列表
     * 
     * @param authguid
     * @param authtype
     * @return
     */

    public List<CockpitAuthorization> getCockpitAuthorizationInfo(String authguid, String authtype) {
        // Both filters are always bound here, unlike the two methods above; the newest grants come
        // first.
        String sql = "select * from cockpit_authorization where authguid = ? and authtype = ? order by authtime desc";
        return dao.findList(sql, CockpitAuthorization.class, authguid, authtype);
    }

    /**
     * 获取拥有卡片授权的用户
     * 
     * @param first
     * @param pageSize
     * @return
     */

    public List<Record> getUserguidsWithCards(int first, int pageSize) {
        // GROUP BY userguid lists each card-authorized user once per page.
        String sql = "select userguid from cockpit_authorization where authtype = 'card' GROUP BY userguid";
        return dao.findList(sql, first, pageSize, Record.class);
    }

    /**
     * 获取用户数量
     * 
     * @return
     */

    public int getUserguidsCountWithCards() {
        String sql = "select count(distinct userguid) from cockpit_authorization where authtype = 'card'";
        // The count query runs once for the isNotBlank check and again for the returned value; 0
        // is the fallback.
        return StringUtil.isNotBlank(dao.queryInt(sql)) ? dao.queryInt(sql) : 0;
    }

    /**
     * 根据用户guid查找所授权的卡片列表
     * 
     * @param userguid
     * @return
     */

    public List<CockpitAuthorization> getCockpitAuthorizationByUser(String userguid) {
        String sql = "select * from cockpit_authorization where authtype = 'card' and userguid = ?";
        return dao.findList(sql, CockpitAuthorization.class, userguid);
    }

    /**
     * 根据卡片guid撤销授权
     * 
     * @param cardguid
     */

    public void deleteByCardguid(String cardguid) {
        // Restricted to authtype 'card', so project or category grants sharing the GUID are kept.
        String sql = "delete from cockpit_authorization where authtype = 'card' and  authguid = ?";
        dao.execute(sql, cardguid);
    }

    /**
     * 根据用户guid撤销授权
     * 
     * @param userguid
     */

    public void deleteByUserguid(String userguid) {
        // Removes only the user's card grants; their project and category grants remain.
        String sql = "delete from cockpit_authorization where authtype = 'card' and  userguid = ?";
        dao.execute(sql, userguid);
    }

    /**
     * 拼接所需的卡片rowguid批量获取用户账号
     * 
     * @param cardList
     * @return
     */
    public List<CockpitAuthorization> getUserguidsByCards(List<CockpitMobileCard> cardList) {
        List<Object> cardguids = new ArrayList<>();
        for (CockpitMobileCard card : cardList) {
            cardguids.add(card.getRowguid());
        }
        if (cardguids.isEmpty()) {
            return new ArrayList<>();
        }

        // Unlike the project variant, this query is not paged and returns every distinct user.
        String sql = "select distinct userguid from cockpit_authorization where authguid in("
                + placeholders(cardguids.size()) + ")";
        return dao.findList(sql, CockpitAuthorization.class, cardguids.toArray());
    }

    /**
     * 拼接所需的卡片rowguid批量获取用户数量
     * 
     * @param cardList
     * @return
     */
    public int countUserguidsByCards(List<CockpitMobileCard> cardList) {
        List<Object> cardguids = new ArrayList<>();
        for (CockpitMobileCard card : cardList) {
            cardguids.add(card.getRowguid());
        }
        if (cardguids.isEmpty()) {
            return 0;
        }
        String sql = "select count(distinct userguid) from cockpit_authorization where authguid in("
                + placeholders(cardguids.size()) + ")";
        return dao.queryInt(sql, cardguids.toArray());
    }

    /**
     * 批量删除卡片授权
     * 
     * @param cardList
     */
    public void deleteProjectAuthByCardList(List<CockpitMobileCard> cardList) {
        List<Object> cardGuids = new ArrayList<>();
        for (CockpitMobileCard card : cardList) {
            cardGuids.add(card.getRowguid());
        }
        if (cardGuids.isEmpty()) {
            return;
        }

        // Deletes by authguid without an authtype filter, so any grant row keyed by one of these
        // card GUIDs is removed.
        String sql = "delete from cockpit_authorization where authguid in(" + placeholders(cardGuids.size()) + ")";
        dao.execute(sql, cardGuids.toArray());
    }

    /**
     * 批量删除授权表数据，通过栏目guid
     * 
     * @param categuid
     * @return
     */
    public int deleteCateAuthByCateguid(String categuid) {
        // The root GUID is seeded in quotes because getAllCateguids stores every entry that way;
        // the root also keeps the list from ever being empty.
        List<String> guids = new ArrayList<>();
        guids.add("'" + categuid + "'");
        List<String> guids2 = getAllCateguids(guids, categuid);
        List<Object> ids = new ArrayList<>();
        for (String guid : guids2) {
            // Strips the surrounding quotes before binding; for example, "'abc'" becomes abc.
            ids.add(guid.substring(1, guid.length() - 1));
        }
        String sql = "delete from cockpit_authorization where authguid in(" + placeholders(ids.size()) + ")";
        return dao.execute(sql, ids.toArray());
    }

    /**
     * 递归获取所有子栏目guid
     * 
     * @param guids
     * @param categuid
     */
    public List<String> getAllCateguids(List<String> guids, String categuid) {
        // Works depth-first: each child is added, then its own children, before the next sibling.
        // For example, root R with children A and B, where A has child C, gives R, A, C, B.
        String sql = "select rowguid from cockpit_project_cate where pcateguid = ?";
        List<String> guidlist = dao.findList(sql, String.class, categuid);
        for (String s : guidlist) {
            guids.add("'" + s + "'");
            getAllCateguids(guids, s);
        }
        return guids;
    }

    /**
     * 批量查询授权用户
     * 
     * @param guids
     * @param first
     * @param pagesize
     * @return
     */

    public List<CockpitAuthorization> getUserguidsByCateguid(int first, int pagesize, String guids) {
        // Expects GUIDs joined by "','" in one string; for example, "a','b','c" splits into a, b
        // and c with three placeholders. The -1 limit keeps trailing empty pieces, and an empty
        // string still yields one empty parameter, so the IN list is never empty.
        Object[] params = guids.split("','", -1);
        String sql = "select distinct userguid from cockpit_authorization where authguid in("
                + placeholders(params.length) + ")";
        return dao.findList(sql, first, pagesize, CockpitAuthorization.class, params);
    }

    /**
     * 批量查询条数
     * 
     * @param guids
     * @return
     */

    public int countUserguidsByCateguid(String guids) {
        // Uses the same split as getUserguidsByCateguid, so the count matches its pages.
        Object[] params = guids.split("','", -1);
        String sql = "select count(distinct userguid) from cockpit_authorization where authguid in("
                + placeholders(params.length) + ")";
        return dao.queryInt(sql, params);
    }

    /**
     * Builds one placeholder per value, separated by commas: 3 gives ?,?,? and 0 gives an empty
     * string. The empty string is why the list-based callers return early on empty input.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

}
