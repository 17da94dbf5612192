/*
 * Shared error texts for ReturnData descriptions. toReturnData matches the first three by
 * repeating their text as literals, so editing PARAM_ERROR, TOKEN_ERROR or LOGIN_ERROR here drops
 * their 415, 403 and 401 codes to 0.
 */
package com.quaralia.cockpit.common;

public class ErrorDescription
{
    public static final String PARAM_ERROR = "输入参数不合法";
    public static final String TOKEN_ERROR = "token验证失败！";
    public static final String LOGIN_ERROR = "用户未登录！";
    public static final String FORMAT_ERROR = "格式不正确！";
    public static final String EXCEPT_ERROR = "异常错误！";
    public static final String NOREMAIN_ERROR = "当前指标暂未维护,请联系移动驾驶舱管理维护人员进行维护！";
    public static final String USER_NOT_FOUND_ERROR = "未查询到此用户";
    public static final String ZB_NOT_INPUT_ERROR = "indicatorNames 参数不能为空";
    public static final String USERID_NOT_INPUT_ERROR = "userId 参数不能为空";
    public static final String OU_NOT_FOUND_ERROR = "未查询到此部门";

}
