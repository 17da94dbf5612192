/*
 * Backs a page that adds rows to the index_model_attach table along with uploaded attachments. On
 * the first load a new UUID becomes the attachment guid and is kept in view data. Postbacks read
 * that guid back, so the upload handler and the saved row share it. saveAndNew stamps a fresh row
 * guid and the attachment guid onto the bound record and inserts it. It then clears the record and
 * stores a new guid for the next entry.
 */
package com.quaralia.indexmodel.action;

import com.quaralia.basic.bizlogic.mis.CommonService;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.core.grammar.Record;

import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("indexmodeladdaction")
@Scope("request")
public class IndexModelAddAction extends BaseController
{
    /**
     * 公用查询服务
     */
    private CommonService service = new CommonService();

    /**
     * xx信息表model对象实例
     */
    private Record dataBean;

    /**
     * 附件编号
     */
    private String attachGuid = null;

    /**
     * 附件上传model对象
     */
    protected FileUploadModel9 fileUploadModel;

    public void pageLoad() {
        if (!isPostback()) {
            // On a first visit the guid is generated and stored so later postbacks can find it.
            attachGuid = UUID.randomUUID().toString();
            addViewData("attachGuid", attachGuid);
        }
        else {
            // The controller is request scoped, so each postback gets a new instance and must
            // restore the guid from view data.
            attachGuid = getViewData("attachGuid");
        }
    }
    /**
     * 保存并新建
     */
    public void saveAndNew() {
        dataBean.put("rowguid", UUID.randomUUID().toString());
        // This links the saved row to the attachments uploaded under the same guid.
        dataBean.put("attachguid", attachGuid);
    	  service.insert(dataBean);
        addCallbackParam("msg", "保存成功");
        // 清空内容
        dataBean = new Record();
        // Only view data gets the new guid, and the field keeps the old one until the next
        // pageLoad reads it back.
        addViewData("attachGuid", UUID.randomUUID().toString());
    }
    
    /**
     * 附件上传
     * 
     * @return 附件上传对象
     */
    public FileUploadModel9 getFileUploadModel() {
        // The handler is built once per instance from the current attachGuid, so pageLoad has to
        // run first or the handler receives null.
        if (fileUploadModel == null) {
            fileUploadModel = new FileUploadModel9(
                    // 参数为客户端标识
                    new DefaultFileUploadHandlerImpl9(attachGuid, "", "", null, userSession.getUserGuid(), userSession.getDisplayName()));
        }
        return fileUploadModel;
    }
    
    /**
     * xxList信息表model对象getter方法
     * 
     * @return 返回xxList信息表model对象
     */
    public Record getDataBean() {
        if (dataBean == null) {
            dataBean = new Record();
            // The table name and the rowguid primary key tell service.insert where to write.
            dataBean.setSql_TableName("index_model_attach");
            dataBean.setPrimaryKeys("rowguid");
        }
        return dataBean;
    }

    /**
     * xxList信息表model对象setter方法
     * 
     * @param dataBean
     *            xx信息表model对象实例
     */
    public void setDataBean(Record dataBean) {
        this.dataBean = dataBean;
    }

}
