/*
 * Serves cockpit data for the PC and big-screen clients: each public method reads request
 * parameters from a ReceiveData and answers with a ReturnData, putting its payload under a
 * user-data key as a serialized JSON string. Most methods catch every exception and turn it into
 * OtherSystemsError with the exception message; addReviewInfo is the exception, since it has no
 * catch and lets failures propagate. Navigation trees come from getTwocates (getColumns builds a
 * variant), and both keep a project only when getScreen finds a screen URL for the requested
 * resolution. Permission checks read the current UserSession and roleService.isAdmin; when access
 * is not granted, the user guid is passed to the project queries so they can filter by user.
 * Adding a review chains several steps in order: user and info checks, then savePicture (which
 * uses judgePictureType), then the review insert, then sendRemindMessage.
 */
package com.quaralia.cockpit.normapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMonitor;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMonitorService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetRelate;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.common.CodeDic;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetailReview;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailReviewService;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.utils.code.Base64Util;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.api.IAttachService;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.message.impl.MessagesCenterService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.role.entity.FrameRole;
import com.quaralia.frame.service.organ.user.api.IUserService;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.apache.shiro.util.CollectionUtils;

/**
 * 指挥舱后台service
 */
public class CockpitRestPCAndBigScreenService
{

    /**
     * Shared by all instances; it is only used for info-level messages, such as a bad screen JSON
     * or an info item with no creator.
     */
    private static Logger logger = Logger.getLogger(CockpitRestPCAndBigScreenService.class);

    /**
     * Entry point for every cockpit-level lookup here (getAllCockpit, getCockpitByRowguid,
     * getCockpit) as well as for the column lists.
     */
    private CockpitColumnService columnService = new CockpitColumnService();

    /**
     * Supplies project rows and the user-filtered project lists; getScreen calls it once per
     * project, so building a tree costs one extra lookup for each project it contains.
     */
    private CockpitProjectService projectService = new CockpitProjectService();

    /**
     * Used for the isAdmin checks in delProject, getNavigator and getAreaDep, and for the role
     * lookup by name in getAuthedUser.
     */
    private FrameRoleService9 roleService = new FrameRoleService9();

    /**
     * getTwocates calls getCateBycockpit with null for the first category level and with a
     * category guid to get that category's children.
     */
    private CockpitProjectCateService projectCateService = new CockpitProjectCateService();

