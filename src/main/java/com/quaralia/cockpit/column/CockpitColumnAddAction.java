/*
 * Adds and edits a column that belongs to a cockpit, along with its categories. pageLoad picks the
 * mode from the "guid" request parameter: with one it loads the column and sends its categories,
 * without one it prepares an empty column and keeps a generated row key and module info in view
 * data across postbacks. save and process then either insert (key from view data, next api code,
 * categories from a ";" list) or update, and they differ mainly in the status they write. Both
 * first reject a column name already used in the same cockpit. editCate and removeCate change or
 * delete one category at a time.
 */
package com.quaralia.cockpit.column;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.apache.shiro.util.CollectionUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动端主题添加页面对应的后台
 */
@RestController("cockpitcolumnaddaction")
@Scope("request")
public class CockpitColumnAddAction extends BaseController
{
    /**
     * 移动端主题管理服务类
     */
    private CockpitColumnService service = new CockpitColumnService();
    /**
     * 模块服务类
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * 专题cate服务类
     */
    private CockpitProjectCateService cateService = new CockpitProjectCateService();
    /**
     * ou
     */
    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private CockpitProjectService projectService = new CockpitProjectService();

    private static Logger logger = Logger.getLogger(CockpitColumnAddAction.class);
    /**
     * 移动端主题管理数据类
     */
    private CockpitColumn dataBean;

    /**
     * Module name for the operation log, looked up on first load and restored from view data on
     * postback.
     */
    private String moduleName;

    /**
     * Module path text passed to the operation log, kept across postbacks the same way as
     * moduleName.
     */
    private String subsystem_type = "";

    private String moduleUrl = "";

    private String guid = "";

    /**
     * Key of the owning cockpit, set in pageLoad and used by the duplicate-name check in save and
     * process.
     */
    private String cockpitguid = "";

    /**
     * Category key bound from the page and read by editCate.
     */
    private String categuid = "";

    /**
     * New category name bound from the page and written by editCate.
     */
    private String projectcatename = "";

    /**
     * 页面初始化
     */
    @Override
    public void pageLoad() {
        Cockpit cockpit = null;
        // A non-blank guid means an existing column is being edited; otherwise a new one is being
        // added under the "cockpitguid" parameter.
        guid = this.getRequestParameter("guid");
        if (StringUtil.isNotBlank(guid)) {
            // The result is dereferenced at once, so the guid must name an existing column.
            this.dataBean = this.service.getCockpitColumnByRowGuid(guid);
            this.cockpitguid = this.dataBean.getCockpitguid();
            // The existing key goes into view data so that save and process can find categories by
            // the same view-data key they use for new columns.
            addViewData("rowguid", guid);

            List<CockpitProjectCate> cateList = this.cateService.getListByColumnguid(guid);
            JSONArray cateArray = new JSONArray();
            for (CockpitProjectCate cate : cateList) {
                JSONObject cateObject = new JSONObject();
                cateObject.put("guid", cate.getRowguid());
                cateObject.put("name", cate.getProjectCateName());
                cateArray.add(cateObject);
            }
            // Categories are sent as a JSON string of objects holding guid and name.
            addCallbackParam("cates", cateArray.toJSONString());

            cockpit = this.service.getCockpitByRowguid(dataBean.getCockpitguid());

        }
        else {
            this.cockpitguid = getRequestParameter("cockpitguid");
            cockpit = this.service.getCockpitByRowguid(this.cockpitguid);
            // 首次加载时生成主键并获取模块信息，回发时从ViewData中取回
            if (!isPostback()) {
                // 主键
                String rowguid = UUID.randomUUID().toString();

                // Generated once on first load and kept in view data, so every postback sees the
                // same key that the categories and the column are later saved under.
                addViewData("rowguid", rowguid);
                // The query string is dropped so that the module lookup matches the bare path,
                // e.g. ".../add?cockpitguid=x" becomes ".../add".
                String url = getVisitUrl().split("\\?")[0];
                FrameModule module = this.frameModuleService.getFrameModuleByUrl(url);
                if (module != null) {
                    this.moduleName = module.getModuleName();
                    this.moduleUrl = module.getModuleUrl();
                    this.subsystem_type = this.frameModuleService.getFullUrl(module);
                }
                else {
                    // If no module is registered for the URL, fixed breadcrumb text is used for
                    // both name and subsystem type, and the page URL itself serves as the module
                    // URL.
                    this.moduleName = "指标工厂-移动端管理-版块管理-主题管理-新增主题";
                    this.moduleUrl = url;
                    this.subsystem_type = "指标工厂-移动端管理-版块管理-主题管理-新增主题";
                }
                addViewData("moduleName", this.moduleName);
                addViewData("moduleUrl", this.moduleUrl);
                addViewData("subsystem_type", this.subsystem_type);
            }
            else {
                // Postbacks reuse the values saved on first load instead of querying the module
                // again.
                this.moduleName = getViewData("moduleName");
                this.moduleUrl = getViewData("moduleUrl");
                this.subsystem_type = getViewData("subsystem_type");
            }
            this.dataBean = new CockpitColumn();
            // A new column starts with order number 0.
            this.dataBean.setOrderNum(0);
        }
        // cockpit is dereferenced without a check here, so in both branches the key it was looked
        // up by must match an existing cockpit.
        FrameOu ou = this.frameOuService9.getOuByOuGuid(cockpit.getCreateOu());
        if (ou != null) {
            addCallbackParam("createouname", ou.getOuname());
        }
        addCallbackParam("isadmin", this.userSession.isAdmin());
        addCallbackParam("createuser", this.userSession.getUserGuid());
        addCallbackParam("createusername", this.userSession.getDisplayName());

    }

