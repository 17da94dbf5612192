package com.quaralia.constvalue;

/**
 * 系统中使用到的常量值
 */
public class CockpitCommonConstValue {
    /**
     * 成功
     */
    public static final String ADD_CALLBACK_SUCCESS = "success";
    /**
     * 成功删除！
     */
    public static final String ADD_CALLBACK_DELETE_SUCCESS = "成功删除！";
    /**
     * 保存成功！
     */
    public static final String ADD_CALLBACK_SAVE_SUCCESS = "保存成功！";
    /**
     * 错误
     */
    public static final String ADD_CALLBACK_ERROR = "error";

    /**
     * 未知
     */
    public static final String UNKNOWN = "UNKNOWN";
    /**
     * Oracle数据库
     */
    public static final String DATABASE_TYPE_ORACLE = "oracle";
    /**
     * Sql Server数据库
     */
    public static final String DATABASE_TYPE_SQLSERVER = "sqlsever";
    /**
     * Mysql数据库
     */
    public static final String DATABASE_TYPE_MYSQL = "mysql";

    /**
     * 年-月-日 小时:分钟
     */
    public static final String DATE_FORMART_MIN = "yyyy-MM-dd HH:mm";

    /**
     * 月-日 小时:分钟
     */
    public static final String DATE_FORMART_HOUT_MIN = "MM-dd HH:mm";

    /**
     * 年-月-日 时:分:秒
     */
    public static final String DATE_FORMART_HOUT_MIN_SEC = "yyyy-MM-dd HH:mm:ss";
}
