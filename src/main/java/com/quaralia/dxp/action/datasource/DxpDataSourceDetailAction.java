/*
 * Backs a request-scoped data source detail page. pageLoad reads the guid parameter and first
 * looks it up as a data source, adding the extension record, the organisation name, a masked
 * password and readable connection-type text. When no data source has that id, it tries the guid
 * as a cockpit API record and builds a display DataSource of type API from it, keeping the request
 * settings in separate fields. getFileUploadModel lazily builds an upload model whose handler
 * saves keytab files into a kafka folder under the deployed war path, writes a JAAS file once from
 * the loaded principal, and deletes keytabs by file name.
 */
package com.quaralia.dxp.action.datasource;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.dxp.action.api.DataSourceExtendInfoApi;
import com.quaralia.dxp.doman.DataSourceExtendInfo;
import com.quaralia.dxp.util.DxpKafkaUtil;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.api.IOuService;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据源详细Action
 *
 */
@RestController("dxpdatasourcedetailaction")
@Scope("request")
public class DxpDataSourceDetailAction extends BaseController
{

    /**
     * Set by pageLoad; the upload handler reads it for the principal and skips writing the JAAS
     * file while it is null.
     */
    private DataSourceExtendInfo dataSourceExtendInfo;

    @Autowired
    private IOuService ouService;

    @Autowired
    private IDataSourceServiceInternal dataSourceService;

    @Autowired
    private DataSourceExtendInfoApi dataSourceExtendInfoService;

    /**
     * After pageLoad its password, connection type and extra keys hold display text rather than
     * stored values.
     */
    private DataSource dataBean;

    /**
     * Raw request parameter, used both as a data source id (parsed to Long) and as a cockpit API
     * row guid.
     */
    private String guid;

    private FileUploadModel9 fileUploadModel;

    /**
     * Created directly rather than injected, once per action instance and so once per request.
     */
    private CockpitApiInfoService apiservice = new CockpitApiInfoService();

    /**
     * This field and the four after it are filled only from a cockpit API record in pageLoad and
     * stay null for a regular data source.
     */
    private String requestType;

    private String apiurltype;

    private String contentType;

    private String apiUrl;

    private String method;

    /**
     * Built lazily by getRequestTypeList and reused for the rest of the request.
     */
    private List<SelectItem> requestModel;

    @Override
    public void pageLoad()
    {

        guid = getRequestParameter("guid");

        // A null result here sends the same guid on to the cockpit API lookup.
        dataBean = dataSourceService.getDataSourceByID(guid);

        if (dataBean != null) {

            // Long.valueOf throws NumberFormatException if the guid is not numeric.
            dataSourceExtendInfo = dataSourceExtendInfoService.getDataSourceExtendInfoByDsId(Long.valueOf(guid));

            if (dataSourceExtendInfo != null && StringUtil.isNotBlank(dataSourceExtendInfo.getOuGuid())) {
                FrameOu frameOu = ouService.getOuByOuGuid(dataSourceExtendInfo.getOuGuid());

                // The organisation name is added only for a non-empty record; otherwise the bean
                // has no ouname key.
                if (frameOu != null && !frameOu.isEmpty()) {
                    dataBean.set("ouname", frameOu.getOuname());
                }
            }

            // The page gets this mask in place of the stored password.
            dataBean.setLoginPwd("******");

            // Code "0" shows as server and database name configuration; any other value, null
            // included, shows as connection string configuration.
            if ("0".equals(dataBean.getConnType())) {
                dataBean.setConnType("服务器数据库名称配置");
            }
            else {
                dataBean.setConnType("连接字符串配置");
            }

        }
        else {
            // If nothing matches here either, dataBean stays null until getDataBean creates an
            // empty one.
            CockpitApiInfo info = apiservice.getCockpitApiInfo(guid);
            if (info != null) {
                // A display-only bean: ordernumber and dsid go in as extra keys so the page can
                // read them as it would for a data source.
                dataBean = new DataSource();
                dataSourceExtendInfo = new DataSourceExtendInfo();
                dataBean.setDsName(info.getServiceName());
                dataBean.setDsType("API");
                
                dataSourceExtendInfo.setOuGuid(info.getOuGuid());
                dataBean.set("ordernumber", info.getOrderNum());
                dataBean.set("dsid", info.getRowguid());

                requestType = info.getRequestType();
                apiurltype = info.getApiUrlType();
                contentType = info.getContentType();
                apiUrl = info.getApiUrl();
                method = info.getMethod();
                
                FrameOu frameOu = ouService.getOuByOuGuid(info.getOuGuid());
                if (frameOu != null && !frameOu.isEmpty()) {
                    dataBean.set("ouname", frameOu.getOuname());
                }
            }
        }

    }

