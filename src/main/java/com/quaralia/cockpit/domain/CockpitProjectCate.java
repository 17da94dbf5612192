/*
 * Holds one project-category row for the cockpit_project_cate table, keyed by rowguid, as get/set
 * pairs over the inherited BaseEntity store. Each category keeps cockpitguid and columnguid, the
 * same key names CockpitProject uses, plus a pcateguid key, all as plain strings. Every getter
 * except getOrderNum reads with super.get and a cast; getOrderNum delegates to getInt.
 */
package com.quaralia.cockpit.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

//首页专题的分类表
@Entity(table = "cockpit_project_cate", id = "rowguid")
public class CockpitProjectCate extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    public String getRowguid() {
        return (String) super.get("rowguid");
    }
    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 专题分类名称
     */
    public String getProjectCateName() {
        return (String) super.get("projectcatename");
    }
    public void setProjectCateName(String projectcatename) {
        super.set("projectcatename", projectcatename);
    }

    /**
     * 挂载栏目
     */
    public String getColumnGuid() {
        return (String) super.get("columnguid");
    }
    public void setColumnGuid(String columnguid) {
        super.set("columnguid", columnguid);
    }

    /**
     * 是否是主题库
     */
    public String getDpresolution() {
        // The flag is stored as a String under dpresolution, so callers compare its values as
        // text.
        return (String) super.get("dpresolution");
    }
    public void setDpresolution(String dpresolution) {
        super.set("dpresolution", dpresolution);
    }

    /**
     * 启用标记
     */
    public String getStatus() {
        return (String) super.get("status");
    }
    public void setStatus(String status) {
        super.set("status", status);
    }

    /**
     * 排序
     */
    public Integer getOrderNum() {
        // OrderNum keeps its capitals here, as in the column and project records, and the Integer
        // conversion is left to BaseEntity.getInt.
        return super.getInt("OrderNum");
    }
    public void setOrderNum(Integer OrderNum) {
        super.set("OrderNum", OrderNum);
    }

    /**
     * 区域标识
     */
    public String getApicode() {
        return (String) super.get("apicode");
    }
    public void setApicode(String apicode) {
        super.set("apicode", apicode);
    }

    /**
     * 所属分类
     */
    public String getPcateguid() {
        // Only the string is stored; nothing in this class reads any other row.
        return (String) super.get("pcateguid");
    }
    public void setPcateguid(String pcateguid) {
        super.set("pcateguid", pcateguid);
    }

    /**
     * 创建人
     */
    public String getCreateUser() {
        return (String) super.get("createuser");
    }
    public void setCreateUser(String createuser) {
        super.set("createuser", createuser);
    }

    /**
     * 创建部门
     */
    public String getCreateOu() {
        return (String) super.get("createou");
    }
    public void setCreateOu(String createou) {
        super.set("createou", createou);
    }

    /**
     * 创建时间
     */
    public Date getCreateTime() {
        return (Date) super.get("createtime");
    }
    public void setCreateTime(Date createtime) {
        super.set("createtime", createtime);
    }

    /**
     * 所属面板
     */
    public String getCockpitguid() {
        return (String) super.get("cockpitguid");
    }
    public void setCockpitguid(String cockpitguid) {
        super.set("cockpitguid", cockpitguid);
    }
    
    
    /**
     * 对应面板新增分类对应的新增分类
     */
    public String getType() {
        // Stored under the generic key type, the same key Cockpit uses for its own type field,
        // though the two classes map different tables.
        return (String) super.get("type");
    }
    public void setType(String type) {
        super.set("type", type);
    }

}
