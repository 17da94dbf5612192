/*
 * Takes one topic through the whole publish workflow: the author submits it, and an administrator
 * passes it from the review page. The cockpit and topic are inserted through their services, with
 * the cockpit in the root OU and the topic in a child OU created by user1. The author and the
 * reviewer both act on the same handling action, FLOW, through WorkflowHost calls, and the steps
 * must run in order. The status goes from "0" to "2" after the send and to "1" after the pass.
 */
package com.quaralia.cockpit.project;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.WorkflowHost;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.service.CockpitService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Publishing a project (topic) to a cockpit: the author submits it on the publish page, the
 * engine hands it to the cockpit administrators of the cockpit's OU, one of them opens it from the
 * review list and passes it, and the project is published.
 */
class CockpitProjectPublishPagesTest extends CockpitTestBase
{
    /**
     * One handling action serves both the author's submit step and the administrator's check step.
     */
    private static final String FLOW = "cockpitprojectpublishdetailaction";

    @Autowired
    private TestRestTemplate rest;

    @Test
    void projectIsSubmittedAndPublished() {
        CockpitProjectService service = new CockpitProjectService();
        Cockpit cockpit = new Cockpit();
        cockpit.setRowguid(UUID.randomUUID().toString());
        cockpit.setCockpitName("城市驾驶舱");
        cockpit.setType("1");
        cockpit.setCreateOu("ou-root");
        new CockpitService().insert(cockpit);
        CockpitProject project = new CockpitProject();
        project.setRowguid(UUID.randomUUID().toString());
        project.setProjectName("人口专题");
        project.setProjectType("2");
        project.setStatus("0");
        project.setCreateUser("user-user1");
        // The topic belongs to a child OU while the cockpit belongs to the root OU.
        project.setCreateOu("ou-child");
        project.setCockpitguid(cockpit.getRowguid());
        service.insert(project);

        PageClient author = new PageClient(rest, "user1", "User@123");
        // Starting the process as user1 gives the handling page URL the author works on.
        String url = WorkflowHost.start("wf-project-publish", "user-user1");
        JSONObject params = new JSONObject().fluentPut("rowguid", project.getRowguid());
        WorkflowHost.open(author, FLOW, url, params);
        // submit runs before the send operation, which moves the process to the check step.
        WorkflowHost.call(author, FLOW, "submit", url, params);
        WorkflowHost.operate(author, FLOW, url, params, "wf-project-publish-submit-send");
        CockpitProject submitted = service.getCockpitProject(project.getRowguid());
        // After sending, the topic is under review and records user1 as applicant.
        assertEquals("2", submitted.getStatus());
        assertEquals("user-user1", submitted.getStr("applyuserguid"));

        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        // The admin reaches the check step from the review list's getPage, using the process
        // instance the submit stored on the topic.
        String review = admin.call("cockpitprojectexamineaction", "getPage", "{url:'frame/pages/eianalysemis/cockpit/"
                + "project/cockpitprojectexamine', args:['" + submitted.getPviguid() + "']}").getJSONObject("custom")
                .getString("page");
        WorkflowHost.open(admin, FLOW, review, null);
        // Passing the check publishes the topic: status "1" and a bind time.
        WorkflowHost.operate(admin, FLOW, review, null, "wf-project-publish-check-pass");

        CockpitProject published = service.getCockpitProject(project.getRowguid());
        assertEquals("1", published.getStatus());
        assertNotNull(published.getDate("bindtime"));
    }
}
