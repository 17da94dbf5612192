/*
 * Serves the metric centre's read requests from the cockpit_norm and cockpit_normdomain tables,
 * and keeps two usage counters on cockpit_norm. Each public method takes a ReceiveData, writes one
 * JSON string under the "result" key of a new ReturnData and returns it. An exception inside a
 * method is caught: the status is set to OtherSystemsError and the message becomes the
 * description. getList adds one to searchnum when a keyword search matches exactly one metric, and
 * getDetail adds one to visitnum on every call. getType walks the domain tree by number prefix,
 * where top-level domains have three-character numbers and each child's number starts with its
 * parent's.
 */
package com.quaralia.cockpit.api.rest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.common.CodeDic;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标中心REST
 *
 */
public class CockpitNormRestService {

    /**
     * Shared by every method for both queries and counter updates.
     */
    private ICommonDao dao = CommonDao.getInstance();

    /**
     * 指标领域
     */
    private CockpitNormDomainService9 domainService = new CockpitNormDomainService9();

    /**
     * Turns creator and owner user or OU guids into department names, with a placeholder when no
     * OU is found.
     */
    private FrameOuService9 ouService = new FrameOuService9();

    /**
     * Only getDetail uses it, to replace the responsible person's guid with a display name.
     */
    private FrameUserService9 frameUserService9 = new FrameUserService9();

    /**
     * Only getDetail uses it, to add the data source name as dsname.
     */
    private DataSourceService9 dataSourceService9 = new DataSourceService9();

