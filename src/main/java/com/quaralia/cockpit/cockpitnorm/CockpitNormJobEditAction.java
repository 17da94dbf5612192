/*
 * Backs the page that edits a cockpit norm's job schedule and keeps the stored norm in step with
 * its xxl-job entry. pageLoad reads the guid and resolves the module labels, then caches those
 * labels in view data so postbacks reuse them. getDataBean loads the existing norm, or builds a
 * new one whose generated row guid is kept in view data. save first calls updateXxlJobInfo, and it
 * inserts or updates the norm and writes an operation log only when that call returns an empty
 * message. authorize limits access to the norm's creator or an admin whenever a creator is
 * recorded.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.sysconf.code.service.CodeItemsService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.util.CronUtil;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.eianalyse.task.service.EiAnalyseXxlJobUtil;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.sdk.EpointJobClient;
import com.quaralia.util.EpointJobUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormjobeditaction")
@Scope("request")
public class CockpitNormJobEditAction extends CockpitBaseAction
{
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Scheduler client fetched once per instance; updateXxlJobInfo uses it to find, start and stop
     * jobs.
     */
    private EpointJobClient jobClient = EpointJobUtil.getJobClient();
    /**
     * 编辑功能dataBean
     */
    private CockpitNorm dataBean;

    /**
     * 主键
     */
    private String rowguid;
    // 操作人和操作对应的模块名称，用于记录操作日志
    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // This guid picks the save path: blank means add, otherwise edit.
        rowguid = getRequestParameter("guid");
        // Called on every load so that on the first load a new norm's generated guid is stored in
        // view data before any postback needs it.
        getDataBean();

        if (!isPostback()) {
            // Drops the query string so the lookup matches the registered module URL, e.g.
            // "x/edit.html?guid=1" becomes "x/edit.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "指标工厂-自建指标-作业配置";
                moduleUrl = url;
                subsystem_type = "指标工厂-自建指标-作业配置";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Postbacks read back the values stored on the first load instead of querying the
            // module again.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    @Override
    public String authorize(String cmd) {
        String guid = this.getRequestParameter("guid");
        // An unknown or blank guid gives null here, and then only the base class check applies.
        CockpitNorm info = cockpitNormService.getNormByGuid(guid);
        if (info != null && StringUtil.isNotBlank(info.getCreateUserGuid())) {
            // A non-admin passes only when they created the norm.
            if (!userSession.isAdmin() && !userSession.getUserGuid().equals(info.getCreateUserGuid())) {
                return "此账号无权限操作";
            }
        }
        return super.authorize(cmd);
    }

    public String save() {
        String msg = "";
        // Add path; dataBean carries the guid generated in getDataBean.
        if (StringUtil.isBlank(rowguid)) {
            dataBean.setLastupdatetime(new Date());
            // Scheduler sync runs first, and any non-empty message aborts the save before anything
            // is written.
            msg = updateXxlJobInfo(dataBean.getRowguid(), "添加");
            if (StringUtil.isNotBlank(msg)) {
                return msg;
            }
            cockpitNormService.insert(dataBean);
            insertOperateLog("增加",
                    subsystem_type,
                    "添加了指标作业:" + getDataBean().getNormname(),
                    "cockpit_norm",
                    null,
                    moduleName,
                    moduleUrl);
            return "作业添加成功,作业将按照配置的时间间隔开始执行,请至指标执行记录里面查看!";
        }

        // Edit path, in the same order: if the scheduler update fails, the stored norm stays
        // unchanged.
        msg = updateXxlJobInfo(dataBean.getRowguid(), "修改");
        if (StringUtil.isNotBlank(msg)) {
            return msg;
        }
        cockpitNormService.update(dataBean);
        insertOperateLog("修改",
                subsystem_type,
                "修改了指标作业:" + getDataBean().getNormname(),
                "cockpit_norm",
                null,
                moduleName,
                moduleUrl);
        return "修改成功!";
    }

    /**
     * 更新或修改作业
     * 
     * @param rowguid 指标主键
     * @param operateType 操作类型，用于提示信息
     */
    private String updateXxlJobInfo(String rowguid, String operateType) {
        // The job id comes from the stored record, while the schedule comes from the submitted
        // dataBean.
        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(rowguid);
        if (cockpitNorm != null) {
            String xxlJobId = cockpitNorm.getXxlJobId();
            // A norm with no recorded job id is rejected without calling the scheduler.
            if (StringUtil.isBlank(xxlJobId)) {
                return "作业" + operateType + "失败，指标已接入xxl-job，请联系管理员处理历史数据！";
            }

            ReturnT<JobInfoVO> xxlJobReturn = jobClient.findJob(xxlJobId);
            if (xxlJobReturn.getCode() == ReturnT.SUCCESS_CODE) {
                // A tasktiming of "0" stops the job; any other value rebuilds the cron from
                // dataBean and restarts the job.
                if (!"0".equals(dataBean.getTasktiming())) {
                    // 作业执行
                    JobInfoVO xxlJobInfo = xxlJobReturn.getContent();
                    try {
                        String cron = CronUtil.getCronByCockpitNorm(dataBean);
                        // Keeps the job's description, handler and parameter, and replaces only
                        // the cron and the updater name.
                        new EiAnalyseXxlJobUtil().updateXxlJob(xxlJobId,
                                xxlJobInfo.getJobDesc(),
                                cron,
                                xxlJobInfo.getExecutorHandler(),
                                xxlJobInfo.getExecutorParam(),
                                userSession.getDisplayName());
                        // 重启任务
                        ReturnT<?> res = jobClient.startJob(xxlJobId);
                        // An empty string is the success signal that save checks.
                        if (res.getCode() == ReturnT.SUCCESS_CODE) {
                            return "";
                        }
                        return "作业" + operateType + "失败，请联系管理员！";
                    }
                    catch (RuntimeException e) {
                        e.printStackTrace();
                        return "作业" + operateType + "失败，" + e.getMessage();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return "作业" + operateType + "失败，请联系管理员！";
                    }
                }
                // 停止作业
                else {
                    // Stopping succeeds only if the scheduler returns the success code.
                    ReturnT<?> res = jobClient.stopJob(xxlJobId);
                    if (res.getCode() != ReturnT.SUCCESS_CODE) {
                        return "作业" + operateType + "失败，请联系管理员！";
                    }
                    return "";
                }
            }
            else {
                return "指标信息获取异常，请联系管理员！" + "(" + xxlJobReturn.getMsg() + ")";
            }
        }
        else {
            // The norm has no stored row for this guid.
            return "指标信息获取异常，请联系管理员！";
        }

    }

    /**
     * Copies each item of the "定时任务" code list into an option with the same text and value.
     */
    public List<SelectItem> getTaskType() {
        List<SelectItem> items = new ArrayList<SelectItem>();
        CodeItemsService9 codeItemsService9 = new CodeItemsService9();
        List<CodeItems> codeitems = codeItemsService9.listCodeItemsByCodeName("定时任务");
        for (CodeItems codeitem : codeitems) {
            SelectItem item = new SelectItem();
            item.setText(codeitem.getItemText());
            item.setValue(codeitem.getItemValue());
            items.add(item);
        }
        return items;
    }

    public List<SelectItem> getWeekDayCombobox() {
        // Option values 0 to 6 match array indexes, so 0 is Sunday and 6 is Saturday.
        String[] items = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        List<SelectItem> result = new ArrayList<SelectItem>();
        for (int i = 0; i < items.length; i++) {
            result.add(new SelectItem(Integer.valueOf(i), items[i]));
        }
        return result;
    }

    public CockpitNorm getDataBean() {
        // Built at most once per request.
        if (dataBean == null) {
            if (StringUtil.isNotBlank(rowguid)) {
                dataBean = cockpitNormService.getNormByGuid(rowguid);
            }
            else {
                // On the first load a random UUID is stored here; later postbacks rebuild an empty
                // bean that has the same guid, so the add path keeps a stable key.
                String misrowguid = super.getViewData("misrowguid");
                if (StringUtil.isBlank(misrowguid)) {
                    dataBean = new CockpitNorm();
                    dataBean.setRowguid(UUID.randomUUID().toString());
                    super.addViewData("misrowguid", dataBean.getRowguid());
                }
                else {
                    dataBean = new CockpitNorm();
                    dataBean.setRowguid(misrowguid);
                }
            }
        }
        return dataBean;
    }

    public void setDataBean(CockpitNorm dataBean) {
        this.dataBean = dataBean;
    }
}
