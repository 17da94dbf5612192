/*
 * Answers each page-action POST with JSON and a status: 401 when the session has no user guid, 404
 * when the bean is missing or is not a BaseController, 403 when authorize gives non-blank text,
 * 400 on NoSuchMethodException or IllegalArgumentException (no matching method or control, no
 * getter, a null step in a dotted name), and 500 on any other failure, with the cause logged. The
 * PageRequest is set on the HTTP request before the bean is fetched, so the page can reach it
 * through PageRequest.current() while authorize, pageLoad and the call run. Controls are bound
 * after pageLoad, so a posted value replaces what pageLoad set. Arguments and control values are
 * converted to each parameter's type through fastjson, where null gives zero for a primitive. The
 * first public method whose name and arity match is the one invoked. No JSON reply is written once
 * an export has marked the response as written or the response is committed.
 */
package com.quaralia.basic.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.faces.dataimport.DataImportModel9;
import com.quaralia.basic.faces.export.ExportModel;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.fileupload.MultipartRequest;
import com.quaralia.core.BaseEntity;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.grammar.Record;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's page-action host: POST /rest/{bean}/{method} with a JSON body
 * {url, params, viewData, controls, args, fetch}, the user signed in. The request-scoped page
 * bean is created; authorize(method) may refuse; pageLoad() runs (a postback unless the method
 * is page_Load); the controls are bound through the page's getters and setters; the method runs
 * with its String args; the fetched getters are read. Reply: {controls, custom, result,
 * viewData}, or the file a page streams. A method that names a control of the page (grid, tree,
 * upload, import, export) runs that control instead; files come in a multipart call whose part
 * "request" holds the JSON.
 */
@RestController
public class PageActionDispatcher
{
    private static final Logger LOG = LoggerFactory.getLogger(PageActionDispatcher.class);

    private static final String PAGE_LOAD = "page_Load";

    @Autowired
    private ApplicationContext context;

    @PostMapping("/rest/{bean}/{method}")
    public void dispatch(@PathVariable("bean") String bean, @PathVariable("method") String method,
            HttpServletRequest request, HttpServletResponse response) throws IOException {
        MultipartRequest multipart = MultipartRequest.isMultipart(request) ? new MultipartRequest(request) : null;
        String body;
        if (multipart != null) {
            List<String> part = multipart.getFormParams().get("request");
            body = part == null || part.isEmpty() ? null : part.get(0);
        }
        else {
            body = StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
        }
        JSONObject json = body == null || body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
        if (UserSession.getInstance().getUserGuid() == null) {
            reply(response, 401, error("not signed in"));
            return;
        }
        if (!context.containsBean(bean) || !context.isTypeMatch(bean, BaseController.class)) {
            reply(response, 404, error("no page action " + bean));
            return;
        }
        PageRequest page = new PageRequest(request, response, json, !PAGE_LOAD.equals(method));
        request.setAttribute(PageRequest.KEY, page);
        try {
            BaseController action = (BaseController) context.getBean(bean);
            String refusal = action.authorize(method);
            if (refusal != null && !refusal.trim().isEmpty()) {
                reply(response, 403, error(refusal));
                return;
            }
            action.pageLoad();
            for (Map.Entry<String, Object> control : page.getControls().entrySet()) {
                // search fields ("search.<column>") are read by the page from its components
                if (!control.getKey().startsWith("search.")) {
                    bind(action, control.getKey(), control.getValue());
                }
            }
            Object result = null;
            if (!PAGE_LOAD.equals(method)) {
                List<String> args = new ArrayList<>();
                JSONArray given = json.getJSONArray("args");
                for (int i = 0; given != null && i < given.size(); i++) {
                    args.add(given.getString(i));
                }
                result = invoke(action, method, args, multipart, page);
            }
            if (page.isResponseWritten() || response.isCommitted()) {
                return;
            }
            Map<String, Object> controls = new LinkedHashMap<>();
            JSONArray fetch = json.getJSONArray("fetch");
            for (int i = 0; fetch != null && i < fetch.size(); i++) {
                controls.put(fetch.getString(i), fetch(action, fetch.getString(i)));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("controls", controls);
            answer.put("custom", page.getCallbacks());
            answer.put("result", result);
            answer.put("viewData", page.encodeViewData());
            reply(response, 200, answer);
        }
        catch (NoSuchMethodException | IllegalArgumentException e) {
            reply(response, 400, error(e.getMessage()));
        }
        catch (InvocationTargetException e) {
            LOG.error("page action {}.{} failed", bean, method, e.getCause());
            reply(response, 500, error(String.valueOf(e.getCause())));
        }
        catch (RuntimeException | ReflectiveOperationException e) {
            LOG.error("page action {}.{} failed", bean, method, e);
            reply(response, 500, error(String.valueOf(e)));
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("error", message);
        return map;
    }

    private static void reply(HttpServletResponse response, int status, Object answer) throws IOException {
        if (response.isCommitted()) {
            return;
        }
        response.setStatus(status);
        response.setContentType("application/json;charset=UTF-8");
        response.getOutputStream().write(JSON.toJSONString(answer, SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the page's public method of that name and arity, or else the control so named: a grid
     * or tree answers its rows or nodes, an upload control stores the call's files (or deletes
     * the attachment args[0]), an import control imports them, an export control streams the grid
     * args[0] (default dataGridData) as an Excel file.
     */
    private static Object invoke(BaseController action, String method, List<String> args, MultipartRequest multipart,
            PageRequest page) throws ReflectiveOperationException, IOException {
        for (Method m : action.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String[].class) {
                // a method of String[] takes all the arguments
                return m.invoke(action, (Object) args.toArray(new String[0]));
            }
            if (m.getName().equals(method) && m.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getGenericParameterTypes()[i], m.getParameterTypes()[i]);
                }
                return m.invoke(action, values);
            }
        }
        Object control = BeanUtils.getPropertyDescriptor(action.getClass(), method) == null ? null
                : read(action, method);
        if (control instanceof DataGridModel || control instanceof TreeModel) {
            return fetch(action, method);
        }
        List<AttachStorage> files = multipart == null ? new ArrayList<>() : multipart.getAttachStorages();
        if (control instanceof FileUploadModel9) {
            FileUploadModel9 upload = (FileUploadModel9) control;
            List<Map<String, Object>> uploaded = new ArrayList<>();
            for (AttachStorage file : files) {
                uploaded.add(upload.upload(file));
            }
            if (files.isEmpty() && !args.isEmpty()) {
                upload.delete(args.get(0));
            }
            Map<String, Object> state = upload.describe();
            state.put("uploaded", uploaded);
            return state;
        }
        if (control instanceof DataImportModel9) {
            DataImportModel9 dataImport = (DataImportModel9) control;
            for (AttachStorage file : files) {
                dataImport.importFile(file);
            }
            return dataImport.describe();
        }
        if (control instanceof ExportModel) {
            Object grid = read(action, args.isEmpty() ? "dataGridData" : args.get(0));
            HttpServletResponse response = page.getResponse();
            page.setResponseWritten();
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-Disposition", "attachment;filename=\"export.xlsx\"");
            ((ExportModel) control).export((DataGridModel<?>) grid, response.getOutputStream());
            return null;
        }
        throw new NoSuchMethodException("no method " + method + " with " + args.size() + " arguments");
    }

