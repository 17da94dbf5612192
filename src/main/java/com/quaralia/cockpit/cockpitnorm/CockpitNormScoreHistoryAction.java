/*
 * Lists indicator score history records in a paged grid and sends one record's stored attachment
 * back as the response. authorize refuses non-admin users who are not the creator of the indicator
 * named by the "guid" parameter; otherwise it defers to the base check. getContent finds the
 * history row by "rowguid", loads its attachment storage and decides which file name to send. For
 * image files the name is dropped when the download mode is "openAuto". It then streams the
 * content and closes the stream afterwards.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormScoreHistory;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormScoreHistoryService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.image.ImageUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormscorehistoryaction")
@Scope("request")
public class CockpitNormScoreHistoryAction extends CockpitBaseAction
{

    private CockpitNormScoreHistoryService     historyService               = new CockpitNormScoreHistoryService();

    private FrameAttachInfoNewService9               frameAttachInfoNewService   = new FrameAttachInfoNewService9();

    private DataGridModel<CockpitNormScoreHistory> model;

    @Override
    public void pageLoad() {

    }

    @Override
    public String authorize(String cmd) {
        // A missing guid, an unknown indicator or a blank creator skips the ownership check and
        // falls through to the base authorization.
        String guid = getRequestParameter("guid");
        // 非管理员只能操作自己创建的指标

        CockpitNorm info = cockpitNormService.getNormByGuid(guid);
        if (info != null && StringUtil.isNotBlank(info.getCreateUserGuid())
                && !userSession.isAdmin() && !userSession.getUserGuid().equals(info.getCreateUserGuid())) {

            return "此账号无权限操作";
        }
        return super.authorize(cmd);
    }

    public DataGridModel<CockpitNormScoreHistory> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNormScoreHistory>() {

                @Override
                public List<CockpitNormScoreHistory> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Sort arguments are ignored; all records are paged by first and pageSize, and
                    // the total comes from a separate count.
                    List<CockpitNormScoreHistory> list = historyService.getAll(first, pageSize);
                    int count = historyService.getAllCount();
                    setRowCount(count);
                    return list;
                }

            };
        }
        return model;
    }

    public void getContent() throws Exception {
        String rowguid = getRequestParameter("rowguid");
        CockpitNormScoreHistory history = historyService.getHistoryByRowguid(rowguid);
        String attachGuid = "";
        if (history != null) {
            attachGuid = history.getAttachGuid();
        }
        FrameAttachStorage attachStorage = frameAttachInfoNewService.getAttachStorageDetail(attachGuid);
        if (attachStorage != null) {
            String contentType = attachStorage.getContentType();
            String name = attachStorage.getAttachFileName();

            // A non-blank image type, judged from the file name, makes the download-mode setting
            // apply.
            String imageType = ImageUtil.getImageType(name);
            if (StringUtil.isNotBlank(imageType)) {
                String auto = getRequestParameter("attach_down_mode");
                if (StringUtil.isBlank(auto)) {
                    // A mode given in the request takes precedence over the system configuration
                    // value.
                    auto = (new FrameConfigService9()).getFrameConfigValue("attach_down_mode");
                }
                if (StringUtil.isNotBlank(auto) && auto.equalsIgnoreCase("openAuto")) {
                    name = null;
                }
            }
            if (name != null) {
                // 转义文件名中的%和+，避免解码时出错
                name = name.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                name = name.replaceAll("\\+", "%2B");
                name = URLDecoder.decode(name, "utf-8");
            }

            InputStream content = attachStorage.getContent();
            try {
                sendRespose(content, name, contentType);
            }
            finally {
                // The stream is closed even when sending throws; a failure while closing is only
                // printed.
                try {
                    if (content != null) {
                        content.close();
                    }
                }
                catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
    }
}
