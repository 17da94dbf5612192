/*
 * Reads and writes the norm result and warning result tables through one ICommonDao, either the
 * shared CommonDao instance or one passed in, and sends warning reminders. Computed norm results
 * are given a new row guid, a shared operate date, the batch guid and a sort number, then added as
 * a batch. Queries filter by norm guid plus an optional organisation node, dimension values
 * (fielddim to fielddim5) and time window, and most order by sortnum. Warning results are
 * batch-added, earlier ones for the same rules are flagged as history, and each one yields a
 * system message to its user. Several statements rely on MySQL functions and JSON operators.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheckRelation;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleCompute;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.message.remind.api.IMessagesRemindService;
import com.quaralia.frame.service.message.remind.entity.MessagesMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * 模型格式化结果
 */
public class CockpitNormResultService
{
    private Logger log = Logger.getLogger(CockpitNormResultService.class);

    /**
     * Shared by every method; close() closes it, so the service should not run queries after
     * close().
     */
    protected ICommonDao dao;

    /**
     * Takes the shared DAO from CommonDao.getInstance().
     */
    public CockpitNormResultService() {
        this.dao = CommonDao.getInstance();
    }

    /**
     * Lets the caller supply the DAO, for example one bound to another data source.
     */
    public CockpitNormResultService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * Removes every result row of the norm, across all batches and nodes.
     */
    public void deleteResultByNormguid(String normguid) {
        String sql = "delete from cockpit_norm_result where normguid=?";
        dao.execute(sql, normguid);
    }

