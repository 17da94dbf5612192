/*
 * Manages note records in cockpit_norm_notes. Single-row insert, update and delete go straight to
 * the dao. The list, count and filtered queries build SQL by appending conditions to a base query
 * and collecting the matching ? values in a parameter list in the same order. listAll and countAll
 * share getConditionSql, so a page and its total use the same filter. getNotesByCondition builds
 * its own filter from optional status, name, cancel, read and type arguments.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormNotes;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CockpitNormNotesService {
    protected ICommonDao dao;

    public CockpitNormNotesService() {
        this.dao = CommonDao.getInstance();
    }

    public CockpitNormNotesService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 添加 笔记
     * 
     * @param item
     */
    public void insert(CockpitNormNotes item) {
        this.dao.insert(item);
    }

    /**
     * 修改 笔记
     * 
     * @param dataBean
     */
    public void update(CockpitNormNotes dataBean) {
        dao.update(dataBean);
    }

    /**
     * 删除 笔记
     * 
     * @param dataBean
     */
    public void delete(CockpitNormNotes dataBean) {
        dao.delete(dataBean);
    }

    /**
     * first and pageSize are handed to the dao for paging. paramList is filled by getConditionSql
     * before toArray is called, so the placeholders and the values line up.
     */
    public List<CockpitNormNotes> listAll(int first, int pageSize, CockpitNormNotes dataBean, boolean isAdmin,
            String userguid) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_norm_notes where 1=1 ";
        sql += getConditionSql(paramList, dataBean, isAdmin, userguid);
        return dao.findList(sql, first, pageSize, CockpitNormNotes.class, paramList.toArray());
    }

    /**
     * 统计笔记数量
     *
     * @param dataBean
     * @return
     */
    public int countAll(CockpitNormNotes dataBean, boolean isAdmin, String userguid) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(*) from cockpit_norm_notes where 1=1 ";
        // The shared condition ends with an ordering clause, which is stripped here because a
        // count needs no order. If the text of that clause in getConditionSql changes, this
        // literal must change with it.
        sql += getConditionSql(paramList, dataBean, isAdmin, userguid).replace(" order by operatedate desc", "");
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * Appends to paramList as a side effect: two copies of userguid for non-admins, matching the
     * two ? in the user clause, and none for admins. Notes whose iscancel is anything other than
     * '0' are always excluded.
     */
    private String getConditionSql(List<Object> paramList, CockpitNormNotes dataBean, boolean isAdmin,
            String userguid) {
        String sql = "";
        // 不是管理员的时候，仅能看到自己的笔记
        if (!isAdmin) {
            sql += " and (createuserguid = ? or receiveuserguid = ?)";
            paramList.add(userguid);
            paramList.add(userguid);
        }
        sql += " and iscancel = '0'";
        sql += " order by operatedate desc";
        return sql;
    }

    /**
     * 根据rowguid获取笔记
     * 
     * @param rowguid
     * @return
     */
    public CockpitNormNotes getCockpitNormNotesByRowguid(String rowguid) {
        String sql = "select * from cockpit_norm_notes where rowguid = ?";
        return dao.find(sql, CockpitNormNotes.class, rowguid);
    }

    /**
     * 根据条件获取笔记列表
     * 
     * @param type
     *            1，获取用户创建或接收的笔记
     *            2，获取用户创建的笔记
     *            3，获取用户接收的笔记
     * @param status
     * @param iscancel
     * @param isread
     * @param normName
     * @return
     */
    public List<CockpitNormNotes> getNotesByCondition(String userguid, String type, String status, String iscancel,
            String isread, String normName) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_norm_notes where 1=1";
        // 笔记状态
        if (StringUtil.isNotBlank(status)) {
            sql += " and status = ? ";
            paramList.add(status);
        }
        // 规范名称
        if (StringUtil.isNotBlank(normName)) {
            sql += " and normname like ?";
            // Wrapped in % on both sides so the name matches anywhere; for example, normName "abc"
            // binds "%abc%".
            paramList.add("%" + normName + "%");
        }
        // 是否取消
        if (StringUtil.isNotBlank(iscancel)) {
            sql += " and iscancel = ? ";
            paramList.add(iscancel);
        }
        // 是否阅读
        if (StringUtil.isNotBlank(isread)) {
            if ("1".equals(isread)) {
                sql += " and isread = '1' ";
            }
            else {
                // Any non-blank value other than "1" selects unread notes, which counts an empty
                // or null isread as unread.
                sql += " and (isread != '1' or isread='' or isread is null) ";
            }
        }
        // A type other than "1", "2" or "3", including null, adds no user filter, so notes of all
        // users that meet the other conditions are returned.
        if ("1".equals(type)) {
            sql += " and (createuserguid = ? or receiveuserguid = ?)";
            paramList.add(userguid);
            paramList.add(userguid);
        }
        else if ("2".equals(type)) {
            sql += " and createuserguid = ?";
            paramList.add(userguid);
        }
        else if ("3".equals(type)) {
            sql += " and receiveuserguid = ?";
            paramList.add(userguid);
        }
        sql += " order by operatedate desc";
        return dao.findList(sql, CockpitNormNotes.class, paramList.toArray());
    }
}
