/*
 * Holds fixed string codes, each paired with a Chinese display label, along with two table names,
 * comparison operator symbols and a list separator. Most code sets appear as pairs of _VALUE and
 * _NAME string constants, and nested enums carry the same kind of pair as a key field and a value
 * field. Every enum offers getKeyByValue and getValueByKey, which scan values() in declaration
 * order with exact String.equals and return "" when nothing matches, so a code can be turned into
 * its label and back without a map. Nothing here changes after class loading, and no call order is
 * needed. A key means something only relative to the set that reads it, since "1" recurs across
 * nearly every set.
 */
package com.quaralia.cockpit.util;

/**
 * Each code set is a value constant paired with its display name. Several sets are also given as
 * enums, and those must keep the same key-label pairs as the constants.
 */
public class CockpitConstant {

    /**
     * Table names are kept as plain strings, so a rename here must match the database table.
     */
    public static final String ZBK_TABLE_NORM_RESULT = "cockpit_norm_result"; //指标结果表
    /**
     * Both table names share the cockpit_ prefix but are separate literals, so renaming one table
     * leaves the other constant untouched.
     */
    public static final String ZBK_TABLE_WARNING_RESULT = "cockpit_warning_result"; //预警结果表

    // 计算方式（1=普通配置 2=高级配置 3=API配置 4=建模 5=标签）
    public static final String CONFIGTYPE_COMMON_VALUE = "1";
    /**
     * Each _NAME sits directly after its _VALUE, which makes the pair easy to check against
     * ConfigTypeEnum, for example "1" with 普通 here and NORMAL("1", "普通") there.
     */
    public static final String CONFIGTYPE_COMMON_NAME = "普通";
    public static final String CONFIGTYPE_HIGH_VALUE = "2";
    public static final String CONFIGTYPE_HIGH_NAME = "高级";
    public static final String CONFIGTYPE_API_VALUE = "3";
    /**
     * The label API is the same text as the matching enum constant name in ConfigTypeEnum, but the
     * code itself is still "3", not "API".
     */
    public static final String CONFIGTYPE_API_NAME = "API";
    public static final String CONFIGTYPE_MODEL_VALUE = "4";
    public static final String CONFIGTYPE_MODEL_NAME = "建模";
    /**
     * Key "5" is 标签 here, the same text ConfigTypeEnum.TAGS uses, while ConfigTypeEnumNew labels
     * "5" 标签计算, so ConfigTypeEnumNew.getKeyByValue("标签") returns "".
     */
    public static final String CONFIGTYPE_TAGS_VALUE = "5";
    public static final String CONFIGTYPE_TAGS_NAME = "标签";

    // 指标类型（1=单值指标 2=多值指标 4=列表指标 5=动态指标）
    public static final String NORMTYPE_SINGLE_VALUE = "1";
    public static final String NORMTYPE_SINGLE_NAME = "单值指标";
    public static final String NORMTYPE_SEVERAL_VALUE = "2";
    public static final String NORMTYPE_SEVERAL_NAME = "多值指标";
    /**
     * Belongs to the norm type set despite its MULTI_ prefix, and "4" matches LIST in both
     * NormTypeEnum and NormTypeEnumNew.
     */
    public static final String MULTI_LISTNORM_VALUE = "4";
    public static final String MULTI_LISTNORM_NAME = "列表指标";
    /**
     * The Java name is KYLIN here and in NormTypeEnum but DYNAMIC in NormTypeEnumNew, yet all
     * three give "5" the label 动态指标, so choosing one over another changes only the identifier, not
     * the code or the text.
     */
    public static final String NORMTYPE_KYLIN_VALUE = "5";
    public static final String NORMTYPE_KYLIN_NAME = "动态指标";

    // 数据公开状态
    public static final String NORM_COMMON = "1";// 公用
    /**
     * Only codes exist for this set; the labels 公用 and 自定义 appear solely in trailing comments, so
     * nothing here turns "1" or "2" back into text.
     */
    public static final String NORM_ADVANCED = "2";// 自定义

