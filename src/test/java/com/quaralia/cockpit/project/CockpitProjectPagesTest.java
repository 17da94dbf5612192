/*
 * Drives the topic and category pages the way the browser does: PageClient calls on each page
 * action, then checks of the replies and of the rows in the database. Each test works through a
 * PageClient built with the admin's credentials or, where another user's view matters, user1's.
 * Each test builds its own data with the static helpers cockpit, topic and category. They load a
 * page, call its init or save action and read the new row's guid back by its UUID-suffixed name.
 * Replies come either as a direct grid result or as fetched page controls, and rows() reads both
 * shapes. The review tests put a topic into the pending state with SQL, and one of them also uses
 * the workflow engine, rather than going through the publish page.
 */
package com.quaralia.cockpit.project;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.workflow.service.core.api.IWFEngineAPI9;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The topic (专题) and topic-category pages run as the browser runs them: PC topics added, edited,
 * shown, listed under their OU, enabled, disabled and deleted; the norm picker; categories with
 * their topics; the review list and the publish page; mobile topics with their icon. Then the
 * rules: duplicate names, deleting only disabled topics, the review list limited to the user's
 * base OU.
 */
public class CockpitProjectPagesTest extends CockpitTestBase
{
    /**
     * Spring injects the test HTTP client that every PageClient here is built on.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * Workflow engine, used only by the review test to get a real process instance for a topic
     * under review.
     */
    @Autowired
    private IWFEngineAPI9 engine;

    /**
     * A new client signed in with the admin's credentials on each call; tests that need one
     * session keep it in a local variable.
     */
    private PageClient admin() {
        return new PageClient(rest, "admin", "Admin@123");
    }

    /**
     * Actions report their outcome message under custom.msg; the tests compare it with the exact
     * text the page shows, such as 保存成功！ after a save.
     */
    private static String msg(JSONObject reply) {
        return reply.getJSONObject("custom").getString("msg");
    }

    /**
     * A direct dataGridData call answers with the grid under result, while page_Load with
     * fetch:['dataGridData'] answers with it under controls, so the shape of result decides which
     * path is read.
     */
    private static JSONArray rows(JSONObject reply) {
        JSONObject grid = reply.get("result") instanceof Map
                ? reply.getJSONObject("result") : reply.getJSONObject("controls").getJSONObject("dataGridData");
        return grid.getJSONArray("data");
    }

    /** A PC cockpit of the root OU, made through its page. */
    public static String cockpit(PageClient page) {
        // The add page is loaded with its URL first, as the browser does, before init is called on
        // the same action.
        page.call("cockpitaddaction", "page_Load", "{url:'cockpit/column/cockpitadd'}");
        // The init args are the cockpit name (UUID-suffixed so it is unique), its watermark text
        // and the owning OU; the new guid comes back in custom.cockpitguid.
        return page.call("cockpitaddaction", "init", "{args:['驾驶舱" + UUID.randomUUID() + "', '水印', 'ou-root']}")
                .getJSONObject("custom").getString("cockpitguid");
    }

    /** A PC topic of the root OU, made through its add page. */
    public static String topic(PageClient page, String name) {
        // type=ou&guid=ou-root makes the root OU the owner of the new topic.
        String url = "{url:'cockpit/project/cockpitprojectadd?type=ou&guid=ou-root'";
        page.call("cockpitprojectaddaction", "page_Load", url + "}");
        // The save must succeed; the single arg is the topic's big-screen URL, which the edit test
        // later reads back as bigscreenurl.
        assertEquals("保存成功！", msg(page.call("cockpitprojectaddaction", "save", url
                + ", controls:{'dataBean.projectname':'" + name + "'}, args:['http://screen/1']}")));
        // The save reply carries no guid, so the row is found by name; the UUID suffix the tests
        // add makes that name match one row.
        return CommonDao.getInstance().queryString("select rowguid from cockpit_project where projectname = ?", name);
    }

    /** A category of the cockpit holding the topics, made through its add page. */
    public static String category(PageClient page, String cockpitGuid, String name, String topics) {
        // type=1 on the URL marks a PC category, matching the PC topics that topic() creates.
        String url = "{url:'cockpit/projectcate/cockpitprojectcateadd?cockpitguid=" + cockpitGuid + "&type=1'";
        page.call("cockpitprojectcateaddaction", "page_Load", url + "}");
        // dataBean.projectguid holds the guid of the topic to bind, or an empty string for none.
        // The save reply is not checked here, and a failed save shows up as no row for the name.
        page.call("cockpitprojectcateaddaction", "save", url + ", controls:{'dataBean.projectcatename':'" + name
                + "', 'dataBean.status':'1', 'dataBean.projectguid':'" + topics + "'}, args:['']}");
        return CommonDao.getInstance().queryString("select rowguid from cockpit_project_cate where projectcatename = ?",
                name);
    }

