/*
 * Stores API categories in table cockpit_apicate through an ICommonDao and pages through them.
 * listAll and countAll share getConditionSql, which builds the WHERE tail and fills a
 * caller-supplied parameter list in placeholder order, so both queries apply the same filters.
 * Filtering by belonging unit expands one unit guid into a quoted guid list through
 * FrameOuService9. isExistName checks a category name within a unit, leaving out the row being
 * edited.
 */
package com.quaralia.cockpit.cockpitapi.service;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiCate;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

public class CockpitApiCateService {
    /**
     * Set once by a constructor; the no-argument form uses the CommonDao singleton, the other
     * accepts any ICommonDao.
     */
    protected ICommonDao dao;

    public CockpitApiCateService() {
        dao = CommonDao.getInstance();
    }

    public CockpitApiCateService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitApiCate item) {
        dao.insert(item);
    }

    public void update(CockpitApiCate item) {
        dao.update(item);
    }

    /**
     * first and pageSize go straight to dao.findList; the parameters collected by getConditionSql
     * are handed over in the order they were added, which is the order of the ? marks.
     */
    public List<CockpitApiCate> listAll(int first, int pageSize, CockpitApiCate dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "select * from cockpit_apicate where 1=1 " + getConditionSql(dataBean, paramList);
        return dao.findList(sql, first, pageSize, CockpitApiCate.class, paramList.toArray());
    }

    /**
     * Each non-blank field adds one clause and, where it uses a placeholder, one parameter, so the
     * SQL and paramList stay aligned; a null bean gives only the ordering clause, which is always
     * appended last, including in countAll.
     */
    public String getConditionSql(CockpitApiCate dataBean, List<Object> paramList) {
        String sql = "";
        if (dataBean != null) {
            if (StringUtil.isNotBlank(dataBean.getCategoryName())) {
                sql += " and categoryName like ?";
                paramList.add("%" + dataBean.getCategoryName() + "%");
            }
            if (StringUtil.isNotBlank(dataBean.getOuguid())) {
                sql += " and ouguid = ?";
                paramList.add(dataBean.getOuguid());
            }
            // belongouguid is not a getter field; it is read from the bean's generic values with
            // getStr, so callers must set it under that exact key.
            if (StringUtil.isNotBlank(dataBean.getStr("belongouguid"))) {
            
                StringBuilder ouguids = new StringBuilder();
                String ouguid = "";
                // Each unit guid returned is wrapped in quotes and followed by a comma: units A
                // and B give 'A','B', which is put inside the SQL text rather than passed as
                // parameters.
                List<FrameOu> oulist = new FrameOuService9().listOUByGuid(dataBean.getStr("belongouguid"), 4);
                if (oulist.size() > 0) {
                    for (int i = 0; i < oulist.size(); i++) {
                        ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                        ouguids.append(",");
                    }
                }
                // Drops the trailing comma; with no units the list stays empty.
                if (ouguids.length() > 0) {
                    ouguid = ouguids.substring(0, ouguids.length() - 1);
                }
                sql += " and ouguid in (" + ouguid + ")";
            }

        }
        sql += " order by orderNum desc";
        return sql;
    }

    public int countAll(CockpitApiCate dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "select count(1) from cockpit_apicate where 1=1 " + getConditionSql(dataBean, paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    public CockpitApiCate getCockpitApiCate(String rowguid) {
        return dao.find(CockpitApiCate.class, rowguid);
    }

    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_apicate where rowguid=?";
        dao.execute(sql, rowguid);
    }

    /**
     * 查询类名是否已存在
     * 
     * @param ouguid
     *            当前组织guid
     * @param name
     *            类别名称
     * @param rowguid
     *            修改的时候用
     * @return
     */
    public boolean isExistName(String ouguid, String name, String rowguid) {
        // With a rowguid, that row is left out, so saving an edited category under its own
        // unchanged name does not count as a duplicate.
        String sql = "select count(1) from cockpit_apicate where ouguid = ? and categoryname = ?";
        if (StringUtil.isNotBlank(rowguid)) {
            sql += " and rowguid != ?";
            return dao.queryInt(sql, ouguid, name, rowguid) > 0;
        }
        return dao.queryInt(sql, ouguid, name) > 0;
    }

}
