/*
 * Serves the cockpit statistics dashboard with two grid models and several JSON methods. The two
 * grids turn department rankings from several services into rows of {nums, name}. The JSON methods
 * return headline counts, page views by project, hot norms and a norm's daily heat. Department
 * guids are resolved to names through frameOuService9, and a department that cannot be found gets
 * an empty name. The exhibitval and warningval fields are read each time a grid fetches, not when
 * its model is built, so a value changed through a setter takes effect on the next fetch. The
 * class is request scoped, so every request gets its own models and selector values.
 */
package com.quaralia.cockpit.cockpitstatistics;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.util.RightSetModel9;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMonitorService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormLogService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningResultService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitstatisticsaction")
@Scope("request")
public class CockpitStatisticsAction extends RightSetModel9
{
    /**
     * 部门业务逻辑
     */
    private FrameOuService9 frameOuService9 = new FrameOuService9();

    /**
     * 项目业务逻辑
     */
    private CockpitProjectService cockpitProjectService = new CockpitProjectService();
    
    /**
     * 指标业务逻辑
     */
    private CockpitNormService cockpitNormService = new CockpitNormService();
    
    /**
     * 指标日志业务逻辑
     */
    private CockpitNormLogService cockpitNormLogService = new CockpitNormLogService();
    
    /**
     * 指标集业务逻辑
     */
    private CockpitNormSetService cockpitNormSetService = new CockpitNormSetService();
    
    /**
     * 监控逻辑
     */
    private CockpitMonitorService cockpitMonitorService = new CockpitMonitorService();
    
    /**
     * 预警结果
     */
    private CockpitWarningResultService cockpitWarningResultService = new CockpitWarningResultService();
    
    /**
     * 指标红灯业务逻辑
     */
    private CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();
    
    /**
     * 数据集合
     */
    private DataGridModel<Record> model;
    
    /**
     * Backs getDataGridData2 the same way model backs getDataGridData: it is built on the first
     * call and reused for the rest of the request.
     */
    private DataGridModel<Record> model2;
    
    /**
     * Chooses the ranking that getDataGridData builds. "projnums" ranks departments by project
     * count, "indnums" by norm count and "heat" by the log rows of their norms. Any other value
     * yields an empty list.
     */
    private String exhibitval = "projnums";
    
    /**
     * Chooses the ranking that getDataGridData2 builds. "projnums" ranks by warning count,
     * "redlightnums" uses the red-light ranking and "redlightrate" gives the red lights per norm of
     * its departments. Any other value yields an empty list.
     */
    private String warningval = "projnums";

    /**
     * Reads no request parameters, so both selectors stay "projnums" unless their setters are
     * called.
     */
    public void pageLoad() {
        
    }
    
