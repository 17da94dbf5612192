package com.quaralia.basic.faces.dataimport;

import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's Excel import control model: the rows of an uploaded workbook
 * (xls or xlsx) are handed to the page's handler one by one. The host imports into it when a
 * call names the control as its method (see PageActionDispatcher).
 */
public class DataImportModel9 implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final ImportExcelHandler handler;

    /** holds the extra data the page hands back; files are not stored */
    private final FileUploadModel9 uploadModel = new FileUploadModel9(
            new DefaultFileUploadHandlerImpl9(null, null, null, null, null, null));

    private AttachStorage attach;

    private String message;

    private final List<String> errors = new ArrayList<>();

    public DataImportModel9(ImportExcelHandler handler) {
        this.handler = handler;
    }

    /** The uploaded file. */
    public AttachStorage getAttach() {
        return attach;
    }

    public FileUploadModel9 getUploadModel() {
        return uploadModel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Hands every row of every sheet to the handler, each row as wide as the sheet's widest,
     * then lets it refresh. Answers the state (see describe).
     */
    public Map<String, Object> importFile(AttachStorage file) {
        this.attach = file;
        errors.clear();
        try (Workbook book = WorkbookFactory.create(file.getIn())) {
            DataFormatter formatter = new DataFormatter();
            FormulaEvaluator evaluator = book.getCreationHelper().createFormulaEvaluator();
            for (int s = 0; s < book.getNumberOfSheets(); s++) {
                Sheet sheet = book.getSheetAt(s);
                int width = 0;
                for (Row row : sheet) {
                    width = Math.max(width, row.getLastCellNum());
                }
                for (Row row : sheet) {
                    Object[] data = new Object[width];
                    for (int c = 0; c < width; c++) {
                        Cell cell = row.getCell(c);
                        data[c] = cell == null ? "" : formatter.formatCellValue(cell, evaluator);
                    }
                    String error = handler.saveExcelData(file.getAttachFileName(), sheet.getSheetName(), s,
                            row.getRowNum(), sheet.getLastRowNum(), data);
                    if (error != null && !error.trim().isEmpty()) {
                        errors.add(error);
                    }
                }
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        handler.refreshTable();
        return describe();
    }

    /** The import's answer: the handlers' error texts, the page's message and extra data. */
    public Map<String, Object> describe() {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("errors", errors);
        state.put("message", message);
        state.put("extraDatas", uploadModel.getExtraDatas());
        return state;
    }
}
