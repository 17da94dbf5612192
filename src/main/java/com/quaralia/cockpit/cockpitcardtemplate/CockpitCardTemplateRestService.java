/*
 * Serves the card template management screen. getCardList pages through templates filtered by
 * keyword, status and the caller's organisation scope, checks that each template's icon exists
 * under the deployed web app's images folder (savePic writes any missing one from the template's
 * stored attachment), and returns the page as JSON text with a total count. start and pause switch
 * a template's status between "1" and "0", delete removes one template, sort writes new order
 * numbers, and getImgDataUrl returns one template's icon path and card settings. Each method that
 * returns ReturnData catches any exception and reports it through OtherSystemsError and the
 * exception message instead of throwing.
 */
package com.quaralia.cockpit.cockpitcardtemplate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.cockpit.common.CodeDic;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 驾驶舱卡片模版相关的服务
 * 
 */
public class CockpitCardTemplateRestService {

    private ICommonDao dao = CommonDao.getInstance();

    private CockpitCardTemplateJSService templateService = new CockpitCardTemplateJSService();

    /**
     * 获取卡片数据
     * 
     * @param receiveData
     * @return
     * @throws Exception
     * 
     */
    public ReturnData getCardList(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        FrameRoleService9 roleservice = new FrameRoleService9();
        try {
            // On Windows a path such as /C:/app/ becomes C:/app/ by dropping the leading slash.
            // savePic repeats the same step, so both compute the same folder.
            String path = ClassPathUtil.getDeployWarPath();
            String os = System.getProperty("os.name");
            if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                path = path.substring(1);
            }
            // pageIndex is zero-based: the offset passed to listAll is pageIndex * pageSize, so
            // page 2 with size 10 starts at row 20. Non-numeric values raise
            // NumberFormatException, which the catch turns into an error result.
            int pageIndex = Integer.parseInt(receiveData.getParam("pageIndex"));
            int pageSize = Integer.parseInt(receiveData.getParam("pageSize"));
            CockpitCardTemplateJS cardTmplate = new CockpitCardTemplateJS();

            cardTmplate.setChartName(receiveData.getParam("keyword"));
            cardTmplate.setStatus(receiveData.getParam("type"));
            System.out.println(UserSession.getInstance().getUserGuid());
            System.out.println(UserSession.getInstance().getOuGuid());

            String userguid = UserSession.getInstance().getUserGuid();
            String ouguids = "";
            // Admins are not restricted. Other users holding either named role are limited to the
            // organisations listed for their own OU, and everyone else sees only templates whose
            // createou is their OU.
            if (!UserSession.getInstance().isAdmin()) {
                if (roleservice.isExistUserRoleName(userguid, "驾驶舱管理员")
                        || roleservice.isExistUserRoleName(userguid, "运营人员")) {
                    List<FrameOu> ouList = new FrameOuService9().listOUByGuid(UserSession.getInstance().getOuGuid(), 4);
                    // If the OU lookup returns nothing, ouguids stays empty and is still set on
                    // the filter bean.
                    if (ouList != null && !ouList.isEmpty()) {
                        ouguids = getOuGuids(ouList);
                    }
                    cardTmplate.set("ouguids", ouguids);
                } else {
                    cardTmplate.setCreateou(UserSession.getInstance().getOuGuid());
                }
            }

            List<CockpitCardTemplateJS> tlist = templateService.listAll(pageIndex * pageSize, pageSize, cardTmplate);
            JSONArray tArray = new JSONArray();
            for (CockpitCardTemplateJS tmpl : tlist) {
                // 若本地没有文件夹，则写入文件夹
                String picPath = path + "frame/pages/eianalysemis/cockpit/cockpitcard/images/" + tmpl.getRowguid()
                        + "/" + tmpl.getChartIcon();
                // The icon is cached on disk per template guid and is fetched from attachment
                // storage only when this file is missing.
                File file = new File(picPath);
                if (!file.exists()) {
                    savePic(tmpl);
                }
                JSONObject tObject = new JSONObject();
                // The img path is relative to the page and points into the same images folder that
                // the existence check above uses.
                tObject.put("img", "../cockpitcard/images/" + tmpl.getRowguid() + "/" + tmpl.getChartIcon());
                tObject.put("name", tmpl.getChartName());
                // Only status "1" counts as enabled; any other value, including null, is reported
                // as disable.
                tObject.put("status", ("1".equals(tmpl.getStatus()) ? "enable" : "disable"));
                tObject.put("guid", tmpl.getRowguid());
                tObject.put("ordernum", tmpl.getOrderNum());

                tArray.add(tObject);
            }

            // The total uses the same filter bean as the page query, so it counts all matching
            // templates, not just this page.
            ret.putUserData("total", templateService.countAll(cardTmplate));
            ret.putUserData("result", tArray.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        return ret;
    }

    /**
     * Joins OU guids as quoted, comma-separated text: OUs A and B first build ,'A','B', and
     * dropping the first comma gives 'A','B'. An empty list yields '' so the text is never blank.
     */
    public String getOuGuids(List<FrameOu> oulist) {
        StringBuilder ouGuids = new StringBuilder();
        for (FrameOu ou : oulist) {
            ouGuids.append(",'" + ou.getOuguid() + "'");
        }
        if (StringUtil.isNotBlank(ouGuids.toString())) {
            return ouGuids.toString().substring(1);
        }
        else {
            return "''";
        }

    }

    /**
     * Writes the first attachment stored under the template's guid to images/<guid>/<chart icon>
     * in the deployed app. With no attachments nothing is written, so getCardList tries again on
     * its next call.
     */
    private void savePic(CockpitCardTemplateJS dataBean) {
        FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
        List<FrameAttachStorage> attaches = frameAttachInfoNewService
                .getAttachStorageListByClientGuid(dataBean.getRowguid());
        if (attaches != null && !attaches.isEmpty()) {
            // 若本地没有文件夹，则写入文件夹
            String path = ClassPathUtil.getDeployWarPath();
            String os = System.getProperty("os.name");
            if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                path = path.substring(1);
            }
            path += "frame/pages/eianalysemis/cockpit/cockpitcard/images/" + dataBean.getRowguid() + "/";
            byte[] picContent = FileManagerUtil.getContentFromInputStream(attaches.get(0).getContent());
            String fileName = dataBean.getChartIcon();
            String filepath = path + fileName;
            // The file is created ahead of writing. A failure here is only printed, and the write
            // below still runs.
            File file = FileManagerUtil.createFile(filepath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileManagerUtil.writeContentToFile(path, fileName, picContent);
            try {
                // The attachment stream is closed only after its bytes have been read and written.
                attaches.get(0).getContent().close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启用驾驶舱卡片模版
     * 
     * @param receiveData
     * @return
     * @throws Exception
     * 
     */
    public ReturnData start(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String id = receiveData.getParam("id");
            // A guid with no template is ignored, yet the result still reports success; pause
            // behaves the same way.
            CockpitCardTemplateJS tmpl = templateService.getCockpitCardTemplateJSByRowguid(id);
            if (tmpl != null) {
                tmpl.setStatus("1");
                templateService.update(tmpl);
            }
            ret.putUserData("result", "保存成功");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        return ret;
    }

    /**
     * 禁用驾驶舱卡片模版
     * 
     * @param receiveData
     * @return
     * @throws Exception
     * 
     */
    public ReturnData pause(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String id = receiveData.getParam("id");
            CockpitCardTemplateJS tmpl = templateService.getCockpitCardTemplateJSByRowguid(id);
            if (tmpl != null) {
                // getCardList reads any status other than "1" as disabled, and "0" is the value
                // written here.
                tmpl.setStatus("0");
                templateService.update(tmpl);
            }
            ret.putUserData("result", "保存成功");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        return ret;
    }

    /**
     * 删除驾驶舱卡片模版
     * 
     * @param receiveData
     * @return
     * @throws Exception
     * 
     */
    public ReturnData delete(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String id = receiveData.getParam("id");
            // The guid is passed straight to deleteByRowguid, and the result text reports success
            // whenever no exception is thrown.
            templateService.deleteByRowguid(id);
            ret.putUserData("result", "删除成功");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        return ret;
    }

    /**
     * 调整驾驶舱卡片模版显示顺序
     * 
     * @param receiveData
     * @return
     * @throws Exception
     * 
     */
    public ReturnData sort(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            // data is a JSON array such as [{"id":"g1","order":"3"}]. Each entry becomes a bean
            // holding only rowguid and orderNum, which is then passed to update.
            String data = receiveData.getParam("data");
            JSONArray tmplArray = JSONArray.parseArray(data);
            for (int i = 0; i < tmplArray.size(); i++) {
                JSONObject tmplObject = tmplArray.getJSONObject(i);
                CockpitCardTemplateJS tmpl = new CockpitCardTemplateJS();

                tmpl.setRowguid(tmplObject.getString("id"));
                // A non-numeric order throws and stops the loop. Entries before it have already
                // been passed to update, and the catch reports an error.
                tmpl.setOrderNum(Integer.parseInt(tmplObject.getString("order")));
                templateService.update(tmpl);
            }

            ret.putUserData("result", "保存成功");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        return ret;
    }

    /**
     * 获取对应的驾驶舱卡片模版的图片路径
     * 
     * @param receiveData
     * @return
     * @throws Exception
     * 
     */
    public ReturnData getImgDataUrl(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String modelguid = receiveData.getParam("modelguid");
            CockpitCardTemplateJS tmpl = templateService.getCockpitCardTemplateJSByRowguid(modelguid);
            JSONObject tObject = new JSONObject();
            // An unknown guid yields an empty JSON object "{}" rather than an error.
            if (tmpl != null) {
                tObject.put("img", "../cockpitcard/images/" + tmpl.getRowguid() + "/" + tmpl.getChartIcon());
                tObject.put("areaType", tmpl.getAreaType());
                tObject.put("infoCategoryNum", tmpl.getInfoCategoryNum());
                tObject.put("cardData", tmpl.getNormList());
            }
            ret.putUserData("result", tObject.toJSONString());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }

        return ret;
    }
}