    // 字典
    public static final String CODEMAIN_NORMDOMAIN_NAME = "指标分类";

    // 状态
    public static final String STATUS_ENABLED_VALUE = "1";
    public static final String STATUS_ENABLED_NAME = "启用";
    public static final String STATUS_DISABLED_VALUE = "0";
    public static final String STATUS_DISABLED_NAME = "禁用";

    // 是/否
    public static final String STATUS_YES_VALUE = "1";
    /**
     * The yes/no set reuses the enabled/disabled codes "1" and "0" and differs only in label, so
     * the same "1" reads as 启用 or 是 depending on which pair the reader applies.
     */
    public static final String STATUS_YES_NAME = "是";
    public static final String STATUS_NO_VALUE = "0";
    public static final String STATUS_NO_NAME = "否";

    // 聚合方式（1=sum 2=count 3=avg 4=max 5=min）
    public static final String GROUPBYTYPE_SUM_VALUE = "1";
    /**
     * Labels put the SQL aggregate keyword before the Chinese note, matching GroupTypeEnum pair
     * for pair; if a _NAME here were reworded, passing it to GroupTypeEnum.getKeyByValue would
     * return "".
     */
    public static final String GROUPBYTYPE_SUM_NAME = "sum(求和)";
    public static final String GROUPBYTYPE_COUNT_VALUE = "2";
    public static final String GROUPBYTYPE_COUNT_NAME = "count(计数)";
    public static final String GROUPBYTYPE_AVG_VALUE = "3";
    public static final String GROUPBYTYPE_AVG_NAME = "avg(求平均)";
    public static final String GROUPBYTYPE_MAX_VALUE = "4";
    public static final String GROUPBYTYPE_MAX_NAME = "max(取最大)";
    public static final String GROUPBYTYPE_MIN_VALUE = "5";
    public static final String GROUPBYTYPE_MIN_NAME = "min(取最小)";

    // 时间周期（1=年  2=月  3=周  4=日）
    public static final String TIMEWINDOW_YEAR_VALUE = "1";
    /**
     * Codes run from the longest period to the shortest, "1" 年 through "4" 日, and while each code
     * is a single digit the strings sort in the same order as the numbers.
     */
    public static final String TIMEWINDOW_YEAR_NAME = "年";
    public static final String TIMEWINDOW_MONTH_VALUE = "2";
    public static final String TIMEWINDOW_MONTH_NAME = "月";
    public static final String TIMEWINDOW_WEEK_VALUE = "3";
    public static final String TIMEWINDOW_WEEK_NAME = "周";
    public static final String TIMEWINDOW_DAY_VALUE = "4";
    public static final String TIMEWINDOW_DAY_NAME = "日";

    // 统计方式 统计选项（1=本年 2=本月 3=本周 4=本日 5=近一周 6=近一月 7=近三月 8=近半年 9=近一年）
    public static final String STATISTICSCYCLE_YEAR_VALUE = "1";
    /**
     * Keys "1" to "4" follow the TIMEWINDOW_* order: 本年, 本月, 本周 and 本日 carry the same codes as 年,
     * 月, 周 and 日 there.
     */
    public static final String STATISTICSCYCLE_YEAR_NAME = "本年";
    public static final String STATISTICSCYCLE_MONTH_VALUE = "2";
    public static final String STATISTICSCYCLE_MONTH_NAME = "本月";
    public static final String STATISTICSCYCLE_WEEK_VALUE = "3";
    public static final String STATISTICSCYCLE_WEEK_NAME = "本周";
    public static final String STATISTICSCYCLE_DAY_VALUE = "4";
    public static final String STATISTICSCYCLE_DAY_NAME = "本日";
    /**
     * The rolling spans are listed shortest first, 近一周 at "5" up to 近一年 at "9", the reverse of the
     * calendar periods above, which run from year down to day.
     */
    public static final String STATISTICSCYCLE_NEARWEEK_VALUE = "5";
    public static final String STATISTICSCYCLE_NEARWEEK_NAME = "近一周";
    public static final String STATISTICSCYCLE_NEARMONTH_VALUE = "6";
    public static final String STATISTICSCYCLE_NEARMONTH_NAME = "近一月";
    public static final String STATISTICSCYCLE_NEARTHREEMONTH_VALUE = "7";
    public static final String STATISTICSCYCLE_NEARTHREEMONTH_NAME = "近三月";
    public static final String STATISTICSCYCLE_NEARHALFYEAR_VALUE = "8";
    public static final String STATISTICSCYCLE_NEARHALFYEAR_NAME = "近半年";
    public static final String STATISTICSCYCLE_NEARYEAR_VALUE = "9";
    public static final String STATISTICSCYCLE_NEARYEAR_NAME = "近一年";