    public ReturnData getHotKeywords(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            String sql = "select normname from cockpit_norm order by searchnum desc";
            // Offset 0 with count 5 keeps the five most-searched metric names, for example the
            // first five rows of the searchnum-descending order.
            List<String> nameList = dao.findList(sql, 0, 5, String.class);
            JSONArray nameArray = new JSONArray();
            for (String name : nameList) {
                nameArray.add(name);
            }
            // The value is a JSON array string such as ["A","B"]; with no rows it is "[]".
            ret.putUserData("result", nameArray.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    public ReturnData getExtendKeywords(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            // The keyword is used as given, with no blank check, unlike in getList.
            String keyword = receiveData.getParam("keyword");
            String sql = "select distinct normname from cockpit_norm where normname like ?";
            // This is a substring match on the name, capped at five distinct names, and the SQL
            // sets no order.
            List<String> nameList = dao.findList(sql, 0, 5, String.class, "%" + keyword + "%");
            JSONArray nameArray = new JSONArray();
            for (String name : nameList) {
                nameArray.add(name);
            }
            ret.putUserData("result", nameArray.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    public ReturnData getList(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            // keyword and name are optional and default to empty, which skips their filters;
            // rankmode, current and pagesize are read unconditionally.
            String keyword = receiveData.isContainsKey("keyword") ? receiveData.getParam("keyword") : "";
            String domainname = receiveData.isContainsKey("name") ? receiveData.getParam("name") : "";
            String rankmode = receiveData.getParam("rankmode");
            // A non-numeric current or pagesize makes parseInt throw NumberFormatException, which
            // the catch below turns into an error status.
            int currentPage = Integer.parseInt(receiveData.getParam("current"));
            int pageSize = Integer.parseInt(receiveData.getParam("pagesize"));

            // "1=1" lets every optional filter be appended uniformly as " and ...".
            String sql = "select * from cockpit_norm where 1=1";
            List<String> params = new ArrayList<>(4);
            if (StringUtil.isNotBlank(keyword)) {
                sql += " and normname like ?";
                params.add("%" + keyword + "%");
            }

            if (StringUtil.isNotBlank(domainname)) {
                // The domain name is resolved to its number; an unknown name adds no condition, so
                // metrics from all domains are listed.
                CockpitNormDomain domain = domainService.getDomainByName(domainname);
                if (domain != null) {
                    sql += " and normdomain = ?";
                    params.add(domain.getNormdomainNum());
                }

            }

            // Ordering is chosen only by these three exact Chinese labels; any other rankmode
            // value leaves the query without an order by clause.
            if ("最多浏览".equals(rankmode)) {
                sql += " order by visitnum desc";
            }
            else if ("最近更新".equals(rankmode)) {
                sql += " order by lastupdatetime desc";
            }
            else if ("最多搜索".equals(rankmode)) {
                sql += " order by searchnum desc";
            }

            JSONArray normArray = new JSONArray();
            // current is 1-based: for current=3 and pagesize=10 the offset is 10*(3-1)=20, and ten
            // rows are read.
            List<CockpitNorm> normList = dao.findList(sql, pageSize * (currentPage - 1), pageSize, CockpitNorm.class,
                    params.toArray());
            // The count query is made by replacing "*" with "count(1)". This relies on the only
            // asterisk being the one in "select *", since the keyword is bound as a parameter and
            // never joined into the SQL text.
            int total = dao.queryInt(sql.replace("*", "count(1)"), params.toArray());
            for (CockpitNorm norm : normList) {
                JSONObject normObject = new JSONObject();
                normObject.put("title", norm.getNormname());
                FrameOu ou = ouService.getOuByUserGuid(norm.getCreateUserGuid());
                normObject.put("dep", ou != null ? ou.getOuname() : "未知部门");
                // Only the exact string "true" counts as public.
                normObject.put("type", "true".equals(norm.getIsOpen()) ? "公开" : "非公开");
                CockpitNormDomain domain = domainService.getDomainByNum(norm.getNormdomain());
                normObject.put("body", domain != null ? domain.getNormdomainName() : "未知领域");
                normObject.put("cate", CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                // A metric never viewed shows 0 instead of null.
                normObject.put("num", norm.getInt("visitnum") == null ? 0 : norm.getInt("visitnum"));
                normObject.put("guid", norm.getRowguid());
                normObject.put("time",
                        norm.getLastupdatetime() != null ? EpointDateUtil.convertDate2String(norm.getLastupdatetime())
                                : "暂无数据");
                normArray.add(normObject);
                // 关键字搜索只命中一条指标时，累加其搜索次数
                if (total == 1 && StringUtil.isNotBlank(keyword)) {
                    // total counts matches across all pages, so when it is 1 the loop runs once
                    // and the counter rises by exactly one. Reusing sql here is harmless because
                    // the page and count queries have already run.
                    sql = "update cockpit_norm set searchnum = ifnull(searchnum, 0) + 1 where rowguid = ?";
                    dao.execute(sql, norm.getRowguid());
                }
            }
            JSONObject resultObject = new JSONObject();
            resultObject.put("total", total);
            resultObject.put("items", normArray);
            // The result has the shape {"total":n,"items":[...]}, where items holds only the
            // current page.
            ret.putUserData("result", resultObject.toJSONString());

        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    public ReturnData getType(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            // id "0" requests the top level, and any other id requests the domains under that
            // number. A missing id becomes empty, and the prefix query then matches every domain.
            String domainNum = receiveData.isContainsKey("id") ? receiveData.getParam("id") : "";
            if ("0".equals(domainNum)) {
                String sql = "select * from cockpit_normdomain where length(normdomainnum) = 3";
                List<CockpitNormDomain> domainList = dao.findList(sql, CockpitNormDomain.class);
                JSONArray typeArray = new JSONArray();
                for (CockpitNormDomain domain : domainList) {
                    JSONObject domainObject = new JSONObject();
                    domainObject.put("body", "");
                    domainObject.put("name", domain.getNormdomainName());
                    sql = "select count(1) from cockpit_normdomain where normdomainnum like ?";
                    // The prefix count includes the domain itself, so count < 2 means it has no
                    // descendants and isitem is true. For example, 001 with 001001 present gives 2
                    // and false.
                    int count = dao.queryInt(sql, domain.getNormdomainNum() + "%");
                    domainObject.put("isitem", count < 2);
                    domainObject.put("id", domain.getNormdomainNum());
                    typeArray.add(domainObject);
                }
                ret.putUserData("result", typeArray.toJSONString());
            }
            else {
                String sql = "select * from cockpit_normdomain where normdomainnum like ?";
                // The prefix match returns the parent and all descendants at every depth, not only
                // direct children. For example, id 001 yields 001, 001001 and 001001001.
                List<CockpitNormDomain> domainList = dao.findList(sql, CockpitNormDomain.class, domainNum + "%");
                JSONArray typeArray = new JSONArray();
                for (CockpitNormDomain domain : domainList) {
                    // The requested domain matches its own prefix, so it is dropped from its own
                    // child list.
                    if (domain.getNormdomainNum().equals(domainNum)) {
                        continue;
                    }
                    JSONObject domainObject = new JSONObject();
                    domainObject.put("body", "");
                    domainObject.put("name", domain.getNormdomainName());
                    sql = "select count(1) from cockpit_normdomain where normdomainnum like ?";
                    int count = dao.queryInt(sql, domain.getNormdomainNum() + "%");
                    domainObject.put("isitem", count < 2);
                    domainObject.put("id", domain.getNormdomainNum());
                    typeArray.add(domainObject);
                }
                ret.putUserData("result", typeArray.toJSONString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    public ReturnData getDetail(ReceiveData receiveData) throws Exception {
        ReturnData ret = new ReturnData();
        try {
            JSONObject resultObject = new JSONObject();
            String rowguid = receiveData.getParam("rowguid");
            // The counter is raised before the read, so the returned visitcount already includes
            // this visit. An unknown rowguid updates no row.
            String sql = "update cockpit_norm set visitnum = ifnull(visitnum, 0) + 1 where rowguid = ?";
            dao.execute(sql, rowguid);
            sql = "select * from cockpit_norm where rowguid = ?";
            CockpitNorm norm = dao.find(sql, CockpitNorm.class, rowguid);
            if (norm != null) {
                // The loaded record doubles as the response: coded fields are overwritten in place
                // with display labels from the CockpitConstant enums and fixed Chinese texts.
                norm.put("normtype", CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                CockpitNormDomain domain = domainService.getDomainByNum(norm.getNormdomain());
                norm.put("normdomain", domain != null ? domain.getNormdomainName() : "未知领域");
                // Only the string "1" maps to the enabled label, and every other value, null
                // included, maps to the disabled one.
                norm.put("status", "1".equals(norm.getStatus()) ? "启用" : "停用");
                norm.put("isneedwarning", "1".equals(norm.getIsNeedWarning()) ? "启用预警" : "停用预警");
                norm.put("configtype", CockpitConstant.ConfigTypeEnum.getValueByKey(norm.getConfigtype()));
                norm.put("groupbytype", CockpitConstant.GroupTypeEnum.getValueByKey(norm.getGroupbytype()));
                norm.put("timewindow", CockpitConstant.TimeWindowEnum.getValueByKey(norm.getTimewindow()));
                norm.put("statisticscycle", CockpitConstant.StatisticsEnum.getValueByKey(norm.getStatisticsCycle()));
                norm.put("iscumsum", "1".equals(norm.getIsCumsum()) ? "是" : "否");
                norm.put("rightcontrol", "1".equals(norm.getRightControl()) ? "是" : "否");

                // The stored JSON text is replaced by a list of records; a blank value keeps the
                // original field.
                if (StringUtil.isNotBlank(norm.getRelatelist())) {
                    norm.put("relatelist", parseRelate(norm.getRelatelist(), norm));
                }

                if (StringUtil.isNotBlank(norm.getFilterlist())) {
                    norm.put("filterlist", parseFilter(norm.getFilterlist()));
                }

                // dsname is added only when the data source is found, so the key can be missing
                // from the output.
                DataSource dataSource = dataSourceService9.getDataSourceByID(norm.getDatasourceid());
                if (dataSource != null) {
                    norm.put("dsname", dataSource.getDsName());
                }

                norm.put("liableperson", frameUserService9.getUserNameByUserGuid(norm.getLiableperson()));

                FrameOu ou = ouService.getOuByOuGuid(norm.getLiableou());
                norm.put("liableou", ou != null ? ou.getOuname() : "未知部门");

                ou = ouService.getOuByUserGuid(norm.getCreateUserGuid());
                norm.put("dep", ou != null ? ou.getOuname() : "未知部门");

                if (StringUtil.isNotBlank(norm.getLastupdatetime())) {
                    norm.put("lastupdatetime", EpointDateUtil.convertDate2String(norm.getLastupdatetime()));
                }
                else {
                    norm.put("lastupdatetime", "暂无数据");
                }

                // visitcount copies visitnum as already incremented above.
                norm.put("visitcount", norm.get("visitnum"));
                resultObject.put("norm", norm);
            }
            // When no metric matches the rowguid, the result is the empty object "{}".
            ret.putUserData("result", resultObject.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(CodeDic.ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * Each element of the relate JSON array is cast to JSONObject, so a non-object element throws
     * and getDetail reports an error. Listed keys are copied into a Record, and a missing key
     * gives null.
     */
    private List<Record> parseRelate(String relateList, CockpitNorm cockpitNorm) {
        List<Record> list = new ArrayList<>();
        JSONArray jsonArray = JSONArray.parseArray(relateList);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject oneJson = (JSONObject) jsonArray.get(i);
            String DataFieldGuid = oneJson.getString("DataFieldGuid");
            String DataFieldNameCN = oneJson.getString("DataFieldNameCN");
            String DataFieldNameEN = oneJson.getString("DataFieldNameEN");
            String RelateType = oneJson.getString("RelateType");
            String DimDataFieldGuid = oneJson.getString("DimDataFieldGuid");
            String DimFieldNameCN = oneJson.getString("DimFieldNameCN");
            String DimFieldNameEN = oneJson.getString("DimFieldNameEN");
            String dimTableName = oneJson.getString("DimTableName");

            Record record = new Record();
            record.put("DataFieldGuid", DataFieldGuid);
            record.put("DataFieldNameCN", DataFieldNameCN);
            record.put("DataFieldNameEN", DataFieldNameEN);
            record.put("RelateType", RelateType);
            record.put("DimDataFieldGuid", DimDataFieldGuid);
            record.put("DimFieldNameCN", DimFieldNameCN);
            // When the metric has a second dimension table, the field name is qualified with
            // DimTableName: dim_area and code become "dim_area.code".
            if (StringUtil.isNotBlank(cockpitNorm.getDimtableguid2())) {
                record.put("DimFieldNameEN", dimTableName + "." + DimFieldNameEN);
            }
            else {
                record.put("DimFieldNameEN", DimFieldNameEN);
            }
            record.put("DimFilterFieldNameEN", oneJson.getString("DimFilterFieldNameEN"));
            record.put("DimFilterValue", oneJson.getString("DimFilterValue"));

            list.add(record);
        }
        return list;
    }

    /**
     * Copies five keys from each element of the filter JSON array into a Record, with the same
     * cast rule as parseRelate.
     */
    private List<Record> parseFilter(String filterlist) {
        List<Record> list = new ArrayList<>();
        JSONArray jsonArray = JSONArray.parseArray(filterlist);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject oneJson = (JSONObject) jsonArray.get(i);
            String DataFieldGuid = oneJson.getString("DataFieldGuid");
            String DataFieldNameCN = oneJson.getString("DataFieldNameCN");
            String DataFieldNameEN = oneJson.getString("DataFieldNameEN");
            String FilterType = oneJson.getString("FilterType");
            String FilterValue = oneJson.getString("FilterValue");

            Record record = new Record();
            record.put("DataFieldGuid", DataFieldGuid);
            record.put("DataFieldNameCN", DataFieldNameCN);
            record.put("DataFieldNameEN", DataFieldNameEN);
            record.put("FilterType", FilterType);
            record.put("FilterValue", FilterValue);

            list.add(record);
        }
        return list;
    }

}
