package com.quaralia.basic.controller;

import com.quaralia.basic.authentication.UserSession;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.RequestContext;
import com.quaralia.core.utils.container.ContainerFactory;
import org.apache.log4j.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for the framework's page-action base. A page action is a request-scoped bean that
 * {@link PageActionDispatcher} creates for one call; this base gives it the call's request
 * parameters, view data, callback params and the signed-in user, and writes the operation log.
 * Created outside a page-action call, every request value is empty.
 */
public abstract class BaseController
{
    protected Logger log = Logger.getLogger(getClass());

    protected UserSession userSession = UserSession.getInstance();

    protected HttpServletRequest request = ContainerFactory.getContainInfo().getCurrentRequest();

    private final PageRequest page;

    public BaseController() {
        PageRequest current = PageRequest.current();
        page = current != null ? current : new PageRequest(null);
    }

    /** Runs at the start of every call, before the controls are bound. */
    public abstract void pageLoad();

    /**
     * Decides whether the method named cmd may run: null or blank allows it, any other text
     * refuses it and is the message shown. The base allows everything.
     */
    public String authorize(String cmd) {
        return null;
    }

    /** False only on the page's first load (method page_Load). */
    public boolean isPostback() {
        return page.isPostback();
    }

    /** The page's url as the caller gave it, query included. */
    public String getVisitUrl() {
        return page.getUrl();
    }

    public String getRequestParameter(String name) {
        String value = page.getParameter(name);
        return value == null && request != null ? request.getParameter(name) : value;
    }

    public String getParameter(String name) {
        return getRequestParameter(name);
    }

    public void addViewData(String key, String value) {
        page.getViewData().put(key, value);
    }

    public String getViewData(String key) {
        return page.getViewData().get(key);
    }

    /** A value handed back to the page in the reply's "custom" map. */
    public void addCallbackParam(String key, Object value) {
        page.getCallbacks().put(key, value);
    }

    /** Text shown to the user; there is one language, so the text itself. */
    public String l(String text) {
        return text;
    }

    public RequestContext getRequestContext() {
        return new RequestContext(page.getControls(), page.getResponse(), page::setResponseWritten);
    }

    public String getRequestContextPath() {
        return request == null ? "" : request.getContextPath();
    }

    /**
     * Streams the content to the caller as the reply, instead of the JSON answer. A null file
     * name shows the file in the browser, any other offers it for download under that name.
     */
    public void sendRespose(InputStream in, String fileName, String contentType) {
        HttpServletResponse response = page.getResponse();
        if (response == null) {
            return;
        }
        page.setResponseWritten();
        try {
            response.setContentType(contentType);
            String disposition = fileName == null ? "inline" : "attachment;filename=\""
                    + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20") + "\"";
            response.setHeader("Content-Disposition", disposition);
            OutputStream out = response.getOutputStream();
            in.transferTo(out);
            out.flush();
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Logs an operation under a module name. */
    public void insertOperateLog(String operateType, String moduleName, String content) {
        writeLog(operateType, moduleName, content, null, null, null, null);
    }

    /** Logs an operation on a table under a module name. */
    public void insertOperateLog(String operateType, String moduleName, String content, String tableName) {
        writeLog(operateType, moduleName, content, tableName, null, null, null);
    }

    /**
     * Logs an operation as the pages call it: the menu path of the module (or, from the REST
     * services, the method name) goes to extrainfo, the module name to modulename and the
     * module url (or the method name) to methodname.
     */
    public void insertOperateLog(String operateType, String subsystemType, String content, String tableName,
            String objectGuid, String moduleName, String moduleUrl) {
        writeLog(operateType, moduleName, content, tableName, objectGuid, moduleUrl, subsystemType);
    }

    private void writeLog(String operateType, String moduleName, String content, String tableName,
            String objectGuid, String methodName, String extraInfo) {
        CommonDao.getInstance().execute("insert into frame_operatelog (rowguid, operatetype, modulename, "
                + "operatecontent, tablename, objectguid, methodname, extrainfo, userguid, displayname, ouguid, "
                + "operatedate) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", UUID.randomUUID().toString(),
                operateType, moduleName, content, tableName, objectGuid, methodName, extraInfo,
                userSession.getUserGuid(), userSession.getDisplayName(), userSession.getOuGuid(), new Date());
    }
}
