/*
 * Serves the cockpit_card table: create, update, fetch and delete, filtered paging with counts,
 * usage counters, and per-user card lists. Paged list and count pairs share getConditionSql, which
 * returns the condition and ORDER BY text and fills a parameter list in step with it. The per-user
 * lists reach cards either through subscription rows in cockpit_norm_operate, or through
 * cockpit_card_norm, cockpit_warningrule and cockpit_warningrule_compute_relation. The counter
 * methods add one to a column inside the UPDATE statement instead of reading the value into Java
 * and writing it back.
 */
package com.quaralia.cockpit.cockpitcard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.organ.userrole.entity.FrameUserRoleRelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 卡片表对应的服务类
 * 
 */
public class CockpitCardService {
    @SuppressWarnings("unused")
    protected ICommonDao dao;

    /**
     * 默认数据库
     */
    public CockpitCardService() {
        dao = CommonDao.getInstance();
    }

    /**
     * 指定数据库
     * 
     * @param dataSourceName
     *            数据库连接池名称
     */
    public CockpitCardService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitCardService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 全局数据库
     * 
     * @param dao
     */
    public CockpitCardService(ICommonDao dao) {
        this.dao = dao;
    }

    public void close() {
        if (dao != null) {
            dao.close();
        }
    }

    /**
     * 添加卡片
     * 
     * @param item
     *            卡片
     */
    public void insert(CockpitCard item) {
        dao.insert(item);
    }

    public List<CockpitCard> listAll(int first, int pageSize, CockpitCard dataBean) {

        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_card where 1=1 " + getConditionSql(paramList, dataBean);
        return dao.findList(sql, first, pageSize, CockpitCard.class, paramList.toArray());
    }