    /**
     * Ignores the request data: every cockpit returned by getAllCockpit("1") becomes one
     * {cockpitguid, cockpitname} object, and the serialized array goes under "cockpitlist".
     */
    public ReturnData getCockpitList(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        try
        {
            List<Cockpit> cockpitList = columnService.getAllCockpit("1");
            JSONArray cockpitArray = new JSONArray();
            for (Cockpit cockpit : cockpitList)
            {
                JSONObject cockpitObject = new JSONObject();
                cockpitObject.put("cockpitguid", cockpit.getRowguid());
                cockpitObject.put("cockpitname", cockpit.getCockpitName());
                cockpitArray.add(cockpitObject);
            }
            // The array is stored as JSON text rather than as an object, so callers must parse the
            // value under the key.
            ret.putUserData("cockpitlist", cockpitArray.toJSONString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Lists the columns of the cockpit given by the "cockpitguid" parameter as {columnguid,
     * columnname} objects under "columnlist"; the guid is passed to the service unchecked.
     */
    public ReturnData getColumnList(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        try
        {
            String cockpitguid = receiveData.getParam("cockpitguid");
            List<CockpitColumn> columnList = columnService.getColumnByCockpitguid(cockpitguid);
            JSONArray columnArray = new JSONArray();
            for (CockpitColumn column : columnList)
            {
                JSONObject columnObject = new JSONObject();
                columnObject.put("columnguid", column.getRowguid());
                columnObject.put("columnname", column.getColumnName());
                columnArray.add(columnObject);
            }
            ret.putUserData("columnlist", columnArray.toJSONString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    public ReturnData addProject(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        // Unlike the other services here, which are constructed directly, the user service is
        // fetched from the ContainerFactory container.
        IUserService userservice = ContainerFactory.getContainInfo().getComponent(IUserService.class);
        try
        {
            // The caller-supplied userguid must resolve to an existing user; otherwise the method
            // returns NoExistStatus before anything is built or inserted.
            FrameUser user = userservice.getUserByUserField("userguid", receiveData.getParam("userguid"));
            if (user == null)
            {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在，请检查");
                return ret;
            }
            CockpitProject project = new CockpitProject();
            // The row guid comes from the caller as-is; no UUID is generated here, unlike in
            // visitProject and addReviewInfo.
            project.setRowguid(receiveData.getParam("rowguid"));
            // Numbering starts at "zt001" when no project has an apicode yet; otherwise the next
            // code is derived from the latest one through CockpitUtil.getNextApiCode.
            String apicode = projectService.getLatestApicode();
            if (StringUtil.isBlank(apicode))
                apicode = "zt001";
            else
            {
                apicode = CockpitUtil.getNextApiCode(apicode);
            }
            project.setApicode(apicode);
            project.setCreateUser(receiveData.getParam("userguid"));
            project.setCreateOu(receiveData.getParam("ouguid"));
            project.setCreateTime(new Date());
            // Projects created through this method always get status, sourceType and projectType
            // set to "1".
            project.setStatus("1");
            // ordernum is optional and defaults to 0; a value that is present but not numeric
            // makes parseInt throw NumberFormatException, which the catch reports as
            // OtherSystemsError, and nothing is inserted.
            project.setOrderNum(
                    receiveData.isContainsKey("ordernum") ? Integer.parseInt(receiveData.getParam("ordernum")) : 0);
            project.setProjectName(receiveData.getParam("projectname"));
            project.setCockpitguid(receiveData.getParam("cockpitguid"));
            project.setColumnGuid(receiveData.getParam("columnguid"));
            project.setSourceType("1");
            project.setProjectType("1");
            project.setRemark(receiveData.isContainsKey("remark") ? receiveData.getParam("remark") : "");
            // The screen parameter is stored raw; getScreen later parses it as a JSON array of
            // {dpresolution, dpurl} objects.
            project.setScreen(receiveData.getParam("screen"));
            // The optional fields have fallbacks: ispublic becomes "1", remark and phone become
            // "", and liableperson becomes the creating user's guid.
            project.setIsPublic(receiveData.isContainsKey("ispublic") ? receiveData.getParam("ispublic")
                    : "1");
            project.setLiableperson(
                    receiveData.isContainsKey("liableperson") ? receiveData.getParam("liableperson") : receiveData.getParam("userguid"));
            project.setPhone(receiveData.isContainsKey("phone") ? receiveData.getParam("phone") : "");
            projectService.insert(project);
            ret.setDescription("增加成功");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Deletes the project given by "rowguid"; when the project is found, the session user's right
     * to delete it is checked first.
     */
    public ReturnData delProject(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        try
        {
            String rowguid = receiveData.getParam("rowguid");
            CockpitProject project = projectService.getCockpitProject(rowguid);
            if (project != null)
            {
                // 仅管理员、专题的创建人及创建部门的用户可以删除专题
                String userguid = UserSession.getInstance().getUserGuid();
                // The rights check uses the session user, not any user guid carried in the
                // request.
                String createOu = project.getCreateOu();
                // A non-blank session user guid is required first; any one of admin, creator, or
                // matching creating department then grants the right. Because && binds tighter
                // than ||, the blank check on createOu guards only the two department comparisons
                // (session ou guid or base ou guid).
                boolean hasright = StringUtil.isNotBlank(userguid) && (roleService.isAdmin(userguid)
                        || userguid.equals(project.getCreateUser()) || StringUtil.isNotBlank(createOu)
                                && (createOu.equals(UserSession.getInstance().getOuGuid())
                                        || createOu.equals(UserSession.getInstance().getBaseOUGuid())));
                // A denial returns OtherError, which is distinct from the OtherSystemsError used
                // for exceptions, so callers can tell a refusal from a failure.
                if (!hasright)
                {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherError);
                    ret.setDescription("无权删除该专题");
                    return ret;
                }
            }
            projectService.deleteByGuid(rowguid);
            ret.setDescription("删除成功");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Builds the navigation tree for one cockpit through getTwocates and returns it under
     * "result"; resolution defaults to "自适应" when the request omits it.
     */
    public ReturnData getNavigator(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        try
        {
            String cockpitguid = receiveData.getParam("cockpitguid");
            String resolution = receiveData.isContainsKey("resolution") ? receiveData.getParam("resolution") : "自适应";
            String userguid = UserSession.getInstance().getUserGuid();
            String ouguid = UserSession.getInstance().getOuGuid();
            Cockpit cockpit = columnService.getCockpitByRowguid(cockpitguid);
            // hasright stays true when the cockpit is not found or the session has no ou guid;
            // getTwocates then passes "" instead of the user guid to the project queries.
            boolean hasright = true;
            if (cockpit != null && StringUtil.isNotBlank(ouguid))
            {
                // Here the department match accepts either the session's ou guid or its base ou
                // guid, whereas getAreaDep compares only the ou guid.
                hasright = roleService.isAdmin(userguid) || ouguid.equals(cockpit.getCreateOu())
                        || UserSession.getInstance().getBaseOUGuid().equals(cockpit.getCreateOu());
            }
            ret.putUserData("result", getTwocates(cockpitguid, resolution, userguid, hasright).toJSONString());

        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Finds the screen URL of a project in three passes: an entry whose dpresolution equals the
     * request, then any "自适应" entry, then, only for a "自适应" request, the first non-null entry. For
     * example, with [{dpresolution:"R1",dpurl:"a"},{dpresolution:"自适应",dpurl:"b"}], "R1" yields
     * "a" and "R2" yields "b". It returns "" when the project is missing, resolution is null, the
     * screen is blank, nothing matches, or parsing fails.
     */
    private String getScreen(String projectGuid, String resolution)
    {
        CockpitProject project = projectService.getCockpitProject(projectGuid);

        if (project != null && resolution != null && !StringUtil.isBlank(project.getScreen()))
        {
            try
            {
                // Malformed screen JSON throws here; the catch logs it and returns "", so one bad
                // project just drops out instead of failing the whole tree.
                JSONArray screenArray = JSONArray.parseArray(project.getScreen());
                for (int i = 0; i < screenArray.size(); i++)
                {
                    JSONObject screen = screenArray.getJSONObject(i);
                    if (screen != null && resolution.equals(screen.getString("dpresolution")))
                        return screen.getString("dpurl");
                }

                // Fallback pass: when no entry matches exactly, an adaptive entry is used for any
                // requested resolution.
                for (int i = 0; i < screenArray.size(); i++)
                {
                    JSONObject screen = screenArray.getJSONObject(i);
                    if (screen != null && "自适应".equals(screen.getString("dpresolution")))
                        return screen.getString("dpurl");
                }

                // Last pass: with only an "R1" entry, an adaptive request still gets R1's URL,
                // while a request for "R2" gets "".
                if ("自适应".equals(resolution))
                {
                    for (int i = 0; i < screenArray.size(); i++)
                    {
                        JSONObject screen = screenArray.getJSONObject(i);
                        if (screen != null)
                            return screen.getString("dpurl");
                    }
                }
                // Callers treat "" as "no screen" through isBlank/isNotBlank checks and leave such
                // projects out.
                return "";
            }
            catch (Exception e)
            {
                logger.info(e);
                return "";
            }
        }
        return "";
    }

    /**
     * 当前只支持展示两级目录
     * 
     * @param cockpitguid
     * @param resolution
     * @param userguid
     * @param hasright
     * @return
     */
    private JSONArray getTwocates(String cockpitguid, String resolution, String userguid, boolean hasright)
    {
        // For each top-level category (type "column") this lists its sub-categories (type "cate")
        // with their projects, plus the projects attached directly to it. Only projects with a
        // non-blank screen URL are kept, empty branches are dropped, and single-child levels
        // collapse upward, so the client can open a screen directly without showing a one-item
        // menu.
        List<CockpitProjectCate> cateList = projectCateService.getCateBycockpit(cockpitguid, null);
        JSONArray columnArray = new JSONArray();
        for (CockpitProjectCate cate : cateList)
        {
            JSONObject columnObject = new JSONObject();
            columnObject.put("id", cate.getRowguid());
            columnObject.put("name", cate.getProjectCateName());
            columnObject.put("type", "column");
            // Second level: the children of this top-level category within the same cockpit.
            List<CockpitProjectCate> cateList2 = projectCateService.getCateBycockpit(cockpitguid, cate.getRowguid());
            JSONArray cateArray = new JSONArray();
            for (CockpitProjectCate cate2 : cateList2)
            {
                JSONObject cateObject = new JSONObject();
                cateObject.put("id", cate2.getRowguid());
                cateObject.put("name", cate2.getProjectCateName());
                cateObject.put("type", "cate");
                // An empty string is passed when hasright is true; otherwise the session user guid
                // is passed, so the service can limit the projects for users without rights.
                List<CockpitProject> projectList = projectService.getAuthedProjectByCateGuid(cate2.getRowguid(),
                        hasright ? "" : userguid);
                JSONArray projectArray = new JSONArray();
                for (CockpitProject project : projectList)
                {
                    JSONObject projectObject = new JSONObject();
                    projectObject.put("id", project.getRowguid());
                    projectObject.put("name", project.getProjectName());
                    projectObject.put("type", "project");
                    String url = getScreen(project.getRowguid(), resolution);
                    projectObject.put("url", url);
                    // Projects whose getScreen result is blank are left out entirely.
                    if (StringUtil.isNotBlank(url))
                    {
                        // The test uses the raw query size, not the filtered count. A sub-category
                        // with exactly one project that has a URL takes over that project's url
                        // and id and lists no projects. One with two projects, only one of which
                        // has a URL, still lists that one and does not collapse.
                        if (projectList.size() == 1)
                        {
                            cateObject.put("url", url);
                            cateObject.put("id", project.getRowguid());
                            continue;
                        }
                        projectArray.add(projectObject);
                    }
                }
                cateObject.put("projectList", projectArray);
                // A sub-category survives only if it lists projects or has collapsed into a URL.
                if (CollectionUtils.isEmpty(projectArray)
                        && !StringUtil.isNotBlank(cateObject.getString("url")))
                    continue;
                cateArray.add(cateObject);
            }

            // Projects attached directly to the top-level category, filtered the same way as the
            // sub-category projects.
            List<CockpitProject> projectList = projectService.getAuthedProjectByCateGuid(cate.getRowguid(),
                    hasright ? "" : userguid);
            JSONArray projectArray = new JSONArray();
            for (CockpitProject project : projectList)
            {
                JSONObject projectObject = new JSONObject();
                projectObject.put("id", project.getRowguid());
                projectObject.put("name", project.getProjectName());
                projectObject.put("type", "project");
                String url = getScreen(project.getRowguid(), resolution);
                projectObject.put("url", url);
                if (StringUtil.isNotBlank(url))
                {
                    projectArray.add(projectObject);
                }
            }

            // Collapse rules for the column: a lone surviving sub-category with a URL and no
            // direct projects, or a lone direct project with a URL and no sub-categories, makes
            // the column carry that URL and id with empty lists. Example: one sub-category holding
            // a single project P with URL U gives the sub-category id P, and then the column id P
            // and URL U.
            if (cateArray.size() == 1 && projectArray.size() == 0
                    && StringUtil.isNotBlank(cateArray.getJSONObject(0).getString("url")))
            {
                columnObject.put("projectList", new JSONArray());
                columnObject.put("cateList", new JSONArray());
                columnObject.put("url", cateArray.getJSONObject(0).getString("url"));
                columnObject.put("id", cateArray.getJSONObject(0).getString("id"));
            }
            else if (cateArray.size() == 0 && projectArray.size() == 1
                    && StringUtil.isNotBlank(projectArray.getJSONObject(0).getString("url")))
            {
                columnObject.put("projectList", new JSONArray());
                columnObject.put("cateList", new JSONArray());
                columnObject.put("url", projectArray.getJSONObject(0).getString("url"));
                columnObject.put("id", projectArray.getJSONObject(0).getString("id"));
            }
            else
            {
                columnObject.put("cateList", cateArray);
                columnObject.put("projectList", projectArray);
            }

            // The check uses the local arrays, so a collapsed column, where one array has size
            // one, is always kept; only a column with no sub-categories, no projects and no URL is
            // skipped.
            if (CollectionUtils.isEmpty(cateArray) && CollectionUtils.isEmpty(projectArray)
                    && !StringUtil.isNotBlank(columnObject.getString("url")))
                continue;
            columnArray.add(columnObject);

        }
        return columnArray;
    }

    /**
     * 当前只支持展示两级目录
     * 
     * @param cockpitguid
     * @param resolution
     * @param userguid
     * @param hasright
     * @return
     */
    private JSONArray getColumns(String cockpitguid, String resolution, String userguid, boolean hasright)
    {
        // Builds a tree from CockpitColumn records instead of categories: each column lists its
        // categories (from getCateByColumnGuid) with their projects, plus the projects returned by
        // getOutProject. Nothing collapses here; categories with no project that has a URL, and
        // columns left with neither, are skipped.
        List<CockpitColumn> columnList = columnService.getColumnByCockpitguid(cockpitguid);
        JSONArray columnArray = new JSONArray();
        for (CockpitColumn column : columnList)
        {
            JSONObject columnObject = new JSONObject();
            columnObject.put("id", column.getRowguid());
            columnObject.put("name", column.getColumnName());
            columnObject.put("type", "column");
            List<CockpitProjectCate> cateList = projectService.getCateByColumnGuid(column.getRowguid());
            JSONArray cateArray = new JSONArray();
            for (CockpitProjectCate cate : cateList)
            {
                JSONObject cateObject = new JSONObject();
                cateObject.put("id", cate.getRowguid());
                cateObject.put("name", cate.getProjectCateName());
                cateObject.put("type", "cate");
                // Same rights convention as getTwocates: "" when hasright is true, otherwise the
                // user guid.
                List<CockpitProject> projectList = projectService.getAuthedProjectByCateGuid(cate.getRowguid(),
                        hasright ? "" : userguid);
                JSONArray projectArray = new JSONArray();
                for (CockpitProject project : projectList)
                {
                    JSONObject projectObject = new JSONObject();
                    projectObject.put("id", project.getRowguid());
                    projectObject.put("name", project.getProjectName());
                    projectObject.put("type", "project");
                    String url = getScreen(project.getRowguid(), resolution);
                    projectObject.put("url", url);
                    if (StringUtil.isNotBlank(url))
                    {
                        projectArray.add(projectObject);
                    }
                }
                cateObject.put("projectList", projectArray);
                if (CollectionUtils.isEmpty(projectArray))
                    continue;
                cateArray.add(cateObject);
            }
            columnObject.put("cateList", cateArray);

            List<CockpitProject> projectList = projectService.getOutProject(column.getRowguid(),
                    hasright ? "" : userguid);
            JSONArray projectArray = new JSONArray();
            for (CockpitProject project : projectList)
            {
                JSONObject projectObject = new JSONObject();
                projectObject.put("id", project.getRowguid());
                projectObject.put("name", project.getProjectName());
                projectObject.put("type", "project");
                String url = getScreen(project.getRowguid(), resolution);
                projectObject.put("url", url);
                if (StringUtil.isNotBlank(url))
                {
                    projectArray.add(projectObject);
                }
            }
            columnObject.put("projectList", projectArray);
            if (CollectionUtils.isEmpty(cateArray) && CollectionUtils.isEmpty(projectArray))
                continue;
            columnArray.add(columnObject);

        }
        return columnArray;
    }

    /**
     * Collects the user guids that listUserByOuGuid returns for the cockpit's creating department
     * and the role named "驾驶舱部门管理员". A missing cockpit or department sets OtherSystemsError with a
     * description, but "result" is still filled with an empty array; a missing role leaves the
     * default status and an empty array.
     */
    public ReturnData getAuthedUser(ReceiveData receiveData)
    {
        FrameOuService9 ouService9 = new FrameOuService9();
        FrameUserService9 userService = new FrameUserService9();
        ReturnData ret = new ReturnData();
        try
        {
            JSONArray userArray = new JSONArray();
            String rowguid = receiveData.getParam("cockpitguid");
            Cockpit cockpit = columnService.getCockpitByRowguid(rowguid);
            if (cockpit != null)
            {
                FrameOu ou = ouService9.getOuByOuGuid(cockpit.getCreateOu());
                if (ou != null)
                {
                    // The role is looked up by its display name, so renaming that role in the
                    // organization data makes this method return no users.
                    List<FrameRole> roleList = roleService.listRole("驾驶舱部门管理员", "All");
                    if (roleList != null && roleList.size() > 0)
                    {
                        // When several roles share the name, only the first one returned is used.
                        FrameRole role = roleList.get(0);
                        List<FrameUser> userList = userService.listUserByOuGuid(ou.getOuguid(), role.getRoleGuid(),
                                null, null, false, false, false, 1);

                        for (FrameUser user : userList)
                        {
                            userArray.add(user.getUserGuid());
                        }

                    }

                }
                else
                {
                    ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                    ret.setDescription("驾驶舱的管理部门不存在");
                }
            }
            else
            {
                ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
                ret.setDescription("驾驶舱不存在");
            }

            ret.putUserData("result", userArray.toJSONString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Merges two kinds of hits into one array: projects matching the keyword (type 1, with the
     * project's id and name), and norms matching within the cockpit (type 0, with the norm's id
     * and name plus projectguid and projectname). Unlike getNavigator, no "自适应" default is
     * applied, so getScreen gets exactly the resolution the request carries.
     */
    public ReturnData getSearchList(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        CockpitNormSetRelateService relateService = new CockpitNormSetRelateService();
        try
        {
            String cockpitguid = receiveData.getParam("cockpitguid");
            String keyword = receiveData.getParam("keyword");
            String resolution = receiveData.getParam("resolution");
            JSONArray result = new JSONArray();
            List<CockpitProject> projectList = projectService.searchProject(keyword, cockpitguid);
            for (CockpitProject project : projectList)
            {
                // Only projects that have a screen for the resolution appear, in both halves of
                // the result.
                if (StringUtil.isBlank(getScreen(project.getRowguid(), resolution)))
                    continue;
                JSONObject object = new JSONObject();
                object.put("id", project.getRowguid());
                object.put("name", project.getProjectName());
                object.put("type", 1);
                result.add(object);
            }
            List<CockpitNormSetRelate> relateList = relateService.searchNormInCockpit(keyword, cockpitguid);
            for (CockpitNormSetRelate relate : relateList)
            {
                // A norm used by several projects yields one entry per project; these entries
                // share the same id and name and differ by projectguid.
                List<CockpitProject> pList = projectService.getProjectListByNormGuid(relate.getNormguid());
                for (CockpitProject p : pList)
                {
                    if (StringUtil.isBlank(getScreen(p.getRowguid(), resolution)))
                        continue;

                    JSONObject object = new JSONObject();
                    object.put("projectguid", p.getRowguid());
                    object.put("projectname", p.getProjectName());
                    object.put("id", relate.getNormguid());
                    object.put("name", relate.getNormname());
                    object.put("type", 0);
                    result.add(object);
                }
            }

            ret.putUserData("result", result.toJSONString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取指挥舱的信息cockpitguid 指挥舱的guid，如果不为空，则按标识登入，如为空，按当前用户所在部门登入
     * 
     * @param receiveData
     */
    public ReturnData getCockpitInfo(ReceiveData receiveData)
    {
        // The result may carry name, id and hasWater (the cockpit's watermark). The department
        // path also adds userName, blank when the session has no display name, and admin sessions
        // get mgrUrl from the frame configuration. When no cockpit matches, only userName and
        // mgrUrl can be present.
        FrameConfigService9 frameConfigService = new FrameConfigService9();
        ReturnData ret = new ReturnData();
        try
        {
            String cockpitguid = receiveData.isContainsKey("cockpitguid") ? receiveData.getParam("cockpitguid") : "";
            JSONObject cockpitObject = new JSONObject();
            logger.info(cockpitguid);
            logger.info(cockpitguid);
            if (StringUtil.isNotBlank(cockpitguid))// 按标识登入
            {
                Cockpit cockpit = columnService.getCockpitByRowguid(cockpitguid);
                if (cockpit != null)
                {
                    cockpitObject.put("name", cockpit.getCockpitName());
                    cockpitObject.put("id", cockpit.getRowguid());
                    cockpitObject.put("hasWater", cockpit.getWatermark());
                }
            }
            else// 按部门登入
            {
                // Department lookup uses the session's base ou guid, not its ou guid, and passes
                // "1" to getCockpit.
                String ouguid = UserSession.getInstance().getBaseOUGuid();
                String userName = UserSession.getInstance().getDisplayName();
                cockpitObject.put("userName", StringUtil.isNotBlank(userName) ? userName : "");
                if (StringUtil.isNotBlank(ouguid))
                {
                    Cockpit cockpit = columnService.getCockpit(ouguid, "1");
                    if (cockpit != null)
                    {
                        cockpitObject.put("name", cockpit.getCockpitName());
                        cockpitObject.put("id", cockpit.getRowguid());
                        cockpitObject.put("hasWater", cockpit.getWatermark());
                    }
                }
            }
            // mgrUrl is added for admin sessions whichever path found the cockpit.
            if (UserSession.getInstance().isAdmin())
            {
                cockpitObject.put("mgrUrl", frameConfigService.getFrameConfigValue("mgrUrl"));
            }
            ret.putUserData("result", cockpitObject.toJSONString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 获取用户的相关信息
     * 
     * @param receiveData
     */
    public ReturnData getUserInfo(ReceiveData receiveData)
            throws Exception
    {
        // 用户
        FrameUserService9 frameUserService9 = new FrameUserService9();
        // Returns the user guid, display name, department name and a notices count for the
        // requested user.
        FrameOuService9 frameOuService9 = new FrameOuService9();
        ReturnData ret = new ReturnData();
        try
        {
            String userguid = receiveData.isContainsKey("userguid") ? receiveData.getParam("userguid") : "";
            // A missing or blank userguid parameter falls back to the session user, so a client
            // can ask for itself without sending a guid.
            userguid = StringUtil.isNotBlank(userguid) ? userguid : UserSession.getInstance().getUserGuid();
            FrameUser user = frameUserService9.getUserByUserField("USERGUID", userguid);
            // An unknown user gives NoExistStatus; nothing is placed under "result".
            if (user == null)
            {
                ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
                ret.setDescription("用户不存在");
                return ret;
            }
            JSONObject result = new JSONObject();
            result.put("userguid", userguid);
            result.put("username", user.getDisplayName());
            result.put("userdep", frameOuService9.getOuNameByUserGuid(userguid));
            // 待办通知数量，固定为0
            result.put("notices", 0);
            ret.putUserData("result", result.toJSONString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Lists every cockpit with its navigation tree from getTwocates under "columnList", leaving
     * out cockpits whose tree is empty; resolution defaults to "自适应".
     */
    public ReturnData getAreaDep(ReceiveData receiveData)
            throws Exception
    {
        ReturnData ret = new ReturnData();
        try
        {
            String ouguid = UserSession.getInstance().getOuGuid();
            String userguid = UserSession.getInstance().getUserGuid();
            String resolution = receiveData.isContainsKey("resolution") ? receiveData.getParam("resolution") : "自适应";
            List<Cockpit> cockpitList = columnService.getAllCockpit("1");
            JSONArray cockpitArray = new JSONArray();
            for (Cockpit cockpit : cockpitList)
            {
                // hasright is worked out per cockpit: admin, or session ou guid equal to the
                // cockpit's createOu. It stays true when the session lacks an ou guid or user
                // guid.
                boolean hasright = true;
                if (cockpit != null && StringUtil.isNotBlank(ouguid) && StringUtil.isNotBlank(userguid))
                {
                    hasright = roleService.isAdmin(userguid) || ouguid.equals(cockpit.getCreateOu());
                }
                JSONObject cockpitObject = new JSONObject();
                cockpitObject.put("id", cockpit.getRowguid());
                cockpitObject.put("name", cockpit.getCockpitName());
                cockpitObject.put("type", "cockpit");
                JSONArray columnArray = getTwocates(cockpit.getRowguid(), resolution, userguid, hasright);
                cockpitObject.put("columnList", columnArray);

                // A cockpit with no visible column is left out, so users only see cockpits in
                // which at least one screen is reachable.
                if (CollectionUtils.isEmpty(columnArray))
                    continue;
                cockpitArray.add(cockpitObject);
            }
            ret.putUserData("result", cockpitArray.toJSONString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Records one visit: each call inserts a new CockpitMonitor row with a fresh UUID, the session
     * user, the "projectguid" parameter and the current time, so repeated visits are counted
     * separately. On success the ReturnData carries no payload.
     */
    public ReturnData visitProject(ReceiveData receiveData)
            throws Exception
    {
        CockpitMonitorService monitorService = new CockpitMonitorService();
        ReturnData ret = new ReturnData();
        try
        {
            String userguid = UserSession.getInstance().getUserGuid();
            String projectguid = receiveData.getParam("projectguid");
            CockpitMonitor monitor = new CockpitMonitor();
            monitor.setRowguid(UUID.randomUUID().toString());
            monitor.setUserguid(userguid);
            monitor.setProjectguid(projectguid);
            monitor.setCreatetime(new Date());
            monitorService.insert(monitor);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 新增批阅信息
     *
     * @param receiveData
     * @return
     */
    public ReturnData addReviewInfo(ReceiveData receiveData)
            throws Exception
    {
        // Runs without a try/catch, so unexpected exceptions propagate through the declared
        // throws. The checks run in order (reviewer exists, info exists, info has a creator guid,
        // creator user exists), and each failure returns NoExistStatus before any attachment or
        // record is written.
        ReturnData ret = new ReturnData();
        CockpitInfoDetailReviewService reviewService = new CockpitInfoDetailReviewService();
        CockpitInfoDetailService infoService = new CockpitInfoDetailService();
        String base64 = receiveData.getParam("base64");
        String infoGuid = receiveData.getParam("infoGuid");
        String userGuid = receiveData.getParam("userGuid");
        FrameUser frameUser = new FrameUserService9().getUserByUserField("userguid", userGuid);
        if (frameUser == null)
        {
            ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
            ret.setDescription("用户不存在");
            return ret;
        }
        CockpitInfoDetail infomation = infoService.getWebinfoInfomation(infoGuid);
        if (infomation == null)
        {
            ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
            ret.setDescription("新闻信息不存在");
            return ret;
        }
        if (StringUtil.isBlank(infomation.getCreateUserguid()))
        {
            logger.info("请处理垃圾数据！cockpit_info_detail，rowguid:" + infoGuid);
            ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
            ret.setDescription("无法获取到信息创建人");
            return ret;
        }
        // The creator becomes the message recipient, so the creator has to resolve to an actual
        // user before anything is saved.
        FrameUser targetUser = new FrameUserService9().getUserByUserField("userguid", infomation.getCreateUserguid());
        if (targetUser == null)
        {
            ret.setReturnStatus(CodeDic.ReturnStatus.NoExistStatus);
            ret.setDescription("目标用户不存在，请重试！");
            return ret;
        }
        // attachGuid ties the review row's imgGuid to the attachment that savePicture stores;
        // rowGuid serves both as the review key and as the identifier passed to sendRemindMessage.
        String attachGuid = UUID.randomUUID().toString();
        String rowGuid = UUID.randomUUID().toString();
        // The picture is stored before the review row. With a blank base64 no attachment is
        // written, but the row still records attachGuid.
        savePicture(attachGuid, infoGuid, base64, userGuid, frameUser.getDisplayName());
        CockpitInfoDetailReview record = new CockpitInfoDetailReview();
        record.setRowguid(rowGuid);
        record.setInfoGuid(infoGuid);
        record.setImgGuid(attachGuid);
        record.setReviewUserguid(userGuid);
        record.setReviewUsername(frameUser.getDisplayName());
        // New reviews start with handleStatus "0".
        record.setHandleStatus("0");
        record.setReviewTime(new Date());
        reviewService.insert(record);
        // The link opens the info item's page with type=1 and the info guid, so the recipient
        // lands on the item that was reviewed.
        final String linkUrl = "frame/pages/eianalysemis/cockpit/webinfo/webinfoinfomationadd?type=1&guid=" + infoGuid;
        boolean status = this.sendRemindMessage(rowGuid, "【" + infomation.getTitle() + "】有新的批阅，请查看！", userGuid,
                frameUser.getDisplayName(), infomation.getCreateUserguid(), targetUser.getDisplayName(), linkUrl);
        // A failed message does not undo the review; it only changes the result text to say that
        // the to-do notice failed.
        if (status)
        {
            ret.putUserData("result", "新增批阅成功！");
        }
        else
        {
            ret.putUserData("result", "新增批阅成功，待办发送失败！");
        }
        return ret;
    }

    /**
     * Decodes a base64 image (optionally a data URL), detects its type and stores it as an
     * attachment whose client guid is the given clientGuid (the info guid when called from
     * addReviewInfo), with tag "reviewImg" and file name attachGuid plus extension. A blank base64
     * stores nothing.
     */
    public void savePicture(String attachGuid, String clientGuid, String base64, String userGuid, String userName)
            throws IOException
    {
        if (StringUtil.isNotBlank(base64))
        {
            // The regex strips one leading data-URL header such as "data:image/png;base64,"; plain
            // base64 without a header passes through unchanged.
            byte[] byteArr = Base64Util.decodeBuffer(base64.replaceFirst("data:image\\S+;base64,", ""));
            String imgType = judgePictureType(byteArr);
            String contentType = "";
            // Any type other than bmp or jpg gets "image/png", including an unrecognised one. In
            // that case judgePictureType returns "", so the file name is the bare attachGuid with
            // no extension.
            if (".bmp".equals(imgType))
            {
                contentType = "image/bmp";
            }
            else if (".jpg".equals(imgType))
            {
                contentType = "image/jpeg";
            }
            else
            {
                contentType = "image/png";
            }
            IAttachService attachService = ContainerFactory.getContainInfo().getComponent(IAttachService.class);
            // The decoded bytes are streamed from memory; nothing is written to a temporary file.
            InputStream in = new ByteArrayInputStream(byteArr);
            FrameAttachInfo frameAttachInfo = new FrameAttachInfo();
            frameAttachInfo.setAttachGuid(attachGuid);
            frameAttachInfo.setCliengGuid(clientGuid);
            frameAttachInfo.setCliengTag("reviewImg");
            frameAttachInfo.setAttachFileName(attachGuid + imgType);
            frameAttachInfo.setContentType(contentType);
            frameAttachInfo.setUploadUserDisplayName(userName);// 上传人姓名，用来展示
            frameAttachInfo.setUploadUserGuid(userGuid);
            attachService.addAttach(frameAttachInfo, in);
            in.close();
        }
    }

    /**
     * Combines the first two bytes big-endian and compares the result with three signatures. For
     * example, 0x42 and 0x4D give (0x42<<8)|0x4D = 0x424D, which is ".bmp". The & 0xff masks stop
     * sign extension: without them byte 0xFF would read as -1 and 0xFFD8 could never match. Other
     * values give "", and an array shorter than two bytes throws ArrayIndexOutOfBoundsException.
     */
    private String judgePictureType(byte[] byteArr)
    {
        String type = "";
        if (0x424D == ((byteArr[0] & 0xff) << 8 | byteArr[1] & 0xff))
        {
            type = ".bmp";
        }
        else if (0x8950 == ((byteArr[0] & 0xff) << 8 | byteArr[1] & 0xff))
        {
            type = ".png";
        }
        else if (0xFFD8 == ((byteArr[0] & 0xff) << 8 | byteArr[1] & 0xff))
        {
            type = ".jpg";
        }
        return type;
    }

    /**
     * Returns the boolean from MessagesCenterService9.insertWaitHandleMessage, which addReviewInfo
     * uses only to choose its result text. The review rowGuid and the title are each passed twice,
     * the sender guid is passed twice, and a new message service is created on every call.
     */
    private boolean sendRemindMessage(
            String rowGuid, String title, String fromUserguid, String fromUsername, String targetUserguid,
            String targetUsername, String linkUrl)
    {
        MessagesCenterService9 messageService = new MessagesCenterService9();
        return messageService.insertWaitHandleMessage(rowGuid, title, "代办", targetUserguid, targetUsername,
                fromUserguid, fromUsername, "", linkUrl, "", "", 1, "", "", rowGuid, title, new Date(), "",
                fromUserguid, "", null, null, null, null);

    }

}