    /**
     * 保存数据
     */
    public void save(String cateNames) {
        // 验证重复主题名称
        if (this.service.hasDupColumnName(this.cockpitguid, this.dataBean.getColumnName(), this.dataBean.getRowguid())) {
            // The column's own key is passed so that an update does not clash with its own name; a
            // duplicate stops before anything is written.
            addCallbackParam("error", "主题名称重复，请修改！");
            return;
        }

        // A blank rowguid on the bound bean marks an insert; the key itself is taken from view
        // data set in pageLoad.
        if (StringUtil.isBlank(this.dataBean.getRowguid())) {
            this.dataBean.setCockpitguid(this.getRequestParameter("cockpitguid"));

            // The new column inherits the creating unit of its cockpit; if no cockpit is found,
            // createOu keeps whatever was bound.
            Cockpit cockpit = this.service.getCockpitByRowguid(this.getRequestParameter("cockpitguid"));
            if (cockpit != null) {
                dataBean.setCreateOu(cockpit.getCreateOu());
            }
            // 录入用户GUID
            dataBean.setCreateUser(this.userSession.getUserGuid());

            // 录入时间
            dataBean.setCreateTime(new Date());

            // save writes status TY on both insert and update, while process writes DSH.
            dataBean.setStatus(CockpitConstant.ColumnStatusEnum.TY.getKey());

            dataBean.setRowguid(getViewData("rowguid"));
            try {
                // Api codes run in sequence: the first is "lm001", and later ones are derived from
                // the current maximum. If the lookup throws, the error goes to "msg" and nothing
                // is inserted.
                String apicode = this.service.getMaxApicode();
                if (StringUtil.isBlank(apicode)) {
                    apicode = "lm001";
                }
                else {
                    apicode = CockpitUtil.getNextApiCode(apicode);
                }
                this.dataBean.setApicode(apicode);
            }
            catch (Exception e) {
                logger.info(e);
                addCallbackParam("msg", e.getMessage());
                return;
            }

            // Each ";"-separated name becomes a new category row tied to the new column's key,
            // e.g. "A;B" gives two rows. A middle empty segment, as in "A;;B", still yields a row
            // with an empty name, but split drops trailing empty segments.
            if (StringUtil.isNotBlank(cateNames)) {
                String[] cateNameArray = cateNames.split(";");
                for (int i = 0; i < cateNameArray.length; i++) {
                    CockpitProjectCate cate = new CockpitProjectCate();
                    cate.setProjectCateName(cateNameArray[i]);
                    cate.setRowguid(UUID.randomUUID().toString());
                    cate.setColumnGuid(getViewData("rowguid"));
                    this.cateService.insert(cate);
                }
            }

            // The column is inserted only after its categories, so an exception from a category
            // insert stops the method before the column row is written.
            this.service.insert(this.dataBean);

            // The log entry records the action, the module path and the column name under
            // "cockpit_plate_column".
            this.insertOperateLog("增加", this.subsystem_type, "新增了主题，主题名称:" + dataBean.getColumnName(),
                    "cockpit_plate_column", null, this.moduleName, this.moduleUrl);

        }
        else {
            this.dataBean.setStatus(CockpitConstant.ColumnStatusEnum.TY.getKey());

            // The update writes the bound fields and the new status. Existing categories are never
            // removed here; only names not yet present are added.
            this.service.update(this.dataBean);

            if (StringUtil.isNotBlank(cateNames)) {
                String[] cateNameArray = cateNames.split(";");
                for (int i = 0; i < cateNameArray.length; i++) {
                    // A name is added only when this column key has no category of that name, so
                    // sending the same list again creates no duplicates.
                    CockpitProjectCate oldCate = this.cateService.getCateByColumnguidCateName(getViewData("rowguid"),
                            cateNameArray[i]);
                    if (oldCate == null) {
                        CockpitProjectCate cate = new CockpitProjectCate();
                        cate.setProjectCateName(cateNameArray[i]);
                        cate.setRowguid(UUID.randomUUID().toString());
                        cate.setColumnGuid(this.dataBean.getRowguid());
                        this.cateService.insert(cate);
                    }
                }
            }

            this.insertOperateLog("修改", this.subsystem_type, "修改了主题，主题名称:" + dataBean.getColumnName(),
                    "cockpit_plate_column", null, this.moduleName, this.moduleUrl);
        }
        // Both branches reach this line; the early returns for a duplicate name or a failed api
        // code lookup skip it.
        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 提交数据
     */
    public void process(String cateNames) {
        // 验证重复主题名称
        if (this.service.hasDupColumnName(this.cockpitguid, this.dataBean.getColumnName(), this.dataBean.getRowguid())) {
            addCallbackParam("error", "主题名称重复，请修改！");
            return;
        }

        // Follows the same insert flow as save, except that the creating unit is not copied from
        // the cockpit.
        if (StringUtil.isBlank(this.dataBean.getRowguid())) {
            this.dataBean.setCockpitguid(this.getRequestParameter("cockpitguid"));
            // 录入用户GUID
            dataBean.setCreateUser(this.userSession.getUserGuid());
            // 录入时间
            dataBean.setCreateTime(new Date());

            // DSH marks a submitted column, where save writes TY.
            dataBean.setStatus(CockpitConstant.ColumnStatusEnum.DSH.getKey());

            dataBean.setRowguid(getViewData("rowguid"));
            try {
                // The api code is chosen as in save: "lm001" when none exists yet, otherwise the
                // successor of the current maximum.
                String apicode = this.service.getMaxApicode();
                if (StringUtil.isBlank(apicode)) {
                    apicode = "lm001";
                }
                else {
                    apicode = CockpitUtil.getNextApiCode(apicode);
                }
                this.dataBean.setApicode(apicode);
            }
            catch (Exception e) {
                log.info(e);
                addCallbackParam("msg", e.getMessage());
                return;
            }

            // Categories are created as in save, one new row per ";"-separated name, before the
            // column is inserted.
            if (StringUtil.isNotBlank(cateNames)) {
                String[] cateNameArray = cateNames.split(";");
                for (int i = 0; i < cateNameArray.length; i++) {
                    CockpitProjectCate cate = new CockpitProjectCate();
                    cate.setProjectCateName(cateNameArray[i]);
                    cate.setRowguid(UUID.randomUUID().toString());
                    cate.setColumnGuid(getViewData("rowguid"));
                    this.cateService.insert(cate);
                }
            }

            this.service.insert(this.dataBean);

            this.insertOperateLog("增加", this.subsystem_type, "新增了主题，主题名称:" + dataBean.getColumnName(),
                    "cockpit_plate_column", null, this.moduleName, this.moduleUrl);

        }
        else {
            // Editing through process also moves the column to DSH.
            this.dataBean.setStatus(CockpitConstant.ColumnStatusEnum.DSH.getKey());
            this.service.update(this.dataBean);

            if (StringUtil.isNotBlank(cateNames)) {
                String[] cateNameArray = cateNames.split(";");
                for (int i = 0; i < cateNameArray.length; i++) {
                    // Only names missing for this column are inserted, the same as in save.
                    CockpitProjectCate oldCate = this.cateService.getCateByColumnguidCateName(getViewData("rowguid"),
                            cateNameArray[i]);
                    if (oldCate == null) {
                        CockpitProjectCate cate = new CockpitProjectCate();
                        cate.setProjectCateName(cateNameArray[i]);
                        cate.setRowguid(UUID.randomUUID().toString());
                        cate.setColumnGuid(this.dataBean.getRowguid());
                        this.cateService.insert(cate);
                    }
                }
            }

            this.insertOperateLog("修改", this.subsystem_type, "修改了主题，主题名称:" + dataBean.getColumnName(),
                    "cockpit_plate_column", null, this.moduleName, this.moduleUrl);
        }
        // Reached after either branch unless the duplicate-name check or the api code lookup
        // returned early.
        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 进行编辑操作
     */
    public void editCate() {
        // Uses the categuid and projectcatename bound from the page. With a blank categuid nothing
        // is written, but the success message is still returned.
        if (StringUtil.isNotBlank(this.categuid)) {
            CockpitProjectCateService pservice = new CockpitProjectCateService();
            CockpitProjectCate cate = pservice.find(this.categuid);
            cate.setProjectCateName(this.projectcatename);
            pservice.update(cate);
        }
        addCallbackParam("msg", "修改成功！");
    }

    /**
     * 移动端主题管理数据类
     * 
     * @return dataBean
     */
    public CockpitColumn getDataBean() {
        // Created lazily so that the form always has a bean to bind to, even before pageLoad
        // assigns one.
        if (this.dataBean == null) {
            this.dataBean = new CockpitColumn();
        }
        return dataBean;
    }

    public void setDataBean(CockpitColumn dataBean) {
        this.dataBean = dataBean;
    }

    /**
     * A category still referenced by any project is kept and an "err" message is returned, so only
     * unreferenced categories are deleted. A blank guid writes nothing and reports success.
     */
    public void removeCate(String categuid) {
        //当前专题分类下是否绑定了专题
        if (StringUtil.isNotBlank(categuid)) {
            List<CockpitProject> projectList = this.projectService.getProjectByProjectcateguid(categuid);
            if (!CollectionUtils.isEmpty(projectList)) {
                addCallbackParam("err", "当前专题分类下已经存在专题，请先于配置专题页面解除绑定。");
            }
            else {
                this.cateService.delete(categuid);
                addCallbackParam("msg", "删除成功");
            }
        }
        else {
            //分类guid为空时无需判断
            addCallbackParam("msg", "删除成功");
        }

    }

    public String getCateguid() {
        return categuid;
    }

    public void setCateguid(String categuid) {
        this.categuid = categuid;
    }

    public String getProjectcatename() {
        return projectcatename;
    }

    public void setProjectcatename(String projectcatename) {
        this.projectcatename = projectcatename;
    }

}
