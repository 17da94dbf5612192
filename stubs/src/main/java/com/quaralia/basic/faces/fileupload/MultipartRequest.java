package com.quaralia.basic.faces.fileupload;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.util.WebUtils;

import javax.servlet.http.HttpServletRequest;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's multipart request: the form fields and the files of a multipart
 * HTTP request.
 */
public class MultipartRequest
{
    private final Map<String, List<String>> formParams = new LinkedHashMap<>();

    private final List<MultipartFile> files = new ArrayList<>();

    public MultipartRequest(HttpServletRequest request) {
        MultipartHttpServletRequest multi = WebUtils.getNativeRequest(request, MultipartHttpServletRequest.class);
        if (multi == null) {
            throw new IllegalArgumentException("not a multipart request");
        }
        for (Map.Entry<String, String[]> e : multi.getParameterMap().entrySet()) {
            formParams.put(e.getKey(), Arrays.asList(e.getValue()));
        }
        for (List<MultipartFile> list : multi.getMultiFileMap().values()) {
            files.addAll(list);
        }
    }

    public static boolean isMultipart(HttpServletRequest request) {
        return WebUtils.getNativeRequest(request, MultipartHttpServletRequest.class) != null;
    }

    public Map<String, List<String>> getFormParams() {
        return formParams;
    }

    /** The content of the first file, null when there is none. */
    public InputStream getFileInputStream() {
        try {
            return files.isEmpty() ? null : files.get(0).getInputStream();
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first file, null when there is none. */
    public FileItem getFileItem() {
        if (files.isEmpty()) {
            return null;
        }
        MultipartFile file = files.get(0);
        FileItem item = new DiskFileItemFactory().createItem(file.getName(), file.getContentType(), false,
                file.getOriginalFilename());
        try (OutputStream out = item.getOutputStream()) {
            out.write(file.getBytes());
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return item;
    }

    /** Every file, as upload handlers take it. */
    public List<AttachStorage> getAttachStorages() {
        List<AttachStorage> list = new ArrayList<>();
        try {
            for (MultipartFile file : files) {
                list.add(new AttachStorage(file.getOriginalFilename(), file.getContentType(), file.getBytes()));
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return list;
    }
}
