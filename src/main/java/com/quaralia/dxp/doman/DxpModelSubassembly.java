/*
 * Describes one component as a row of dxp_model_subassembly. It holds the plugin name, class path,
 * small and regular icons, url, introduction, group, order, an enabled flag and a maximum number
 * of input links. Most getters cast the raw value from get, while getEnable goes through
 * getBoolean. Each setter stores its argument under the same key its getter reads.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;

/**
 * dxp模型-组件实体类
 */
@Entity(table = "dxp_model_subassembly", id = "rowguid")
public class DxpModelSubassembly extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String getRowGuid()
    {
        return (String)super.get("rowGuid");
    }

    public void setRowGuid(String rowGuid)
    {
        super.set("rowGuid", rowGuid);
    }

    public String getPluginName()
    {
        return (String)super.get("pluginName");
    }

    public void setPluginName(String pluginName)
    {
        super.set("pluginName", pluginName);
    }

    public String getClassPath()
    {
        // The key is classpath in lower case, while the accessor names use ClassPath; the getter
        // and setter both use the same key.
        return (String)super.get("classpath");
    }

    public void setClassPath(String classpath)
    {
        super.set("classpath", classpath);
    }

    public String getIconSmall()
    {
        return (String)super.get("iconsmall");
    }

    public void setIconSmall(String iconsmall)
    {
        super.set("iconsmall", iconsmall);
    }

    public String getIcon()
    {
        return (String)super.get("icon");
    }

    public void setIcon(String icon)
    {
        super.set("icon", icon);
    }

    public String getUrl()
    {
        return (String)super.get("url");
    }

    public void setUrl(String url)
    {
        super.set("url", url);
    }

    public String getIntroduce()
    {
        return (String)super.get("introduce");
    }

    public void setIntroduce(String introduce)
    {
        super.set("introduce", introduce);
    }

    public String getGroupguid()
    {
        return (String)super.get("groupguid");
    }

    public void setGroupguid(String groupguid)
    {
        super.set("groupguid", groupguid);
    }

    public Integer getOrderNum()
    {
        return (Integer)super.get("orderNum");
    }

    public void setOrderNum(Integer orderNum)
    {
        super.set("orderNum", orderNum);
    }

    /**
     * enable is the only flag here; it is written as a Boolean and read through getBoolean rather
     * than by a cast.
     */
    public void setEnable(Boolean enable)
    {
        super.set("enable", enable);
    }

    public Boolean getEnable()
    {
        return super.getBoolean("enable");
    }

    public void setMaxInputLinks(Integer maxinputlinks)
    {
        super.set("maxinputlinks", maxinputlinks);
    }

    /**
     * Direct Integer cast, so maxinputlinks must be stored as an Integer; this class applies no
     * limit to the number.
     */
    public Integer getMaxInputLinks()
    {
        return (Integer)super.get("maxinputlinks");
    }

}
