package com.quaralia.frame.service.attach.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's attachment lookups over frame_attachinfo, and deletion by the
 * object the attachments belong to. Lists are in upload order.
 */
public class FrameAttachInfoNewService9
{
    private final ICommonDao dao;

    public FrameAttachInfoNewService9() {
        this.dao = CommonDao.getInstance();
    }

    public FrameAttachInfoNewService9(ICommonDao dao) {
        this.dao = dao;
    }

    /** By data source name: the only named data source is the frame one. */
    public FrameAttachInfoNewService9(String dataSourceName) {
        this();
    }

    public FrameAttachInfoNewService9(DataSourceConfig config) {
        this.dao = CommonDao.getInstance(config);
    }

    public FrameAttachInfo getAttachInfoDetail(String attachGuid) {
        return dao.find("select * from frame_attachinfo where attachguid = ?", FrameAttachInfo.class, attachGuid);
    }

    public List<FrameAttachInfo> getAttachInfoList(String clientGuid) {
        return getAttachInfoList(clientGuid, null, null);
    }

    /** A blank tag matches every tag. */
    public List<FrameAttachInfo> getAttachInfoList(String clientGuid, String clientTag) {
        return getAttachInfoList(clientGuid, clientTag, null);
    }

    /** A blank tag or info matches every one. */
    public List<FrameAttachInfo> getAttachInfoList(String clientGuid, String clientTag, String clientInfo) {
        String sql = "select * from frame_attachinfo where cliengguid = ?";
        List<Object> args = new ArrayList<>();
        args.add(clientGuid);
        if (clientTag != null && !clientTag.isEmpty()) {
            sql += " and cliengtag = ?";
            args.add(clientTag);
        }
        if (clientInfo != null && !clientInfo.isEmpty()) {
            sql += " and clienginfo = ?";
            args.add(clientInfo);
        }
        return dao.findList(sql + " order by uploaddatetime, attachguid", FrameAttachInfo.class, args.toArray());
    }

    public FrameAttachStorage getAttachStorageDetail(String attachGuid) {
        FrameAttachInfo info = getAttachInfoDetail(attachGuid);
        return info == null ? null : new FrameAttachStorage(info, AttachServiceImpl.fileOf(attachGuid));
    }

    public List<FrameAttachStorage> getAttachStorageListByClientGuid(String clientGuid) {
        List<FrameAttachStorage> list = new ArrayList<>();
        for (FrameAttachInfo info : getAttachInfoList(clientGuid)) {
            list.add(new FrameAttachStorage(info, AttachServiceImpl.fileOf(info.getAttachGuid())));
        }
        return list;
    }

    /** Deletes every attachment of the object, records and files. */
    public void deleteAttachByClientGuid(String clientGuid) {
        for (FrameAttachInfo info : getAttachInfoList(clientGuid)) {
            dao.execute("delete from frame_attachinfo where attachguid = ?", info.getAttachGuid());
            AttachServiceImpl.fileOf(info.getAttachGuid()).delete();
        }
    }
}
