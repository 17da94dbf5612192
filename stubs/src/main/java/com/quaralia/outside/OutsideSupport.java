package com.quaralia.outside;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletResponse;

import com.quaralia.core.dao.CommonDao;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

/**
 * Shared part of the stand-ins for the outside servers the jobs call (label service, coordination
 * platform, sign-in ticket service, Esen BI, data-exchange platform, chart renderer): their paths
 * under /outside/ answer callers on this machine only, their data files are read from outside/ on
 * the class path, and the frame config addresses that point at them, or at the program itself,
 * follow the port the program listens on.
 */
@Configuration
public class OutsideSupport
{
    /**
     * Points the seeded addresses "http://127.0.0.1:&lt;port&gt;/outside..." and the program's own
     * (NORM_APITESTURL, eiAnalyseAddress, mgrUrl) at this program's port.
     */
    @EventListener
    public void followServerPort(WebServerInitializedEvent event) {
        CommonDao.getInstance().execute("update frame_config set configvalue = regexp_replace(configvalue, "
                + "'127\\\\.0\\\\.0\\\\.1:[0-9]+', ?) where configvalue like '%127.0.0.1:%/outside%'"
                + " or configname in (?, ?, ?)", "127.0.0.1:" + event.getWebServer().getPort(), "NORM_APITESTURL",
                "eiAnalyseAddress", "mgrUrl");
    }

    @Bean
    public FilterRegistrationBean<Filter> outsideLocalOnly() {
        FilterRegistrationBean<Filter> bean = new FilterRegistrationBean<>((req, res, chain) -> {
            if (InetAddress.getByName(req.getRemoteAddr()).isLoopbackAddress()) {
                chain.doFilter(req, res);
            }
            else {
                ((HttpServletResponse) res).sendError(HttpServletResponse.SC_FORBIDDEN);
            }
        });
        bean.addUrlPatterns("/outside/*");
        return bean;
    }

    /** The data file outside/&lt;name&gt; as a JSON object. */
    public static JSONObject data(String name) {
        try (InputStream in = OutsideSupport.class.getResourceAsStream("/outside/" + name)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The "params" object of a JSON request body, or the body itself when it has none. */
    public static JSONObject params(String body) {
        JSONObject json = body == null || body.isBlank() ? new JSONObject() : JSON.parseObject(body);
        return json.containsKey("params") ? json.getJSONObject("params") : json;
    }
}
