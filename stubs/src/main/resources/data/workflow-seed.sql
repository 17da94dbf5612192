-- Process definitions of the workflow engine stand-in, one for each review process the pages run.
-- Hooks are the @OutJarMethod names on the process's page bean. Operation types: 10 pass on,
-- 30 send back, 40 end without passing.
INSERT IGNORE INTO workflow_process (processguid, processname, beanname) VALUES
('wf-webinfo', '信息审核', 'webinfoworkflowaction'),
('wf-project-publish', '专题发布审核', 'cockpitprojectpublishdetailaction'),
('wf-cardresult', '卡片结果审核', 'cockpitmobilecardresultapplyworkflowaction'),
('wf-normresult', '指标结果审核', 'cockpitnormresultapplyworkflowaction'),
('wf-normapply', '指标申请', 'cockpitnormapplyworkflowaction'),
('wf-normlibrary-apply', '指标引用申请', 'cockpitnormlibraryapplyworkflowaction');

INSERT IGNORE INTO workflow_activity (activityguid, processguid, activityname, isstart, handleurl, handlermethod) VALUES
('wf-webinfo-submit', 'wf-webinfo', '信息提交', 1, 'frame/pages/eianalysemis/cockpit/webinfo/webinfoworkflow', NULL),
('wf-webinfo-check', 'wf-webinfo', '信息审核', 0, 'frame/pages/eianalysemis/cockpit/webinfo/webinfoworkflow', NULL),
('wf-project-publish-submit', 'wf-project-publish', '提交发布', 1, 'frame/pages/eianalysemis/cockpit/project/cockpitprojectpublishdetail', NULL),
('wf-project-publish-check', 'wf-project-publish', '专题审核', 0, 'frame/pages/eianalysemis/cockpit/project/cockpitprojectpublishdetail', 'getUser'),
('wf-cardresult-submit', 'wf-cardresult', '结果上报', 1, 'frame/pages/eianalysemis/cockpit/cockpitmobilecard/cockpitmobilecardresultapplyworkflow', NULL),
('wf-cardresult-check', 'wf-cardresult', '分管领导审核', 0, 'frame/pages/eianalysemis/cockpit/cockpitmobilecard/cockpitmobilecardresultapplyworkflow', 'getLeaderUser'),
('wf-normresult-submit', 'wf-normresult', '结果上报', 1, 'frame/pages/eianalysemis/cockpit/cockpitnormresultcheck/cockpitnormresultapplyworkflow', NULL),
('wf-normresult-check', 'wf-normresult', '分管领导审核', 0, 'frame/pages/eianalysemis/cockpit/cockpitnormresultcheck/cockpitnormresultapplyworkflow', 'getLeaderUser'),
('wf-normapply-submit', 'wf-normapply', '提交申请', 1, 'frame/pages/eianalysemis/cockpit/cockpitnorm/cockpitnormapplyworkflow', NULL),
('wf-normapply-check', 'wf-normapply', '创建人审核', 0, 'frame/pages/eianalysemis/cockpit/cockpitnorm/cockpitnormapplyworkflow', 'getCreateUser'),
('wf-normlibrary-apply-tj', 'wf-normlibrary-apply', '提交审核', 1, 'frame/pages/eianalysemis/cockpit/cockpitnormlibrary/cockpitnormlibraryapplyworkflow', NULL),
('wf-normlibrary-apply-sh', 'wf-normlibrary-apply', '管理员审核', 0, 'frame/pages/eianalysemis/cockpit/cockpitnormlibrary/cockpitnormlibraryapplyworkflow', 'getHandleUser');

INSERT IGNORE INTO workflow_activity_operation (operationguid, activityguid, operationname, operationtype, nextactivityguid, hookmethod, ordernum) VALUES
('wf-webinfo-submit-send', 'wf-webinfo-submit', '送下一步', 10, 'wf-webinfo-check', 'start', 1),
('wf-webinfo-check-pass', 'wf-webinfo-check', '通过', 10, NULL, 'finish', 1),
('wf-webinfo-check-nopass', 'wf-webinfo-check', '不通过', 40, NULL, 'reject', 2),
('wf-project-publish-submit-send', 'wf-project-publish-submit', '送下一步', 10, 'wf-project-publish-check', 'submitApply', 1),
('wf-project-publish-check-pass', 'wf-project-publish-check', '通过', 10, NULL, 'finishApply', 1),
('wf-project-publish-check-nopass', 'wf-project-publish-check', '不通过', 40, NULL, 'noPassApply', 2),
('wf-project-publish-check-stop', 'wf-project-publish-check', '停用', 40, NULL, 'stopApply', 3),
('wf-cardresult-submit-send', 'wf-cardresult-submit', '送下一步', 10, 'wf-cardresult-check', 'submitApply', 1),
('wf-cardresult-check-pass', 'wf-cardresult-check', '通过', 10, NULL, 'finishApply', 1),
('wf-cardresult-check-back', 'wf-cardresult-check', '退回', 30, 'wf-cardresult-submit', 'backApply', 2),
('wf-cardresult-check-nopass', 'wf-cardresult-check', '不通过', 40, NULL, 'noPassApply', 3),
('wf-normresult-submit-send', 'wf-normresult-submit', '送下一步', 10, 'wf-normresult-check', 'submitApply', 1),
('wf-normresult-check-pass', 'wf-normresult-check', '通过', 10, NULL, 'finishApply', 1),
('wf-normresult-check-back', 'wf-normresult-check', '退回', 30, 'wf-normresult-submit', 'backApply', 2),
('wf-normresult-check-nopass', 'wf-normresult-check', '不通过', 40, NULL, 'noPassApply', 3),
('wf-normapply-submit-send', 'wf-normapply-submit', '送下一步', 10, 'wf-normapply-check', NULL, 1),
('wf-normapply-check-pass', 'wf-normapply-check', '通过', 10, NULL, 'updateStatus', 1),
('wf-normapply-check-back', 'wf-normapply-check', '退回', 30, 'wf-normapply-submit', 'trunBack', 2),
('wf-normlibrary-apply-tj-send', 'wf-normlibrary-apply-tj', '送下一步', 10, 'wf-normlibrary-apply-sh', NULL, 1),
('wf-normlibrary-apply-sh-pass', 'wf-normlibrary-apply-sh', '送下一步', 10, NULL, NULL, 1),
('wf-normlibrary-apply-sh-back', 'wf-normlibrary-apply-sh', '退回', 30, 'wf-normlibrary-apply-tj', NULL, 2);

-- The guids of the reference-application process that the code reads from config
INSERT IGNORE INTO frame_config (configguid, configname, configvalue, description) VALUES
('cfg-cockpit-apply-processguid', 'COCKPIT_APPLY_PROCESSGUID', 'wf-normlibrary-apply', '指标引用申请流程'),
('cfg-cockpit-apply-activityguid-tj', 'COCKPIT_APPLY_ACTIVITYGUID_TJ', 'wf-normlibrary-apply-tj', '指标引用申请流程：提交审核活动'),
('cfg-cockpit-apply-activityguid-sh', 'COCKPIT_APPLY_ACTIVITYGUID_SH', 'wf-normlibrary-apply-sh', '指标引用申请流程：管理员审核活动'),
('cfg-cockpit-apply-operationguid', 'COCKPIT_APPLY_OPERATIONGUID', 'wf-normlibrary-apply-tj-send', '指标引用申请流程：提交审核的送下一步操作');
