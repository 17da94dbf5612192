package com.quaralia.basic.faces.dataimport;

import java.io.Serializable;

/**
 * Stand-in for the framework's Excel import hooks: saveExcelData gets every row of every sheet
 * (cells as text, "" when empty) and answers an error text for the row or null; refreshTable
 * runs once after the last row.
 */
public abstract class ImportExcelHandler implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * @param sheet index of the sheet, from 0
     * @param curRow index of the row in the sheet, from 0
     * @param totalRows index of the sheet's last row
     */
    public abstract String saveExcelData(String fileName, String sheetName, int sheet, int curRow, int totalRows,
            Object[] data);

    public void refreshTable() {
    }
}
