/*
 * Drives the data-exchange data source pages as a browser does: PageClient calls page_Load and
 * then an action or upload on the same page url. Results are checked in datasource,
 * datasourceextendinfo, frame_attachinfo and the kafka folder under the deploy war path. One test
 * walks a MySQL source of this machine through test, add, edit, detail, list and delete. Others
 * cover a Kafka source with its keytab, driver reporting for gbase types, and refusals: a wrong
 * password, save in add mode, a second Kafka source, topics or flows still using a source, another
 * department, and an api row used as a dsid. The last three tests check which uploaded or removed
 * files end up in the kafka folder.
 */
package com.quaralia.dxp;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.dxp.action.kafka.api.DxpKafkaTopicApi;
import com.quaralia.dxp.doman.DxpKafkaTopic;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The data-exchange data source pages as a browser runs them: a MySQL source of this machine
 * tested, added, edited, shown, listed and deleted; a Kafka source with its keytab upload; then the
 * refusals they rest on (wrong password, page mode, second Kafka, sources still in use).
 */
class DxpDataSourcePagesTest extends CockpitTestBase
{
    private static final String ADD = "dxp/datasource/dxpdatasourceadd";

    private static final String LIST = "dxp/datasource/dxpdatasourcelist";

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private DxpKafkaTopicApi topics;

    /**
     * Answers null once the source is gone, which the deletion checks use.
     */
    private static String dsid(String name) {
        return CommonDao.getInstance().queryString("select dsid from datasource where dsname = ?", name);
    }

    /** The controls of a MySQL source on the test database (values the page did not encrypt). */
    private static String mysql(String name) {
        // No password control is sent. ou-root is the owning OU, which the detail page resolves to
        // its OU name.
        return "'dataSource.dsName':'" + name + "', 'dataSource.dsType':'mysql', 'dataSource.serverName':'127.0.0.1:3306',"
                + " 'dataSource.dbname':'" + DataSourceFactory.getFrameDs().getDbName() + "', 'dataSource.loginUser':'root',"
                + " 'dataSource.connectionString':'', 'dataSourceExtendInfo.ouGuid':'ou-root'";
    }

    /**
     * Actions put their results under custom in the reply.
     */
    private static JSONObject custom(JSONObject reply) {
        return reply.getJSONObject("custom");
    }

    @Test
    void sourceIsTestedAddedEditedShownListedAndDeleted() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "交换库" + UUID.randomUUID();
        page.call("dxpdatasourceaction", "page_Load", "{url:'" + ADD + "'}");
        // The add page's test answers success or failed under connected; here args carries one
        // empty string.
        assertEquals("success", custom(page.call("dxpdatasourceaction", "testConnection", "{url:'" + ADD + "',"
                + " controls:{" + mysql(name) + "}, args:['']}")).getString("connected"));
        page.call("dxpdatasourceaction", "add", "{url:'" + ADD + "', controls:{" + mysql(name) + "}, args:['']}");
        String id = dsid(name);
        // Adding also writes an extend-info row, whose contype is 1 for this source.
        assertEquals("1", CommonDao.getInstance().queryString("select contype from datasourceextendinfo where datasourceid = ?", id));

        String edit = ADD + "?dsid=" + id;
        page.call("dxpdatasourceaction", "page_Load", "{url:'" + edit + "'}");
        // Only the description is sent on save through the edit url.
        page.call("dxpdatasourceaction", "save", "{url:'" + edit + "', controls:{'dataSource.dsDesc':'交换'}, args:['']}");
        JSONObject bean = page.call("dxpdatasourcedetailaction", "page_Load", "{url:'dxp/datasource/dxpdatasourcedetail?guid="
                + id + "', fetch:['dataBean']}").getJSONObject("controls").getJSONObject("dataBean");
        assertEquals("交换", bean.getString("dsdesc"));
        // The detail page masks the password as six asterisks and resolves ou-root to its OU name.
        assertEquals("******", bean.getString("loginpwd"));
        assertEquals("市人民政府", bean.getString("ouname"));

