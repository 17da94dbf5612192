/*
 * Calls CockpitRedLightService.sendWarningResultList directly and reads messages_message for the
 * target it was given, checking that one reminder is written with the title wrapped in 【】, typeid
 * sysremind, and the sender's id and name.
 */
package com.quaralia.cockpit.cockpitredlight;

import com.quaralia.CockpitTestBase;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A red-light reminder lands in the responder's message centre.
 */
class RedLightReminderTest extends CockpitTestBase
{
    @Test
    void reminderIsWrittenForTheResponder() {
        // A random target guid makes the count of one independent of other messages in the table.
        String responder = UUID.randomUUID().toString();
        new CockpitRedLightService().sendWarningResultList(responder, "user-admin", "系统管理员", "催办");

        List<Record> rows = CommonDao.getInstance().findList("select * from messages_message where targetuserid = ?",
                Record.class, responder);
        assertEquals(1, rows.size());
        assertEquals("【催办】", rows.get(0).getStr("title"));
        assertEquals("sysremind", rows.get(0).getStr("typeid"));
        assertEquals("user-admin", rows.get(0).getStr("fromuserid"));
        assertEquals("系统管理员", rows.get(0).getStr("fromusername"));
    }
}
