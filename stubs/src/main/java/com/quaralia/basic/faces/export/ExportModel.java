/*
 * Numbers become numeric cells, dates become text in one fixed pattern, other values become their
 * text, and nulls become empty cells; a field with no paired header takes its own name as the
 * header.
 */
package com.quaralia.basic.faces.export;

import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's grid export: every row of a grid to an Excel sheet, one column
 * per field, under the given headers (both comma-separated, paired by position).
 */
public class ExportModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String[] fields;

    private final String[] headers;

    public ExportModel(String fields, String headers) {
        this.fields = fields.split(",");
        this.headers = headers.split(",");
    }

    /** Writes all rows of the grid (in its bound sort order) as an xlsx workbook. */
    public void export(DataGridModel<?> grid, OutputStream out) throws IOException {
        List<?> rows = grid.fetchData(0, Integer.MAX_VALUE, grid.getSortField(), grid.getSortOrder());
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            Sheet sheet = book.createSheet();
            Row head = sheet.createRow(0);
            for (int i = 0; i < fields.length; i++) {
                head.createCell(i).setCellValue(i < headers.length ? headers[i] : fields[i]);
            }
            for (int r = 0; r < rows.size(); r++) {
                Map<?, ?> row = (Map<?, ?>) rows.get(r);
                Row line = sheet.createRow(r + 1);
                for (int i = 0; i < fields.length; i++) {
                    Object v = row instanceof Record ? ((Record) row).get(fields[i]) : row.get(fields[i]);
                    if (v instanceof Number) {
                        line.createCell(i).setCellValue(((Number) v).doubleValue());
                    }
                    else if (v instanceof Date) {
                        line.createCell(i).setCellValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v));
                    }
                    else {
                        line.createCell(i).setCellValue(v == null ? "" : v.toString());
                    }
                }
            }
            book.write(out);
        }
    }
}
