/*
 * Reads and writes cockpit_mobile_card rows and looks up related cockpit_norm rows, all through
 * one ICommonDao picked by the constructor. Filtered queries build the SQL text and a parameter
 * list side by side, so each '?' appended is matched by one value added in the same step. Paged
 * methods pair with count methods that build the same WHERE clause, so a page and its total agree.
 * Lookups by project category walk cockpit_project_cate recursively through getAllCateguids.
 * Comma-separated GUID strings are expanded into placeholders by toPlaceholders.
 */
package com.quaralia.cockpit.cockpitmobilecard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级卡片管理表管理类
 */
public class CockpitMobileCardService
{
    /**
     * Every query in this class goes through this DAO; it is assigned once by whichever
     * constructor runs and is protected so subclasses can reach it.
     */
    protected ICommonDao dao;

    /**
     * 无参构造方法
     */
    public CockpitMobileCardService() {
        // Takes the DAO that CommonDao supplies when no data source is named.
        this.dao = CommonDao.getInstance();
    }

    /**
     * 有参构造方法
     */
    public CockpitMobileCardService(String dataSourceName) {
        // Resolves the named data source to a config first, then gets a DAO bound to that config.
        this.dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * 有参构造方法
     */
    public CockpitMobileCardService(DataSourceConfig dataSource) {
        this.dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 有参构造方法
     */
    public CockpitMobileCardService(ICommonDao dao) {
        // Uses the caller's DAO directly instead of obtaining one from CommonDao.
        this.dao = dao;
    }

    /**
     * 新增二级卡片管理表
     * 
     * @param item
     *            二级卡片管理表
     */
    public void insert(CockpitMobileCard item) {
        dao.insert(item);
    }

    /**
     * 更新二级卡片管理表
     * 
     * @param item
     *            二级卡片管理表
     */
    public void update(CockpitMobileCard item) {
        dao.update(item);
    }

    /**
     * 根据主键删除
     * 
     * @param rowguid
     */
    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_mobile_card where rowguid=?";
        // A rowguid that matches no row deletes nothing.
        dao.execute(sql, rowguid);
    }

    /**
     * 根据rowguid主键获取二级卡片管理表
     * 
     * @param rowguid
     * @return
     */
    public CockpitMobileCard getCockpitMobileCard(String rowguid) {
        String sql = "select * from cockpit_mobile_card where rowguid = ?";
        return dao.find(sql, CockpitMobileCard.class, rowguid);
    }

    /**
     * 查询全部二级卡片管理表
     * 
     * @return
     */
    public List<CockpitMobileCard> list(int first, int pageSize, CockpitMobileCard dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        // Restricts to cards that belong to a card category; the 1=1 lets getConditionSql append
        // its ' and ...' clauses unconditionally.
        String sql = "select * from cockpit_mobile_card where 1=1 and cardcateguid is not null " + getConditionSql(dataBean, paramList);
        return dao.findList(sql, first, pageSize, CockpitMobileCard.class, paramList.toArray());
    }

    /**
     * 查询全部二级卡片管理表条数
     * 
     * @return
     */
    public int listCount(CockpitMobileCard dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        // Uses the same fixed filter and condition fragment as list, so the total matches the rows
        // that list pages through.
        String sql = "select count(1) from cockpit_mobile_card where 1=1 and cardcateguid is not null " + getConditionSql(dataBean, paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    public List<CockpitMobileCard> listAll(int first, int pageSize, CockpitMobileCard dataBean, String sortField, String sortOrder) {
        List<Object> paramList = new ArrayList<Object>();
        // Unlike list, this also includes cards with no category.
        String sql = "select * from cockpit_mobile_card where 1=1 " + getConditionSql(dataBean, paramList);
        // The caller's sort is used only when both field and direction are non-blank, and both
        // pass through DbKit checks before being joined into the SQL; otherwise rows come in
        // descending ordernum.
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql = sql + " order by " + DbKit.checkOrderField(sql, sortField, CockpitMobileCard.class) + " " + DbKit.checkOrderDirect(sql, sortOrder);
        }
        else {
            sql = sql + " order by ordernum desc";
        }
        return dao.findList(sql, first, pageSize, CockpitMobileCard.class, paramList.toArray());
    }

    public int listAllCount(CockpitMobileCard dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        // Same WHERE clause as listAll, so the count matches its pages.
        String sql = "select count(1) from cockpit_mobile_card where 1=1 " + getConditionSql(dataBean, paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    public List<CockpitMobileCard> listAllNoCate(int first, int pageSize, String plateGuid) {
        // Uncategorized here means a NULL cardcateguid only; getCardListOnlyByPlateGuid also
        // treats an empty string as uncategorized.
        String sql = "select * from cockpit_mobile_card where plateGuid = ? and cardcateguid is null";
        return dao.findList(sql, first, pageSize, CockpitMobileCard.class, plateGuid);
    }

    public int listAllNoCateCount(String plateGuid) {
        String sql = "select count(1) from cockpit_mobile_card where plateGuid = ? and cardcateguid is null";
        // Same filter as listAllNoCate, so the count matches its pages.
        return dao.queryInt(sql, plateGuid);
    }

    public List<CockpitMobileCard> getCardListByPlateGuid(int first, int pageSize, String plateGuid) {
        // Returns every card of the plate, whatever its category or status.
        String sql = "select * from cockpit_mobile_card where plateguid = ?";
        return dao.findList(sql, first, pageSize, CockpitMobileCard.class, plateGuid);
    }

    public int getCardListCountByPlateGuid(String plateGuid) {
        // Like getCardListByPlateGuid, this filters cards on plateguid directly.
        String sql = "select count(1) from cockpit_mobile_card where plateguid = ?";
        return dao.queryInt(sql, plateGuid);
    }

    /**
     * Builds one ' and ...' clause for each non-blank field of dataBean and appends the matching
     * value to paramList in the same order. dataBean must not be null, because every branch reads
     * it. Example: cardName 'abc' and status '1' give ' and cardname like ? and status = ?' with
     * params '%abc%', '1'. An all-blank bean yields '' and leaves paramList unchanged.
     */
    public String getConditionSql(CockpitMobileCard dataBean, List<Object> paramList) {
        String sql = "";
        if (StringUtil.isNotBlank(dataBean.getCardName())) {
            sql += " and cardname like ?";
            // Wrapping the name in % lets it match anywhere inside cardname.
            paramList.add("%" + dataBean.getCardName() + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getCardCateGuid())) {
            sql += " and cardCateGuid = ?";
            paramList.add(dataBean.getCardCateGuid());
        }
        if (StringUtil.isNotBlank(dataBean.getStatus())) {
            sql += " and status = ?";
            paramList.add(dataBean.getStatus());
        }
        if (StringUtil.isNotBlank(dataBean.getPlateGuid())) {
            sql += " and plateGuid = ?";
            paramList.add(dataBean.getPlateGuid());
        }
        if (StringUtil.isNotBlank(dataBean.getLiableperguid())) {
            sql += " and liableperguid = ?";
            paramList.add(dataBean.getLiableperguid());
        }
        return sql;
    }

    public String getMaxApicode() {
        // On an empty table, max() yields SQL NULL.
        String sql = "select max(apicode) from cockpit_mobile_card";
        return dao.queryString(sql);
    }

    /**
     * 将逗号分隔的guid转为占位符，并把各guid依次加入参数列表
     * 
     * @param guids
     * @param paramList
     * @return
     */
    private String toPlaceholders(String guids, List<Object> paramList) {
        StringBuilder placeholders = new StringBuilder();
        // The -1 limit keeps trailing empty pieces: 'a,b' gives '?,?' with values 'a', 'b', while
        // 'a,b,' gives '?,?,?' with 'a', 'b' and ''.
        for (String guid : guids.split(",", -1)) {
            // A comma goes before every placeholder except the first.
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            paramList.add(guid);
        }
        return placeholders.toString();
    }

    /**
     * 获取所有已关联的规范
     * 
     * @param normguids
     * @return
     */
    public List<CockpitNorm> getRelatedNorms(String normguids) {
        // A blank input returns an empty list without querying, because an empty in() list is not
        // valid SQL.
        if (StringUtil.isBlank(normguids)) {
            return new ArrayList<CockpitNorm>();
        }
        List<Object> paramList = new ArrayList<Object>();
        String sql = "select * from cockpit_norm where rowguid in(" + toPlaceholders(normguids, paramList) + ")";
        return dao.findList(sql, CockpitNorm.class, paramList.toArray());
    }

    /**
     * 获取所有已关联的规范总数
     * 
     * @param normguids
     * @return
     */
    public int countRelatedNorms(String normguids) {
        // Returns 0 without querying, for the same empty in() reason as getRelatedNorms.
        if (StringUtil.isBlank(normguids)) {
            return 0;
        }
        List<Object> paramList = new ArrayList<Object>();
        String sql = "select count(1) from cockpit_norm where rowguid in(" + toPlaceholders(normguids, paramList) + ")";
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 获取所有未关联的规范
     * 
     * @param normguids
     * @return
     */
    public List<CockpitNorm> getUnRelatedNorms(int first, int pageSize, String normguids, String normsetguids, String normname, String normtype) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "";
        // With nothing to exclude, every enabled norm (status=1) is a candidate. Otherwise the
        // exclusion GUIDs are added to paramList before the name and type values, which keeps the
        // '?' order intact.
        if (StringUtil.isBlank(normguids)) {
            sql = "select * from cockpit_norm where 1=1 and status=1 ";
        }
        else {
            sql = "select * from cockpit_norm where status=1 and rowguid not in(" + toPlaceholders(normguids, paramList) + ")";
        }
        if (StringUtil.isNotBlank(normname)) {
            sql += " and normname like ?";
            // Wrapping the name in % lets it match anywhere inside normname.
            paramList.add("%" + normname + "%");
        }
        if (StringUtil.isNotBlank(normtype)) {
            sql += " and normtype = ?";
            paramList.add(normtype);
        }
        return dao.findList(sql, first, pageSize, CockpitNorm.class, paramList.toArray());
    }

    /**
     * 获取所有未关联的规范总数
     * 
     * @param normguids
     * @return
     */
    public int countUnRelatedNorms(String normguids, String normsetguids, String normname, String normtype) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "";
        // Like getUnRelatedNorms, this counts only rows with status=1.
        if (StringUtil.isBlank(normguids)) {
            sql = "select count(1) from cockpit_norm where 1=1 and status=1";
        }
        else {
            sql = "select count(1) from cockpit_norm where status=1 and rowguid not in(" + toPlaceholders(normguids, paramList) + ")";
        }

        // Same optional name and type filters as getUnRelatedNorms, so the count matches its
        // pages.
        if (StringUtil.isNotBlank(normname)) {
            sql += " and normname like ?";
            paramList.add("%" + normname + "%");
        }
        if (StringUtil.isNotBlank(normtype)) {
            sql += " and normtype = ?";
            paramList.add(normtype);
        }
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 根据板块查询未分类的卡片列表
     * 
     * @param plateGuid
     * @return
     */
    public List<CockpitMobileCard> getCardListOnlyByPlateGuid(String plateGuid, String status) {
        List<Object> paramList = new ArrayList<Object>();
        // Both NULL and empty cardcateguid count as uncategorized; plateGuid is always the first
        // parameter and status the optional second.
        String sql = "select * from cockpit_mobile_card where plateguid = ? and (cardcateguid is null or cardcateguid='')";

        paramList.add(plateGuid);
        if (StringUtil.isNotBlank(status)) {
            sql += " and status = ?";
            paramList.add(status);
        }
        // Sorted by ascending ordernum, with no paging.
        sql += " order by ordernum";
        return dao.findList(sql, CockpitMobileCard.class, paramList.toArray());

    }

    /**
     * 根据项目列表启动状态查询卡片列表
     * 
     * @param plateGuid
     * @return
     */
    public List<CockpitMobileCard> getCardListByPlateGuidandStatus(String plateGuid, String status) {
        List<Object> paramList = new ArrayList<Object>();
        // Returns every card of the plate regardless of category, optionally narrowed by status.
        String sql = "select * from cockpit_mobile_card where plateguid = ?";

        paramList.add(plateGuid);
        if (StringUtil.isNotBlank(status)) {
            sql += " and status = ?";
            paramList.add(status);
        }
        sql += " order by ordernum";
        return dao.findList(sql, CockpitMobileCard.class, paramList.toArray());
    }

    /**
     * 根据分类启动状态查询分类下卡片列表
     * 
     * @param categuid
     * @return
     */
    public List<CockpitMobileCard> getStartCardListBycateguid(String categuid, String status) {
        List<Object> paramList = new ArrayList<Object>();
        // Returns the cards of one card category, optionally narrowed by status and sorted by
        // ordernum.
        String sql = "select * from cockpit_mobile_card where cardcateguid = ? ";

        paramList.add(categuid);
        if (StringUtil.isNotBlank(status)) {
            sql += " and status = ?";
            paramList.add(status);
        }
        sql += " order by ordernum";
        return dao.findList(sql, CockpitMobileCard.class, paramList.toArray());
    }

    /**
     * 根据驾驶舱、栏目、项目分类、项目等条件查询启用的卡片列表
     * 
     * @return
     */
    public List<CockpitMobileCard> getCardInAuth(int first, int pageSize, String cockpitguid, String columnguid, String projectcateguid,
            String projectguid, String cardName, CockpitMobileCard dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "";
        // Each non-blank scope filter replaces both sql and paramList rather than adding to them,
        // so only the last matching branch is used: a dataBean field beats projectguid, which
        // beats projectcateguid, then columnguid, then cockpitguid.
        if (StringUtil.isNotBlank(cockpitguid)) {
            paramList = new ArrayList<Object>();
            // Walks cockpit, then column, then project, then plate to reach the cards.
            sql = "select * from cockpit_mobile_card where plateguid in (select rowguid from cockpit_mobile_plate where projectguid in (select rowguid from cockpit_project where columnguid in (select rowguid from cockpit_column where cockpitguid = ?)))";
            paramList.add(cockpitguid);
        }
        if (StringUtil.isNotBlank(columnguid)) {
            paramList = new ArrayList<Object>();
            sql = "select * from cockpit_mobile_card where plateguid in (select rowguid from cockpit_mobile_plate where projectguid in (select rowguid from cockpit_project where columnguid = ?))";
            paramList.add(columnguid);
        }
        if (StringUtil.isNotBlank(projectcateguid)) {
            paramList = new ArrayList<Object>();
            // The list is seeded with the quoted root category, and getAllCateguids appends every
            // descendant. Example: root A with child B and grandchild C yields 'A','B','C', so ids
            // becomes '?,?,?' with params A, B, C.
            List<String> guids = new ArrayList<String>();
            guids.add("'" + projectcateguid + "'");
            List<String> guids2 = getAllCateguids(guids, projectcateguid);

            String ids = "";
            for (String guid : guids2) {
                ids += "?,";
                // 分类id带有引号，去掉后作为参数
                paramList.add(guid.substring(1, guid.length() - 1));
            }
            // ids always holds at least the root's '?,', so dropping its last character leaves a
            // non-empty list.
            sql = "select * from cockpit_mobile_card where plateguid in (select rowguid from cockpit_mobile_plate where projectguid in (select rowguid from cockpit_project where projectcateguid in("
                    + ids.substring(0, ids.length() - 1) + ")))";
        }
        if (StringUtil.isNotBlank(projectguid)) {
            paramList = new ArrayList<Object>();
            sql = "select * from cockpit_mobile_card where plateguid in (select rowguid from cockpit_mobile_plate where projectguid = ?)";
            paramList.add(projectguid);
        }
        // Within dataBean, only the first non-blank of plateGuid, cardCateGuid and rowguid is
        // used.
        if (dataBean != null) {
            if (StringUtil.isNotBlank(dataBean.getPlateGuid())) {
                paramList = new ArrayList<Object>();
                sql = "select * from cockpit_mobile_card where plateguid = ?";
                paramList.add(dataBean.getPlateGuid());
            }
            else if (StringUtil.isNotBlank(dataBean.getCardCateGuid())) {
                paramList = new ArrayList<Object>();
                sql = "select * from cockpit_mobile_card where cardcateguid = ?";
                paramList.add(dataBean.getCardCateGuid());
            }
            else if (StringUtil.isNotBlank(dataBean.getRowguid())) {
                paramList = new ArrayList<Object>();
                sql = "select * from cockpit_mobile_card where rowguid = ?";
                paramList.add(dataBean.getRowguid());
            }
        }
        // The enabled-status and name filters are appended to whichever scope query was chosen,
        // after that scope's parameters.
        sql += " and status = 1";
        if (StringUtil.isNotBlank(cardName)) {
            sql += " and cardName like ?";
            paramList.add("%" + cardName + "%");
        }
        return dao.findList(sql, first, pageSize, CockpitMobileCard.class, paramList.toArray());
    }

    /**
     * Unlike getCardInAuth, the first three filters form an else-if chain. The project
     * category is matched on its own GUID and on its sub-categories.
     */
    public int getCardInAuthCount(String cockpitguid, String columnguid, String projectcateguid, String projectguid, String cardName,
            CockpitMobileCard dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "";

        // Here the first non-blank of cockpitguid, columnguid and projectcateguid is used. A
        // non-blank projectguid replaces that choice and skips dataBean entirely.
        if (StringUtil.isNotBlank(cockpitguid)) {
            sql = "select count(1) from cockpit_mobile_card where plateguid in (select rowguid from cockpit_mobile_plate where projectguid in (select rowguid from cockpit_project where columnguid in (select rowguid from cockpit_column where cockpitguid = ?)))";
            paramList.add(cockpitguid);
        }
        else if (StringUtil.isNotBlank(columnguid)) {
            sql = "select count(1) from cockpit_mobile_card where plateguid in (select rowguid from cockpit_mobile_plate where projectguid in (select rowguid from cockpit_project where columnguid = ?))";
            paramList.add(columnguid);
        }
        else if (StringUtil.isNotBlank(projectcateguid)) {
            List<String> guids = new ArrayList<String>();
            guids.add("'" + projectcateguid + "'");
            String ids = "";
            for (String guid : getAllCateguids(guids, projectcateguid)) {
                ids += "?,";
                paramList.add(guid.substring(1, guid.length() - 1));
            }
            sql = "select count(1) from cockpit_mobile_card where plateguid in (select rowguid from cockpit_mobile_plate where projectguid in (select rowguid from cockpit_project where projectcateguid in("
                    + ids.substring(0, ids.length() - 1) + ")))";
        }
        if (StringUtil.isNotBlank(projectguid)) {
            // clear() drops the values of the earlier scope, so only this query's parameter
            // remains.
            paramList.clear();
            sql = "select count(1) from cockpit_mobile_card where plateguid in (select rowguid from cockpit_mobile_plate where projectguid = ?)";
            paramList.add(projectguid);
        }
        else if (dataBean != null) {
            if (StringUtil.isNotBlank(dataBean.getPlateGuid())) {
                paramList.clear();
                sql = "select count(1) from cockpit_mobile_card where plateguid = ?";
                paramList.add(dataBean.getPlateGuid());
            }
            else if (StringUtil.isNotBlank(dataBean.getCardCateGuid())) {
                paramList.clear();
                sql = "select count(1) from cockpit_mobile_card where cardcateguid = ?";
                paramList.add(dataBean.getCardCateGuid());
            }
            else if (StringUtil.isNotBlank(dataBean.getRowguid())) {
                paramList.clear();
                sql = "select count(1) from cockpit_mobile_card where rowguid = ?";
                paramList.add(dataBean.getRowguid());
            }
        }

        // As in getCardInAuth, enabled status and the optional name filter follow the scope
        // parameters.
        sql += " and status = 1";

        if (StringUtil.isNotBlank(cardName)) {
            sql += " and cardName like ?";
            paramList.add("%" + cardName + "%");
        }
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 根据规范获取卡片列表
     * 
     * @param normGuid
     * @return
     */
    public List<CockpitMobileCard> getCockpitMobileCardListByNormGuid(String normGuid) {
        // Starts from the cockpit_card_norm links for the norm and joins each card to its link;
        // the link's rowguid is returned as cardNormGuid alongside the card columns.
        String sql = "select c.*,n.rowguid as cardNormGuid from cockpit_card_norm n left join cockpit_mobile_card c on n.cardGuid = c.rowguid where n.normguid = ? and process = '1' and status = '1'";
        return dao.findList(sql, CockpitMobileCard.class, normGuid);
    }

    /**
     * 获取板块下未分类的卡片
     * 
     * @param plateguid
     * @return
     */
    public List<CockpitMobileCard> getCardNotInCateByPlate(String plateguid) {
        // Treats only a NULL cardCateGuid as uncategorized, with no status filter.
        String sql = "select * from cockpit_mobile_card where plateGuid = ? and cardCateGuid is null";
        return dao.findList(sql, CockpitMobileCard.class, plateguid);
    }

    /**
     * 获取人员在项目下有权限的卡片
     * 
     * @param userguid
     * @param projectguid
     * @return
     */
    public List<CockpitMobileCard> getCardByUserAndProject(String userguid, String projectguid) {
        // A card qualifies only if it is authorized for the user in cockpit_authorization with
        // authtype 'card', is enabled, and sits on an enabled plate of the project. The values are
        // passed userguid first, then projectguid, to match ?1 and ?2.
        String sql = "select * from cockpit_mobile_card where rowguid in(select authguid from cockpit_authorization where authtype='card' and userguid = ?1) and status=1 and plateguid in(select rowguid from cockpit_mobile_plate where status=1 and projectguid=?2)";
        return dao.findList(sql, CockpitMobileCard.class, userguid, projectguid);
    }

    /**
     * 获取板块下启动的卡片个数
     * 
     * @param plateguid
     * @return
     */
    public int getRunningCardByPlate(String plateguid) {
        // Counts only enabled cards (status 1) of the plate.
        String sql = "select count(1) from cockpit_mobile_card where plateGuid = ? and status = 1";
        return dao.queryInt(sql, plateguid);
    }

    /**
     * 获取所有项目下级分类id
     * 
     * @param categuid
     * @return
     */
    public List<String> getAllCateguids(List<String> guids, String categuid) {
        // Works depth-first: each child category is appended in single quotes, and its own
        // children are visited before the next sibling, with one query per category visited. The
        // list passed in is changed and also returned. categuid itself is not added here, so
        // callers seed the list with it.
        String sql = "select rowguid from cockpit_project_cate where pcateguid = ?";
        List<String> guidlist = dao.findList(sql, String.class, categuid);
        for (String s : guidlist) {
            guids.add("'" + s + "'");
            getAllCateguids(guids, s);
        }
        return guids;
    }
}