    // 排序方式 sortorder
    public static final String SORTORDER_ASC_VALUE = "asc";
    /**
     * Values are lower case and String.equals is case sensitive, so "ASC" or "Desc" match neither
     * constant.
     */
    public static final String SORTORDER_ASC_NAME = "升序";
    public static final String SORTORDER_DESC_VALUE = "desc";
    public static final String SORTORDER_DESC_NAME = "降序";

    // 预警类型
    public static final String WARNINGTYPE_DB_VALUE = "1";
    public static final String WARNINGTYPE_DB_NAME = "对标预警";
    public static final String WARNINGTYPE_ZX_VALUE = "2";
    public static final String WARNINGTYPE_ZX_NAME = "纵向预警";
    public static final String WARNINGTYPE_HX_VALUE = "3";
    public static final String WARNINGTYPE_HX_NAME = "横向预警";

    /**
     * Sub-kinds of the 纵向 and 横向 warning types. These values are short words rather than digits.
     */
    public static final String WARNINGTYPE_ZX_TB_VALUE = "tb";
    public static final String WARNINGTYPE_ZX_TB_NAME = "同比";
    /**
     * tb and hb carry the ZX_ prefix of 纵向 type "2", and up and down carry the HX_ prefix of 横向
     * type "3"; nothing in this class ties a sub-kind to its parent type except these names.
     */
    public static final String WARNINGTYPE_ZX_HB_VALUE = "hb";
    public static final String WARNINGTYPE_ZX_HB_NAME = "环比";
    public static final String WARNINGTYPE_HX_UP_VALUE = "up";
    public static final String WARNINGTYPE_HX_UP_NAME = "上升";
    public static final String WARNINGTYPE_HX_DOWN_VALUE = "down";
    public static final String WARNINGTYPE_HX_DOWN_NAME = "下降";

    // 计算类型
    public static final String COMPUTETYPE_DENGYU = "=";
    /**
     * Each value is the operator text itself with no _NAME partner; ">=" and "<=" begin with ">"
     * and "<", so only a whole-string comparison tells them apart from the one-character
     * operators.
     */
    public static final String COMPUTETYPE_BUDENGYU = "!=";
    public static final String COMPUTETYPE_DAYU = ">";
    public static final String COMPUTETYPE_XIAOYU = "<";
    public static final String COMPUTETYPE_DAYUDY = ">=";
    public static final String COMPUTETYPE_XIAOYUDY = "<=";

    // 分隔符
    public static final String GUIDS_SPLIT = ";";

