package com.quaralia.database.peisistence.crud.impl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's page of rows with the total row count.
 */
public class PageData<T>
{
    private List<T> list = new ArrayList<>();

    private int rowCount;

    public PageData() {
    }

    public PageData(List<T> list, int rowCount) {
        this.list = list;
        this.rowCount = rowCount;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