    @Test
    void topicIsAddedAndListedUnderItsOu() {
        // One session serves the whole test, since the list action is loaded and then queried on
        // the same client.
        PageClient page = admin();
        String name = "专题" + UUID.randomUUID();
        String guid = topic(page, name);
        CockpitProject project = new CockpitProjectService().getCockpitProject(guid);
        // A topic made through the add page starts with status "0" (shown as 停用 in the list below)
        // and project type "1".
        assertEquals("0", project.getStatus());
        assertEquals("1", project.getProjectType());

        page.call("cockpitprojectlistaction", "page_Load", "{url:'cockpit/project/cockpitprojectlist'}");
        // The grid is filtered by OU and by the exact unique name, so exactly one row is expected.
        JSONArray list = rows(page.call("cockpitprojectlistaction", "dataGridData",
                "{controls:{ouguid:'ou-root', 'dataBean.projectname':'" + name + "'}}"));
        assertEquals(1, list.size());
        assertEquals("停用", list.getJSONObject(0).getString("statustext"));
    }

    @Test
    void topicIsEditedAndShown() {
        PageClient page = admin();
        String guid = topic(page, "专题" + UUID.randomUUID());
        // Passing projectguid instead of type/guid opens the add page in edit mode for that topic.
        String url = "{url:'cockpit/project/cockpitprojectadd?projectguid=" + guid + "'";
        page.call("cockpitprojectaddaction", "page_Load", url + "}");
        page.call("cockpitprojectaddaction", "save", url + ", controls:{'dataBean.remark':'改过'}, args:['http://screen/2']}");

        JSONObject detail = page.call("cockpitprojectdetailaction", "page_Load",
                "{url:'cockpit/project/cockpitprojectdetail?projectguid=" + guid + "'}").getJSONObject("custom");
        // The detail page reflects both edited values, and createouname names the admin's OU.
        assertEquals("http://screen/2", detail.getString("bigscreenurl"));
        assertEquals("市人民政府", detail.getString("createouname"));
        assertEquals("改过", new CockpitProjectService().getCockpitProject(guid).getRemark());
    }

    @Test
    void detailShowsTheTopicsCreatorToAnotherUser() {
        String guid = topic(admin(), "专题" + UUID.randomUUID());
        // user1 opens a topic made by admin and still sees the creator as the admin's display
        // name.
        JSONObject detail = new PageClient(rest, "user1", "User@123").call("cockpitprojectdetailaction", "page_Load",
                "{url:'cockpit/project/cockpitprojectdetail?projectguid=" + guid + "'}").getJSONObject("custom");
        assertEquals("系统管理员", detail.getString("createusername"));
    }

    @Test
    void listEnablesDisablesAndDeletesTopics() {
        PageClient page = admin();
        String guid = topic(page, "专题" + UUID.randomUUID());
        // Grid selection is sent as selectKeys of dataGridData; the same selection drives both
        // startChange and deleteSelect.
        String selected = "{controls:{dataGridData:{selectKeys:['" + guid + "']}}}";
        page.call("cockpitprojectlistaction", "page_Load", "{url:'cockpit/project/cockpitprojectlist'}");
        // After enabling, deletion is refused and the status stays "1": only disabled topics can
        // be deleted.
        assertEquals("启用成功！", msg(page.call("cockpitprojectlistaction", "startChange", selected)));
        assertEquals("无法删除已启用的专题！", msg(page.call("cockpitprojectlistaction", "deleteSelect", selected)));
        assertEquals("1", new CockpitProjectService().getCockpitProject(guid).getStatus());

        // pause takes the guid as an arg, not a grid selection, and sets the topic back to
        // disabled so the second delete succeeds.
        page.call("cockpitprojectlistaction", "pause", "{args:['" + guid + "']}");
        assertEquals("删除成功！", msg(page.call("cockpitprojectlistaction", "deleteSelect", selected)));
        // After a delete the service returns null for the guid.
        assertNull(new CockpitProjectService().getCockpitProject(guid));
    }

