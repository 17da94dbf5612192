package com.quaralia.frame.service.metadata.mis.util;

import com.quaralia.database.peisistence.datadefine.impl.model.TableStructure;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's field types: the five types a registered field has (nvarchar,
 * Integer, Numeric, DateTime, ntext), their datatype codes for a dialect (2, 12, 23, 33, 41), and
 * the type a database column reads back as.
 */
public class DataTypeService9
{
    private static final String[][] TYPES = {{"nvarchar", "字符型"}, {"Integer", "整型"}, {"Numeric", "数值型"},
            {"DateTime", "日期型"}, {"ntext", "大文本"}};

    private static final int[] CODES = {2, 12, 23, 33, 41};

    /** Longest text column kept as nvarchar when read back; longer ones are ntext. */
    private static final int MAX_NVARCHAR = 16383;

    /** Select items (value the type, text its name), after a blank one if withBlank. */
    public List<Map<String, Object>> getDataTypeSelectItem(boolean withBlank) {
        List<Map<String, Object>> items = new ArrayList<>();
        if (withBlank) {
            items.add(IDataSourceService.item("", ""));
        }
        for (String[] t : TYPES) {
            items.add(IDataSourceService.item(t[0], t[1]));
        }
        return items;
    }

    /** The datatype code of a field type (any case). */
    public static int getDataType(String fieldType) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i][0].equalsIgnoreCase(fieldType)) {
                return CODES[i];
            }
        }
        throw new IllegalArgumentException("unknown field type " + fieldType);
    }

    /** The field type of a datatype code read from a column of this length (null code: ntext). */
    public static String getFieldType(Integer dataType, int length) {
        int code = dataType == null ? 41 : dataType;
        if (code == 1 || code == 2) {
            return length > MAX_NVARCHAR ? "ntext" : "nvarchar";
        }
        if (code == 11 || code == 12) {
            return "Integer";
        }
        if (code == 13 || code == 21 || code == 22 || code == 23) {
            return "Numeric";
        }
        return code >= 31 && code <= 33 ? "DateTime" : "ntext";
    }

    /** The column model of a field: nvarchar without a length gets 50. */
    public static TableStructure toStructure(TableStruct field) {
        int code = getDataType(field.getFieldtype());
        int length = field.getFieldlength() == null ? 0 : field.getFieldlength();
        if (code == 2 && length <= 0) {
            length = 50;
        }
        return new TableStructure(field.getFieldname(), code, length, field.getFieldjd());
    }
}