    // 互动
    public static final String NORM_OPERATETYPE_SEARCH_VALUE = "1";
    public static final String NORM_OPERATETYPE_SEARCH_NAME = "浏览";
    public static final String NORM_OPERATETYPE_LIKE_VALUE = "2";
    public static final String NORM_OPERATETYPE_LIKE_NAME = "点赞";
    public static final String NORM_OPERATETYPE_COLLECT_VALUE = "3";
    public static final String NORM_OPERATETYPE_COLLECT_NAME = "收藏";
    public static final String NORM_OPERATETYPE_COMMENT_VALUE = "4";
    public static final String NORM_OPERATETYPE_COMMENT_NAME = "评论";
    public static final String NORM_OPERATETYPE_SUBSCRIBE_VALUE = "5";
    public static final String NORM_OPERATETYPE_SUBSCRIBE_NAME = "订阅";
    /**
     * Cancelling a subscription is its own code "6" rather than a variant of "5", and its label
     * differs from 订阅 only by the 取消 prefix.
     */
    public static final String NORM_OPERATETYPE_CANCELSUBSCRIBE_VALUE = "6";
    public static final String NORM_OPERATETYPE_CANCELSUBSCRIBE_NAME = "取消订阅";
    /**
     * Page visits and the catch-all use "98" and "99", well apart from the interaction codes "1"
     * to "6".
     */
    public static final String NORM_OPERATETYPE_VISITCOCKPIT_VALUE = "98";
    public static final String NORM_OPERATETYPE_VISITCOCKPIT_NAME = "访问数字看板";
    public static final String NORM_OPERATETYPE_OTHER_VALUE = "99";
    public static final String NORM_OPERATETYPE_OTHER_NAME = "其它";
    /**
     * Display text only; no code value is paired with it.
     */
    public static final String NORM_OPERATETYPE_DEFAULT_NAME = "--";

    // 平台 PLATETYPE（1=小程序 2=H5）
    public static final String PLATETYPE_APP_VALUE = "1";
    /**
     * The header comment names the platforms 小程序 and H5, but the display labels are 小程序ID and
     * H5链接, so any shown text comes from these constants rather than the header.
     */
    public static final String PLATETYPE_APP_NAME = "小程序ID";
    public static final String PLATETYPE_H5_VALUE = "2";
    public static final String PLATETYPE_H5_NAME = "H5链接";

    // 图表类型 charttype（1=折线图 2=柱状图 3=雷达图 4=仪表盘 5=自定义）
    public static final String CHARTTYPE_ZXT_VALUE = "1";
    /**
     * Chart codes "1" to "4" are fixed chart kinds and "5" is 自定义; card type "2" below is also
     * labelled 自定义, so the same word sits on different codes in the two sets.
     */
    public static final String CHARTTYPE_ZXT_NAME = "折线图";
    public static final String CHARTTYPE_ZZT_VALUE = "2";
    public static final String CHARTTYPE_ZZT_NAME = "柱状图";
    public static final String CHARTTYPE_LDT_VALUE = "3";
    public static final String CHARTTYPE_LDT_NAME = "雷达图";
    public static final String CHARTTYPE_YBP_VALUE = "4";
    public static final String CHARTTYPE_YBP_NAME = "仪表盘";
    public static final String CHARTTYPE_ZDY_VALUE = "5";
    public static final String CHARTTYPE_ZDY_NAME = "自定义";

    // 图表形式 cardtype（1=Echarts图表 2=自定义(单值指标方式) 3=自定义(组合方式)）
    public static final String CARDTYPE_ECHARTS_VALUE = "1";
    /**
     * Card codes "2" and "3" are both custom forms, told apart only by the bracketed text 单值指标方式
     * or 组合方式 in their labels.
     */
    public static final String CARDTYPE_ECHARTS_NAME = "ECHARTS图表";
    public static final String CARDTYPE_ZDY_VALUE = "2";
    public static final String CARDTYPE_ZDY_NAME = "自定义(单值指标方式)";
    public static final String CARDTYPE_ZH_VALUE = "3";
    public static final String CARDTYPE_ZH_NAME = "自定义(组合方式)";
    
    // 看板指标job状态
    public static final String COCKPIT_JOB_SUCCESS_VALUE = "1";
    /**
     * Only two job outcomes are defined, success "1" and failure "2"; there is no "0" or pending
     * code in this set.
     */
    public static final String COCKPIT_JOB_SUCCESS_NAME = "执行成功";
    public static final String COCKPIT_JOB_FAIL_VALUE = "2";
    public static final String COCKPIT_JOB_FAIL_NAME = "执行失败";

    //大小屏模式
    public static final String COCKPIT_BIG_VALUE = "1";
    /**
     * Code "1" covers both medium and large screens under one label, and "2" is the small screen.
     */
    public static final String COCKPIT_BIG_NAME = "中大屏";
    public static final String COCKPIT_SMALL_VALUE = "2";
    public static final String COCKPIT_SMALL_NAME = "小屏";
    
