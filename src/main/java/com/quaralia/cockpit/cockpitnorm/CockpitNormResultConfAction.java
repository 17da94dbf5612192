/*
 * Builds an ECharts option for one cockpit norm from that norm's stored results and passes it to
 * EchartGenerate for rendering. getOption reads the norm's chart type and loads the norm's result
 * rows through CockpitNormResultService. It turns those rows into aligned category, value and
 * name/value arrays, then picks a gauge, pie or axis layout from the type. The class is a
 * request-scoped Spring controller, so the fields getOption writes as it runs (dataBean, rowguid,
 * charttype, xaxis) belong to one request's instance.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.code.Base64Util;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scope gives each HTTP request its own instance, so the state getOption leaves in the
 * fields does not carry over to later requests.
 */
@RestController("cockpitnormresultconfaction")
@Scope("request")
public class CockpitNormResultConfAction extends CockpitBaseAction {

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Supplies the result rows in getOption; it is created with new on each instance rather than
     * injected by Spring.
     */
    private CockpitNormResultService resultService = new CockpitNormResultService();

    private CockpitNorm dataBean;

    /**
     * Holds the norm's guid, which getOption uses twice: as the key for loading result rows and as
     * the id handed to the chart renderer.
     */
    private String rowguid;

    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    private String dimen = "";

    /**
     * 图表类型
     */
    private String charttype;

    /**
     * X轴维度
     */
    private String xaxis;

    /**
     * bar top
     */
    private static String[] top = {
            "image://data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACAAAAAFCAYAAAAkG+5xAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA4FpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNi1jMTQ4IDc5LjE2NDAzNiwgMjAxOS8wOC8xMy0wMTowNjo1NyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDpjMzIyNzQ2Ni02NTRlLWZiNGUtYWQ2Yi1hNzgwYTkwMGNiZWEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTE1RUQ1MjJCRUQxMTFFQkFDRjJFRkMyMzc3MUU5NzgiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTE1RUQ1MjFCRUQxMTFFQkFDRjJFRkMyMzc3MUU5NzgiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIDIxLjAgKFdpbmRvd3MpIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6MGY5MTE0MzMtNzUxMS03ODQxLTg0ODctODlhNGJmNjRmYTVkIiBzdFJlZjpkb2N1bWVudElEPSJhZG9iZTpkb2NpZDpwaG90b3Nob3A6NjQ2NzQ2ODMtMDA0My1hYTQ0LThlNWQtNmJiYzMxYWZlMWI4Ii8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+CUKgOQAAAJJJREFUeNpiNFzymwEP0ALiXiD2YKAy+Pvv/7knbz//Z8EhLwnELUCcAMRM1LT437//p4EW//j47acNkMuI7gAeIC4C4lIom2rg//9/J4EWf/z6+ZMLsqdgDmCC+rYF6nsqWvz/+NtXz158/fTRG8hlQ5dngcZvJxDrUdnio+9eP3/w5eOHACDXEpc6gAADAIplOLwpw/HEAAAAAElFTkSuQmCC".length() > 0 ? "image://data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACAAAAAFCAYAAAAkG+5xAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA4FpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNi1jMTQ4IDc5LjE2NDAzNiwgMjAxOS8wOC8xMy0wMTowNjo1NyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDpjMzIyNzQ2Ni02NTRlLWZiNGUtYWQ2Yi1hNzgwYTkwMGNiZWEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTE1RUQ1MjJCRUQxMTFFQkFDRjJFRkMyMzc3MUU5NzgiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTE1RUQ1MjFCRUQxMTFFQkFDRjJFRkMyMzc3MUU5NzgiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIDIxLjAgKFdpbmRvd3MpIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6MGY5MTE0MzMtNzUxMS03ODQxLTg0ODctODlhNGJmNjRmYTVkIiBzdFJlZjpkb2N1bWVudElEPSJhZG9iZTpkb2NpZDpwaG90b3Nob3A6NjQ2NzQ2ODMtMDA0My1hYTQ0LThlNWQtNmJiYzMxYWZlMWI4Ii8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+CUKgOQAAAJJJREFUeNpiNFzymwEP0ALiXiD2YKAy+Pvv/7knbz//Z8EhLwnELUCcAMRM1LT437//p4EW//j47acNkMuI7gAeIC4C4lIom2v" : "",
            "image://data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACAAAAAFCAYAAAAkG+5xAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA4FpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNi1jMTQ4IDc5LjE2NDAzNiwgMjAxOS8wOC8xMy0wMTowNjo1NyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDpjMzIyNzQ2Ni02NTRlLWZiNGUtYWQ2Yi1hNzgwYTkwMGNiZWEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NDk5ODhCNzZCRUQxMTFFQjhBRDlBNUUyRDdDQzc4MDgiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NDk5ODhCNzVCRUQxMTFFQjhBRDlBNUUyRDdDQzc4MDgiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIDIxLjAgKFdpbmRvd3MpIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6MGY5MTE0MzMtNzUxMS03ODQxLTg0ODctODlhNGJmNjRmYTVkIiBzdFJlZjpkb2N1bWVudElEPSJhZG9iZTpkb2NpZDpwaG90b3Nob3A6NjQ2NzQ2ODMtMDA0My1hYTQ0LThlNWQtNmJiYzMxYWZlMWI4Ii8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+9NF5wAAAAIxJREFUeNpi/N+nxYAHgCR7gdiDgcrg37+/596+fPafBYe8JBC3AHECEDNR1+J/p4EW//j47acNkMuI7gAeIC4C4lIom2rg//9/J4EWf/z6+ZMLsqdgDmCC+rYF6nsqWvz/+NtXz158/fTRG8hlQ5dngcZvJxDrUdnio+9eP3/w5eOHACDXEpc6gAADAIplOLwpw/HEAAAAAElFTkSuQmCC"
    };

