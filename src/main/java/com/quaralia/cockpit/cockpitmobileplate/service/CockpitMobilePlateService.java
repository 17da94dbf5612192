/*
 * Stores and queries mobile cockpit plates through an ICommonDao chosen by the constructor: the
 * default instance, a named data source, a DataSourceConfig or a supplied dao. Writes go straight
 * to the dao, while reads build SQL on cockpit_mobile_plate with ? placeholders and pass their
 * arguments in the same order. listAll and countAll share getConditionSql, so a page and its total
 * apply the same filters when a caller passes both the same dataBean. The other queries find
 * plates by key, project, unit, name or apicode.
 */
package com.quaralia.cockpit.cockpitmobileplate.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitMobilePlateService
{

    /**
     * Set once by whichever constructor runs, and every query goes through it.
     */
    protected ICommonDao dao;

    public CockpitMobilePlateService() {
        dao = CommonDao.getInstance();
    }

    public CockpitMobilePlateService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitMobilePlateService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitMobilePlateService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 插入表对应的实体，请确定该实体拥有有效主键值
     * @param item 实体
     */
    public void insert(CockpitMobilePlate item) {
        dao.insert(item);
    }

    /**
     * 更新表对应的实体，请确定设置了查找主键值或者数据库Sql条件
     * @param item 实体
     */
    public void update(CockpitMobilePlate item) {
        dao.update(item);
    }

    /**
     * 删除对应的实体
     * @param rowguid rowguid
     */
    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_mobile_plate where rowguid=?";
        dao.execute(sql, rowguid);
    }

    /**
     * 列表查询
     * @param first first
     * @param pageSize pageSize
     * @param dataBean 查询条件
     * @return List<CockpitMobilePlate> 列表信息
     */
    public List<CockpitMobilePlate> listAll(int first, int pageSize, CockpitMobilePlate dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        // The "where 1=1" lets getConditionSql start each clause with " and", whether or not any
        // filter applies.
        String sql = "select * from cockpit_mobile_plate where 1=1 " + getConditionSql(dataBean, paramList);
        // The sort keys are read as extra values carried on the query bean, not as mapped columns.
        String sortField = dataBean.getStr("sortField");
        String sortOrder = dataBean.getStr("sortOrder");
        // 排序字段只允许为列名，排序方式只允许asc/desc，防止拼接注入
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)
                && sortField.matches("[A-Za-z_][A-Za-z0-9_]*")
                && ("asc".equalsIgnoreCase(sortOrder) || "desc".equalsIgnoreCase(sortOrder))) {
            sql += " order by " + sortField + " " + sortOrder;
        }
        else {
            // Any missing or rejected sort input falls back to the highest ordernum first. For
            // example, sortField "plate name" fails the identifier pattern, and a sortOrder other
            // than asc or desc is refused as well.
            sql += " order by ordernum desc";
        }
        // Zero for both first and pageSize means no paging, so every matching row is returned. Any
        // other pair, such as first=20 and pageSize=10, asks the dao for that window of rows.
        if (first == 0 && pageSize == 0) {
            return dao.findList(sql, CockpitMobilePlate.class, paramList.toArray());
        }
        else {
            return dao.findList(sql, first, pageSize, CockpitMobilePlate.class, paramList.toArray());
        }
    }

    /**
     * 列表总数查询
     * @param dataBean 查询条件
     * @return int 列表总数
     */
    public int countAll(CockpitMobilePlate dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        // Built from the same condition SQL as listAll but without an order by, so the count
        // matches the unpaged list.
        String sql = "select count(1) from cockpit_mobile_plate where 1=1 " + getConditionSql(dataBean, paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 根据条件获取CockpitMobilePlate对象
     * 方法名：getCockpitMobilePlate
     * @return CockpitMobilePlate
     */
    public CockpitMobilePlate getCockpitMobilePlate(String rowguid) {
        String sql = "select * from cockpit_mobile_plate where rowguid = ?";
        return dao.find(sql, CockpitMobilePlate.class, rowguid);
    }

    /**
     * 根据项目ID获取板块列表
     * 方法名：getPlateListByProjectGuid
     * @return List<CockpitMobilePlate>
     */
    public List<CockpitMobilePlate> getPlateListByProjectGuid(String projectGuid) {
        String sql = "select * from cockpit_mobile_plate where projectguid = ?";
        return dao.findList(sql, CockpitMobilePlate.class, projectGuid);
    }

    /**
     * 根据项目ID获取板块列表
     * 方法名：getPlateListByProjectGuid
     * @return List<CockpitMobilePlate>
     */
    public List<CockpitMobilePlate> getPlateListByProjectGuid(String projectGuid, String status) {
        String sql = "select * from cockpit_mobile_plate where projectguid = ? and status = ?";
        return dao.findList(sql, CockpitMobilePlate.class, projectGuid, status);
    }

    /**
     * 根据申请人单位id，返回板块列表
     * 方法名：getPlateListByOu
     * @return List<CockpitMobilePlate>
     */

    public List<CockpitMobilePlate> getPlateListByOu(String ouGuid) {
        String sql = "select * from cockpit_mobile_plate where belongouguid = ?";
        return dao.findList(sql, CockpitMobilePlate.class, ouGuid);
    }

    /**
     * 获取查询条件
     * @param dataBean
     * @param paramList
     * @return
     */
    public String getConditionSql(CockpitMobilePlate dataBean, List<Object> paramList) {
        // Appends one clause per non-blank filter and adds its value to paramList in the same
        // order, because placeholders bind by position. For example, plateName "abc" with status
        // "1" gives " and platename like ? and status = ?" with ["%abc%", "1"]; when all filters
        // are blank it returns an empty string and adds no parameters.
        String sql = "";
        if (StringUtil.isNotBlank(dataBean.getPlateName())) {
            sql += " and platename like ?";
            // Wrapped in % on both sides, so the name matches anywhere in platename.
            paramList.add("%" + dataBean.getPlateName() + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getProjectGuid())) {
            sql += " and projectGuid = ?";
            paramList.add(dataBean.getProjectGuid());
        }
        if (StringUtil.isNotBlank(dataBean.getStatus())) {
            sql += " and status = ?";
            paramList.add(dataBean.getStatus());
        }

        return sql;
    }

    /**
     * 根据项目ID获取开启状态板块列表
     * 方法名：getStartPlateListByProjectGuid
     * @return List<CockpitMobilePlate>
     */
    public List<CockpitMobilePlate> getStartPlateListByProjectGuid(String projectGuid) {
        // Returns only rows with status 1, in ascending ordernum, which is the reverse of
        // listAll's default order.
        String sql = "select * from cockpit_mobile_plate where projectguid = ? and status=1 order by ordernum";
        return dao.findList(sql, CockpitMobilePlate.class, projectGuid);
    }

    /***
     * 查询apicode为空的所有数据
     * @return
     */
    public List<CockpitMobilePlate> getAllOrderByCreateTime() {
        // Returns the rows whose apicode is null, with no ordering applied.
        String sql = "select * from cockpit_mobile_plate where apicode is null";
        return dao.findList(sql, CockpitMobilePlate.class);
    }

    /***
     * 查询接口最大的apicode
     * @return
     */
    public String getLastApiCode() {
        // Takes the top apicode by the column's own descending sort order, as one value through
        // queryString.
        String sql = "select apicode from cockpit_mobile_plate order by apicode desc limit 1";
        return dao.queryString(sql);
    }

    /**
     * 判断板块名称是否存在
     * @param projectguid
     * @param name
     * @return
     */
    public boolean isExistName(String projectguid, String name, String rowguid) {
        String sql = "select count(1) from cockpit_mobile_plate where projectguid = ? and platename = ?";
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(projectguid);
        paramList.add(name);
        // When a rowguid is given, that row is left out, so saving an existing plate under its own
        // name is not counted as a duplicate. A blank rowguid checks every plate in the project.
        if (StringUtil.isNotBlank(rowguid)) {
            sql += " and rowguid != ?";
            paramList.add(rowguid);
        }
        // A single matching row in the project is enough to report the name as taken.
        return dao.queryInt(sql, paramList.toArray()) > 0;
    }
}