    @Test
    void normPickerOffersNormsOutsideTheSet() {
        String set = UUID.randomUUID().toString();
        // Two norms are seeded: one in the set passed to the picker with status '1', and one in
        // another set with status '0'.
        CommonDao.getInstance().execute("insert into cockpit_norm (rowguid, normname, normtype, status, setguid)"
                + " values (?, '集内指标', '2', '1', ?), (?, '集外指标', '2', '0', 'other')", set + "a", set, set + "b");
        // The picker is told which set it serves through setguid on its URL.
        JSONArray list = rows(admin().call("cockpitprojectnormaction", "page_Load",
                "{url:'x?setguid=" + set + "', fetch:['dataGridData']}"));
        // A norm already in the set is not offered.
        assertFalse(list.toJSONString().contains(set + "a"));
        JSONObject other = null;
        // Scans for the norm from the other set and keeps the last match, which the next assertion
        // reads for its status text.
        for (int i = 0; i < list.size(); i++) {
            other = (set + "b").equals(list.getJSONObject(i).getString("rowguid")) ? list.getJSONObject(i) : other;
        }
        // The offered norm's status '0' is shown as 停用.
        assertEquals("停用", other.getString("statusText"));
    }

    @Test
    void categoryIsAddedWithItsTopicsShownAndTheOthersOffered() {
        PageClient page = admin();
        // A fresh cockpit keeps the category picker's contents limited to this test's topics.
        String cockpit = cockpit(page);
        String bound = topic(page, "专题" + UUID.randomUUID());
        String free = topic(page, "专题" + UUID.randomUUID());
        // Creating the category with bound's guid binds that topic to it.
        String cate = category(page, cockpit, "分类" + UUID.randomUUID(), bound);
        CockpitProject project = new CockpitProjectService().getCockpitProject(bound);
        // Binding sets the topic's category and cockpit and enables it (status "1"), while free
        // stays untouched.
        assertEquals(cate, project.getProjectCateGuid());
        assertEquals(cockpit, project.getCockpitguid());
        assertEquals("1", project.getStatus());

        JSONObject detail = page.call("cockpitprojectcatedetailaction", "page_Load",
                "{url:'x?guid=" + cate + "', fetch:['dataGridData']}");
        // The category detail grid lists its bound topic first.
        assertEquals(bound, rows(detail).getJSONObject(0).getString("rowguid"));

        // The relate picker for this cockpit and type 1 offers only topics not yet bound to a
        // category.
        String picker = rows(page.call("cockpitprojectcaterelatelistaction", "page_Load", "{url:'x?cockpitguid="
                + cockpit + "&type=1', controls:{'dataBean.projectname':''}, fetch:['dataGridData']}")).toJSONString();
        assertTrue(picker.contains(free));
        assertFalse(picker.contains(bound));
    }

    @Test
    void publishPageOffersTheAuthorisedCockpitAndCategoryAndPlacesTheTopic() {
        PageClient page = admin();
        String cockpit = cockpit(page);
        // An empty topic list makes a category with no topics, ready to receive one through the
        // publish page.
        String cate = category(page, cockpit, "分类" + UUID.randomUUID(), "");
        String url = "{url:'x?cockpitguid=" + cockpit + "'";
        page.call("cockpitauthorizationaction", "page_Load", url + "}");
        // The authorization save checks user1 in the tree and names the category in args, granting
        // user1 on that category.
        page.call("cockpitauthorizationaction", "save", url + ", controls:{treeModel2:{checkNodes:[{id:'user-user1',"
                + " checked:true, columns:{type:'user'}}]}}, args:['" + cate + "', '']}");
        String topic = topic(page, "专题" + UUID.randomUUID());

        PageClient user1 = new PageClient(rest, "user1", "User@123");
        // cockpitType=1 limits the publish page to PC cockpits.
        String publish = "{url:'cockpit/project/cockpitprojectpublishadd?projectguid=" + topic + "&cockpitType=1'";
        JSONObject controls = user1.call("cockpitprojectpublishaddaction", "page_Load", publish
                + ", fetch:['cockpitModel']}").getJSONObject("controls");
        // user1 is offered the cockpit because of the grant made above.
        assertTrue(controls.getJSONArray("cockpitModel").toJSONString().contains(cockpit));
        // Saving with the chosen cockpit and category places the topic there.
        user1.call("cockpitprojectpublishaddaction", "save", publish + ", controls:{'dataBean.cockpitguid':'" + cockpit
                + "', 'dataBean.projectcateguid':'" + cate + "'}}");
        assertEquals(cate, new CockpitProjectService().getCockpitProject(topic).getProjectCateGuid());
        // Reloading the publish page now lists the topic's category, first in projectCateModel.
        JSONArray cates = user1.call("cockpitprojectpublishaddaction", "page_Load", publish
                + ", fetch:['projectCateModel']}").getJSONObject("controls").getJSONArray("projectCateModel");
        assertEquals(cate, cates.getJSONObject(0).getString("value"));
    }