    /**
     * 按指标的图表类型（1数值 2饼图 3柱状图 4折线图 5排行）和当前结果生成echarts配置，
     * 渲染成图片并存为指标的附件
     *
     * @param norm 指标
     * @return 图表图片的附件guid
     */
    public String getOption(CockpitNorm norm) throws IOException {
        dataBean = norm;
        // The guid is copied here before the loop because both the result lookup and the final
        // render call depend on it.
        rowguid = norm.getRowguid();
        // A blank chart type falls back to "3", so a norm with no type renders as a vertical bar
        // chart with the extra bar-top image series.
        charttype = StringUtil.isBlank(norm.getCharttype()) ? "3" : norm.getCharttype();
        JSONArray xData = new JSONArray();
        JSONArray yData = new JSONArray();
        JSONArray pieData = new JSONArray();
        // Each result row appends exactly one entry to xData, yData and pieData, so the three
        // arrays stay index-aligned. If the norm has no results, all three stay empty and the
        // chart is rendered with a title and no data points.
        for (CockpitNormResult result : resultService.listCockpitNormResultByNormguid(rowguid, "")) {
            // A blank dimension falls back to the norm name. For example, rows with dimensions "A"
            // and "B" and counts 3 and 5 give xData ["A","B"], yData [3,5] and pieData
            // [{name:A,value:3},{name:B,value:5}]. The field is overwritten on each pass, so after
            // the loop it holds only the last label.
            xaxis = StringUtil.isBlank(result.getFieldDim()) ? norm.getNormname() : result.getFieldDim();
            xData.add(xaxis);
            yData.add(result.getFieldCount());
            Map<String, Object> item = new HashMap<>();
            item.put("name", xaxis);
            item.put("value", result.getFieldCount());
            pieData.add(item);
        }
        JSONObject option = new JSONObject();
        JSONObject title = new JSONObject();
        title.put("text", norm.getNormname());
        option.put("title", title);
        JSONObject series = new JSONObject();
        // Type "1" feeds the name/value pairs to a gauge series and adds no axes.
        if ("1".equals(charttype)) {
            series.put("type", "gauge");
            series.put("data", pieData);
        }
        else if ("2".equals(charttype)) {
            // Type "2" uses the same name/value pairs as a pie series, also without axes.
            series.put("type", "pie");
            series.put("data", pieData);
        }
        else {
            // Every other type, including "3", "4", "5" and any unrecognised value, reaches this
            // branch and gets a category axis built from the labels and a value axis.
            JSONObject category = new JSONObject();
            category.put("type", "category");
            category.put("data", xData);
            JSONObject value = new JSONObject();
            value.put("type", "value");
            // 排行为横向柱状图
            option.put("xAxis", "5".equals(charttype) ? value : category);
            // For type "5" the two axes swap places, so categories run down the y axis and values
            // along x.
            option.put("yAxis", "5".equals(charttype) ? category : value);
            // Only "4" becomes a line series; "3", "5" and unknown types all stay bars, and each
            // series takes its values from yData.
            series.put("type", "4".equals(charttype) ? "line" : "bar");
            series.put("data", yData);
        }
        JSONArray seriesList = new JSONArray();
        // The main series is always the first element of the list, whatever the type.
        seriesList.add(series);
        // Only an explicit or defaulted "3" gets this second series; type "5" bars, although also
        // bars, get no bar-top image.
        if ("3".equals(charttype)) {
            // 柱顶图片
            JSONObject barTop = new JSONObject();
            barTop.put("type", "pictorialBar");
            // Only the first entry of the top array is used as the symbol image.
            barTop.put("symbol", top[0]);
            // Because symbolPosition is "end" and the data is the same yData array, the image sits
            // at the tip of each bar and moves with its value.
            barTop.put("symbolPosition", "end");
            barTop.put("data", yData);
            seriesList.add(barTop);
        }
        option.put("series", seriesList);
        // The option is serialised to a JSON string and rendered at 800 by 400 under the norm's
        // guid. Whatever the renderer returns is passed straight back to the caller, and an
        // IOException from it propagates out of this method.
        return new EchartGenerate().generateEChart(option.toJSONString(), 800, 400, rowguid);
    }
}
