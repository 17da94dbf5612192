package com.quaralia.core.dto;

import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the framework's context of one page-action call: the page's controls as the
 * caller sent them, and the HTTP response for pages that write a file themselves.
 */
public class RequestContext
{
    private final Object components;

    private final HttpServletResponse res;

    private final Runnable onResponseUsed;

    public RequestContext(Object components, HttpServletResponse res, Runnable onResponseUsed) {
        this.components = components;
        this.res = res;
        this.onResponseUsed = onResponseUsed;
    }

    /** The controls of the call, control name to value. */
    public Object getComponents() {
        return components;
    }

    /** The HTTP response; a page that takes it writes the reply itself. */
    public HttpServletResponse getRes() {
        onResponseUsed.run();
        return res;
    }
}
