package com.quaralia.core.utils.web;

import com.quaralia.basic.controller.PageRequest;
import com.quaralia.basic.faces.fileupload.MultipartRequest;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the framework's HTTP request helpers.
 */
public class WebUtil
{
    /** The request's files and form fields; the request must be a multipart one. */
    public static Object getMultipartRequest(HttpServletRequest request) {
        return new MultipartRequest(request);
    }

    /** Scheme, host, port and context path of the request, e.g. "http://host:8080/app". */
    public static String getRequestCompleteUrl(HttpServletRequest request) {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath();
    }

    public static String getRequestContextPath(HttpServletRequest request) {
        return request.getContextPath();
    }

    /** A parameter of the HTTP request, else of the page-action call it carries. */
    public static String getRequestParameter(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        PageRequest page = PageRequest.current();
        return value == null && page != null ? page.getParameter(name) : value;
    }
}