        page.call("dxpdatasourcelistaction", "page_Load", "{url:'" + LIST + "'}");
        assertEquals(1, page.call("dxpdatasourcelistaction", "dataGridData", "{controls:{dataSourceName:'" + name + "'}}")
                .getJSONObject("result").getIntValue("total"));
        // The list page's test reports with a message text rather than success or failed.
        assertEquals("连接成功！", custom(page.call("dxpdatasourcelistaction", "testConnection", "{args:['" + id + "']}"))
                .getString("connected"));
        // Deleting removes the source row and its extend-info row.
        assertEquals("success", custom(page.call("dxpdatasourcelistaction", "deleteSelected", "{args:['" + id + "']}"))
                .getString("result"));
        assertNull(dsid(name));
        assertNull(CommonDao.getInstance().queryString("select rowguid from datasourceextendinfo where datasourceid = ?", id));
    }

    @Test
    void gbaseTypesAreListedAndASourceReportsItsMissingDriver() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String types = page.call("dxpdatasourcelistaction", "getSourceTypeList", "{url:'" + LIST + "'}").getString("result");
        // The type list is one string holding id= entries, and both gbase types are offered.
        assertTrue(types.contains("id=gbase8s") && types.contains("id=gbase8t"));
        String name = "国产库" + UUID.randomUUID();
        page.call("dxpdatasourceaction", "page_Load", "{url:'" + ADD + "'}");
        // The MySQL controls are reused with the type switched to gbase8t; the add itself is not
        // checked.
        page.call("dxpdatasourceaction", "add", "{url:'" + ADD + "', controls:{" + mysql(name).replace("'mysql'", "'gbase8t'")
                + "}, args:['']}");
        page.call("dxpdatasourcelistaction", "page_Load", "{url:'" + LIST + "'}");
        // Testing the saved source puts the missing driver class and the type into msg.
        assertEquals("the JDBC driver com.gbasedbt.jdbc.Driver of type gbase8t is not installed", custom(page.call(
                "dxpdatasourcelistaction", "testConnection", "{args:['" + dsid(name) + "']}")).getString("msg"));
    }

    @Test
    void kafkaSourceKeepsItsKeytabAndIsTheOnlyOne() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "Kafka" + UUID.randomUUID();
        // The principal is stored as the source's loginuser, and keytabName names the uploaded
        // file that the add links to the source.
        String kafka = "'dataSource.dsName':'" + name + "', 'dataSource.dsType':'kafka', 'dataSource.serverName':'127.0.0.1:9092',"
                + " 'dataSource.connectionString':'', 'dataSourceExtendInfo.principal':'kafka/p11@EXAMPLE.COM',"
                + " 'dataSourceExtendInfo.ouGuid':'ou-root', keytabName:'p11.keytab'";
        page.call("dxpdatasourceaction", "page_Load", "{url:'" + ADD + "'}");
        // The keytab is uploaded before the add, which then links it through keytabattachguid.
        page.upload("dxpdatasourceaction", "fileUploadModel", "{url:'" + ADD + "', controls:{" + kafka + "}}", "p11.keytab",
                "keytab".getBytes(StandardCharsets.UTF_8));
        page.call("dxpdatasourceaction", "add", "{url:'" + ADD + "', controls:{" + kafka + "}, args:['']}");
        String id = dsid(name);
        CommonDao dao = CommonDao.getInstance();
        // The attachment is found by matching the extend-info row's keytabattachguid to
        // frame_attachinfo.cliengguid.
        assertEquals("p11.keytab", dao.queryString("select a.attachfilename from frame_attachinfo a join datasourceextendinfo e"
                + " on a.cliengguid = e.keytabattachguid where e.datasourceid = ?", id));
        assertEquals("kafka/p11@EXAMPLE.COM", dao.queryString("select loginuser from datasource where dsid = ?", id));
        // A second Kafka source, even under another name, is refused with a message under msg.
        assertEquals("kafka数据源已经存在，不能再添加", custom(page.call("dxpdatasourceaction", "add", "{url:'" + ADD + "',"
                + " controls:{" + kafka.replace(name, name + "二") + "}, args:['']}")).getString("msg"));

        DxpKafkaTopic topic = new DxpKafkaTopic();
        topic.setRowGuid(UUID.randomUUID().toString());
        topic.setTopicName("p11-topic");
        topic.setDataSourceId(Long.valueOf(id));
        // A topic referring to the source blocks its deletion. Once the topic rows are deleted,
        // the same call removes the source.
        topics.insertTopic(topic);
        page.call("dxpdatasourcelistaction", "page_Load", "{url:'" + LIST + "'}");
        assertEquals("数据源下存在topic，无法删除！", custom(page.call("dxpdatasourcelistaction", "deleteSelected",
                "{args:['" + id + "']}")).getString("result"));
        dao.execute("delete from dxp_kafka_topic where datasourceid = ?", id);
        page.call("dxpdatasourcelistaction", "deleteSelected", "{args:['" + id + "']}");
        assertNull(dsid(name));
    }

    @Test
    void wrongPasswordsWrongModesAndSourcesInUseAreRefused() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "交换库" + UUID.randomUUID();
        page.call("dxpdatasourceaction", "page_Load", "{url:'" + ADD + "'}");
        // An args value of wrong makes the test report failed, where an empty value reports
        // success.
        assertEquals("failed", custom(page.call("dxpdatasourceaction", "testConnection", "{url:'" + ADD + "',"
                + " controls:{" + mysql(name) + "}, args:['wrong']}")).getString("connected"));
        page.call("dxpdatasourceaction", "add", "{url:'" + ADD + "', controls:{" + mysql(name) + "}, args:['']}");
        String id = dsid(name);
        // Calling save on the add url, which has no dsid, is refused with a page-mode message.
        assertEquals("当前页面不允许这么操作", custom(page.call("dxpdatasourceaction", "save", "{url:'" + ADD + "',"
                + " controls:{" + mysql(name) + "}, args:['']}")).getString("msg"));

        // A flow row naming the source in fromdsid makes the deletion refuse, and the source row
        // remains.
        CommonDao.getInstance().execute("insert into dxp_flow_info (rowGuid, flowName, fromdsid) values (?, '交换任务', ?)",
                UUID.randomUUID().toString(), id);
        page.call("dxpdatasourcelistaction", "page_Load", "{url:'" + LIST + "'}");
        assertEquals("存在任务使用了该数据源，无法删除！", custom(page.call("dxpdatasourcelistaction", "deleteSelected",
                "{args:['" + id + "']}")).getString("result"));
        assertEquals(name, CommonDao.getInstance().queryString("select dsname from datasource where dsid = ?", id));
    }

    @Test
    void anApiSavedAsASourceUnderATakenNameIsKept() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "交换库" + UUID.randomUUID();
        page.call("dxpdatasourceaction", "page_Load", "{url:'" + ADD + "'}");
        page.call("dxpdatasourceaction", "add", "{url:'" + ADD + "', controls:{" + mysql(name) + "}, args:['']}");
        String guid = UUID.randomUUID().toString();
        // An api row is made directly in cockpit_apiinfo, and its rowguid is then used as the dsid
        // of the edit page.
        CommonDao.getInstance().execute("insert into cockpit_apiinfo (rowguid, servicename, apiurl, ouguid, ispublic, ordernum)"
                + " values (?, '天气接口', 'http://127.0.0.1/weather', 'ou-root', 'true', 0)", guid);
        String edit = ADD + "?dsid=" + guid;
        page.call("dxpdatasourceaction", "page_Load", "{url:'" + edit + "'}");
        page.call("dxpdatasourceaction", "save", "{url:'" + edit + "', controls:{" + mysql(name) + "}, args:['']}");
        // Saving MySQL controls under the taken name leaves the api row's servicename as it was.
        assertEquals("天气接口", CommonDao.getInstance().queryString("select servicename from cockpit_apiinfo where rowguid = ?", guid));
    }

    @Test
    void aSourceOfAnotherDepartmentIsNotDeleted() {
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        String name = "交换库" + UUID.randomUUID();
        admin.call("dxpdatasourceaction", "page_Load", "{url:'" + ADD + "'}");
        admin.call("dxpdatasourceaction", "add", "{url:'" + ADD + "', controls:{" + mysql(name) + "}, args:['']}");
        PageClient user = new PageClient(rest, "user1", "User@123");
        user.call("dxpdatasourcelistaction", "page_Load", "{url:'" + LIST + "'}");
        // user1 is refused deleting a source owned by ou-root, and the row remains.
        assertEquals("非本部门数据源无权限删除！", custom(user.call("dxpdatasourcelistaction", "deleteSelected",
                "{args:['" + dsid(name) + "']}")).getString("result"));
        assertEquals(name, CommonDao.getInstance().queryString("select dsname from datasource where dsname = ?", name));
    }

    @Test
    void removingAKeytabOnTheDetailPageKeepsTheOtherKafkaFiles() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        page.call("dxpdatasourceaction", "page_Load", "{url:'" + ADD + "'}");
        page.upload("dxpdatasourceaction", "fileUploadModel", "{url:'" + ADD + "'}", "p21.keytab",
                "keytab".getBytes(StandardCharsets.UTF_8));
        // The detail page's fileUploadModel with args ['p22'] asks to remove a file by that name;
        // the p21.keytab uploaded before must still be there.
        page.call("dxpdatasourcedetailaction", "fileUploadModel", "{url:'dxp/datasource/dxpdatasourcedetail?guid=0', args:['p22']}");
        assertTrue(new File(ClassPathUtil.getDeployWarPath() + "kafka" + File.separator + "p21.keytab").exists());
    }

    @Test
    void theRemovedKeytabGoesAndTheOthersStay() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        // Uploaded keytabs land in a kafka folder under the deploy war path.
        String kafka = ClassPathUtil.getDeployWarPath() + "kafka" + File.separator;
        page.call("dxpdatasourceaction", "page_Load", "{url:'" + ADD + "'}");
        for (String name : new String[] {"p231.keytab", "p232.keytab", "p233.keytab"}) {
            page.upload("dxpdatasourceaction", "fileUploadModel", "{url:'" + ADD + "'}", name,
                    "keytab".getBytes(StandardCharsets.UTF_8));
        }
        // fileUploadModel with a file name in args removes that file. One removal goes through the
        // add page and one through the detail page, and the third file stays.
        page.call("dxpdatasourceaction", "fileUploadModel", "{url:'" + ADD + "', args:['p231.keytab']}");
        page.call("dxpdatasourcedetailaction", "fileUploadModel", "{url:'dxp/datasource/dxpdatasourcedetail?guid=0',"
                + " args:['p232.keytab']}");
        assertFalse(new File(kafka + "p231.keytab").exists());
        assertFalse(new File(kafka + "p232.keytab").exists());
        assertTrue(new File(kafka + "p233.keytab").exists());
    }

    @Test
    void onlyKeytabsAreTakenIntoTheKafkaFolder() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String kafka = ClassPathUtil.getDeployWarPath() + "kafka" + File.separator;
        page.call("dxpdatasourceaction", "page_Load", "{url:'" + ADD + "'}");
        // A .jsp upload is not kept through either page.
        page.upload("dxpdatasourceaction", "fileUploadModel", "{url:'" + ADD + "'}", "p61.jsp",
                "page".getBytes(StandardCharsets.UTF_8));
        page.upload("dxpdatasourcedetailaction", "fileUploadModel", "{url:'dxp/datasource/dxpdatasourcedetail?guid=0'}",
                "p62.jsp", "page".getBytes(StandardCharsets.UTF_8));
        assertFalse(new File(kafka + "p61.jsp").exists());
        assertFalse(new File(kafka + "p62.jsp").exists());
        // A keytab is kept, and the reply lists it under result.uploaded with its attachFileName.
        assertEquals("p63.keytab", page.upload("dxpdatasourceaction", "fileUploadModel", "{url:'" + ADD + "'}", "p63.keytab",
                "keytab".getBytes(StandardCharsets.UTF_8)).getJSONObject("result").getJSONArray("uploaded")
                .getJSONObject(0).getString("attachFileName"));
        assertTrue(new File(kafka + "p63.keytab").exists());
    }
}
