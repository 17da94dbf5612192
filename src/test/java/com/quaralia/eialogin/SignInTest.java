/*
 * Posts credentials to /rest/login with the Spring Boot TestRestTemplate, once as form fields and
 * once as a JSON body, then checks the status code and the JSON reply fields for the users admin
 * (under ou-root) and user1 (under ou-child); a third case sends user1's login id with the admin's
 * password and expects 401.
 */
package com.quaralia.eialogin;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.core.utils.config.ConfigUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sign-in through POST /rest/login: the seeded users get the login hook's URL, a session and, read
 * back through UserSession, their guid, OU and admin flag; a wrong password is refused.
 */
class SignInTest extends CockpitTestBase
{
    /**
     * TestRestTemplate does not throw on 4xx replies, which is what lets wrongPasswordIsRefused
     * read the 401 status and body instead of catching an exception.
     */
    @Autowired
    private TestRestTemplate rest;

    @Test
    void adminSignsInWithFormFields() {
        // A MultiValueMap of strings is sent as application/x-www-form-urlencoded, so the server
        // sees loginid and password as request parameters.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("loginid", "admin");
        form.add("password", "Admin@123");
        ResponseEntity<JSONObject> reply = rest.postForEntity("/rest/login", form, JSONObject.class);

        assertEquals(HttpStatus.OK, reply.getStatusCode());
        // A Set-Cookie header shows that signing in opened a session; IndexModelPagesTest reuses
        // the name=value part of this header as its Cookie.
        assertNotNull(reply.getHeaders().getFirst(HttpHeaders.SET_COOKIE));
        JSONObject user = reply.getBody();
        // The reply's url is whatever the login hook returned, expected here to equal the
        // configured success_url.
        assertEquals(ConfigUtil.getConfigValue("EpointSSOClient", "success_url"), user.getString("url"));
        assertEquals("user-admin", user.getString("userguid"));
        assertEquals("ou-root", user.getString("ouguid"));
        // getBooleanValue gives false for a missing key, so this fails whether admin is absent or
        // false.
        assertTrue(user.getBooleanValue("admin"));
    }

    @Test
    void plainUserSignsInWithJson() {
        // Raw JSON text with an application/json content type exercises the JSON-body path instead
        // of request parameters.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        ResponseEntity<JSONObject> reply = rest.postForEntity("/rest/login",
                new HttpEntity<>("{\"loginid\":\"user1\",\"password\":\"User@123\"}", headers), JSONObject.class);

        assertEquals(HttpStatus.OK, reply.getStatusCode());
        JSONObject user = reply.getBody();
        assertEquals("user-user1", user.getString("userguid"));
        assertEquals("ou-child", user.getString("ouguid"));
        // For user1 the base OU is expected to equal its own OU.
        assertEquals("ou-child", user.getString("baseouguid"));
        // A missing admin key would also pass here, since getBooleanValue gives false for it.
        assertFalse(user.getBooleanValue("admin"));
    }

    @Test
    void wrongPasswordIsRefused() {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("loginid", "user1");
        // The user exists but the password is the admin's, so only the password check can fail.
        form.add("password", "Admin@123");
        ResponseEntity<JSONObject> reply = rest.postForEntity("/rest/login", form, JSONObject.class);

        assertEquals(HttpStatus.UNAUTHORIZED, reply.getStatusCode());
        // The 401 body must still parse as a JSON object, otherwise getBody() is null and this
        // line throws; it must carry no userguid.
        assertEquals(null, reply.getBody().getString("userguid"));
    }
}
