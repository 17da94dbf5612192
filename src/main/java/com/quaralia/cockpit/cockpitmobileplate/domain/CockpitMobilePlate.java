/*
 * Row model for the cockpit_mobile_plate table. Each getter and setter reads or writes one named
 * value through the inherited BaseEntity get and set calls, so the class keeps no fields of its
 * own. The @Entity annotation ties it to the table and names rowGuid as the key that the service's
 * insert and update depend on.
 */
package com.quaralia.cockpit.cockpitmobileplate.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * rowGuid is declared as the id, so a valid value must be set before the service inserts this
 * entity.
 */
@Entity(table = "cockpit_mobile_plate", id = "rowGuid")
public class CockpitMobilePlate extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * 功能说明：Guid	
     * 参数及返回值说明：
     * @return
     */
    public String getRowGuid() {
        return (String) super.get("rowGuid");

    }

    public void setRowGuid(String rowGuid) {
        super.set("rowGuid", rowGuid);
    }

    /**
     * 功能说明：项目Guid	
     * 参数及返回值说明：
     * @return
     */
    public String getProjectGuid() {
        return (String) super.get("projectGuid");

    }

    public void setProjectGuid(String projectGuid) {
        super.set("projectGuid", projectGuid);
    }

    /**
     * 功能说明：板块名称	
     * 参数及返回值说明：
     * @return
     */
    public String getPlateName() {
        return (String) super.get("plateName");

    }

    public void setPlateName(String plateName) {
        super.set("plateName", plateName);
    }

    /**
     * 功能说明：排序	
     * 参数及返回值说明：
     * @return
     */
    public Integer getOrderNum() {
        // Uses getInt rather than a String cast, so the sort value comes back as an Integer; the
        // service orders plates by the ordernum column.
        return super.getInt("orderNum");

    }

    public void setOrderNum(Integer orderNum) {
        super.set("orderNum", orderNum);
    }

    /**
     * 功能说明：备注	
     * 参数及返回值说明：
     * @return
     */
    public String getRemark() {
        return (String) super.get("remark");

    }

    public void setRemark(String remark) {
        super.set("remark", remark);
    }

    /**
     * 功能说明：状态（0,1）	
     * 参数及返回值说明：
     * @return
     */
    public String getStatus() {
        // Status is kept as text; the service's enabled-plate query selects rows with status 1.
        return (String) super.get("status");
    }

    public void setStatus(String Status) {
        super.set("status", Status);
    }

    /**
     * 功能说明：创建用户Guid	
     * 参数及返回值说明：
     * @return
     */
    public String getCreateUserGuid() {
        return (String) super.get("createUserGuid");

    }

    public void setCreateUserGuid(String createUserGuid) {
        super.set("createUserGuid", createUserGuid);
    }

    /**
     * 功能说明： 所属单位Guid
     * 参数及返回值说明：
     * @return
     */
    public String getBelongOuGuid() {
        return (String) super.get("belongOuGuid");

    }

    public void setBelongOuGuid(String belongOuGuid) {
        super.set("belongOuGuid", belongOuGuid);
    }

    /**
     * 功能说明：接口对应代码
     * 参数及返回值说明：
     * @return
     */
    public String getApiCode() {
        // Stored under the all-lowercase key "apicode", unlike the camelCase keys above; the
        // service's apicode queries use the same column name.
        return (String) super.get("apicode");

    }

    public void setApiCode(String apicode) {
        super.set("apicode", apicode);
    }
}