    /**
     * 查询当前节点下所有模型结果
     * 
     * @param normguid
     * @param ouGuid
     * @return
     */
    public List<CockpitNormResult> listCockpitNormResultByNormguid(String normguid, String ouGuid) {
        String sql = "select * from cockpit_norm_result where normguid=? ";
        // A blank ouGuid means results not tied to any node, so it matches rows whose ouguid is
        // null rather than skipping the filter.
        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
        }
        else {
            sql += " and ouguid is null";
        }
        sql += " order by sortnum";
        // The argument count must match the placeholders, so the ouGuid value is bound only when
        // the ouguid = ? clause was added.
        return StringUtil.isNotBlank(ouGuid) ? dao.findList(sql, CockpitNormResult.class, normguid, ouGuid)
                : dao.findList(sql, CockpitNormResult.class, normguid);
    }

    /**
     * 统计当前节点下模型结果数量
     * 
     * @param normguid
     * @param batchGuid
     * @param ouGuid
     * @return
     */
    public int getCockpitNormResultCountByNormguid(String normguid, String batchGuid, String ouGuid) {
        String sql = "select count(*) from cockpit_norm_result where normguid=? ";
        List<Object> params = new ArrayList<>();
        params.add(normguid);
        // A blank batchGuid counts rows from all batches, while the node filter always applies,
        // with blank meaning ouguid is null.
        if (StringUtil.isNotBlank(batchGuid)) {
            sql += " and batchGuid = ?";
            params.add(batchGuid);
        }
        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
            params.add(ouGuid);
        }
        else {
            sql += " and ouguid is null";
        }
        return dao.queryInt(sql, params.toArray());
    }

    /**
     * Overwrites rowguid, operate date, batch, norm, type and sort number on each given result;
     * sortnum is the list position, so later reads ordered by sortnum return rows in the order
     * they were computed. All rows share one timestamp.
     */
    public void addBatchNormResultList(List<CockpitNormResult> resultlist, String normguid, String normType,
            String batchGuid) {
        Date operateDate = new Date();
        for (int i = 0; i < resultlist.size(); i++) {
            CockpitNormResult result = resultlist.get(i);
            log.info(result.toString());
            result.setRowguid(UUID.randomUUID().toString());
            result.setOperateDate(operateDate);
            result.setBatchGuid(batchGuid);
            result.setNormGuid(normguid);
            result.setNormtype(normType);
            result.setSortnum(i);
            // Passes true only for the last element, so the final call is the one that marks the
            // end of the batch; an empty list makes no DAO call.
            dao.addBatch(result, i == resultlist.size() - 1);
        }
    }

    /**
     * Builds a fresh result for each check relation, copying its norm, type, sort number, JSON,
     * count, five dimensions, time window and node, and sets a new row guid, the shared operate
     * date and the given batch. Unlike the other overload, sortnum comes from the relation, not
     * from the list position.
     */
    public void addBatchNormResultList(List<CockpitNormResultCheckRelation> resultlist, String batchGuid) {
        Date operateDate = new Date();
        for (int i = 0; i < resultlist.size(); i++) {
            CockpitNormResultCheckRelation checkRelation = resultlist.get(i);
            CockpitNormResult result = new CockpitNormResult();
            log.info(result.toString());
            result.setRowguid(UUID.randomUUID().toString());
            result.setOperateDate(operateDate);
            result.setBatchGuid(batchGuid);
            result.setNormGuid(checkRelation.getNormGuid());
            result.setNormtype(checkRelation.getNormtype());
            result.setSortnum(checkRelation.getSortnum());
            result.setResultjson(checkRelation.getResultjson());
            result.setFieldCount(checkRelation.getFieldCount());
            result.setFieldDim(checkRelation.getFieldDim());
            result.setFieldDim2(checkRelation.getFieldDim2());
            result.setFieldDim3(checkRelation.getFieldDim3());
            result.setFieldDim4(checkRelation.getFieldDim4());
            result.setFieldDim5(checkRelation.getFieldDim5());
            result.setFieldTimewindow(checkRelation.getFieldTimewindow());
            result.setOuGuid(checkRelation.getOuGuid());
            dao.addBatch(result, i == resultlist.size() - 1);
        }
    }

    /**
     * Flags earlier warnings of the given rules as history, which removes them from the period
     * counts below that require IsHistory='0'. The argument is placed between the IN parentheses
     * as given, so it must already be a comma-separated list of quoted rule guids.
     */
    public void setBeforeDataToHistory(String warningruleguids) {
        String sql = "update cockpit_warning_result set ishistory = '1' where warningRuleGuid in(" + warningruleguids
                + ")";
        dao.execute(sql);

    }

    /**
     * Adds the warning results as one batch; true is passed only with the last element, and an
     * empty list adds nothing.
     */
    public void addBatchWarningResultList(List<CockpitWarningResult> resultlist) {
        for (int i = 0; i < resultlist.size(); i++) {
            dao.addBatch(resultlist.get(i), i == resultlist.size() - 1);
        }
    }

    /**
     * Builds one system reminder per warning result, from the administrator user read from the
     * ADMINUSERGUID frame setting to the result's user, linking to the warning page with the
     * result's row guid.
     */
    public void sendWarningResultList(List<CockpitWarningResult> resultlist) {
        String adminUserguid = new FrameConfigService9().getFrameConfigValue("ADMINUSERGUID");
        IMessagesRemindService service = ContainerFactory.getContainInfo()
                .getComponent(IMessagesRemindService.class);
        List<MessagesMessage> messageList = new ArrayList<>();
        // Every message in one call carries the same send time.
        Date now = new Date();
        for (CockpitWarningResult result : resultlist) {
            MessagesMessage message = new MessagesMessage();
            message.setTargetUserID(result.getUserGuid());
            message.setFromUserID(adminUserguid);
            message.setFromUserName("系统管理员");
            message.setTypeID("sysremind");
            message.setLinkUrl("advPage/product_warningmanager?rowguid=" + result.getRowguid());
            message.setIsTiming("0");
            message.setMessageContent(null);
            message.setUrgencyLevel(null);
            message.setSendTime(now);
            // Each message gets its own random client identifier.
            message.setClientIdentifier(UUID.randomUUID().toString());
            message.setAPPKey(ConfigUtil.getFrameConfigPropertiesPrior("soa_local_appkey"));
            messageList.add(message);
        }
        // All messages go out in a single call; a failure is only logged, so the caller does not
        // learn of it and any warning results already stored stay in place.
        try {
            service.sendMessageList(messageList, "", "【指标预警】", null);
        }
        catch (Exception e) {
            log.error("指标预警消息发送异常", e);
        }
    }

    /**
     * Creates the norm result table with its indexes only when it is absent; an existing table is
     * left as it is.
     */
    public void createNormResultTable() {
        String sql = "CREATE TABLE IF NOT EXISTS cockpit_norm_result (";
        sql += "RowGuid varchar(50) NOT NULL,";
        sql += "OperateDate datetime DEFAULT NULL,";
        sql += "NormGuid varchar(50) DEFAULT NULL,";
        sql += "FieldCount int(11) DEFAULT NULL,";
        sql += "FieldDim varchar(50) DEFAULT NULL,";
        sql += "FieldTimewindow varchar(50) DEFAULT NULL,";
        sql += "PRIMARY KEY (RowGuid),";
        sql += "KEY IX_NormGuid (NormGuid),";
        sql += "KEY IX_FieldCount (FieldCount),";
        sql += "KEY IX_FieldTimewindow (FieldTimewindow),";
        sql += "KEY IX_FieldDim (FieldDim)";
        sql += ")";
        dao.execute(sql);
    }

    /**
     * Creates the warning result table only when it is absent, indexing the norm, rule, user and
     * history flag columns that the queries below filter on.
     */
    public void createWarningResultTable() {
        String sql = "CREATE TABLE IF NOT EXISTS cockpit_warning_result (";
        sql += "RowGuid varchar(50) NOT NULL,";
        sql += "NormGuid varchar(50) DEFAULT NULL,";
        sql += "WarningruleGuid varchar(50) DEFAULT NULL,";
        sql += "ComputeGuid varchar(50) DEFAULT NULL,";
        sql += "UserGuid varchar(50) DEFAULT NULL,";
        sql += "WarningTime datetime DEFAULT NULL,";
        sql += "Reason varchar(500) DEFAULT NULL,";
        sql += "IsHistory varchar(10) DEFAULT NULL,";
        sql += "IsSend varchar(10) DEFAULT NULL,";
        sql += "PRIMARY KEY (RowGuid),";
        sql += "KEY IX_NormGuid (NormGuid),";
        sql += "KEY IX_WarningruleGuid (WarningruleGuid),";
        sql += "KEY IX_UserGuid (UserGuid),";
        sql += "KEY IX_IsHistory (IsHistory)";
        sql += ")";
        dao.execute(sql);
    }

    /**
     * Safe to call when no DAO was set; after it the service should not be used.
     */
    public void close() {
        if (dao != null) {
            dao.close();
        }
    }

    /**
     * Only NormGuid, WarningTime, Reason and userguid are selected, so other fields of the
     * returned objects stay unset.
     */
    public List<CockpitWarningResult> getWarningResultListByUserguid(String userguid) {
        String sql = "select NormGuid,WarningTime,Reason,userguid  from cockpit_warning_result  where UserGuid=? ";
        return dao.findList(sql, CockpitWarningResult.class, userguid);
    }

    /**
     * Counts distinct norms, not warning rows, with current (IsHistory='0') warnings for the user
     * on today's date; for example three warnings today on two norms give 2. The month, quarter
     * and year variants below differ only in the date test.
     */
    public int getDayWarningCount(String userguid) {
        String sql = "select count(1) from( select distinct NormGuid from cockpit_warning_result where to_days(WarningTime) = to_days(now()) and IsHistory='0' and UserGuid=? )a";
        return dao.queryInt(sql, userguid);
    }

    /**
     * Compares year and month as a yyyymm string, so only warnings from the current calendar month
     * are counted.
     */
    public int getMonthWarningCount(String userguid) {
        String sql = "select count(1) from( SELECT distinct NormGuid FROM cockpit_warning_result WHERE DATE_FORMAT( WarningTime, '%Y%m' ) = DATE_FORMAT( CURDATE( ) , '%Y%m' ) and IsHistory='0' and UserGuid=? )a";
        return dao.queryInt(sql, userguid);
    }

    /**
     * Matches warnings whose QUARTER value equals that of the current date.
     */
    public int getQuarterWarningCount(String userguid) {
        String sql = "select count(1) from( select distinct NormGuid from cockpit_warning_result where QUARTER(WarningTime)=QUARTER(now()) and IsHistory='0' and UserGuid=?)a";
        return dao.queryInt(sql, userguid);
    }

    /**
     * Matches warnings dated in the current calendar year.
     */
    public int getYearWarningCount(String userguid) {
        String sql = "select count(1) from( select distinct NormGuid from cockpit_warning_result where YEAR(WarningTime)=YEAR(NOW()) and IsHistory='0' and UserGuid=?)a";
        return dao.queryInt(sql, userguid);
    }

    /**
     * Paged variant of the node and batch filters; first is the offset and pageSize the row count
     * handed to the DAO.
     */
    public List<CockpitNormResult> getCockpitNormResultList(int first, int pageSize, String sortField, String sortOrder,
            String normGuid, String batchGuid, String ouGuid) {
        List<Object> paramsList = new ArrayList<>();
        String sql = "select * from cockpit_norm_result where normguid=?";
        paramsList.add(normGuid);

        if (StringUtil.isNotBlank(batchGuid)) {
            sql += " and batchGuid = ?";
            paramsList.add(batchGuid);
        }
        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
            paramsList.add(ouGuid);
        }
        else {
            sql += " and ouguid is null";
        }
        // The requested sort column and direction go through DbKit.checkOrderField and
        // checkOrderDirect first, and sortnum is appended as a tie-breaker so equal values keep
        // their computed order.
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql += " order by " + DbKit.checkOrderField(sql, sortField, CockpitNormResult.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
            sql += " , sortnum";
        }
        else {
            sql += " order by sortnum";
        }
        return this.dao.findList(sql, first, pageSize, CockpitNormResult.class, paramsList.toArray());
    }

    /**
     * 获取模型预警数
     * 
     * @param normGuid
     * @param fieldDim
     * @param normType
     * @return int
     */
    public int getWarningNumber(String normGuid, String fieldDim, String normType) {
        // Sums fieldcount over the norm's rows.
        String sql = "select sum(fieldcount) from cockpit_norm_result where normguid=? ";
        Integer result = null;
        // Type 1 sums all rows of the norm; type 2 sums only the rows of the given first dimension
        // value; any other type runs no query and returns 0.
        if ("1".equals(normType)) {
            result = dao.queryInt(sql, normGuid);
        }
        else if ("2".equals(normType)) {
            sql += "and fielddim=?";
            result = dao.queryInt(sql, normGuid, fieldDim);
        }
        // A null sum, as when no query ran, is returned as 0.
        return result == null ? 0 : result;
    }

    public ICommonDao getDao() {
        return dao;
    }

    /**
     * 删除指定模型的预警记录
     * 
     * @param normGuid
     */
    public void deleteWarningResultByNormGuid(String normGuid) {
        // Removes the norm's warnings whether or not they are flagged as history.
        String sql = "delete from cockpit_warning_result where normGuid = ?";
        dao.execute(sql, normGuid);
    }

    /**
     * 获取维度数据
     * 
     * @param normGuid
     * @return
     */
    public List<CockpitNormResult> getDimData1(String normGuid) {
        // Only the first dimension column is selected, so each returned object carries one
        // distinct fielddim value and nothing else.
        String sql = "select distinct fielddim from cockpit_norm_result where normguid = ?";
        return dao.findList(sql, CockpitNormResult.class, normGuid);
    }

    /**
     * 获取维度数据
     * 
     * @param normGuid
     * @return
     */
    public List<CockpitNormResult> getDimData2(String normGuid) {
        // Same as getDimData1 but for the second dimension column.
        String sql = "select distinct fielddim2 from cockpit_norm_result where normguid = ?";
        return dao.findList(sql, CockpitNormResult.class, normGuid);
    }
    /**
     * 获取维度数据
     * 
     * @param normGuid
     * @param index
     * @return
     */
    public List<CockpitNormResult> getDimData(String normGuid, String index) {
        // index is appended to the column name, so "" reads fielddim and "2" to "5" read fielddim2
        // to fielddim5.
        String sql = "select distinct fielddim"+index+" from cockpit_norm_result where normguid = ?";
        return dao.findList(sql, CockpitNormResult.class, normGuid);
    }

    /**
     * 获取指定模型生成的最小和最大的时间
     * 
     * @param normGuid
     * @return
     */
    public Record getTimeRangeByNormGuid(String normGuid) {
        // The columns are varchar, so the bounds are the lowest and highest strings; the Record
        // holds them under start and end.
        String sql = "select min(fieldtimewindow) as start, max(fieldtimewindow) as end from cockpit_norm_result where normguid = ?";
        return dao.find(sql, Record.class, normGuid);
    }

    /**
     * 获取指定维度、时间范围的模型计算结果
     * 
     * @param normGuid
     * @param dim1
     * @param dim2
     * @param startTime
     * @param endTime
     * @return
     */
    public List<CockpitNormResult> getNormResultByDimData(String normGuid, String dim1, String dim2, String startTime,
            String endTime) {
        // Two-dimension form; the empty third to fifth dimensions are skipped by the full
        // overload.
        return this.getNormResultByDimData(normGuid, dim1, dim2, "", "", "", startTime, endTime);
    }

    public List<CockpitNormResult> getNormResultByDimData(String normGuid, String dim1, String dim2, String dim3,
            String dim4, String dim5, String startTime, String endTime) {
        // Each non-blank dimension argument becomes an IN list on its column, and blank arguments
        // add no filter.
        String sql = "select * from cockpit_norm_result where normguid = ?";
        List<Object> params = new ArrayList<>(5);
        params.add(normGuid);
        if (StringUtil.isNotBlank(dim1)) {
            sql += " and fielddim in (" + inPlaceholders(dim1, params) + ")";
        }
        if (StringUtil.isNotBlank(dim2)) {
            sql += " and fielddim2 in (" + inPlaceholders(dim2, params) + ")";
        }
        if (StringUtil.isNotBlank(dim3)) {
            sql += " and fielddim3 in (" + inPlaceholders(dim3, params) + ")";
        }
        if (StringUtil.isNotBlank(dim4)) {
            sql += " and fielddim4 in (" + inPlaceholders(dim4, params) + ")";
        }
        if (StringUtil.isNotBlank(dim5)) {
            sql += " and fielddim5 in (" + inPlaceholders(dim5, params) + ")";
        }
        // 时间区间
        if (StringUtil.isNotBlank(startTime) && StringUtil.isNotBlank(endTime)) {
            sql += " and fieldtimewindow between ? and ?";
            params.add(startTime);
            params.add(endTime);
        }
        sql += " order by sortnum";
        return dao.findList(sql, CockpitNormResult.class, params.toArray());
    }

    /**
     * Splits a value such as a','b on the three-character separator ',' into separate bound
     * parameters and returns one placeholder per part, here ?,? with a and b added to params. A
     * value without the separator gives a single ?. The -1 limit keeps trailing empty parts, so
     * a',' gives two placeholders, the second bound to an empty string.
     */
    private String inPlaceholders(String value, List<Object> params) {
        String[] values = value.split("','", -1);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            params.add(values[i]);
        }
        return placeholders.toString();
    }

    /**
     * Newest time window first, for the given node or, with a blank ouGuid, for rows with no node.
     */
    public List<CockpitNormResult> getNormResultForWarning(String normGuid, String ouGuid) {
        String sql = "select * from cockpit_norm_result where normguid = ?";
        List<Object> params = new ArrayList<>(5);
        params.add(normGuid);
        if (StringUtil.isNotBlank(ouGuid)) {
            sql += " and ouguid = ?";
            params.add(ouGuid);
        }
        else {
            sql += " and ouguid is null";
        }
        sql += " order by fieldtimewindow desc";
        return dao.findList(sql, CockpitNormResult.class, params.toArray());
    }

    /**
     * Like the two-argument form, but also pins each dimension named in the compute record.
     */
    public List<CockpitNormResult> getNormResultForWarning(String normGuid, String ouGuid,
            CockpitWarningruleCompute compute) {
        // 字段维度为预警指标中的字段enname
        StringBuilder sql = new StringBuilder();
        sql.append("select * from cockpit_norm_result where normguid = ?");
        List<Object> params = new ArrayList<>(5);
        params.add(normGuid);
        // 根据节点查询
        if (StringUtil.isNotBlank(ouGuid)) {
            sql.append(" and ouguid = ?");
            params.add(ouGuid);
        }
        else {
            sql.append(" and ouguid is null");
        }
        if (compute != null) {
            // i runs 0 to 4, giving suffixes "", "2", "3", "4", "5"; for example a compute with
            // fieldnameen2 = x adds fielddim2 = ? bound to x. Blank names add no filter, and a
            // null compute skips this step.
            for (int i = 0; i < 5; i++) {
                String index = i == 0 ? "" : Integer.toString(i + 1);
                if (StringUtil.isNotBlank(compute.getStr("fieldnameen" + index))) {
                    sql.append(" and fielddim" + index + " = ?");
                    params.add(compute.getStr("fieldnameen" + index));
                }
            }
        }
        sql.append(" order by fieldtimewindow desc");
        return dao.findList(sql.toString(), CockpitNormResult.class, params.toArray());
    }

    /**
     * 查询模型计算结果
     * 
     * @param normGuid
     * @param fieldList
     *            搜索字段列表
     * @return
     */
    public List<CockpitNormResult> searchListNormResult(String normGuid, List<Record> fieldList) {

        StringBuilder sql = new StringBuilder();
        sql.append("select * from cockpit_norm_result where normguid = ?");
        List<Object> params = new ArrayList<>();
        params.add(normGuid);
        // Each field adds resultjson -> ? = ?, where the path is $. followed by the field key; key
        // age with value 30 binds $.age and 30, and all conditions must hold. An empty list
        // returns every row of the norm.
        for (Record field : fieldList) {
            sql.append(" and resultjson -> ?");
            params.add("$." + field.getStr("key"));
            sql.append(" = ?");
            params.add(field.get("value"));
        }
        sql.append(" order by sortnum");
        return dao.findList(sql.toString(), CockpitNormResult.class, params.toArray());
    }

    /**
     * Counts all rows of the norm across batches and nodes.
     */
    public int getResultCountByNormGuid(String normGuid) {
        String sql = "select count(*) from cockpit_norm_result where normguid = ?";
        return dao.queryInt(sql, normGuid);
    }

    /**
     * No node, batch or order filter; the row order is whatever the database returns.
     */
    public List<CockpitNormResult> getResultListByNormGuid(String normGuid){
        String sql = "select * from cockpit_norm_result where normguid = ?";
        return dao.findList(sql, CockpitNormResult.class, normGuid);
    }

    /**
     * Distinct first dimension values, limited to one time window when it is given.
     */
    public List<String> getFiledDim1(String normguid, String fieldTimewindow) {
        String sql = "select fielddim from cockpit_norm_result where normguid=?";
        List<Object> params = new ArrayList<>();
        params.add(normguid);
        if (StringUtil.isNotBlank(fieldTimewindow)) {
            sql += " and fieldTimewindow = ?";
            params.add(fieldTimewindow);
        }
        sql += " group by fielddim";
        return dao.findList(sql, String.class, params.toArray());
    }

    /**
     * Second dimension values under a given first dimension value; fielddim is always bound, so a
     * null there matches no rows under SQL comparison rules.
     */
    public List<String> getFiledDim2(String normguid, String fielddim, String fieldTimewindow) {
        String sql = "select fielddim2 from cockpit_norm_result where normguid=? and fielddim= ?";
        List<Object> params = new ArrayList<>();
        params.add(normguid);
        params.add(fielddim);
        if (StringUtil.isNotBlank(fieldTimewindow)) {
            sql += " and fieldTimewindow = ?";
            params.add(fieldTimewindow);
        }
        sql += " group by fielddim2";
        return dao.findList(sql, String.class, params.toArray());
    }

    /**
     * Third dimension values under given first and second dimension values, all bound as equality
     * conditions.
     */
    public List<String> getFiledDim3(String normguid, String fielddim, String fielddim2, String fieldTimewindow) {
        String sql = "select fielddim3 from cockpit_norm_result where normguid=? and fielddim= ? and fielddim2= ?";
        List<Object> params = new ArrayList<>();
        params.add(normguid);
        params.add(fielddim);
        params.add(fielddim2);
        if (StringUtil.isNotBlank(fieldTimewindow)) {
            sql += " and fieldTimewindow = ?";
            params.add(fieldTimewindow);
        }
        sql += " group by fielddim3";
        return dao.findList(sql, String.class, params.toArray());
    }

    /**
     * Fourth dimension values under the first three dimension values.
     */
    public List<String> getFiledDim4(String normguid, String fielddim, String fielddim2, String fielddim3,
            String fieldTimewindow) {
        String sql = "select fielddim4 from cockpit_norm_result where normguid=? and fielddim= ? and fielddim2= ? and fielddim3= ?";
        List<Object> params = new ArrayList<>();
        params.add(normguid);
        params.add(fielddim);
        params.add(fielddim2);
        params.add(fielddim3);
        if (StringUtil.isNotBlank(fieldTimewindow)) {
            sql += " and fieldTimewindow = ?";
            params.add(fieldTimewindow);
        }
        sql += " group by fielddim4";
        return dao.findList(sql, String.class, params.toArray());
    }

    /**
     * Fifth dimension values under the first four dimension values.
     */
    public List<String> getFiledDim5(String normguid, String fielddim, String fielddim2, String fielddim3,
            String fielddim4, String fieldTimewindow) {

        String sql = "select fielddim5 from cockpit_norm_result where normguid=? and fielddim= ? and fielddim2= ? and fielddim3= ? and fielddim4= ?";
        List<Object> params = new ArrayList<>();
        params.add(normguid);
        params.add(fielddim);
        params.add(fielddim2);
        params.add(fielddim3);
        params.add(fielddim4);
        if (StringUtil.isNotBlank(fieldTimewindow)) {
            sql += " and fieldTimewindow = ?";
            params.add(fieldTimewindow);
        }
        sql += " group by fielddim5";
        return dao.findList(sql, String.class, params.toArray());
    }

    /**
     * Returns one fieldcount for the combination of the given dimension values and time window;
     * each blank argument drops its condition.
     */
    public String getData(String normguid, String fielddim, String fielddim2, String fielddim3, String fielddim4,
            String fielddim5, String fieldTimewindow) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select fieldcount from cockpit_norm_result where normguid=?";
        paramList.add(normguid);
        if (StringUtil.isNotBlank(fielddim)) {
            sql += " and fielddim = ?";
            paramList.add(fielddim);
        }
        if (StringUtil.isNotBlank(fielddim2)) {
            sql += " and fielddim2 = ?";
            paramList.add(fielddim2);
        }
        if (StringUtil.isNotBlank(fielddim3)) {
            sql += " and fielddim3 = ?";
            paramList.add(fielddim3);
        }
        if (StringUtil.isNotBlank(fielddim4)) {
            sql += " and fielddim4 = ?";
            paramList.add(fielddim4);
        }
        if (StringUtil.isNotBlank(fielddim5)) {
            sql += " and fielddim5 = ?";
            paramList.add(fielddim5);
        }
        if (StringUtil.isNotBlank(fieldTimewindow)) {
            sql += " and fieldTimewindow = ?";
            paramList.add(fieldTimewindow);
        }
        return dao.find(sql, String.class, paramList.toArray());
    }

    public List<String> getFieldTimewindowList(String normguid) {
        String sql = "select fieldTimewindow from cockpit_norm_result where normguid=? group by fieldTimewindow";
        return dao.findList(sql, String.class, normguid);
    }

    /**
     * Lists result batches of the norm, both current and history rows with no history version;
     * UNION drops rows that appear in both. The combined list is ordered newest first and limited
     * to first and pageSize, then left-joined to the job log on batch and norm, so a batch without
     * a log still appears with a null rowguid. normGuid is bound twice, once per branch.
     */
    public List<Record> getRecordListByNormGuid(int first, int pageSize, String normGuid) {
        String sql = "select u.*,l.rowguid from (select r.batchguid,r.`NormGuid`,r.`OperateDate` from cockpit_norm_result r where r.`NormGuid` =? "
                + " union select h.`batchGuid`,h.`NormGuid`,h.`OperateDate` from cockpit_norm_result_history h where h.historyversion is null and h.`NormGuid` =? "
                + "group by batchguid order by `OperateDate` desc limit ?, ?) u  left join cockpit_job_log l on u.batchguid = l.batchguid and u.NormGuid = l.normguid order by `OperateDate` desc";
        return dao.findList(sql, Record.class, normGuid, normGuid, first, pageSize);
    }

    /**
     * 维度值及其数值；outerDim不为空时只取该外层维度等于outerValue的数据
     */
    public List<Record> getFileddimAndCount(String process, String normguid, String cardguid, String dim,
            String fieldTimewindow, String outerDim, String outerValue) {
        String sql = "";
        List<Object> params = new ArrayList<>();
        // Process 1 reads card results: those of the card's latest check with applystatus 2 (by
        // createdate) and of the card's link to this norm. Other values read the norm results
        // directly.
        if ("1".equals(process)) {
            sql = "select DISTINCT " + dim
                    + ", fieldcount from cockpit_card_norm_result where checkguid = (select rowguid from cockpit_card_norm_result_check where applystatus=2 and cardguid = ?"
                    + " ORDER BY createdate desc LIMIT 1) and cardnormguid = (select rowguid from cockpit_card_norm where normguid = ?"
                    + " and cardguid = ?)";
            // Bound in placeholder order: card for the check, norm and card for the link.
            params.add(cardguid);
            params.add(normguid);
            params.add(cardguid);
        }
        else {
            sql = "select DISTINCT " + dim + ", fieldcount from cockpit_norm_result where normguid = ?"
                    + " ";
            params.add(normguid);
        }
        if (StringUtil.isNotBlank(fieldTimewindow)) {
            sql += " and fieldTimewindow = ?";
            params.add(fieldTimewindow);
        }
        // Adds the outer dimension condition only when outerDim is given; outerValue is then bound
        // even if blank.
        if (StringUtil.isNotBlank(outerDim)) {
            sql += " and " + outerDim + " = ?";
            params.add(outerValue);
        }
        return dao.findList(sql, Record.class, params.toArray());
    }

    /**
     * Same source choice as getFileddimAndCount, but returns only the distinct values of the
     * dimension column.
     */
    public List<String> getFileddims(String process, String normguid, String cardguid, String dim,
            String fieldTimewindow) {
        String sql = "";
        List<Object> params = new ArrayList<>();
        if ("1".equals(process)) {
            sql = "select DISTINCT " + dim
                    + " from cockpit_card_norm_result where checkguid = (select rowguid from cockpit_card_norm_result_check where applystatus=2 and cardguid = ?"
                    + " ORDER BY createdate desc LIMIT 1) and cardnormguid = (select rowguid from cockpit_card_norm where normguid = ?"
                    + " and cardguid = ?)";
            params.add(cardguid);
            params.add(normguid);
            params.add(cardguid);
        }
        else {
            sql = "select DISTINCT " + dim + " from cockpit_norm_result where normguid = ? ";
            params.add(normguid);
        }
        if (StringUtil.isNotBlank(fieldTimewindow)) {
            sql += " and fieldTimewindow = ?";
            params.add(fieldTimewindow);
        }
        return dao.findList(sql, String.class, params.toArray());
    }

    /**
     * Returns each distinct value of the given column ordered by the smallest sortnum at which it
     * occurs; rows B at 0, A at 1 and B at 2 give B then A.
     */
    public List<String> listFielddimByNormguid(String normguid, String dim) {
        String sql = "select dim from (select " + dim
                + " dim, min(sortnum) minsortnum from cockpit_norm_result where normguid = ? group by dim order by minsortnum) a";
        return dao.findList(sql, String.class, normguid);
    }
    

    /**
     * Fieldcount values in sortnum order, narrowed to one dimension value only when both the
     * column and the value are given.
     */
    public List<String> listFieldcountByNormguid(String normguid, String fielddim, String value) {
        String sql = "select fieldcount from (select fieldcount, sortnum from cockpit_norm_result where normguid = ?";
        List<Object> params = new ArrayList<>();
        params.add(normguid);
        if (StringUtil.isNotBlank(fielddim) && StringUtil.isNotBlank(value)) {
            sql += " and " + fielddim + " = ?";
            params.add(value);
        }
        sql += " order by sortnum ) a";
        return dao.findList(sql, String.class, params.toArray());
    }

    /**
     * 根据图表配置信息获取预览展示数据
     * 
     * @param normguid
     * @param fielddim
     * @param value
     * @param fielddim2
     * @param grouptype
     * @return
     */
    public List<String> listFieldcountByNormguid(String normguid, String fielddim, String value, String fielddim2,
            String grouptype) {

        String sql = "select ";
        if (StringUtil.isNotBlank(grouptype)) {
            // Codes 1 and 2 map to sum, 3 to avg, 4 to max and 5 to min; any other non-blank code
            // is used as written before (fieldcount).
            switch (grouptype) {
                case "1":
                    grouptype = "sum";
                    break;
                case "2":
                    grouptype = "sum";
                    break;
                case "3":
                    grouptype = "avg";
                    break;
                case "4":
                    grouptype = "max";
                    break;
                case "5":
                    grouptype = "min";
                    break;
                default:
                    break;
            }
        }
        // With no group type the raw fieldcount of each row is returned instead of an aggregate.
        if (StringUtil.isNotBlank(grouptype)) {
            sql += grouptype + "(fieldcount)";
        }
        else {
            sql += "fieldcount";
        }
        sql += " from cockpit_norm_result where normguid=? ";
        List<Object> params = new ArrayList<>();
        params.add(normguid);
        if (StringUtil.isNotBlank(fielddim) && StringUtil.isNotBlank(value)) {
            sql += " and " + fielddim + " = ?";
            params.add(value);
        }
        // Grouping by fielddim2 gives one aggregated value per value of that column; without it an
        // aggregate covers all matching rows.
        if (StringUtil.isNotBlank(fielddim2)) {
            sql += " group by " + fielddim2;
        }
        sql += " order by sortnum";

        return dao.findList(sql, String.class, params.toArray());

    }
}
