package com.quaralia.core.dto.model;

import com.quaralia.core.grammar.Record;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's data grid model. The page answers fetchData(first, pageSize,
 * sortField, sortOrder) with one page of rows and sets the row count. The host binds the page
 * the caller shows (pageIndex, pageSize, sort), the selected row keys and the rows the caller
 * edited before the page's method runs.
 */
public abstract class DataGridModel<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int rowCount;

    private int pageIndex;

    private int pageSize = 10;

    private String sortField = "";

    private String sortOrder = "";

    private List<String> selectKeys = new ArrayList<>();

    private List<Map<String, Object>> feedbackdata = new ArrayList<>();

    private List<T> wrappedData;

    private boolean ignoreFieldSync;

    public abstract List<T> fetchData(int first, int pageSize, String sortField, String sortOrder);

    /** The rows of the bound page. */
    public List<T> fetchPage() {
        return fetchData(pageIndex * pageSize, pageSize, sortField, sortOrder);
    }

    /**
     * The rows the page works on: the rows the caller sent back (edited), as the grid's row type;
     * when it sent none, the rows of the bound page.
     */
    public List<T> getWrappedData() {
        if (wrappedData == null) {
            wrappedData = feedbackdata.isEmpty() ? fetchPage() : toRows(feedbackdata);
        }
        return wrappedData;
    }

    @SuppressWarnings("unchecked")
    private List<T> toRows(List<Map<String, Object>> maps) {
        Class<?> rowType = Record.class;
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class && Map.class.isAssignableFrom((Class<?>) arg)) {
                rowType = (Class<?>) arg;
            }
        }
        List<T> rows = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            try {
                Map<String, Object> row = (Map<String, Object>) rowType.getDeclaredConstructor().newInstance();
                row.putAll(map);
                rows.add((T) row);
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create a row of " + rowType.getName(), e);
            }
        }
        return rows;
    }

    /** The rows the caller sent back, as maps. */
    public List<Map<String, Object>> getFeedbackdata() {
        return feedbackdata;
    }

    public void setFeedbackdata(List<Map<String, Object>> feedbackdata) {
        this.feedbackdata = feedbackdata == null ? new ArrayList<>() : feedbackdata;
        this.wrappedData = null;
    }

    public List<String> getSelectKeys() {
        return selectKeys;
    }

    public void setSelectKeys(List<String> selectKeys) {
        this.selectKeys = selectKeys == null ? new ArrayList<>() : selectKeys;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField == null ? "" : sortField;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder == null ? "" : sortOrder;
    }

    /** Kept only: rows sent back are taken as they come. */
    public void setIgnoreFieldSync(boolean ignoreFieldSync) {
        this.ignoreFieldSync = ignoreFieldSync;
    }
}
