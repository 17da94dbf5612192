/*
 * Holds one home-page project row for the cockpit_project table, keyed by rowguid, as get/set
 * pairs over the inherited BaseEntity store. Getters read with super.get and a cast, except
 * getOrderNum and getLiableperson, which go through getInt and getStr. Besides names and status
 * data, the row carries its link fields as plain strings and keeps dates for creation, binding and
 * application. Key spelling varies: most keys are lowercase, while OrderNum, Remark, isPublic,
 * externalLinks, projectType and belongField keep capitals, and each setter writes exactly the key
 * its getter reads.
 */
package com.quaralia.cockpit.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

//首页专题表
@Entity(table = "cockpit_project", id = "rowguid")
public class CockpitProject extends BaseEntity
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
     * 区域标识
     */
    public String getApicode() {
        return (String) super.get("apicode");
    }
    public void setApicode(String areacode) {
        // The parameter is named areacode, yet it is stored under apicode, the key getApicode
        // reads.
        super.set("apicode", areacode);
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
     * 所属机构
     */
    public String getBelongOu() {
        return (String) super.get("belongou");
    }
    public void setBelongOu(String belongou) {
        super.set("belongou", belongou);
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
        // Conversion to Integer is handed to BaseEntity.getInt rather than done by a cast, unlike
        // most getters here.
        return super.getInt("OrderNum");
    }
    public void setOrderNum(Integer OrderNum) {
        super.set("OrderNum", OrderNum);
    }

    /**
     * 专题名称
     */
    public String getProjectName() {
        return (String) super.get("projectname");
    }
    public void setProjectName(String projectname) {
        super.set("projectname", projectname);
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
     * 挂载栏目
     */
    public String getColumnGuid() {
        return (String) super.get("columnguid");
    }
    public void setColumnGuid(String columnguid) {
        super.set("columnguid", columnguid);
    }

    /**
     * 项目分类
     */
    public String getProjectCateGuid() {
        return (String) super.get("projectcateguid");
    }
    public void setProjectCateGuid(String projectcateguid) {
        super.set("projectcateguid", projectcateguid);
    }

    /**
     * 项目来源
     */
    public String getSourceType() {
        return (String) super.get("sourcetype");
    }
    public void setSourceType(String sourcetype) {
        super.set("sourcetype", sourcetype);
    }

    /**
     * 备注
     */
    public String getRemark() {
        return (String) super.get("Remark");
    }
    public void setRemark(String Remark) {
        super.set("Remark", Remark);
    }

    /**
     * 屏面  1横屏 2竖屏
     */
    public String getScreen() {
        // Stored as a String, so the codes in the comment above are compared as the text values
        // "1" and "2", not as numbers.
        return (String) super.get("screen");
    }
    public void setScreen(String screen) {
        super.set("screen", screen);
    }


    /**
     * 是否公开
     */
    public String getIsPublic() {
        // The key is spelled isPublic with a capital P, and reads and writes must use that exact
        // string.
        return (String) super.get("isPublic");
    }

    public void setIsPublic(String isPublic) {
        super.set("isPublic", isPublic);
    }

    /**
     * 负责人
     */
    public String getLiableperson() {
        // Goes through getStr instead of a cast, leaving the String conversion of whatever is
        // stored to BaseEntity.
        return super.getStr("liableperson");
    }

    public void setLiableperson(String liableperson) {
        super.set("liableperson", liableperson);
    }

    /**
     * 联系电话
     */

    public String getPhone() {
        return (String) super.get("phone");
    }

    public void setPhone(String phone) {
        super.set("phone", phone);
    }

    /**
     * 指标元数据guid
     */
    public String getNormsetGuid() {
        // normsetguid and normguid are two separate keys; setting one leaves the other unchanged.
        return (String) super.get("normsetguid");
    }
    public void setNormsetGuid(String normsetguid) {
        super.set("normsetguid", normsetguid);
    }

    /**
     * 关联指标集 数据来源
     */
    public String getNormGuid() {
        return (String) super.get("normguid");
    }
    public void setNormGuid(String normguid) {
        super.set("normguid", normguid);
    }


    /**
     * 更新方式
     */
    public String getProjectmode() {
        // The update mode is kept as an untyped String; nothing in this class limits its values.
        return (String)super.get("projectmode");
    }

    public void setProjectmode(String projectmode) {
        super.set("projectmode", projectmode);
    }
    /**
     * 专题融入模块
     */
    public String getProgram() {
        return (String)super.get("program");
    }

    public void setProgram(String program) {
        super.set("program", program);
    }

    /**
     * Stored under the camelCase key externalLinks, matching its setter.
     */
    public String getExternalLinks() {
        return (String)super.get("externalLinks");
    }

    public void setExternalLinks(String externalLinks) {
        super.set("externalLinks", externalLinks);
    }
    /**
     * 专题类型
     */
    public String getProjectType() {
        return (String) super.get("projectType");
    }
    public void setProjectType(String projectType) {
        super.set("projectType", projectType);
    }

    /**
     * 所属领域 主题库index、专业库start
     */
    public String getBelongField() {
        // Held as a String, so the two field values named in the comment above are matched as
        // text.
        return (String)super.get("belongField");
    }

    public void setBelongField(String belongField) {
        super.set("belongField", belongField);
    }



    /**
     * 关联pvi模板
     */
    public String getPviguid() {
        return (String)super.get("pviguid");
    }

    public void setPviguid(String pviguid) {
        super.set("pviguid", pviguid);
    }

    /**
     * 绑定时间
     */
    public Date getBindTime() {
        // Cast to Date like createtime and applytime; a value of another type under bindtime
        // throws ClassCastException here.
        return (Date) super.get("bindtime");
    }
    public void setBindTime(Date bindtime) {
        super.set("bindtime", bindtime);
    }
    /**
     * 申请时间
     */
    public Date getApplyTime() {
        return (Date) super.get("applytime");
    }
    public void setApplyTime(Date applytime) {
        super.set("applytime", applytime);
    }
    /**
     * 申请人用户guid
     */
    public String getApplyUserGuid() {
        // Holds a user key as a String; applytime is kept separately and set through setApplyTime.
        return (String) super.get("applyuserguid");
    }
    public void setApplyUserGuid(String applyuserguid) {
        super.set("applyuserguid", applyuserguid);
    }

}
