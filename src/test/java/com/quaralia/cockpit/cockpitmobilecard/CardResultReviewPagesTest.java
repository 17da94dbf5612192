/*
 * Takes one mobile card's result check through a send-back and an approval on the workflow engine.
 * The test seeds a leader with role-leader in a fresh OU, a card of that OU and a check record in
 * apply status '0'. It then drives the workflow page as applicant and as leader through
 * WorkflowHost, finding each party's work item through the list page's getPage or the engine's
 * waiting item. After each step it rereads the check's apply status: '1' after each send, '3'
 * after the send-back and '2' after the pass.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.WorkflowHost;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.Date;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The result check of a mobile card: the applicant submits it on the workflow page, the engine
 * hands it to the leader (role 分管领导) of the card's OU, who sends it back; the applicant finds it
 * on the result check list and submits it again, and the leader passes it.
 */
class CardResultReviewPagesTest extends CockpitTestBase
{
    /**
     * Bean name of the workflow page action that every step calls.
     */
    private static final String FLOW = "cockpitmobilecardresultapplyworkflowaction";

    /**
     * Arguments for the result check list's getPage call; %s takes the process version instance
     * guid.
     */
    private static final String LIST = "{url:'frame/pages/eianalysemis/cockpit/cockpitmobilecard/"
            + "cockpitmobilecardresultchecklist', args:['%s']}";

    @Autowired
    private TestRestTemplate rest;

    /**
     * Rereads the check from the database through the service, so each assert sees what the last
     * workflow step stored.
     */
    private static String applyStatus(String check) {
        return new CockpitCardNormResultCheckService().getCockpitCardNormResultCheckByRowGuid(check).getApplyStatus();
    }

    /**
     * Asks the result check list page, as the given user, for the page of instance pvi and returns
     * the URL from custom.page.
     */
    private static String myPage(PageClient page, String pvi) {
        return page.call("cockpitmobilecardresultchecklistaction", "getPage", String.format(LIST, pvi))
                .getJSONObject("custom").getString("page");
    }

    @Test
    void checkIsSentBackSubmittedAgainAndPassed() {
        // A fresh OU and a login id built from nanoTime keep this leader apart from other users,
        // so no other user holds role-leader in the card's OU.
        String ou = "ou-" + UUID.randomUUID();
        String leader = "leader" + System.nanoTime();
        // The leader row is written directly, and the reviewer client below signs in with it using
        // User@123. role-leader is attached in the next statement.
        CommonDao.getInstance().execute("insert into frame_user (userguid, loginid, displayname, password, ouguid)"
                + " values (?, ?, '分管领导', '3e7c19576488862816f13b512cacf3e4ba97dd97243ea0bd6a2ad1642d86ba72', ?)",
                leader, leader, ou);
        CommonDao.getInstance().execute("insert into frame_user_role_relation (rowguid, userguid, roleguid)"
                + " values (?, ?, 'role-leader')", UUID.randomUUID().toString(), leader);
        // The card belongs to the new OU. The check points at the card and starts in apply status
        // '0' with an empty area summary list.
        CockpitMobileCard card = new CockpitMobileCard();
        card.setRowguid(UUID.randomUUID().toString());
        card.setCardName("人口卡片");
        card.setBelongOuGuid(ou);
        new CockpitMobileCardService().insert(card);
        CockpitCardNormResultCheck check = new CockpitCardNormResultCheck();
        check.setRowGuid(UUID.randomUUID().toString());
        check.setCardGuid(card.getRowguid());
        check.setCreateDate(new Date());
        check.setApplyStatus("0");
        check.setCardareasummary("[]");
        new CockpitCardNormResultCheckService().insert(check);

        PageClient applicant = new PageClient(rest, "user1", "User@123");
        PageClient reviewer = new PageClient(rest, leader, "User@123");
        // The check's guid is passed to the workflow page as checkGuid on the applicant's first
        // steps only; later steps pass null.
        JSONObject params = new JSONObject().fluentPut("checkGuid", check.getRowGuid());
        String url = WorkflowHost.start("wf-cardresult", "user-user1");
        // Cuts the instance guid out of the start URL: 27 is the length of
        // "ProcessVersionInstanceGuid=", and the value ends at the first '&', so that parameter
        // must come before any other. For "...?ProcessVersionInstanceGuid=p1&x=1" this gives "p1".
        String pvi = url.substring(url.indexOf("ProcessVersionInstanceGuid=") + 27, url.indexOf('&'));
        // The applicant opens the page, calls its submit method and then performs the send
        // operation, in that order.
        WorkflowHost.open(applicant, FLOW, url, params);
        WorkflowHost.call(applicant, FLOW, "submit", url, params);
        WorkflowHost.operate(applicant, FLOW, url, params, "wf-cardresult-submit-send");
        assertEquals("1", applyStatus(check.getRowGuid()));

        // The leader's review item is found through getPage on the list, then sent back.
        String review = myPage(reviewer, pvi);
        WorkflowHost.open(reviewer, FLOW, review, null);
        WorkflowHost.operate(reviewer, FLOW, review, null, "wf-cardresult-check-back");
        assertEquals("3", applyStatus(check.getRowGuid()));

        // After the send-back, the engine's waiting item for user-user1 must be the same page that
        // the list's getPage gives the applicant.
        String again = WorkflowHost.waiting(pvi, "user-user1");
        assertEquals(again, myPage(applicant, pvi));
        WorkflowHost.open(applicant, FLOW, again, null);
        WorkflowHost.operate(applicant, FLOW, again, null, "wf-cardresult-submit-send");
        assertEquals("1", applyStatus(check.getRowGuid()));

        // The second review item is taken from the engine for the leader's id, and passing it ends
        // in status '2'.
        review = WorkflowHost.waiting(pvi, leader);
        WorkflowHost.open(reviewer, FLOW, review, null);
        WorkflowHost.operate(reviewer, FLOW, review, null, "wf-cardresult-check-pass");
        assertEquals("2", applyStatus(check.getRowGuid()));
    }
}
