package com.quaralia.outside;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.quaralia.core.utils.classpath.ClassPathUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the chart renderer that cockpit.util.EchartsUtil posts to at its fixed address
 * http://localhost:6666 (setting outside.render.port, default 6666; it listens on 127.0.0.1 only,
 * beside the program's own port). A form post with "opt" (the chart option) answers
 * {"code":"1","data":&lt;base64 of a blank white PNG&gt;} of the size given by the form fields or the
 * option's own "width" and "height" (default 800 x 400); a missing or unreadable option answers code
 * "0" with msg. When the port is taken (another copy of the program), this one serves no renderer.
 * The phantomjs launcher EchartGenerate runs from the deployment folder is written as one that
 * only returns.
 */
@Component
public class RenderStandIn
{
    private static final Logger log = Logger.getLogger(RenderStandIn.class);

    @Value("${outside.render.port:6666}")
    private int port;

    private HttpServer server;

    @PostConstruct
    public void start() {
        writeLauncher();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        }
        catch (IOException e) {
            log.warn("chart renderer stand-in not started, port " + port + ": " + e.getMessage());
            return;
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * EchartGenerate starts the renderer (phantomjs with the converter script, on port 6666) from
     * the deployment folder before each chart; this renderer is already served, so the launcher
     * there only returns.
     */
    private static void writeLauncher() {
        Path launcher = Paths.get(ClassPathUtil.getDeployWarPath(),
                "frame/pages/eianalysemis/cockpit/cockpitnorm/phantomjs_linux/bin/phantomjs");
        try {
            Files.createDirectories(launcher.getParent());
            Files.write(launcher, "#!/bin/sh\nexit 0\n".getBytes(StandardCharsets.US_ASCII));
            launcher.toFile().setExecutable(true);
        }
        catch (IOException e) {
            log.warn("renderer launcher not written: " + e.getMessage());
        }
    }

    @PreDestroy
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] reply = render(form).toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private static JSONObject render(Map<String, String> form) throws IOException {
        JSONObject reply = new JSONObject();
        JSONObject option;
        try {
            option = JSON.parseObject(form.get("opt"));
        }
        catch (RuntimeException e) {
            option = null;
        }
        if (option == null) {
            return reply.fluentPut("code", "0").fluentPut("msg", "opt is missing or not a chart option");
        }
        int width = size(form.get("width"), option.getString("width"), 800);
        int height = size(form.get("height"), option.getString("height"), 400);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return reply.fluentPut("code", "1").fluentPut("data", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    /** The first of the two values that is a positive whole number of pixels, else the default. */
    private static int size(String asked, String inOption, int dflt) {
        for (String v : new String[] {asked, inOption }) {
            if (v != null && v.trim().matches("\\d{1,4}") && Integer.parseInt(v.trim()) > 0) {
                return Integer.parseInt(v.trim());
            }
        }
        return dflt;
    }
}