    @Test
    void reviewListOpensTheHandlingPageAndWithdraws() {
        PageClient page = admin();
        String cockpit = cockpit(page);
        String name = "专题" + UUID.randomUUID();
        String topic = topic(page, name);
        // The engine call on the publish process returns a work item, and its process instance
        // guid is linked to the topic so the review list can open its handling page.
        String pvi = engine.operate("{operatetype:9, processguid:'wf-project-publish', userguid:'user-admin'}")
                .getWorkItemList().get(0).getProcessVersionInstanceGuid();
        // The SQL puts the topic into review: status '2', a process instance, a cockpit and admin
        // as applicant.
        CommonDao.getInstance().execute("update cockpit_project set pviguid = ?, status = '2', cockpitguid = ?,"
                + " applyuserguid = 'user-admin' where rowguid = ?", pvi, cockpit, topic);

        JSONObject row = rows(page.call("cockpitprojectexamineaction", "page_Load", "{url:'x?projectType=1',"
                + " controls:{projectname:'" + name + "'}, fetch:['dataGridData']}")).getJSONObject(0);
        // Status '2' is shown as 待审核 and the applicant by display name.
        assertEquals("待审核", row.getString("statusText"));
        assertEquals("系统管理员", row.getString("applyuser"));
        // getPage maps the process instance to the page that handles it, under the publish-detail
        // path.
        String handle = page.call("cockpitprojectexamineaction", "getPage", "{args:['" + pvi + "']}")
                .getJSONObject("custom").getString("page");
        assertTrue(handle.startsWith("frame/pages/eianalysemis/cockpit/project/cockpitprojectpublishdetail"));

        // deleteResult withdraws the request, putting the topic back to status "0" and clearing
        // its process instance guid.
        assertEquals("删除成功", msg(page.call("cockpitprojectexamineaction", "deleteResult", "{args:['" + topic + "']}")));
        CockpitProject project = new CockpitProjectService().getCockpitProject(topic);
        assertEquals("0", project.getStatus());
        assertEquals("", project.getPviguid());
    }

    @Test
    void mobileTopicIsAddedWithItsIconShownAndListed() {
        PageClient page = admin();
        // Adds a mobile cockpit (type '2') for the root OU only when it has none, so reruns don't
        // add more.
        CommonDao.getInstance().execute("insert into cockpit (rowguid, cockpitname, type, createou) select ?, '移动驾驶舱',"
                + " '2', 'ou-root' from dual where not exists (select 1 from cockpit where createou = 'ou-root' and"
                + " type = '2')", UUID.randomUUID().toString());
        String name = "移动专题" + UUID.randomUUID();
        // Same add flow as the PC topic, but through the mobile add page.
        String url = "{url:'cockpit/project/cockpitmobileprojectadd?type=ou&guid=ou-root'";
        page.call("cockpitmobileprojectaddaction", "page_Load", url + "}");
        // The icon is uploaded to the page's iconModel before the save; the reply lists the stored
        // file under its uploaded name.
        JSONObject icon = page.upload("cockpitmobileprojectaddaction", "iconModel", url + "}", "icon.png",
                "picture".getBytes(StandardCharsets.UTF_8)).getJSONObject("result");
        assertEquals("icon.png", icon.getJSONArray("files").getJSONObject(0).getString("attachfilename"));
        // projectmode '1' is shown on the detail page as 外链(H5).
        page.call("cockpitmobileprojectaddaction", "save", url + ", controls:{'dataBean.projectname':'" + name
                + "', 'dataBean.projectmode':'1'}, args:['']}");
        String guid = CommonDao.getInstance().queryString("select rowguid from cockpit_project where projectname = ?", name);

        JSONObject detail = page.call("cockpitmobileprojectdetailaction", "page_Load", "{url:'x?projectguid=" + guid
                + "', fetch:['dataBean']}");
        // The detail page returns the icon bytes inline as a PNG data URL.
        assertEquals("data:image/png;base64,cGljdHVyZQ==", detail.getJSONObject("custom").getJSONObject("obj")
                .getString("picture"));
        assertEquals("外链(H5)", detail.getJSONObject("controls").getJSONObject("dataBean").getString("projectmodetext"));

        page.call("cockpitmobileprojectlistaction", "page_Load", "{url:'cockpit/project/cockpitmobileprojectlist'}");
        // start enables the topic by guid, so the list shows it as 启用.
        page.call("cockpitmobileprojectlistaction", "start", "{args:['" + guid + "']}");
        JSONArray list = rows(page.call("cockpitmobileprojectlistaction", "dataGridData",
                "{controls:{ouguid:'ou-root', 'dataBean.projectname':'" + name + "'}}"));
        assertEquals("启用", list.getJSONObject(0).getString("statustext"));
    }