    public int countAll(CockpitCard dataBean) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(*) from cockpit_card where 1=1 " + getConditionSql(paramList, dataBean);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * When categuid is non-blank, every card that appears in any cockpit_plate_cate_card row is
     * excluded; categuid is only tested for blankness and is not bound into the query. With a
     * blank categuid this returns the same rows as listAll.
     */
    public List<CockpitCard> listUncorrelatedAll(int first, int pageSize, CockpitCard dataBean, String categuid) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_card where 1=1 ";
        if (StringUtil.isNotBlank(categuid)) {
            sql += " and rowguid not in (select cardguid from cockpit_plate_cate_card)";
        }
        sql += getConditionSql(paramList, dataBean);
        return dao.findList(sql, first, pageSize, CockpitCard.class, paramList.toArray());
    }

    /**
     * Count counterpart of listUncorrelatedAll with the same exclusion rule, so its total matches
     * the pages that method returns.
     */
    public int countUncorrelatedAll(CockpitCard dataBean, String categuid) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(*) from cockpit_card where 1=1 ";
        if (StringUtil.isNotBlank(categuid)) {
            sql += " and rowguid not in (select cardguid from cockpit_plate_cate_card)";
        }
        sql += getConditionSql(paramList, dataBean);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * Each non-blank field on dataBean adds one AND clause and one bind value in the same order:
     * NormDomain, TemplateGuid and specialclassguid match exactly, while CardName matches as a
     * substring. Example: name "sales" and template "t1" give " and CardName like ? and
     * TemplateGuid = ? order by ordernum desc " with ["%sales%", "t1"]. dataBean must be non-null.
     */
    private String getConditionSql(List<Object> paramList, CockpitCard dataBean) {
        String sql = "";
        if (StringUtil.isNotBlank(dataBean.getNormDomain())) {
            sql += " and NormDomain = ?";
            paramList.add(dataBean.getNormDomain());
        }
        if (StringUtil.isNotBlank(dataBean.getCardName())) {
            sql += " and CardName like ?";
            paramList.add("%" + dataBean.getCardName() + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getTemplateGuid())) {
            sql += " and TemplateGuid = ?";
            paramList.add(dataBean.getTemplateGuid());
        }
        // 专班
        if (StringUtil.isNotBlank(dataBean.getSpecialClassGuid())) {
            sql += " and specialclassguid = ?";
            paramList.add(dataBean.getSpecialClassGuid());
        }

        // The highest ordernum comes first; the count queries also carry this clause because they
        // share this builder.
        sql += " order by ordernum desc ";
        return sql;
    }

    public void update(CockpitCard dataBean) {
        dao.update(dataBean);
    }

    public void deleteByRowguid(String rowguid) {
        String sql = "delete from cockpit_card  where rowguid=? ";
        dao.execute(sql, rowguid);
    }

    public CockpitCard getCockpitCardByRowguid(String rowguid) {
        String sql = "select  * from cockpit_card where rowguid=? ";
        return dao.find(sql, CockpitCard.class, rowguid);
    }

    public String getCardNameByGuid(String rowguid) {
        String sql = "select cardname from cockpit_card where rowguid=?";
        return dao.queryString(sql, rowguid);
    }

    /**
     * A count above zero means at least one card still references the theme.
     */
    public boolean hasRelatedByThemeguid(String themeguid) {
        String sql = "select count(1) from cockpit_card  where themeguid=?";
        return dao.queryInt(sql, themeguid) > 0;
    }

    public boolean hasRelatedByTemplateguid(String templateguid) {
        String sql = "select count(1) from cockpit_card  where templateguid=?";
        return dao.queryInt(sql, templateguid) > 0;
    }

    /**
     * 获取已订阅的卡片
     * 
     * @param userGuid
     * @return
     */
    public List<CockpitCard> getMySubscribeCardList(String userGuid, int pageIndex, int pageSize) {
        // A blank user returns null rather than an empty list, so callers must check for null.
        if (StringUtil.isBlank(userGuid)) {
            return null;
        }
        // IsSubscribe and userGuid are unqualified and resolve to whichever joined table has those
        // columns; the subscribed flag is bound as the string "1".
        String sql = "select a.* from cockpit_card a INNER JOIN cockpit_norm_operate b ON a.rowguid = b.cardguid where IsSubscribe=? and userGuid=?";
        //置顶优先级, then the user's own order (sortCard), then the latest subscription first
        sql += "  GROUP BY cardguid order by isTop desc, b.OrderNum, operatedate DESC";
        // GROUP BY cardguid reduces several operate rows for one card to a single card. pageIndex
        // is zero-based: the first row is pageIndex * pageSize, so page 2 with size 10 starts at
        // row 20.
        return dao.findList(sql, pageIndex * pageSize, pageSize, CockpitCard.class, "1", userGuid);
    }

    /**
     * Uses IN, so each subscribed card is counted once, in line with the grouped list above.
     */
    public int getRelatedCountByUserGuid(String userGuid) {
        String sql = "select count(*) from cockpit_card where rowguid in (select cardguid from cockpit_norm_operate where IsSubscribe=? and userGuid=?)";
        return dao.queryInt(sql, "1", userGuid);
    }

    /**
     * 转发卡片
     * 
     * @param cardGuid
     */
    public void cardForward(String cardGuid) {
        // The new value is computed from the stored value when the UPDATE runs; a rowguid that
        // matches no row changes nothing.
        String sql = "update cockpit_card set forwardCount=forwardCount+1 where rowguid=?";
        dao.execute(sql, cardGuid);
    }

    /**
     * 卡片订阅+1
     * 
     * @param cardGuid
     */
    public void cardSubscribe(String cardGuid) {
        String sql = "update cockpit_card set subscribeCount=subscribeCount+1 where rowguid=?";
        dao.execute(sql, cardGuid);
    }

    /**
     * 卡片访问数+1
     * 
     * @param cardGuid
     */
    public void cardAccess(String cardGuid) {
        String sql = "update cockpit_card set accessCount=accessCount+1 where rowguid=?";
        dao.execute(sql, cardGuid);
    }

    /**
     * 卡片搜索量+1
     * 
     * @param cardGuid
     */
    public void cardSearch(String cardGuid) {
        String sql = "update cockpit_card set searchCount=searchCount+1 where rowguid=?";
        dao.execute(sql, cardGuid);
    }

    /**
     * 批量更新
     * 
     * @param updateList
     */
    public void updateBatch(List<CockpitCard> updateList) {
        // Each bean is passed to updateBatch with a flag that is true only for the last element,
        // so three items pass false, false, true. An empty list makes no DAO call.
        for (int i = 0; i < updateList.size(); i++) {
            dao.updateBatch(updateList.get(i), i == updateList.size() - 1);
        }
    }

    /*
     * 通过指标guid查询卡片
     */
    public CockpitCard findCockpitCardByNormGuid(String normGuid) {
        if (StringUtil.isBlank(normGuid)) {
            return null;
        }
        // The subquery is compared with =, so it expects the norm to be linked to exactly one
        // card.
        String sql = "select *from cockpit_card cc " + " where rowguid =(select cardguid from cockpit_card_norm "
                + "where normguid=?)";
        return dao.find(sql, CockpitCard.class, normGuid);
    }

    /*
     * 获取卡片名称
     */
    public String getCardNameByCardGuid(String cardGuid) {
        if (StringUtil.isBlank(cardGuid)) {
            return null;
        }
        String sql = "select cardname from cockpit_card where rowguid=?";
        // Same query as getCardNameByGuid, but it returns null at once for a blank guid and reads
        // the value through find with String.class.
        return dao.find(sql, String.class, cardGuid);
    }

    /**
     * 获取我的卡片
     * 
     * @param userGuid
     * @param userRoleGuidList
     * @return
     */
    public List<CockpitCard> getMyCockpitCard(String userGuid, List<FrameUserRoleRelation> userRoleGuidList,
            int pageIndex, int pageSize) {
        if (StringUtil.isBlank(userGuid)) {
            return null;
        }
        // Selects cards whose norms have warning rules tied, through compute relations, to this
        // user or to one of the user's roles, and leaves out relations whose computeguid has a row
        // with deleteuserguid equal to this user. The same userGuid is bound twice: once for
        // userguid and once for deleteuserguid.
        String sql = "select *from cockpit_card where rowguid in (select cardguid from cockpit_card_norm ccn "
                + " where NormGuid in (select normguid from cockpit_warningrule cw " + " where rowguid in ";
        sql = sql + "(select warningruleguid  from cockpit_warningrule_compute_relation where (userguid=? "
                + getRoleConditionSql(userRoleGuidList) + ")" + " and computeguid "
                + " not in (select computeguid  from cockpit_warningrule_compute_relation where deleteuserguid =?))))";
        sql += " order by ordernum";
        // A pageSize of 0 means unpaged, so every matching card is returned.
        if (pageSize == 0) {
            return dao.findList(sql, CockpitCard.class, userGuid, userGuid);
        }
        else {
            return dao.findList(sql, pageIndex * pageSize, pageSize, CockpitCard.class, userGuid, userGuid);
        }
    }

    /**
     * Uses the same nested filter as getMyCockpitCard without ORDER BY; a blank user gives 0
     * instead of running the query.
     */
    public int getMyCockpitCardCount(String userGuid, List<FrameUserRoleRelation> userRoleGuidList) {
        if (StringUtil.isBlank(userGuid)) {
            return 0;
        }
        String sql = "select count(*) from cockpit_card where rowguid in (select cardguid from cockpit_card_norm ccn "
                + " where NormGuid in (select normguid from cockpit_warningrule cw " + " where rowguid in ";
        sql = sql + "(select warningruleguid  from cockpit_warningrule_compute_relation where (userguid=? "
                + getRoleConditionSql(userRoleGuidList) + ")" + " and computeguid "
                + " not in (select computeguid  from cockpit_warningrule_compute_relation where deleteuserguid =?))))";
        return dao.queryInt(sql, userGuid, userGuid);
    }

    /**
     * Produces the role alternative placed inside the userguid parentheses: two roles r1 and r2
     * give " or roleguid in ('r1','r2')". A null or empty list gives "", so only the user match
     * applies.
     */
    private String getRoleConditionSql(List<FrameUserRoleRelation> userRoleGuidList) {
        if (userRoleGuidList == null || userRoleGuidList.isEmpty()) {
            return "";
        }
        StringBuilder roleConditionSql = new StringBuilder();
        roleConditionSql.append(" or roleguid in (");
        for (int i = 0; i < userRoleGuidList.size(); i++) {
            roleConditionSql.append("'" + userRoleGuidList.get(i).getRoleGuid() + "'");
            if (i != userRoleGuidList.size() - 1) {
                roleConditionSql.append(",");
            }
        }
        roleConditionSql.append(")");
        return roleConditionSql.toString();
    }

    /**
     * 通过卡片名称查询卡片的guid
     * 
     * @param cardName
     * @return
     */
    public List<String> getCardGuidListByCardName(String cardName) {
        String sql = "select rowguid from cockpit_card where cardName like ?";
        // Matches the name as a substring, so "ops" finds every card whose name contains "ops".
        return dao.findList(sql, String.class, "%" + cardName + "%");
    }

    /**
     * 通过卡片名称查询卡片列表
     * 
     * @param cardName
     * @return
     */
    public List<CockpitCard> getCardListByCardName(String cardName) {
        String sql = "select * from cockpit_card where cardName like ?";
        return dao.findList(sql, CockpitCard.class, "%" + cardName + "%");
    }

    /**
     * 根据guid列表查询卡片
     * 
     * @param guidList
     */
    public List<CockpitCard> getCardListByGuidList(List<String> guidList) {
        // Copies the guids into a new list, so the placeholder fallback below does not change the
        // caller's list; a null guidList fails here.
        List<Object> paramList = new ArrayList<>(guidList);
        // 空列表时按空guid查询，结果为空
        if (paramList.isEmpty()) {
            paramList.add("");
        }
        // One "?" per parameter, so three guids give "?,?,?", matching the length of the bound
        // array.
        String placeholders = String.join(",", Collections.nCopies(paramList.size(), "?"));
        String sql = "select * from cockpit_card where rowguid in (" + placeholders + ")";
        return dao.findList(sql, CockpitCard.class, paramList.toArray());
    }
}
