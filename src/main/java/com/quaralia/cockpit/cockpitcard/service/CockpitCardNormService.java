/*
 * Manages the cockpit_card_norm link table, whose rows attach norms to cards and record a position
 * in ordernum. Besides single-row create, update, fetch and delete by rowguid, it offers paged
 * listing with a matching count, lookups in both directions (norms of a card, cards of a norm) and
 * deletes scoped to a card or a card–norm pair. getConditionSql both returns SQL text and appends
 * bind values to the list it is given, so the text and the parameter array must come from the same
 * call. The DAO setup and close behavior follow the constructors.
 */
package com.quaralia.cockpit.cockpitcard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片指标关联表对应的服务类
 * 
 */
public class CockpitCardNormService {
    @SuppressWarnings("unused")
    protected ICommonDao dao;

    /**
     * 默认数据库
     */
    public CockpitCardNormService() {
        dao = CommonDao.getInstance();
    }

    /**
     * 指定数据库
     * 
     * @param dataSourceName
     *            数据库连接池名称
     */
    public CockpitCardNormService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitCardNormService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 全局数据库
     * 
     * @param dao
     */
    public CockpitCardNormService(ICommonDao dao) {
        this.dao = dao;
    }

    public void close() {
        if (dao != null) {
            dao.close();
        }
    }

    /**
     * 添加卡片指标关联
     * 
     * @param item
     *            卡片指标关联
     */
    public void insert(CockpitCardNorm item) {
        dao.insert(item);
    }

    public void update(CockpitCardNorm dataBean) {
        dao.update(dataBean);
    }

    public void deleteByRowguid(String rowguid) {
        String sql = "delete from cockpit_card_norm  where rowguid=? ";
        dao.execute(sql, rowguid);
    }

    public CockpitCardNorm getCockpitCardNormByRowguid(String rowguid) {
        String sql = "select  * from cockpit_card_norm where rowguid=? ";
        return dao.find(sql, CockpitCardNorm.class, rowguid);
    }

    /**
     * 分页查询卡片指标关联
     * 
     * @param first
     * @param pageSize
     * @param dataBean
     * @return
     */
    public List<CockpitCardNorm> listAll(int first, int pageSize, CockpitCardNorm dataBean) {

        // paramList is filled by getConditionSql while the string is built, so converting it to an
        // array afterwards keeps placeholders and values aligned.
        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_card_norm where 1=1 " + getConditionSql(paramList, dataBean);
        return dao.findList(sql, first, pageSize, CockpitCardNorm.class, paramList.toArray());
    }