    @Test
    void mobileTopicIconUploadedOnItsDetailPageIsStoredUnderTheTopic() throws Exception {
        PageClient page = admin();
        String guid = UUID.randomUUID().toString();
        // The mobile topic is inserted directly, so no icon exists before the detail page's
        // upload.
        CommonDao.getInstance().execute("insert into cockpit_project (rowguid, projectname, projecttype) values (?, ?, '2')",
                guid, "移动专题" + guid);
        String url = "{url:'x?projectguid=" + guid + "'}";
        page.call("cockpitmobileprojectdetailaction", "page_Load", url);
        page.upload("cockpitmobileprojectdetailaction", "iconModel", url, "icon.png", "picture".getBytes(StandardCharsets.UTF_8));
        // Reloading the detail page reads the stored icon's filepath, and the file on disk must
        // hold exactly the uploaded bytes.
        String path = page.call("cockpitmobileprojectdetailaction", "page_Load", url).getJSONObject("custom")
                .getJSONObject("obj").getString("filepath");
        assertEquals("picture", new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    @Test
    void duplicateNamesInAnOuAreRefusedOnAddAndEdit() {
        PageClient page = admin();
        String name = "专题" + UUID.randomUUID();
        // The first topic takes the name in the root OU.
        topic(page, name);
        String url = "{url:'cockpit/project/cockpitprojectadd?type=ou&guid=ou-root'";
        page.call("cockpitprojectaddaction", "page_Load", url + "}");
        // A second add with the same name in the same OU is refused with the duplicate-name
        // message.
        assertEquals("同一部门下专题名称不能重复！", msg(page.call("cockpitprojectaddaction", "save", url
                + ", controls:{'dataBean.projectname':'" + name + "'}, args:['']}")));

        String other = topic(page, "专题" + UUID.randomUUID());
        // Renaming another topic to the taken name through its edit page is refused too.
        String edit = "{url:'x?projectguid=" + other + "'";
        page.call("cockpitprojectaddaction", "page_Load", edit + "}");
        assertEquals("同一部门下专题名称不能重复！", msg(page.call("cockpitprojectaddaction", "save", edit
                + ", controls:{'dataBean.projectname':'" + name + "'}, args:['']}")));
        // The count of one shows that neither refused save wrote a row.
        assertEquals(1, CommonDao.getInstance().queryInt("select count(*) from cockpit_project where projectname = ?",
                name));
    }

    @Test
    void reviewListShowsOnlyTopicsOfTheUsersBaseOu() {
        PageClient page = admin();
        String cockpit = cockpit(page);
        String name = "专题" + UUID.randomUUID();
        String topic = topic(page, name);
        // The topic is put into review by SQL alone, without a process instance from the engine.
        CommonDao.getInstance().execute("update cockpit_project set pviguid = 'pvi', status = '2', cockpitguid = ?"
                + " where rowguid = ?", cockpit, topic);
        String call = "{url:'x?projectType=1', controls:{projectname:'" + name + "'}, fetch:['dataGridData']}";
        // user1 sees an empty grid, with total 0, for the same query that finds the topic for
        // admin.
        JSONObject grid = new PageClient(rest, "user1", "User@123").call("cockpitprojectexamineaction", "page_Load", call)
                .getJSONObject("controls").getJSONObject("dataGridData");
        assertEquals(0, grid.getIntValue("total"));
        assertEquals(0, grid.getJSONArray("data").size());
        assertEquals(1, rows(page.call("cockpitprojectexamineaction", "page_Load", call)).size());
    }
}
