/*
 * Serves category and information data for a cockpit front end: each public handler reads
 * parameters from ReceiveData, queries the category or detail services, and puts the result into
 * ReturnData as a JSON string under a fixed key. Any exception in a handler is caught and reported
 * as OtherSystemsError with the exception message, while a failed lookup by number or id returns
 * early with NoExistStatus. The info list and detail handlers both build attachment URLs from
 * attachPath and pick one .mp4 attachment per item. They read that video's length from the
 * deployed file through getVideoTime, which locates the deployment folder with getPath.
 */
package com.quaralia.cockpit.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.mis.CommonService;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.common.CodeDic;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import it.sauronsoftware.jave.Encoder;
import it.sauronsoftware.jave.MultimediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Handlers hold no request state, so one instance can serve successive calls; the only shared data
 * are the service objects and the URL prefix below.
 */
public class CockpitRestWebinfoService extends CommonService
{
    private Logger log = Logger.getLogger(CockpitRestWebinfoService.class);
    private CockpitInfoCategoryService cateservice = new CockpitInfoCategoryService();
    private CockpitInfoDetailService service = new CockpitInfoDetailService();
    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
    /**
     * URL prefix to which an attachment guid is appended to form a download link, e.g. attachPath
     * + "abc" ends in "attachGuid=abc"; used for images, attachment lists and videos alike.
     */
    private static String attachPath = "/rest/attachAction/getContent?isCommondto=true&attachGuid=";

