/*
 * Provides insert, update, fetch, delete and filtered paging for cockpit_card_notes records.
 * Unlike the sibling services it has only the default and caller-supplied DAO constructors and no
 * close method. listAll and countAll build their SQL from the same getConditionSql, which also
 * fills the bind-parameter list, so a page and its total use the same filter.
 */
package com.quaralia.cockpit.cockpitcard.service;

import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNotes;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片公告对应的服务类
 * 
 */
public class CockpitCardNotesService {
    @SuppressWarnings("unused")
    protected ICommonDao dao;

    /**
     * 默认数据库
     */
    public CockpitCardNotesService() {
        dao = CommonDao.getInstance();
    }

    /**
     * 全局数据库
     * 
     * @param dao
     */
    public CockpitCardNotesService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 添加公告
     * 
     * @param item
     *            公告
     */
    public void insert(CockpitCardNotes item) {
        dao.insert(item);
    }

    public void update(CockpitCardNotes dataBean) {
        dao.update(dataBean);
    }

    /**
     * 分页查询公告
     * 
     * @param first
     * @param pageSize
     * @param dataBean
     * @return
     */
    public List<CockpitCardNotes> listAll(int first, int pageSize, CockpitCardNotes dataBean) {

        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_card_notes where 1=1 " + getConditionSql(paramList, dataBean);
        // first is passed through as the starting row offset and pageSize as the number of rows to
        // return.
        return dao.findList(sql, first, pageSize, CockpitCardNotes.class, paramList.toArray());
    }

    public int countAll(CockpitCardNotes dataBean) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(*) from cockpit_card_notes where 1=1 " + getConditionSql(paramList, dataBean);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * A non-blank card name becomes a substring match: "abc" binds "%abc%" to "cardname like ?".
     * No ORDER BY is added, so the order of rows within a page is whatever the database returns.
     * dataBean must be non-null because its getter is called without a check.
     */
    private String getConditionSql(List<Object> paramList, CockpitCardNotes dataBean) {
        String sql = "";
        if (StringUtil.isNotBlank(dataBean.getCardName())) {
            sql += " and cardname like ?";
            paramList.add("%" + dataBean.getCardName() + "%");
        }
        return sql;
    }

    public CockpitCardNotes getCockpitCardNotesByRowguid(String rowguid) {
        String sql = "select * from cockpit_card_notes where rowguid = ?";
        return dao.find(sql, CockpitCardNotes.class, rowguid);
    }

    public void deleteByRowguid(String rowguid) {
        String sql = "delete from cockpit_card_notes where rowguid = ?";
        dao.execute(sql, rowguid);
    }
}