    public int countAll(CockpitCardNorm dataBean) {
        List<Object> paramList = new ArrayList<>();
        // The count reuses the same condition text, which ends in an ORDER BY ordernum clause, so
        // that clause is part of the count statement too.
        String sql = "select count(*) from cockpit_card_norm where 1=1 " + getConditionSql(paramList, dataBean);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * Builds the suffix that follows "where 1=1"; the constant 1=1 lets each added condition start
     * with " and". A blank cardGuid adds no filter, so the list and count then cover the whole
     * table. dataBean must be non-null because its getter is called without a check. Example:
     * cardGuid "c1" yields " and cardguid = ? order by ordernum" with paramList ["c1"].
     */
    private String getConditionSql(List<Object> paramList, CockpitCardNorm dataBean) {
        String sql = "";
        if (StringUtil.isNotBlank(dataBean.getCardGuid())) {
            sql += " and cardguid = ?";
            paramList.add(dataBean.getCardGuid());
        }
        // ORDER BY has to stay last, so any new filter must be appended above this line.
        sql += " order by ordernum";
        return sql;
    }

    /**
     * Returns all link rows with no filter and no ordering.
     */
    public List<CockpitCardNorm> getThemeList() {
        String sql = "select * from cockpit_card_norm ";
        return dao.findList(sql, CockpitCardNorm.class);
    }

    /**
     * Selects the themename column from the row whose rowguid matches the argument and returns
     * that single value as a string.
     */
    public String getThemeNameByThemeguid(String themeGuid) {
        String sql = "select themename from cockpit_card_norm where rowguid = ?";
        return dao.queryString(sql, themeGuid);
    }

    /**
     * 删除卡片指标关联关系
     * 
     * @param cardguid
     */
    public void deleteRelateByCardguid(String cardguid) {
        String sql = "delete from cockpit_card_norm where cardguid=?";
        dao.execute(sql, cardguid);
    }

    /**
     * 获取卡片关联的指标guid列表
     * 
     * @param cardguid
     * @return
     */
    public List<String> getNormguidListByCardguid(String cardguid) {
        // Sorted by ordernum descending, the reverse of listAll, so the norm with the highest
        // position comes first.
        String sql = "select NormGuid  from cockpit_card_norm  where cardguid=? order by ordernum desc";
        return dao.findList(sql, String.class, cardguid);
    }
    
    public List<CockpitCardNorm> getNormListByCardguid(String cardguid) {
        String sql = "select *  from cockpit_card_norm  where cardguid=? order by ordernum desc";
        return dao.findList(sql, CockpitCardNorm.class, cardguid);
    }
    
    /**
     * 获取卡片关联指标数量
     * 
     * @param cardguid
     * @return
     */
    public int getNormCountByCardguid(String cardguid) {
        // The result is the number of link rows, that is, norms attached to this card.
        String sql = "select count(1) from cockpit_card_norm  where cardguid=? order by ordernum desc";
        return dao.queryInt(sql, cardguid);
    }
    
    /**
     * 获取卡片指标
     * 
     * @param cardGuid
     * @return
     */
    public List<CockpitNorm> getCardNormList(String cardGuid) {
        // Joins through the link table to return the full cockpit_norm rows rather than link rows;
        // there is no DISTINCT, so a norm linked to the card twice appears twice.
        String sql = "select  cn.* from cockpit_card_norm ccn inner join cockpit_norm cn on ccn.NormGuid=cn.rowguid where ccn.cardguid=? ";
        return dao.findList(sql, CockpitNorm.class, cardGuid);
    }
    
    /**
     * 根据指标guid获取关联的卡片guid
     * 
     * @param normguid
     * @return
     */
    public List<String> getCardGuidListByNormguid(String normguid) {
        String sql = "select cardguid from cockpit_card_norm where normguid=?";
        return dao.findList(sql, String.class, normguid);
    }
    
    
    /**
     * Removes only the link between this card and this norm, leaving the card's other links in
     * place.
     */
    public void deleteRelation(String cardguid , String normguid) {
        String sql = "delete from cockpit_card_norm where cardguid=? and normguid=?";
        dao.execute(sql, cardguid, normguid);
    }
    
    /**
     * 清空关联
     * 
     * @param cardguid
     */
    public void deleteAllRelation(String cardguid) {
        // Runs the same statement as deleteRelateByCardguid, removing every link row for the card.
        String sql = "delete from cockpit_card_norm where cardguid=?";
        dao.execute(sql, cardguid);
    }
    
    /**
     * 根据卡片和图表位置获取卡片指标关联
     * 
     * @param cardguid
     * @param ordernum
     *            图表的位置
     * @return
     */
    public CockpitCardNorm getModelCardNorm(String cardguid , String ordernum) {
        // ordernum arrives as a String and is bound unchanged; find maps the match to a single
        // CockpitCardNorm.
        String sql = "select * from cockpit_card_norm where cardguid = ? and ordernum = ?";
        return dao.find(sql, CockpitCardNorm.class, cardguid, ordernum);
    }
    
    /**
     * 判断指标是否关联了卡片
     * 
     * @param normguid
     * @return
     */
    public boolean isRelate(String normguid) {
        // A count above zero means at least one card still links to this norm.
        String sql = "select count(1) from cockpit_card_norm  where normguid = ?";
        return dao.queryInt(sql, normguid) > 0;
    }

}
