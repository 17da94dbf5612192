/*
 * Checks norm subscriptions through the add, list and manage pages as admin, reading
 * cockpit_norm_subscribe directly. The add payload ticks user-user1 and a second user given by the
 * format argument. Saving it first with user-user1 twice and then with user-admin leaves two
 * subscribers. The list counts them and the manage page lists them. Deleting one subscriber by its
 * rowguid leaves only the other.
 */
package com.quaralia.cockpit.cockpitnormsubscribe;

import com.alibaba.fastjson.JSONArray;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.cockpit.NormFixture;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Subscriptions of a norm: users ticked in the OU/user tree are subscribed once (ticking a
 * subscriber again adds nothing), the norm list counts them, and the manage page lists and
 * removes them.
 */
class NormSubscribePagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    @Test
    void usersAreSubscribedCountedAndRemoved() {
        String norm = NormFixture.norm("1", "ou-root", "user-admin", false, 1, 2);
        String name = CommonDao.getInstance().queryString("select normname from cockpit_norm where rowguid = ?", norm);
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        // %s fills the second ticked node: first a repeat of user-user1, then user-admin, so only
        // the second save adds a subscriber.
        String add = "{url:'cockpit/cockpitnormsubscribe/cockpitnormsubscribeadd?normGuid=" + norm + "', controls:{userTreeData:"
                + "{selectNode:[{value:'user-user1', text:'普通用户'}, {value:'%s', text:'管理员'}]}}}";
        assertEquals("订阅成功", page.call("cockpitnormsubscribeaddaction", "save", String.format(add, "user-user1"))
                .getJSONObject("custom").getString("msg"));
        page.call("cockpitnormsubscribeaddaction", "save", String.format(add, "user-admin"));

        JSONArray norms = page.call("cockpitnormsubscribelistaction", "dataGridData", "{url:'cockpit/cockpitnormsubscribe/"
                + "cockpitnormsubscribelist', controls:{'dataBean.normname':'" + name + "', dataGridData:{pageIndex:0,"
                + " pageSize:10}}}").getJSONObject("result").getJSONArray("data");
        // The norm row reports 2 subscribers: user-user1, ticked twice but counted once, and
        // user-admin.
        assertEquals(2, norms.getJSONObject(0).getIntValue("subscribeCount"));

        // %s is the selectKeys list: empty when listing, and one quoted rowguid for delSubscribe.
        String manage = "{url:'cockpit/cockpitnormsubscribe/cockpitnormsubscribemanage?guid=" + norm + "', controls:"
                + "{dataGridData:{pageIndex:0, pageSize:10, selectKeys:[%s]}}}";
        JSONArray subscribers = page.call("cockpitnormsubscribemanageaction", "dataGridData", String.format(manage, ""))
                .getJSONObject("result").getJSONArray("data");
        assertEquals(2, subscribers.size());
        // The manage grid names each subscriber in userName.
        assertTrue(subscribers.toJSONString().contains("\"userName\":\"普通用户\""));
        String user1 = CommonDao.getInstance().queryString("select rowguid from cockpit_norm_subscribe where normguid = ?"
                + " and subscriber = 'user-user1'", norm);
        assertEquals("成功删除！", page.call("cockpitnormsubscribemanageaction", "delSubscribe",
                String.format(manage, "'" + user1 + "'")).getJSONObject("custom").getString("msg"));
        // Only user-admin is left, so the delete removed just the selected subscription.
        assertEquals("user-admin", CommonDao.getInstance().queryString("select group_concat(subscriber) from"
                + " cockpit_norm_subscribe where normguid = ?", norm));
    }
}
