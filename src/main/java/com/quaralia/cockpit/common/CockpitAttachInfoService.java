/*
 * Fetches attachment records through a FrameAttachInfoNewService9 and reduces each one to a JSON
 * object holding only its attachGuid and attachFileName. The constructors choose how that service
 * reaches its data: the default, a DAO, a data source name or a DataSourceConfig. Every public
 * lookup passes its result list to the private getAttachInfoData(List), which builds the array.
 */
package com.quaralia.cockpit.common;

import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 附件获取
 */
public class CockpitAttachInfoService implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Each constructor sets this field and the setter can replace it. All lookups read through it,
     * so a setter call changes where later lookups get their data.
     */
    private FrameAttachInfoNewService9 frameAttachInfoNewService9 = null;

    public CockpitAttachInfoService() {
        this.frameAttachInfoNewService9 = new FrameAttachInfoNewService9();
    }

    // 构造注入
    public CockpitAttachInfoService(ICommonDao dao) {
        this.frameAttachInfoNewService9 = new FrameAttachInfoNewService9(dao);
    }

    public CockpitAttachInfoService(String dataSourceName) {
        this.frameAttachInfoNewService9 = new FrameAttachInfoNewService9(dataSourceName);
    }

    public CockpitAttachInfoService(DataSourceConfig dataSourceConfig) {
        this.frameAttachInfoNewService9 = new FrameAttachInfoNewService9(dataSourceConfig);
    }


    /**
     * Wraps the single detail lookup in a list so it shares the same JSON conversion. A guid with
     * no record gives an empty array, not null.
     */
    public JSONArray getAttachInfoDataByAttachGuid(String attachGuid, boolean del) {
        List<FrameAttachInfo> list = new ArrayList<>();
        FrameAttachInfo attachInfo = this.frameAttachInfoNewService9.getAttachInfoDetail(attachGuid);
        if (attachInfo != null) {
            list.add(attachInfo);
        }
        return getAttachInfoData(list);
    }

    /**
     * Null or empty input gives an empty JSONArray, so callers never receive null. Two records
     * give [{"attachGuid":…,"attachFileName":…},{…}] in list order.
     */
    private JSONArray getAttachInfoData(List<FrameAttachInfo> list) {
        JSONArray array = new JSONArray();
        if (list != null && list.size() > 0) {
            for (FrameAttachInfo attachInfo : list) {
                JSONObject attach = new JSONObject();
                attach.put("attachGuid", attachInfo.getAttachGuid());
                attach.put("attachFileName", attachInfo.getAttachFileName());
                array.add(attach);
            }
        }
        return array;
    }


    /**
     * 获取列表附件
     *
     * @param clientGuid
     * @param del
     * @return
     */
    public JSONArray getAttachInfoDataByClientGuid(String clientGuid, boolean del) {
        return this.getAttachInfoData(this.frameAttachInfoNewService9.getAttachInfoList(clientGuid));
    }

    /**
     * 根据业务类型与外键获取更多的附件信息
     *
     * @param clientGuid
     * @param clientTag
     * @return
     */
    public JSONArray getAttachInfoData(String clientGuid, String clientTag) {
        // Passes clientTag along with clientGuid to the list lookup. The output has the same shape
        // as the other lookups.
        return this.getAttachInfoData(this.frameAttachInfoNewService9.getAttachInfoList(clientGuid, clientTag));
    }

    /**
     * 根据业务类型与外键获取更多的附件信息
     *
     * @return
     */
    public JSONArray getAttachInfoData(String clientGuid, String clientTag, String clientInfo) {
        return this.getAttachInfoData(this.frameAttachInfoNewService9.getAttachInfoList(clientGuid, clientTag, clientInfo));
    }

    public FrameAttachInfoNewService9 getFrameAttachInfoNewService9() {
        return frameAttachInfoNewService9;
    }

    public void setFrameAttachInfoNewService9(FrameAttachInfoNewService9 frameAttachInfoNewService9) {
        this.frameAttachInfoNewService9 = frameAttachInfoNewService9;
    }
}
