package com.quaralia.frame.service.metadata.mis.control.impl;

import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.mis.control.api.IControlService;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's form control service bean: text fields take any text control,
 * numbers a text box or a list, dates a date picker, long text a text area.
 */
@Service
public class ControlServiceImpl implements IControlService
{
    private static final String[][] CONTROLS = {{"textbox", "文本框"}, {"textarea", "多行文本框"}, {"combobox", "下拉列表"},
            {"radiobuttonlist", "单选按钮组"}, {"checkboxlist", "复选框组"}, {"datepicker", "日期选择"}};

    @Override
    public List<Map<String, Object>> getDispSelectItemByType(String fieldType) {
        String type = fieldType == null ? "" : fieldType.toLowerCase();
        int[] controls = type.equals("nvarchar") ? new int[] {0, 1, 2, 3, 4}
                : type.equals("integer") || type.equals("numeric") ? new int[] {0, 2}
                : type.equals("datetime") ? new int[] {5} : type.equals("ntext") ? new int[] {1} : new int[] {0};
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(IDataSourceService.item("", ""));
        for (int i : controls) {
            items.add(IDataSourceService.item(CONTROLS[i][0], CONTROLS[i][1]));
        }
        return items;
    }

    @Override
    public List<Map<String, Object>> getAutoSelect() {
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(IDataSourceService.item("", "无"));
        items.add(IDataSourceService.item("username", "当前用户"));
        items.add(IDataSourceService.item("ouname", "当前部门"));
        items.add(IDataSourceService.item("date", "当前时间"));
        return items;
    }
}
