package com.quaralia.basic.faces.fileupload;

import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's upload control model: hands uploaded files to its handler and
 * carries extra data back to the page. The host uploads into it when a call names the control
 * as its method (see PageActionDispatcher).
 */
public class FileUploadModel9 implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final DefaultFileUploadHandlerImpl9 handler;

    private Map<String, Object> extraDatas = new LinkedHashMap<>();

    private String readOnly;

    public FileUploadModel9(DefaultFileUploadHandlerImpl9 handler) {
        this.handler = handler;
    }

    public Map<String, Object> getExtraDatas() {
        return extraDatas;
    }

    public void setExtraDatas(Map<String, Object> extraDatas) {
        this.extraDatas = extraDatas == null ? new LinkedHashMap<>() : extraDatas;
    }

    public String getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(String readOnly) {
        this.readOnly = readOnly;
    }

    public Map<String, Object> upload(AttachStorage attach) {
        return handler.saveAttach(attach);
    }

    public void delete(String attachGuid) {
        handler.deleteAttach(attachGuid);
    }

    /** What the page shows: the files so far, the extra data and the read-only flag. */
    public Map<String, Object> describe() {
        Map<String, Object> state = new LinkedHashMap<>();
        List<?> files = handler.listAttach();
        state.put("files", files);
        state.put("extraDatas", extraDatas);
        state.put("readOnly", readOnly);
        return state;
    }
}