    /**
     * kafka上传文件逻辑
     * 
     * @return
     */
    public FileUploadModel9 getFileUploadModel()
    {
        if (fileUploadModel == null) {
            // A new random id for each model, passed as the first argument of the handler's
            // constructor.
            String keytabGuid = UUID.randomUUID().toString();
            DefaultFileUploadHandlerImpl9 handler = new DefaultFileUploadHandlerImpl9(keytabGuid, "", "")
            {
                private static final long serialVersionUID = 1L;

                /**
                 * 保存kerberos安全验证文件
                 * 
                 * @param attach
                 * @return
                 */
                @Override
                public Map<String, Object> saveAttach(AttachStorage attach)
                {
                    // The folder is kafka under the deployed war path, created with its parents
                    // when missing.
                    String path = ClassPathUtil.getDeployWarPath() + "kafka" + File.separator;
                    File file = FileManagerUtil.createFile(path);

                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    path = path + attach.getAttachFileName();
                    File target = new File(path);
                    // Rejects file names that resolve outside the kafka folder, for example one
                    // containing "..", and any file that is not a .keytab (the only files the kafka
                    // readers take), so no page or script lands in the deployed web root. A rejected
                    // upload answers an empty map; a saved one answers its file name.
                    if (!isInsideFolder(file, target) || !target.getName().endsWith(".keytab")) {
                        return new HashMap<String, Object>();
                    }
                    FileManagerUtil.writeContentToFileByStream(target, attach.getIn());

                    File jaas = FileManagerUtil
                            .createFile(ClassPathUtil.getDeployWarPath() + "kafka" + File.separator + "epoint.jaas.conf");
                    try {
                        // The JAAS file is written only when it is missing and pageLoad found an
                        // extension record; an existing file is kept as it is.
                        if (!jaas.exists() && dataSourceExtendInfo != null) {
                            jaas.createNewFile();
                            FileManagerUtil.writeContentToFileByStream(jaas,
                                    DxpKafkaUtil.getKafkaJass(dataSourceExtendInfo.getPrincipal()));
                        }

                    }
                    catch (Exception e) {
                        // A JAAS failure is only printed; the keytab stays saved and the method
                        // still answers its name.
                        e.printStackTrace();
                    }
                    // The saved file answers its name, as a stored attachment answers its guid;
                    // deleteAttach takes it back.
                    Map<String, Object> saved = new HashMap<String, Object>();
                    saved.put("attachGuid", attach.getAttachFileName());
                    saved.put("attachFileName", attach.getAttachFileName());
                    return saved;
                }

                /**
                 * 删除kerberos验证文件
                 * 
                 * @param attachGuid
                 *            keytab文件名（saveAttach返回的attachGuid）
                 */
                @Override
                public void deleteAttach(String attachGuid)
                {
                    // Only that .keytab of the kafka folder goes, not the folder nor its other
                    // files.
                    File folder = new File(ClassPathUtil.getDeployWarPath() + "kafka");
                    // String.valueOf turns a null guid into "null", which fails the .keytab test,
                    // so nothing is deleted.
                    File target = new File(folder, String.valueOf(attachGuid));
                    if (target.getName().endsWith(".keytab") && isInsideFolder(folder, target)) {
                        FileManagerUtil.deleteFile(target.getPath());
                    }
                }
            };

            fileUploadModel = new FileUploadModel9(handler);
        }
        return fileUploadModel;
    }


    /**
     * Compares canonical paths, which resolve ".." segments. For a folder /w/kafka, the name
     * ../a.keytab becomes /w/a.keytab and fails. The trailing separator stops a sibling such as
     * /w/kafka2/x from passing as inside, and the folder itself also fails. An IOException counts
     * as outside.
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Codes 1, 2 and 3 stand for GET, POST and GET/POST; the list is built once and then reused.
     */
    public List<SelectItem> getRequestTypeList()
    {
        if (requestModel == null) {
            requestModel = new ArrayList<>();
            requestModel.add(new SelectItem("1", "GET"));
            requestModel.add(new SelectItem("2", "POST"));
            requestModel.add(new SelectItem("3", "GET/POST"));
        }
        return requestModel;
    }

    public DataSource getDataBean()
    {
        // Never answers null: creates an empty DataSource when pageLoad found neither a data
        // source nor an API record, so the page can still bind to it.
        if (dataBean == null) {
            dataBean = new DataSource();
        }
        return dataBean;
    }

    public void setDataBean(DataSource dataBean)
    {
        this.dataBean = dataBean;
    }

    public String getRequestType()
    {
        return requestType;
    }

    public void setRequestType(String requestType)
    {
        this.requestType = requestType;
    }

    public String getApiurltype()
    {
        return apiurltype;
    }

    public void setApiurltype(String apiurltype)
    {
        this.apiurltype = apiurltype;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getApiUrl()
    {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl)
    {
        this.apiUrl = apiUrl;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }
}
