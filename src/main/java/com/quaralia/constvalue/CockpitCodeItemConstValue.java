package com.quaralia.constvalue;

/**
 * 目录项常量值
 */
public class CockpitCodeItemConstValue {
    /**
     * 督办状态
     */
    public static final String COCKPIT_SUPERVISE_STATUS = "督办-督办状态";
    /**
     * 办理类型
     */
    public static final String COCKPIT_SUPERVISE_HANDLETYPE = "督办-办理类型";

}