    //指标类型枚举
    public enum NormTypeEnum {
        /**
         * Key 5 is labelled 动态指标 here, the same as NORMTYPE_KYLIN_NAME, so getKeyByValue
         * maps that label back to "5". No type has key "3".
         */
        SINGLE("1", "单值指标"), SEVERAL("2", "多值指标"),LIST("4", "列表指标"),KYLIN("5","动态指标");
        /**
         * key holds the code and value the display label; both are assigned only in the
         * constructor and nothing in the enum reassigns them, so each constant's pair stays fixed.
         */
        private String key;
        private String value;

        NormTypeEnum(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Linear scan in declaration order; the first entry whose label equals the argument wins.
         * A null argument or an unknown label returns "", never null, so callers must test for ""
         * rather than for null.
         */
        public static String getKeyByValue(String value) {
            // values() returns a fresh copy of the constants array on every call, so each lookup
            // allocates and scans it; with four entries that is at most four comparisons.
            for (NormTypeEnum enumDemo : values()) {
                // equals is called on the constant's own label, not on the argument, which is why
                // a null argument yields false here instead of throwing a NullPointerException.
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * Keys are compared as exact strings. "01" or " 1" do not match "1", and null or unknown
         * keys return "".
         */
        public static String getValueByKey(String key) {
            // Example: getValueByKey("4") checks "1" and "2", then matches LIST on the third entry
            // and returns 列表指标; getValueByKey("3") falls through all four and returns "".
            for (NormTypeEnum enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }

    }

    //聚合方式枚举
    public enum GroupTypeEnum {
        /**
         * Labels include the SQL function name followed by a Chinese note, e.g. sum(求和). A reverse
         * lookup needs that whole string, so "sum" alone returns "".
         */
        SUM("1", "sum(求和)"), COUNT("2", "count(计数)"),AVG("3", "avg(求平均)"),
		/**
		 * MAX and MIN take keys "4" and "5", so the key order sum, count, avg, max, min is the
		 * same as in GROUPBYTYPE_*.
		 */
		MAX("4", "max(取最大)"),MIN("5", "min(取最小)");
        
        /**
         * Same shape as NormTypeEnum: a fixed code and label per constant, read through the
         * getters and the two static scans.
         */
        private String key;
        private String value;

        GroupTypeEnum(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Example: getKeyByValue("count(计数)") matches COUNT on the second entry and returns "2",
         * while "count" or "COUNT(计数)" return "" because only the exact full label matches.
         */
        public static String getKeyByValue(String value) {
            for (GroupTypeEnum enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * Example: getValueByKey("5") scans past SUM, COUNT, AVG and MAX and returns min(取最小) from
         * the last entry.
         */
        public static String getValueByKey(String key) {
            for (GroupTypeEnum enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }
    }

    //计算方式
    public enum ConfigTypeEnum {
    	/**
    	 * Keys and labels match the CONFIGTYPE_* constants one for one. getValueByKey("2") gives
    	 * 高级, and the enum constant for it is named SQL.
    	 */
    	NORMAL("1", "普通"), SQL("2", "高级"),API("3", "API"), MODEL("4", "建模"), TAGS("5", "标签");
        private String key;
        private String value;

        ConfigTypeEnum(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * getKeyByValue("高级") returns "2" here, while ConfigTypeEnumNew has no 高级 label and gives
         * "" for the same call.
         */
        public static String getKeyByValue(String value) {
            for (ConfigTypeEnum enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * getValueByKey("4") returns 建模 here; the same key in ConfigTypeEnumNew returns "" because
         * that set has no "4".
         */
        public static String getValueByKey(String key) {
            for (ConfigTypeEnum enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }
    }

    //时间周期
    public enum TimeWindowEnum {
      /**
       * Keys match the TIMEWINDOW_* constants, from "1"=年 down to "4"=日.
       */
      YEAR("1", "年"),MONTH("2", "月"),WEEK("3", "周"),DAY("4", "日");
        private String key;
        private String value;

        TimeWindowEnum(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Example: getKeyByValue("周") returns "3", while the two-character 本周 returns "" here
         * since it is a StatisticsEnum label.
         */
        public static String getKeyByValue(String value) {
            for (TimeWindowEnum enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * Key "2" gives 月 here and 本月 in StatisticsEnum, so the same code reads differently
         * depending on which of the two enums is asked.
         */
        public static String getValueByKey(String key) {
            for (TimeWindowEnum enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }
    }

    //统计方式
    public enum StatisticsEnum {
        /**
         * Keys 1 to 4 are the current calendar period, and 5 to 9 are rolling spans counted back.
         * Order and keys match the STATISTICSCYCLE_* constants.
         */
        YEAR("1", "本年"),
        MONTH("2", "本月"),
        WEEK("3", "本周"),
        DAY("4", "本日"),
        NEARWEEK("5", "近一周"),
        NEARMONTH("6", "近一月"),
        NEARTHREEMONTH("7", "近三月"),
        NEARHALFYEAR("8", "近半年"),
        NEARYEAR("9", "近一年")
        ;
        private String key;
        private String value;

        StatisticsEnum(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * With nine entries a scan may compare up to nine labels; getKeyByValue("近三月") matches the
         * seventh entry and returns "7".
         */
        public static String getKeyByValue(String value) {
            for (StatisticsEnum enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * getValueByKey("10") returns "" because keys stop at "9" and are compared as whole
         * strings rather than as numbers.
         */
        public static String getValueByKey(String key) {
            for (StatisticsEnum enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }
    }
    
    //预警类型枚举
    public enum WarningTypeEnum {
        /**
         * Keys match WARNINGTYPE_DB/ZX/HX_VALUE. The tb/hb and up/down sub-kinds are plain
         * constants with no enum of their own.
         */
        DB("1", "对标预警"),
        ZX("2", "纵向预警"),
        HX("3", "横向预警");
        private String key;
        private String value;

        WarningTypeEnum(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Labels include the trailing 预警, so getKeyByValue("纵向") returns "" while
         * getKeyByValue("纵向预警") returns "2".
         */
        public static String getKeyByValue(String value) {
            for (WarningTypeEnum enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * The sub-kind codes such as "tb" or "up" are not keys here, so getValueByKey("tb")
         * returns "".
         */
        public static String getValueByKey(String key) {
            for (WarningTypeEnum enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }
    }
    
    //栏目状态枚举
    public enum ColumnStatusEnum {
    	/**
    	 * Keys step by 10 ("10" to "50"), and the lookups compare strings exactly, so "1" or "100"
    	 * resolve to "".
    	 */
    	CG("10", "草稿"),
        DSH("20", "待审核"),
        SHBTG("30", "审核不通过"),
        QY("40", "启用"),
        TY("50", "停用");
        private String key;
        private String value;

        ColumnStatusEnum(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Example: getKeyByValue("启用") returns "40" here, while STATUS_ENABLED_VALUE pairs the
         * same label with "1".
         */
        public static String getKeyByValue(String value) {
            for (ColumnStatusEnum enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * getValueByKey("30") passes CG and DSH and returns 审核不通过 from the third entry.
         */
        public static String getValueByKey(String key) {
            for (ColumnStatusEnum enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }
    }
    
    //项目来源类型
    public enum ProjectSourceTypeEnum {
    	/**
    	 * Source kinds of a project. Keys run "1" to "3" and unknown keys resolve to "".
    	 */
    	ZJ("1", "自建"),
        YY("2", "引用"),
        JL("3", "级联");
        private String key;
        private String value;

        ProjectSourceTypeEnum(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * getKeyByValue("级联") returns "3"; the three labels are distinct, so each reverse lookup
         * has exactly one answer.
         */
        public static String getKeyByValue(String value) {
            for (ProjectSourceTypeEnum enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        public static String getValueByKey(String key) {
            for (ProjectSourceTypeEnum enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }
    }
    
    //红灯状态
    public enum RedLightStatusEnum {
    	/**
    	 * Keys start at "0" for NORMAL, so a stored "0" is a real status here and not a missing
    	 * value.
    	 */
    	NORMAL("0", "正常"),
        FINISH("1", "办结"),
        OVERDUE("2", "超期"),
        BACKOUT("3", "撤销");
        private String key;
        private String value;

        RedLightStatusEnum(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * The label 办结 resolves to "1" here and to "2" in ApplyStatusEnum, since each scan sees
         * only its own constants.
         */
        public static String getKeyByValue(String value) {
            for (RedLightStatusEnum enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * getValueByKey("0") returns 正常 from the first entry, and getValueByKey("4") returns ""
         * because keys end at "3".
         */
        public static String getValueByKey(String key) {
            for (RedLightStatusEnum enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }
    }
    
    //申请状态
    public enum ApplyStatusEnum {
    	/**
    	 * FINISH shares the label 办结 with RedLightStatusEnum.FINISH but has key "2" rather than
    	 * "1". Labels can only be reversed within one enum.
    	 */
    	DRAFT("0", "草稿"),
        APPLYING("1", "审核中"),
        FINISH("2", "办结"),
        RETURN("3", "退回"),
        REFUSE("4", "拒绝");
        private String key;
        private String value;

        ApplyStatusEnum(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * The label 草稿 maps to "0" here, while ColumnStatusEnum maps the same label to "10".
         */
        public static String getKeyByValue(String value) {
            for (ApplyStatusEnum enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * getValueByKey("3") returns 退回; keys run "0" to "4" with no gaps, so any other code gives
         * "".
         */
        public static String getValueByKey(String key) {
            for (ApplyStatusEnum enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }

    }
    
    //指标类型新
    public enum NormTypeEnumNew {
    	/**
    	 * Same keys as NormTypeEnum, with key 5 named DYNAMIC. Both enums label "5" as 动态指标, so
    	 * either reverse-maps that label to "5".
    	 */
    	SINGLE("1", "单值指标"), SEVERAL("2", "多值指标"),LIST("4", "列表指标"),DYNAMIC("5","动态指标");
        private String key;
        private String value;

        NormTypeEnumNew(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Example: getKeyByValue("列表指标") returns "4", the same answer NormTypeEnum gives, because
         * the two enums carry identical key-label pairs.
         */
        public static String getKeyByValue(String value) {
            for (NormTypeEnumNew enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * getValueByKey("3") returns "" just as in NormTypeEnum, since neither set defines key
         * "3".
         */
        public static String getValueByKey(String key) {
            for (NormTypeEnumNew enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }

    }
    
    //计算方式新
    public enum ConfigTypeEnumNew {
    	/**
    	 * This set keeps key "1" but drops "2" and "4" and adds "6". Key "5" now means 标签计算 under
    	 * the name SQL, which is the key ConfigTypeEnum gives TAGS, while ConfigTypeEnum.SQL is
    	 * key "2". The same stored key can resolve to different labels depending on which enum
    	 * reads it.
    	 */
    	NORMAL("1", "规则计算"), SQL("5", "标签计算"),API("3", "接口计算"), CUSTOM("6", "自定义");
        private String key;
        private String value;

        ConfigTypeEnumNew(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Example: getKeyByValue("自定义") returns "6", but getKeyByValue("普通") returns "" even
         * though key "1" exists, because this set labels "1" 规则计算.
         */
        public static String getKeyByValue(String value) {
            for (ConfigTypeEnumNew enumDemo : values()) {
                if (enumDemo.getValue().equals(value)) {
                    return enumDemo.getKey();
                }
            }
            return "";
        }

        /**
         * getValueByKey("5") returns 标签计算 here, and getValueByKey("2") or getValueByKey("4")
         * return "" since this set defines neither key.
         */
        public static String getValueByKey(String key) {
            for (ConfigTypeEnumNew enumDemo : values()) {
                if (enumDemo.getKey().equals(key)) {
                    return enumDemo.getValue();
                }
            }
            return "";
        }
    }
}
