-- Seed rows of the config stand-in: every key the code reads through FrameConfigService9,
-- IConfigService(Internal) and ConfigUtil, with plain values for this machine. Keys naming an outside
-- HTTP server point at the program's own stand-in server under /outside/. The workflow guid keys
-- (COCKPIT_APPLY_*) are seeded with the workflow stand-in.

INSERT IGNORE INTO frame_config (configguid, configname, configvalue, description) VALUES
    ('cfg-labelAddress', 'labelAddress', 'http://127.0.0.1:8080/outside/label', '标签服务地址，调用时追加 /rest/portrait/...'),
    ('cfg-dxpRestUrl', 'dxpRestUrl', 'http://127.0.0.1:8080/outside/dxp', '数据交换平台接口地址'),
    ('cfg-dxpNodeGuid', 'dxpNodeGuid', 'dxp-node-local', '数据交换平台节点标识'),
    ('cfg-NORM_APITESTURL', 'NORM_APITESTURL', 'http://127.0.0.1:8080/outside/normapi', '指标接口测试地址，直接提交'),
    ('cfg-INTERMEDIATE_PLATFORM_URL', 'INTERMEDIATE_PLATFORM_URL', 'http://127.0.0.1:8080/outside/platform/', '中间平台地址，调用时追加 appinfo、transmit'),
    ('cfg-APPKEY', 'APPKEY', 'cockpit-appkey', '中间平台应用密钥'),
    ('cfg-SOURCEAPPGUID', 'SOURCEAPPGUID', 'cockpit-app', '中间平台来源应用标识'),
    ('cfg-xmAddress', 'xmAddress', 'http://127.0.0.1:8080/outside/sso', '单点登录服务地址，调用时追加 /token/get'),
    ('cfg-szjscAppid', 'szjscAppid', 'cockpit-appid', '单点登录应用标识'),
    ('cfg-szjscAppSecret', 'szjscAppSecret', 'cockpit-secret', '单点登录应用密钥'),
    ('cfg-esenMyjdbcpool', 'esenMyjdbcpool', 'http://127.0.0.1:8080/outside/esen', '亿信BI数据源接口地址，调用时追加 ?参数'),
    ('cfg-esenMaxActive', 'esenMaxActive', '20', '亿信BI最大连接数'),
    ('cfg-esenMaxWait', 'esenMaxWait', '60', '亿信BI最长等待时间(秒)'),
    ('cfg-esenLogLevel', 'esenLogLevel', 'INFO', '亿信BI日志级别'),
    ('cfg-eiAnalyseAddress', 'eiAnalyseAddress', 'http://127.0.0.1:8080', '本系统访问地址'),
    ('cfg-mgrUrl', 'mgrUrl', 'http://127.0.0.1:8080/frame/pages/eianalysemis/cockpit/index', '驾驶舱管理页面地址'),
    ('cfg-ADMINUSERGUID', 'ADMINUSERGUID', 'user-admin', '消息发送人(管理员)用户标识'),
    ('cfg-soa_local_appkey', 'soa_local_appkey', 'cockpit', '消息中心应用标识'),
    ('cfg-ShowDefaultFields', 'ShowDefaultFields', '1', '表结构列表显示默认字段'),
    ('cfg-attach_down_mode', 'attach_down_mode', 'openAuto', '附件下载方式'),
    ('cfg-cockpitIndexExport', 'cockpitIndexExport', 'true', '首页允许导出'),
    ('cfg-isShowModelSyncButton', 'isShowModelSyncButton', '1', '显示模型同步按钮'),
    ('cfg-logCountLimit', 'logCountLimit', '100', '作业日志显示条数'),
    ('cfg-maxWebinfoContentLength', 'maxWebinfoContentLength', '10000', '信息正文最大长度'),
    ('cfg-precisePushNormCount', 'precisePushNormCount', '5', '精准推送指标数'),
    ('cfg-saveDays', 'saveDays', '30', '指标历史数据保存天数'),
    ('cfg-maxDimNum', 'maxDimNum', '5', '指标最大维度数'),
    ('cfg-usermanage_ou_tree_rootname', 'usermanage_ou_tree_rootname', '所有部门', '部门树根节点名称');