    /**
     * Returns the ranking grid chosen by exhibitval, creating the anonymous model on the first
     * call and returning the same instance afterwards.
     */
    public DataGridModel<Record> getDataGridData()
    {
        // The null check builds the model only once, but fetchData reads exhibitval on every call,
        // so a later setExhibitval still changes what this same model returns.
        if(model==null)
        {
            model = new DataGridModel<Record>()
            {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<>();
                    // Putting the constant first means a null exhibitval does not throw; null
                    // matches no branch and the method returns the empty list.
                    if("projnums".equals(exhibitval))
                    {
                        //获取工程数top5
                        List<Record> pl = cockpitProjectService.getProjectCountTop5();
                        for (Record record : pl) {
                            Record r = new Record();
                            // Each output row is built fresh with only nums and name, so all three
                            // branches give the grid the same two columns. Here nums is the
                            // service's projectcount and the department comes from createou.
                            r.put("nums", record.get("projectcount"));
                            String ouguid = (String)record.get("createou");
                            // There is one department lookup per ranked row.
                            FrameOu frameOu = frameOuService9.getOuByOuGuid(ouguid);
                            String ouName = "";
                            // A department that cannot be found keeps its row with an empty name
                            // instead of dropping it, so the grid has as many rows as the ranking.
                            if(frameOu!=null)
                                ouName = frameOu.getOuname();
                            r.put("name", ouName);
                            list.add(r);
                        }
                    }else if("indnums".equals(exhibitval))//指标数
                    {
                        //获取指标数top5
                        List<Record> nl = cockpitNormService.getNormCountTop5();
                        for (Record record : nl) {
                            Record r = new Record();
                            // Has the same shape as the project branch, but nums comes from
                            // normcount and the department from liableou.
                            r.put("nums", record.get("normcount"));
                            String ouguid = (String)record.get("liableou");
                            FrameOu frameOu = frameOuService9.getOuByOuGuid(ouguid);
                            String ouName = "";
                            if(frameOu!=null)
                                ouName = frameOu.getOuname();
                            r.put("name", ouName);
                            list.add(r);
                        }
                    }else if("heat".equals(exhibitval))//热度
                    {
                        //获取指标热度top5
                        List<Record> hl = cockpitNormLogService.getOuHeatTop5();
                        for (Record record : hl) {
                            Record r = new Record();
                            r.put("nums", record.get("cnt"));
                            // getOuName does the same lookup the other branches write inline,
                            // including the empty name for a missing department.
                            r.put("name", getOuName(record.getStr("liableou")));
                            list.add(r);
                        }
                    }
                    return list;
                }                
            };
        }
        return model;        
    }
    
    /**
     * Returns the warning grid chosen by warningval. Like getDataGridData, it is built once and
     * reads the selector on each fetch.
     */
    public DataGridModel<Record> getDataGridData2()
    {
        if(model2==null)
        {
            model2 = new DataGridModel<Record>()
            {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<>();
                    if("projnums".equals(warningval))
                    {
                        //获取工程预警数top5
                        List<Record> pl = cockpitWarningResultService.getWarningCountTop5();
                        // The warning ranking gives nums from warningcount and resolves the
                        // department from liableou.
                        for (Record record : pl) {
                            Record r = new Record();
                            r.put("nums", record.get("warningcount"));
                            String ouguid = (String)record.get("liableou");
                            FrameOu frameOu = frameOuService9.getOuByOuGuid(ouguid);
                            String ouName = "";
                            if(frameOu!=null)
                                ouName = frameOu.getOuname();
                            r.put("name", ouName);
                            list.add(r);
                        }
                    }else if("redlightnums".equals(warningval))//指标红灯数
                    {
                        // Unlike the other branches, this one returns the service's own records,
                        // with a name field added to each in place. The rows therefore carry
                        // whatever columns the service set, plus name.
                        List<Record> il = cockpitRedLightService.getDepRedlightTop5();
                        for (Record record : il) {
                            FrameOu ou = frameOuService9.getOuByOuGuid(record.getStr("liableou"));
                            // A department that cannot be found is skipped with continue, so that
                            // record stays in the result with no name key at all, not an empty
                            // one.
                            if(ou==null)
                                continue;
                            record.put("name", ou.getOuname());
                        }
                        // Returns the service list directly, not the local list.
                        return il;
                    }else if("redlightrate".equals(warningval))//指标红灯占比
                    {
                        // The departments of the red-light ranking, each with its red lights
                        // divided by its enabled norms.
                        List<Record> il = cockpitRedLightService.getDepRedlightTop5();
                        // Each department of the red-light ranking costs one norm-count query.
                        for (Record record : il) {
                            CockpitNorm cockpitNorm = new CockpitNorm();
                            cockpitNorm.setLiableou(record.getStr("liableou"));
                            // Norms are counted only if they match both this department's liableou
                            // and status "1".
                            cockpitNorm.setStatus("1");
                            Record r = new Record();
                            int normCount = cockpitNormService.countAllNorm(cockpitNorm);
                            // A department with zero such norms gets 0.0 instead of a division by
                            // zero. Otherwise the cast to double keeps the fraction: 3 red lights
                            // over 12 norms gives 0.25, where integer division would give 0. The
                            // red-light record must carry nums for getInt to read.
                            r.put("nums", normCount == 0 ? 0d : record.getInt("nums") / (double) normCount);
                            r.put("name", getOuName(record.getStr("liableou")));
                            list.add(r);
                        }
                    }
                    return list; 
                }                
            };
        }
        return model2;        
    }
    
    /**
     * 获取顶部的数据分析
     * @return
     */
    public String topDataView()
    {
        // Builds one JSON object with keys proj, ind and indexset, for example
        // {"proj":12,"ind":40,"indexset":3}.
        JSONObject result = new JSONObject();
        //获取工程数
        int projectCount = cockpitProjectService.getProjectCount();
        result.put("proj", projectCount);
        //获取指标数
        CockpitNorm cockpitNorm = new CockpitNorm();
        // The norm count filters only on the source "自建", so norms from other sources are left out
        // of ind. The project and set counts take no filter arguments.
        cockpitNorm.setNormSource("自建");
        int normCount = cockpitNormService.countAllNorm(cockpitNorm);
        result.put("ind", normCount);
        //获取指标集数
        int setCount = cockpitNormSetService.getNormSetCount();
        result.put("indexset", setCount);
        return result.toJSONString();
    }
    
    /**
     * 根据时间查询项目访问量统计
     * @param date
     * @throws Exception
     */
    public String getProjectPageViewStatistics(String date) throws Exception  {
        // Passes the date to the service as given. Each returned row becomes {value: viewcount,
        // name: projectname}, in the order the service returns them.
        List<Record> projectPageViewList = cockpitMonitorService.getProjectPageViewList(date);
        JSONArray recordList = new JSONArray();
        for (Record record : projectPageViewList) {
            JSONObject projectPageView = new JSONObject();
            projectPageView.put("value",record.get("viewcount"));
            projectPageView.put("name",record.get("projectname"));
            recordList.add(projectPageView);
        }
        return recordList.toJSONString();
    }
    
    /**
     * 获取热门指标排行top5
     * @return
     * @throws Exception
     */
    public String getHotNormTop5() throws Exception {
        // The five norms with most log rows, each as {name, value}.
        List<Record> hotNormList = cockpitNormLogService.orderNormBySubscribe(5);
        JSONArray recordList = new JSONArray();
        for (Record record : hotNormList) {
            JSONObject hotNorm = new JSONObject();
            // Uses the same {name, value} pair shape as the other JSON methods of this class.
            hotNorm.put("name", record.get("normname"));
            hotNorm.put("value", record.get("cnt"));
            recordList.add(hotNorm);
        }
        return recordList.toJSONString();
    }
    
    /**
     * 获取对应指标的热力指数
     * @return
     * @throws Exception
     */
    public String getNormHeatStatistics(String normguid) throws Exception {
        // The norm's log rows per day over the last seven days, each as {name: day, value}.
        List<Record> normHeatList = cockpitNormLogService.getNormApiWeek(normguid);
        JSONArray recordList = new JSONArray();
        for (Record record : normHeatList) {
            JSONObject normHeat = new JSONObject();
            // The day value is passed through as the service returns it, and the array follows the
            // service's order.
            normHeat.put("name", record.get("dt"));
            normHeat.put("value", record.get("cnt"));
            recordList.add(normHeat);
        }
        return recordList.toJSONString();
    }
    
    /**
     * 部门名称，部门不存在时为空
     */
    private String getOuName(String ouguid) {
        FrameOu frameOu = frameOuService9.getOuByOuGuid(ouguid);
        // A null lookup result becomes an empty string, so callers never put a null name into a
        // row.
        return frameOu == null ? "" : frameOu.getOuname();
    }
    
    public String getExhibitval() {
        return exhibitval;
    }

    /**
     * Changes what the existing model fetches next, because fetchData reads this field on every
     * call.
     */
    public void setExhibitval(String exhibitval) {
        this.exhibitval = exhibitval;
    }

    public String getWarningval() {
        return warningval;
    }

    /**
     * Like setExhibitval, this changes the next fetch of the already built model2.
     */
    public void setWarningval(String warningval) {
        this.warningval = warningval;
    }
}