    /** The value of a page's getter. */
    private static Object read(Object owner, String name) throws ReflectiveOperationException {
        PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(owner.getClass(), name);
        if (pd == null || pd.getReadMethod() == null) {
            throw new IllegalArgumentException("no getter for " + name);
        }
        return pd.getReadMethod().invoke(owner);
    }

    /** A fetched getter's value as the page shows it. */
    private static Object fetch(BaseController action, String name) throws ReflectiveOperationException {
        Object value = read(action, name);
        Map<String, Object> state = new LinkedHashMap<>();
        if (value instanceof DataGridModel) {
            DataGridModel<?> grid = (DataGridModel<?>) value;
            state.put("data", grid.fetchPage());
            state.put("total", grid.getRowCount());
            return state;
        }
        if (value instanceof TreeModel) {
            TreeModel tree = (TreeModel) value;
            state.put("nodes", tree.fetch(tree.getNode()));
            state.put("selectNode", tree.getSelectNode());
            return state;
        }
        if (value instanceof FileUploadModel9) {
            return ((FileUploadModel9) value).describe();
        }
        if (value instanceof DataImportModel9) {
            return ((DataImportModel9) value).describe();
        }
        return value;
    }

    /**
     * Binds one control: "a.b" reads getA() and sets b on it (a record takes the value through
     * its typed setter, else set(b, value)); a grid or tree getter takes the control's state; a
     * record getter takes a map's entries; any other name goes to its setter.
     */
    private static void bind(BaseController action, String path, Object value) throws ReflectiveOperationException {
        String[] parts = path.split("\\.");
        Object owner = action;
        for (int i = 0; i < parts.length - 1; i++) {
            owner = owner instanceof Record ? ((Record) owner).get(parts[i]) : read(owner, parts[i]);
            if (owner == null) {
                throw new IllegalArgumentException("control " + path + ": " + parts[i] + " is null");
            }
        }
        String name = parts[parts.length - 1];
        if (owner instanceof Record) {
            setOnRecord((Record) owner, name, value);
            return;
        }
        PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(owner.getClass(), name);
        if (pd == null) {
            throw new IllegalArgumentException("no control " + path);
        }
        Method setter = pd.getWriteMethod();
        Class<?> type = pd.getPropertyType();
        boolean model = Map.class.isAssignableFrom(type) || DataGridModel.class.isAssignableFrom(type)
                || TreeModel.class.isAssignableFrom(type);
        if (setter != null && !model) {
            setter.invoke(owner, convert(value, setter.getGenericParameterTypes()[0], setter.getParameterTypes()[0]));
            return;
        }
        Object current = pd.getReadMethod() == null ? null : pd.getReadMethod().invoke(owner);
        if (current instanceof DataGridModel && value instanceof JSONObject) {
            bindGrid((DataGridModel<?>) current, (JSONObject) value);
        }
        else if (current instanceof TreeModel && value instanceof JSONObject) {
            bindTree((TreeModel) current, (JSONObject) value);
        }
        else if (current instanceof Record && value instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
                setOnRecord((Record) current, e.getKey(), e.getValue());
            }
        }
        else if (setter != null) {
            setter.invoke(owner, convert(value, setter.getGenericParameterTypes()[0], setter.getParameterTypes()[0]));
        }
        else {
            throw new IllegalArgumentException("control " + path + " cannot be bound");
        }
    }

    /** Sets a column through the entity's setter of that name (any case), else set(name, value). */
    private static void setOnRecord(Record record, String name, Object value) throws ReflectiveOperationException {
        for (Method m : record.getClass().getMethods()) {
            Class<?> owner = m.getDeclaringClass();
            if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + name)
                    && owner != Record.class && owner != BaseEntity.class && Record.class.isAssignableFrom(owner)) {
                m.invoke(record, convert(value, m.getGenericParameterTypes()[0], m.getParameterTypes()[0]));
                return;
            }
        }
        record.set(name, value instanceof JSON ? value.toString() : value);
    }

    private static void bindGrid(DataGridModel<?> grid, JSONObject state) {
        if (state.containsKey("pageIndex")) {
            grid.setPageIndex(state.getIntValue("pageIndex"));
        }
        if (state.containsKey("pageSize")) {
            grid.setPageSize(state.getIntValue("pageSize"));
        }
        if (state.containsKey("sortField")) {
            grid.setSortField(state.getString("sortField"));
        }
        if (state.containsKey("sortOrder")) {
            grid.setSortOrder(state.getString("sortOrder"));
        }
        if (state.containsKey("selectKeys")) {
            grid.setSelectKeys(state.getJSONArray("selectKeys").toJavaList(String.class));
        }
        if (state.containsKey("data")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object row : state.getJSONArray("data")) {
                rows.add(new LinkedHashMap<>((JSONObject) row));
            }
            grid.setFeedbackdata(rows);
        }
    }

    /** The selection first, then node checks in order, then the node to fetch below. */
    private static void bindTree(TreeModel tree, JSONObject state) {
        if (state.containsKey("selectNode")) {
            List<SelectItem> items = new ArrayList<>();
            for (Object o : state.getJSONArray("selectNode")) {
                JSONObject item = (JSONObject) o;
                items.add(new SelectItem(item.get("value"), item.getString("text")));
            }
            tree.setSelectNode(items);
        }
        if (state.containsKey("checkNodes")) {
            for (Object o : state.getJSONArray("checkNodes")) {
                tree.setSelectNode(tree.onLazyNodeSelect(toNode((JSONObject) o)));
            }
        }
        if (state.containsKey("node")) {
            tree.setNode(toNode(state.getJSONObject("node")));
        }
    }

    private static TreeNode toNode(JSONObject map) {
        if (map == null) {
            return null;
        }
        TreeNode node = new TreeNode();
        node.setId(map.getString("id"));
        node.setPid(map.getString("pid"));
        node.setText(map.getString("text"));
        node.setLeaf(map.getBooleanValue("isLeaf"));
        node.setChecked(map.getBooleanValue("checked"));
        node.setSearchCondition(map.getString("searchCondition"));
        if (map.getJSONObject("columns") != null) {
            node.getColumns().putAll(map.getJSONObject("columns"));
        }
        return node;
    }

    /**
     * A JSON value as the parameter type (blank text is null for numbers and dates); a JSON array
     * arg (as text) for a list or array parameter is read as that type.
     */
    private static Object convert(Object value, Type type, Class<?> raw) {
        if (value instanceof String && (Collection.class.isAssignableFrom(raw) || raw.isArray())
                && ((String) value).trim().startsWith("[")) {
            return JSON.parseObject((String) value, type);
        }
        if (value == null) {
            return raw.isPrimitive() ? TypeUtils.cast(0, raw, ParserConfig.getGlobalInstance()) : null;
        }
        if (raw == String.class) {
            return value.toString();
        }
        Object converted = TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
        return converted == null && raw.isPrimitive() ? TypeUtils.cast(0, raw, ParserConfig.getGlobalInstance())
                : converted;
    }
}
