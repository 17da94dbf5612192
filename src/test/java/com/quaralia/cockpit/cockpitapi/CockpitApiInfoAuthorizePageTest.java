/*
 * Seeds a private API owned by user-admin straight into cockpit_apiinfo, then drives the
 * authorisation page through PageClient as two signed-in users. For the other user, the refusal is
 * seen on page_Load as status 403 with an error text. The owner's page_Load returns the stored
 * isPublic under custom, and the owner's save writes the checked user node's id into
 * authUserguids.
 */
package com.quaralia.cockpit.cockpitapi;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The API authorisation page's right check (authorize) refuses a user who may not change a
 * private API before the page loads; the owner gets the page and grants a user from the tree.
 */
class CockpitApiInfoAuthorizePageTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    @Test
    void otherUserIsRefusedOwnerGrantsAUser() {
        String guid = UUID.randomUUID().toString();
        CommonDao.getInstance().execute("insert into cockpit_apiinfo (rowguid, serviceName, userguid, isPublic)"
                + " values (?, ?, 'user-admin', 'false')", guid, "私有接口");
        // The fragment is left unclosed so each call can either close it or append args and
        // controls to it.
        String url = "{url:'cockpit/cockpitapi/cockpitapiinfoauthorize?guid=" + guid + "'";

        PageClient user = new PageClient(rest, "user1", "User@123");
        JSONObject refused = user.call("cockpitapiinfoauthorizeaction", "page_Load", url + "}");
        assertEquals(403, user.status);
        assertEquals("此账号无修改权限", refused.getString("error"));

        PageClient owner = new PageClient(rest, "admin", "Admin@123");
        JSONObject loaded = owner.call("cockpitapiinfoauthorizeaction", "page_Load", url + "}");
        assertEquals("false", loaded.getJSONObject("custom").getString("isPublic"));
        // args:['false'] keeps the API private. The one checked node carries nodetype user in its
        // columns, and the assertion below expects its id, user-user1, to be stored as the whole
        // authUserguids value.
        owner.call("cockpitapiinfoauthorizeaction", "save", url + ", args:['false'], controls:{userTreeData:"
                + "{checkNodes:[{id:'user-user1', text:'普通用户', checked:true, columns:{nodetype:'user'}}]}}}");
        assertEquals(200, owner.status);
        assertEquals("user-user1", CommonDao.getInstance().queryString(
                "select authUserguids from cockpit_apiinfo where rowguid = ?", guid));
    }
}
