package com.quaralia.authenticator.mgt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.authenticator.identity.Identity;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.eialogin.LoginImpl;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

import javax.servlet.http.HttpServletRequest;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's sign-in: POST /rest/login with loginid and password (form fields or
 * a JSON body) checks them against frame_user (SHA-256 hex of the password), keeps the user in the
 * HTTP session as a {@link UserSession}, runs the project's login hook and answers the URL it returns
 * with the signed-in user as UserSession reads it back. A wrong login id or password answers 401.
 */
@RestController
public class LoginController
{
    /** Name of the role of the OU administrators */
    static final String OU_ADMIN_ROLE_NAME = "OuAdminGroup";

    @PostMapping("/rest/login")
    public ResponseEntity<Map<String, Object>> login(HttpServletRequest request) throws IOException {
        String loginId = request.getParameter("loginid");
        String password = request.getParameter("password");
        if (request.getContentType() != null && request.getContentType().contains("json")) {
            JSONObject body = JSON.parseObject(StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8));
            if (body != null) {
                loginId = body.getString("loginid");
                password = body.getString("password");
            }
        }
        FrameUser user = StringUtil.isBlank(loginId) ? null : new FrameUserService9().getUserByUserField("loginid", loginId);
        if (user == null || password == null || !sha256(password).equalsIgnoreCase(user.getPassword())) {
            return ResponseEntity.status(401).body(Collections.singletonMap("error", "用户名或密码错误"));
        }
        FrameRoleService9 roles = new FrameRoleService9();
        FrameOu ou = new FrameOuService9().getOuByOuGuid(user.getOuGuid());
        UserSession userSession = new UserSession();
        userSession.setUserGuid(user.getUserGuid());
        userSession.setLoginId(user.getLoginId());
        userSession.setDisplayName(user.getDisplayName());
        userSession.setOuGuid(user.getOuGuid());
        userSession.setOuName(ou == null ? null : ou.getOuname());
        userSession.setBaseOUGuid(ou == null ? null : ou.getBaseOuguid());
        userSession.setAdmin(roles.isAdmin(user.getUserGuid()));
        userSession.setOuAdmin(roles.isExistUserRoleName(user.getUserGuid(), OU_ADMIN_ROLE_NAME));
        List<String> roleGuids = new ArrayList<>();
        for (Object[] role : roles.getRoleGuidAndRoleNameByUserGuid(user.getUserGuid())) {
            roleGuids.add((String) role[0]);
        }
        userSession.setUserRoleList(roleGuids);
        userSession.store();

        String url = new LoginImpl().afterAuthenticationListener(new Identity(user.getLoginId(), user.getUserGuid()));
        UserSession signedIn = UserSession.getInstance();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("url", url);
        reply.put("userguid", signedIn.getUserGuid());
        reply.put("displayname", signedIn.getDisplayName());
        reply.put("ouguid", signedIn.getOuGuid());
        reply.put("ouname", signedIn.getOuName());
        reply.put("baseouguid", signedIn.getBaseOUGuid());
        reply.put("admin", signedIn.isAdmin());
        return ResponseEntity.ok(reply);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