    /**
     * Returns every category from the category service, ignoring any request parameters, as an
     * array of guid, name and order number under the key "result".
     */
    public ReturnData getWebinfoCategoryList(ReceiveData receiveData) {
        ReturnData ret = new ReturnData();
        try {
            List<CockpitInfoCategory> catelist = cateservice.getWebinfoCategoryList();
            JSONArray resultArray = new JSONArray();
            for (CockpitInfoCategory result  : catelist) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("categoryguid", result.getRowguid());      //主题标识
                resultObject.put("categoryname", result.getCategoryName());              //名称
                resultObject.put("ordernum", result.getOrderNum());              //排序码
                resultArray.add(resultObject);
            }
            // The array is stored as its JSON text rather than as an object, so callers must parse
            // the "result" string again.
            ret.putUserData("result", resultArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    public ReturnData getWebinfoInfomationList(ReceiveData receiveData) {
        ReturnData ret = new ReturnData();
        try {
            // A blank or absent categoryguid is rejected before any query, so the service is never
            // asked for an empty key.
            String categoryguid = receiveData.getParam("categoryguid");
            if(StringUtils.isBlank(categoryguid)){
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数categoryguid");
                return ret;
            }
            List<CockpitInfoDetail> list = service.getWebinfoInfomationListByCategoryguid(categoryguid);
            JSONArray resultArray = new JSONArray();
            for (CockpitInfoDetail result  : list) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("infoguid", result.getRowguid());              //信息标识
                resultObject.put("title", result.getTitle());                   //标题
                resultObject.put("content", result.getContent());               //内容
                // Only the date part of the publish time is kept here, unlike the detail handler,
                // which also returns the time of day.
                resultObject.put("pubtime", EpointDateUtil.convertDate2String(result.getPubTime(),"yyyy-MM-dd"));              //发布时间
                resultObject.put("ordernum", result.getOrderNum());              //排序码
                resultArray.add(resultObject);
            }
            ret.putUserData("result", resultArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Lists the direct children of a category looked up by its number, or of the empty parent guid
     * when no number is given, and marks each child as leaf or not.
     */
    public ReturnData getCategoryList(ReceiveData receiveData){
        ReturnData ret = new ReturnData();
        try {
            // isContainsKey is checked first so an absent key falls through to the empty-parent
            // branch instead of reaching getParam.
            String categorynum = receiveData.isContainsKey("parentCategory")?receiveData.getParam("parentCategory"):"";

            List<CockpitInfoCategory> catelist = new ArrayList<>();
            if (StringUtil.isNotBlank(categorynum)) {
                // The request carries a category number, but children are stored by parent guid,
                // so the number is resolved to a row first; an unknown number stops with
                // NoExistStatus.
                CockpitInfoCategory parentCate = cateservice.getCategoryByNum(categorynum);
                if (parentCate == null) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                    ret.setDescription("不存在分类号"+categorynum);
                    return ret;
                }
                catelist = cateservice.getCateListByParentguid(parentCate.getRowguid());
            }else{
                catelist = cateservice.getCateListByParentguid("");
            }

            JSONArray resultArray = new JSONArray();
            for (CockpitInfoCategory result  : catelist) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("cateNum", result.getCategoryNum());      //主题号
                resultObject.put("cateName", result.getCategoryName());              //名称
                resultObject.put("orderNum", result.getOrderNum());              //排序码
                // isLeaf costs one extra child query per listed category; a category with no
                // children of its own is reported as a leaf.
                resultObject.put("isLeaf", cateservice.getCateListByParentguid(result.getRowguid()).isEmpty());
                resultArray.add(resultObject);
            }
            ret.putUserData("cateList", resultArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Returns one page of information items, filtered by category number, type and title, plus the
     * total match count for paging.
     */
    public ReturnData getInfoList(ReceiveData receiveData){
        ReturnData ret = new ReturnData();
        try {
            String cateNum = receiveData.isContainsKey("cateNum")?receiveData.getParam("cateNum"):"";
            String currentPageIndex = receiveData.getParam("currentPageIndex");
            String pageSize = receiveData.getParam("pageSize");
            // Converts the 1-based page index into a row offset: page 3 with pageSize 10 gives (3
            // - 1) * 10 = 20. A missing or non-numeric page index or size throws
            // NumberFormatException, which the catch turns into OtherSystemsError.
            int first = (Integer.parseInt(currentPageIndex) - 1) * Integer.parseInt(pageSize);
            // Absent infoType defaults to "0" and absent title to an empty string; these values go
            // unchanged to both the list and count queries.
            String infoType = receiveData.isContainsKey("infoType")?receiveData.getParam("infoType"):"0";
            String title = receiveData.isContainsKey("title")?receiveData.getParam("title"):"";

            // An empty categuid is passed on when no category number is given, so the category
            // filter is left to the service.
            String categuid = "";
            if(StringUtil.isNotBlank(cateNum)){
                CockpitInfoCategory cate = cateservice.getCategoryByNum(cateNum);
                if (cate == null) {
                    ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                    ret.setDescription("不存在分类号"+cateNum);
                    return ret;
                }
                categuid = cate.getRowguid();
            }

            JSONArray resultArray = new JSONArray();
            List<CockpitInfoDetail> infoList = service.getInfoListByCondition(categuid,first,Integer.parseInt(pageSize),infoType,title);
            for (CockpitInfoDetail info : infoList) {
                JSONObject infoObject = new JSONObject();
                infoObject.put("infoID", info.getRowguid());
                infoObject.put("title", info.getTitle());
                infoObject.put("infoType", info.getInfotype());
                infoObject.put("infoDate", EpointDateUtil.convertDate2String(info.getEditTime(),"yyyy-MM-dd HH:mm:ss"));
                infoObject.put("url", info.getUrl());
                // Image URLs are only built when a picture guid is set; otherwise an empty string
                // is returned rather than a bare prefix.
                infoObject.put("titleImgUrl", StringUtil.isNotBlank(info.getTitlepic())?attachPath+info.getTitlepic():"");
                infoObject.put("roundImgUrl", StringUtil.isNotBlank(info.getListpic())?attachPath+info.getListpic():"");
                // Video attachments are looked up under the item's row guid with "3" appended; the
                // detail handler uses the same key.
                List<FrameAttachInfo> attaches = frameAttachInfoNewService.getAttachInfoList(info.getRowguid()+"3");
                String videourl = "";
                String videopath = "";
                // Only the first attachment whose content type is exactly ".mp4" is used; the
                // break keeps later videos from overwriting it, and no match leaves both values
                // empty.
                for (FrameAttachInfo attachStorage : attaches) {
                    String type = attachStorage.getContentType();
                    if (".mp4".equals(type)) {
                        videourl = attachPath+attachStorage.getAttachGuid();
                        // The file path mirrors a folder layout under the deployed application:
                        // item guid, then attachment guid, then file name; getVideoTime reads the
                        // file from there.
                        videopath = getPath() + "frame/pages/eianalysemis/cockpit/webinfoattach/" + info.getRowguid() + "/" + attachStorage.getAttachGuid() + "/" + attachStorage.getAttachFileName();
                        break;
                    }
                }
                infoObject.put("videoUrl", videourl);
                // Duration is only probed when a video was found, which avoids a file read for
                // items without one.
                infoObject.put("videoTime",StringUtil.isNotBlank(videopath)?getVideoTime(videopath):"");
                resultArray.add(infoObject);
            }

            // The count uses the same filters as the page query but no offset or size, so it
            // reports all matching items.
            ret.putUserData("count", service.countInfoListByCondition(categuid,infoType,title));
            ret.putUserData("infoList", resultArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Builds the full record for one information item by its "infoId", resolving category, creator
     * and department names and listing attachment and video links.
     */
    public ReturnData getInfoDetail(ReceiveData receiveData){
        ReturnData ret = new ReturnData();
        try {
            String rowguid = receiveData.getParam("infoId");
            CockpitInfoDetail info = service.getWebinfoInfomation(rowguid);
            if (info == null) {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("信息id不存在");
                return ret;

            }
            JSONObject infoObject = new JSONObject();
            infoObject.put("infoID", info.getRowguid());
            infoObject.put("title", info.getTitle());
            infoObject.put("titletype", info.getTitletype());

            CockpitInfoCategory cate = cateservice.getWebinfoCategory(info.getCategoryGuid());
            // Missing related rows do not fail the request; the category, user and department each
            // fall back to a placeholder name.
            infoObject.put("category", cate==null?"未知主题":cate.getCategoryName());

            infoObject.put("infoType", info.getInfotype());
            infoObject.put("pubtime", EpointDateUtil.convertDate2String(info.getPubTime(),"yyyy-MM-dd HH:mm:ss"));
            infoObject.put("edittime", EpointDateUtil.convertDate2String(info.getEditTime(),"yyyy-MM-dd HH:mm:ss"));
            infoObject.put("status", info.getStatus());
            String content = info.getContent();
            log.info(content);
            if (content != null) {
                content = content.replaceAll("\\<img src=", "123"+getPath()+"/");
            }
            infoObject.put("content", info.getContent());
            infoObject.put("overview", info.getOverview());

            FrameUserService9 frameUserService9 = new FrameUserService9();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID",info.getCreateUserguid());
            infoObject.put("createuser", user==null?"未知用户":user.getDisplayName());
            infoObject.put("orderNum", info.getOrderNum());
            // The attach field holds comma-separated attachment guids; "a,b" becomes
            // [attachPath+"a", attachPath+"b"], and a blank field yields an empty array so the key
            // is always present.
            if(StringUtil.isNotBlank(info.getAttach())){
                String[] attaches = info.getAttach().split(",");
                JSONArray attachList = new JSONArray();
                for (int i = 0; i < attaches.length; i++) {
                    attachList.add(attachPath+attaches[i]);
                }
                infoObject.put("attach", attachList);
            }else{
                infoObject.put("attach", new JSONArray());
            }
            FrameOuService9 frameOuService9 = new FrameOuService9();
            FrameOu ou = frameOuService9.getOuByOuGuid(info.getCreateOuguid());
            infoObject.put("createou", ou==null?"未知部门":ou.getOuname());
            infoObject.put("url", info.getUrl());
            infoObject.put("titleImgUrl", StringUtil.isNotBlank(info.getTitlepic())?attachPath+info.getTitlepic():"");
            infoObject.put("roundImgUrl", StringUtil.isNotBlank(info.getListpic())?attachPath+info.getListpic():"");
            List<FrameAttachInfo> attaches = frameAttachInfoNewService.getAttachInfoList(info.getRowguid()+"3");
            String videourl = "";
            String videopath = "";
            for (FrameAttachInfo attachStorage : attaches) {
                String type = attachStorage.getContentType();
                if (".mp4".equals(type)) {
                    videourl = attachPath+attachStorage.getAttachGuid();
                    videopath = getPath() + "frame/pages/eianalysemis/cockpit/webinfoattach/" + info.getRowguid() + "/" + attachStorage.getAttachGuid() + "/" + attachStorage.getAttachFileName();
                    break;
                }
            }
            infoObject.put("videoUrl", videourl);
            infoObject.put("videoTime",StringUtil.isNotBlank(videopath)?getVideoTime(videopath):"");
            ret.putUserData("result", infoObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Reads a media file's length with the JAVE encoder and formats it as hh:mm:ss, returning an
     * empty string if the file cannot be read.
     */
    public String getVideoTime(String path) {
        File source = FileManagerUtil.createFile(path);
        Encoder encoder = new Encoder();
        String length = "";
        try {
            MultimediaInfo m = encoder.getInfo(source);
            // Duration comes in milliseconds and is truncated to whole seconds; 3725000 ms gives
            // 3725 s, so hour 1, minute 2, second 5 and the text "01:02:05".
            long ls = m.getDuration() / 1000;
            int hour = (int) (ls / 3600);
            int minute = (int) (ls % 3600) / 60;
            // Seconds are the remainder after removing full hours and minutes, equivalent to ls %
            // 60.
            int second = (int) (ls - hour * 3600 - minute * 60);
            // Each part is zero-padded to two digits; hours of 100 or more are written in full, so
            // the hour field can be wider than two characters.
            if (hour < 10) {
                length += "0" + hour + ":";
            }
            else {
                length += hour + ":";
            }
            if (minute < 10) {
                length += "0" + minute + ":";
            }
            else {
                length += minute + ":";
            }
            if (second < 10) {
                length += "0" + second;
            }
            else {
                length += second;
            }

        }
        catch (Exception e) {
            // Errors are only printed, so callers get "" for an unreadable or missing file instead
            // of an exception.
            e.printStackTrace();
        }
        return length;
    }
    /**
     * Returns the deployment directory of the web application, which the video paths above are
     * built on.
     */
    private String getPath()
    {
        String path = ClassPathUtil.getDeployWarPath();
        // The operating system name is checked so that a leading slash is only removed on Windows,
        // where a path such as "/C:/app/" would not resolve; other systems keep the slash.
        String os = System.getProperty("os.name");
        // Windows 下去掉路径开头的斜杠
        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

}
