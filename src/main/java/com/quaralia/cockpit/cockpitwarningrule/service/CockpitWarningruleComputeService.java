/*
 * Evaluates the warning rules set on indicator (norm) results and builds warning result records
 * for the users each rule targets. It also reads, updates, counts and deletes the compute rows in
 * cockpit_warningrule_compute. compute loads a rule's compute rows with listCompute and parses
 * each row's JSON into named fields stored on the row itself. For every recipient found by
 * getUserguidsSet, it fetches norm results and applies one of three checks: a threshold check
 * (DBCompare), a period-over-period rate check (getZXCompareList then ZXCompare) or a rank-change
 * check (HXCompare). Each hit is copied into a new CockpitWarningResult appended to the caller's
 * list, and all database work goes through the one ICommonDao the instance holds.
 */
package com.quaralia.cockpit.cockpitwarningrule.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.orga.userrole.service.FrameUserRoleRelationService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningrule;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleCompute;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.organ.userrole.entity.FrameUserRoleRelation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class CockpitWarningruleComputeService
{
    private Logger log = Logger.getLogger(CockpitWarningruleComputeService.class);

    /**
     * Shared by every query method of the instance; close() closes it, so no query method should
     * be called after close().
     */
    protected ICommonDao dao;

    public CockpitWarningruleComputeService()
    {
        // The no-argument form takes the DAO from CommonDao.getInstance(); the other constructor
        // uses whatever DAO the caller passes.
        this.dao = CommonDao.getInstance();
    }

    public CockpitWarningruleComputeService(ICommonDao dao)
    {
        // close() will close this injected DAO as well.
        this.dao = dao;
    }

    /**
     * 根据预警规则rowguid获取配置列表
     * 
     * @param warningruleguid
     * @return
     */
    public List<CockpitWarningruleCompute> listCompute(String warningruleguid)
    {
        String sql = "select * from cockpit_warningrule_compute where warningruleguid = ?";
        // compute treats a null or empty list from here as "no compute configured" and returns
        // early with a message.
        return dao.findList(sql, CockpitWarningruleCompute.class, warningruleguid);
    }

    /**
     * 预警计算
     * 
     * @param cockpitWarningrule
     *            预警规则类
     * @param warningresultlist
     *            预警结果集合，计算完成后会push到该集合里
     * @param roleRelationService
     *            角色账号关系Service
     * @param resultService
     *            指标结果Service
     */
    public String compute(CockpitWarningrule cockpitWarningrule, List<CockpitWarningResult> warningresultlist,
            FrameUserRoleRelationService9 roleRelationService, CockpitNormResultService resultService)
    {
        // Only normtype 1 and 2 are accepted. Type 1 fetches results without the compute row,
        // while type 2 passes the compute row as a third argument to getNormResultForWarning in
        // its threshold and period branches.
        String normtype = cockpitWarningrule.getStr("normtype");// 指标类型
        String normguid = cockpitWarningrule.getNormguid();// 指标guid
        // Fetched once per run; its getRightControl value decides, per user, whether a base OU
        // guid is passed to the result queries.
        CockpitNorm norm = new CockpitNormService().getNormByGuid(normguid); // 指标类
        String timewindow = cockpitWarningrule.getStr("timewindow"); // 指标时间维度
        // Read from the rule under the key nowDate, so the caller is expected to have set it
        // there; it becomes the warning time of every result this run adds.
        Date nowDate = cockpitWarningrule.getDate("nowDate"); // 当前时间

        // compute returns a message string when it skips the whole rule and an empty string when
        // it finishes, so callers can tell the two apart.
        if (!"1".equals(normtype) && !"2".equals(normtype))
        {
            return "指标类型有误，跳过！";
        }

        List<CockpitWarningruleCompute> computeList = listCompute(cockpitWarningrule.getRowguid());
        if (computeList == null || computeList.isEmpty())
        {
            return "未配置计算方式，跳过！";
        }

        // Selects the check: 1 is a plain threshold, 2 is a year-on-year (tb) or month-on-month
        // (hb) rate, and 3 is a rank change, which is evaluated only when normtype is 2.
        String warningtype = cockpitWarningrule.getWarningtype();
        List<CockpitWarningruleCompute> validComputeList = new ArrayList<>();
        // This first pass copies the JSON settings onto each compute and keeps the computes that
        // parse. Warning results are produced in the pass that follows.
        for (CockpitWarningruleCompute compute : computeList)
        {
            // A row with neither role nor user guids has no recipients, so it is dropped before
            // its JSON is parsed.
            if (StringUtil.isBlank(compute.getRoleguids()) && StringUtil.isBlank(compute.getUserguids()))
            {
                log.info("预警对象未配置，跳过！");
                continue;
            }

            String computeJson = compute.getComputecontent();
            try
            {
                // parseObject is the static JSON method, so computecontent must hold a JSON
                // object, not an array. Any parse or field error leaves this entry out of the
                // computation.
                JSONObject obj = JSONArray.parseObject(computeJson);
                // For type 1 the JSON is expected to look like
                // {"ComputeType":">","ComputeValue":"100"}. The operator must be one of the six
                // accepted by validateCompareType.
                if ("1".equals(warningtype))
                {
                    compute.put("ComputeType", obj.getString("ComputeType"));
                    compute.put("ComputeValue", obj.getString("ComputeValue"));
                    // 检查计算式正确性
                    if (!this.validateCompareType(compute.getStr("ComputeType")))
                    {
                        log.info("计算类型有误，跳过！");
                        continue;
                    }
                }
                else if ("2".equals(warningtype))
                {
                    // Only ComputeZX is validated here. ComputeType is later read by ZXCompare,
                    // which treats the value 下降 as a fall and anything else as a rise.
                    compute.put("ComputeZX", obj.getString("ComputeZX"));
                    compute.put("ComputeType", obj.getString("ComputeType"));
                    compute.put("ComputeValue", obj.getString("ComputeValue"));
                    // 检查计算式正确性
                    if (!this.validateComputeZX(compute.getStr("ComputeZX")))
                    {
                        log.info("纵向类型目前仅支持同比、环比，类型有误，跳过！");
                        continue;
                    }
                }
                else if ("3".equals(warningtype))
                {
                    // Neither value is validated here. ComputeHX is matched against up and down by
                    // HXCompare, and a blank ComputeValue is later read as a rank range of 0.
                    compute.put("ComputeHX", obj.getString("ComputeHX"));
                    compute.put("ComputeValue", obj.getString("ComputeValue"));
                }
                else
                {
                    log.info("预警类型有误，跳过！");
                    continue;
                }
                // Type 3 skips this numeric check because its value is parsed later with
                // Integer.parseInt instead of as a double.
                if (!"3".equals(warningtype))
                {
                    // ComputeValue must be a number for warning types 1 and 2.
                    Double.parseDouble(compute.getStr("ComputeValue"));
                }
            }
            catch (Exception e)
            {
                // The stack trace goes to standard error in addition to the info log. The row is
                // then skipped, and the other rows are still processed.
                e.printStackTrace();
                log.info("计算配置有误，跳过！");
                continue;
            }
            // Only rows that passed every check reach the second pass. That pass reads the parsed
            // values back with getStr, so the put calls above must keep these same keys.
            validComputeList.add(compute);
        }

        // 预警类数据准备
        FrameUserService9 frameUserService9 = new FrameUserService9();
        // 角色类数据准备
        FrameRoleService9 frameRoleService9 = new FrameRoleService9();
        // The three organisation services are created once per compute call and reused for every
        // row and user.
        FrameOuService9 frameOuService9 = new FrameOuService9();
        for (CockpitWarningruleCompute compute : validComputeList)
        {
            // The set collapses a user who is listed both directly and through a role into one
            // entry for this row. A user named in several compute rows still gets results from
            // each of them.
            Set<String> userguidSet = this.getUserguidsSet(compute, roleRelationService, frameUserService9);
            // 按用户生成预警结果
            for (String userguid : userguidSet)
            {
                // Role-derived guids were not checked for existence in getUserguidsSet, so each
                // user is looked up here and unknown ones are skipped.
                FrameUser frameUser = frameUserService9.getUserByUserField("userguid", userguid);
                if (frameUser == null)
                {
                    continue;
                }
                // Stays empty unless the norm's right control is "1" and the user is not an admin.
                // In that case it becomes the base OU of the user's own OU.
                String baseOuGuid = "";
                // 权限控制
                if ("1".equals(norm.getRightControl()) && !frameRoleService9.isAdmin(frameUser.getUserGuid()))
                {
                    String ouGuid = frameUser.getOuGuid();
                    FrameOu frameOu = frameOuService9.getOuByOuGuid(ouGuid);
                    baseOuGuid = frameOu.getBaseOuguid();
                }

                if ("1".equals(normtype))
                {
                    // Results are fetched per user rather than once per rule, because baseOuGuid
                    // can differ from user to user.
                    List<CockpitNormResult> resultlist = resultService
                            .getNormResultForWarning(cockpitWarningrule.getNormguid(), baseOuGuid);
                    if (resultlist == null || resultlist.isEmpty())
                    {
                        continue;
                    }
                    // Every result row that meets the threshold yields its own warning. For
                    // example, with ComputeType ">" and ComputeValue 100, rows of 120, 80 and 150
                    // add two warnings for the same user.
                    if ("1".equals(warningtype))
                    {
                        String computeType = compute.getStr("ComputeType");
                        double computeValue = Double.parseDouble(compute.getStr("ComputeValue"));
                        // 执行预警计算
                        for (CockpitNormResult normResult : resultlist)
                        {
                            if (this.DBCompare(normResult.getFieldCount(), computeType, computeValue))
                            {
                                // The compute row serves as scratch space: normResult and Reason
                                // are overwritten before each addCockpitWarningResult call, which
                                // copies them into the new result straight away.
                                compute.put("normResult", normResult.getFieldCount());
                                compute.put("Reason", "值为【" + normResult.getFieldCount() + "】，" + computeType
                                        + "阈值【" + computeValue + "】");
                                addCockpitWarningResult(nowDate, normguid, compute, userguid, warningresultlist);
                            }
                        }
                    }
                    else if ("2".equals(warningtype))
                    {
                        String computeZX = compute.getStr("ComputeZX"); // 纵向类型（tb同比,hb环比）
                        String computeType = compute.getStr("ComputeType");
                        double computeValue = Double.parseDouble(compute.getStr("ComputeValue"));
                        // A period comparison needs the current row plus at least one earlier row.
                        if (resultlist.size() < 2)
                        {
                            continue;
                        }
                        // Index 0 is taken as the current period, which relies on the newest-first
                        // order that getZXCompareList also requires.
                        CockpitNormResult nowData = resultlist.get(0);
                        // When no earlier row matches, getZXCompareList returns a freshly
                        // constructed CockpitNormResult. In either case a warning needs a
                        // non-empty earlier row as well as ZXCompare passing.
                        CockpitNormResult beforeData = getZXCompareList(computeZX, timewindow, resultlist);
                        if (!beforeData.isEmpty() && this.ZXCompare(nowData.getFieldCount(),
                                beforeData.getFieldCount(), computeType, computeValue))
                        {
                            compute.put("normResult", nowData.getFieldCount());
                            String reason = "";
                            // After validation, computeZX can only be tb or hb, so one of these
                            // two branches always sets the reason text.
                            if ("tb".equals(computeZX))
                            {
                                reason = "今年同期值【" + nowData.getFieldCount() + "】，去年同期值【"
                                        + beforeData.getFieldCount() + "】" + getComputeZXName(computeZX) + computeType
                                        + "超过阈值【" + computeValue + "%】";
                            }
                            else if ("hb".equals(computeZX))
                            {
                                reason = "本月同期值【" + nowData.getFieldCount() + "】，上月同期值【"
                                        + beforeData.getFieldCount() + "】" + getComputeZXName(computeZX) + computeType
                                        + "超过阈值【" + computeValue + "%】";
                            }
                            compute.put("Reason", reason);
                            addCockpitWarningResult(nowDate, normguid, compute, userguid, warningresultlist);
                        }
                    }
                }
                else if ("2".equals(normtype))
                {
                    if ("1".equals(warningtype))
                    {
                        // This is the same call as in the normtype 1 branch, but with the compute
                        // row passed as a third argument.
                        List<CockpitNormResult> dimResultlist = resultService.getNormResultForWarning(
                                cockpitWarningrule.getNormguid(), baseOuGuid, compute);
                        String computeType = compute.getStr("ComputeType");
                        String computeValueStr = compute.getStr("ComputeValue");
                        double computeValue = Double.parseDouble(computeValueStr);
                        // Missing data is treated as a single value of 0. A rule such as "<= 0" or
                        // "= 0" therefore fires when nothing is returned, while "> 0" does not.
                        if (dimResultlist == null || dimResultlist.isEmpty())
                        {
                            dimResultlist = new ArrayList<>();
                            CockpitNormResult normResult = new CockpitNormResult();
                            normResult.setFieldCount(0D);
                            dimResultlist.add(normResult);
                        }

                        // Only the first row is compared here, unlike the normtype 1 threshold
                        // branch, which checks every row.
                        CockpitNormResult normResult = dimResultlist.get(0);
                        if (this.DBCompare(normResult.getFieldCount(), computeType, computeValue))
                        {
                            compute.put("normResult", normResult.getFieldCount());
                            compute.put("Reason",
                                    "维度【" + getDimnames(compute) + "】值为【" + normResult.getFieldCount() + "】，" + computeType
                                            + "阈值【" + computeValue + "】");
                            addCockpitWarningResult(nowDate, normguid, compute, userguid, warningresultlist);
                        }
                    }
                    else if ("2".equals(warningtype))
                    {
                        List<CockpitNormResult> dimResultlist = resultService.getNormResultForWarning(
                                cockpitWarningrule.getNormguid(), baseOuGuid, compute);
                        // As with normtype 1, the period check needs the current row and at least
                        // one earlier row from this filtered list.
                        if (dimResultlist.size() < 2)
                        {
                            continue;
                        }
                        String computeZX = compute.getStr("ComputeZX"); // 纵向类型（tb同比,hb环比）
                        String computeType = compute.getStr("ComputeType");
                        String computeValueStr = compute.getStr("ComputeValue");
                        double computeValue = Double.parseDouble(computeValueStr);
                        CockpitNormResult nowData = dimResultlist.get(0);
                        CockpitNormResult beforeData = getZXCompareList(computeZX, timewindow, dimResultlist);
                        if (!beforeData.isEmpty() && this.ZXCompare(nowData.getFieldCount(),
                                beforeData.getFieldCount(), computeType, computeValue))
                        {
                            compute.put("normResult", nowData.getFieldCount());
                            // The reason text names the dimension values from getDimnames and the
                            // time windows of both rows being compared.
                            compute.put("Reason", "【" + getDimnames(compute) + "】，【" + nowData.getFieldTimewindow()
                                    + "】旧值【" + nowData.getFieldCount() + "】，【" + beforeData.getFieldTimewindow()
                                    + "】新值【" + beforeData.getFieldCount() + "】" + getComputeZXName(computeZX)
                                    + computeType + "阈值【" + computeValue + "%】");
                            addCockpitWarningResult(nowDate, normguid, compute, userguid, warningresultlist);
                        }
                    }
                    else if ("3".equals(warningtype))
                    {
                        // The rank check uses two queries. The first, made without the compute
                        // row, gives the pool to rank against. The second, made with it, gives the
                        // two rows whose ranks are compared.
                        List<CockpitNormResult> resultlist = resultService
                                .getNormResultForWarning(cockpitWarningrule.getNormguid(), baseOuGuid);
                        if (resultlist == null || resultlist.isEmpty())
                        {
                            continue;
                        }

                        String computeHX = compute.getStr("ComputeHX");
                        String rankRange = compute.getStr("ComputeValue");
                        // A blank range becomes 0. With a range of 0, HXCompare also fires when
                        // the rank stays the same, for example now 3 and before 3 under "up".
                        rankRange = StringUtil.isBlank(rankRange) ? "0" : rankRange;
                        List<CockpitNormResult> dimResultlist = resultService.getNormResultForWarning(
                                cockpitWarningrule.getNormguid(), baseOuGuid, compute);
                        if (dimResultlist.size() < 2)
                        {
                            continue;
                        }

                        // The first row is treated as the current period and the second as the
                        // earlier one. Their time windows select the peer groups below.
                        CockpitNormResult nowData = dimResultlist.get(0);
                        CockpitNormResult beforeData = dimResultlist.get(1);
                        // These are peers from the unfiltered results that share the exact time
                        // window of each row being ranked.
                        List<CockpitNormResult> nowDatalist = resultlist.stream()
                                .filter(x -> nowData.getFieldTimewindow().equals(x.getFieldTimewindow()))
                                .collect(Collectors.toList());
                        List<CockpitNormResult> beforeDatalist = resultlist.stream()
                                .filter(x -> beforeData.getFieldTimewindow().equals(x.getFieldTimewindow()))
                                .collect(Collectors.toList());
                        // 对指标结果降序排序
                        Collections.sort(nowDatalist, new Comparator<CockpitNormResult>()
                        {
                            @Override
                            public int compare(CockpitNormResult o1, CockpitNormResult o2)
                            {
                                return o2.getFieldCount().compareTo(o1.getFieldCount());
                            }
                        });
                        Collections.sort(beforeDatalist, new Comparator<CockpitNormResult>()
                        {
                            @Override
                            public int compare(CockpitNormResult o1, CockpitNormResult o2)
                            {
                                return o2.getFieldCount().compareTo(o1.getFieldCount());
                            }
                        });
                        // A rank stays 0 when the row's rowguid is not found among its peers, and
                        // HXCompare then compares that 0 as it is.
                        int nowRank = 0;
                        int beforeRank = 0;
                        // 获取当前时间的排名
                        for (int i = 0; i < nowDatalist.size(); i++)
                        {
                            // The loop does not stop at a match, so if a rowguid appeared twice,
                            // the later position would set the rank.
                            if (nowData.getRowguid().equals(nowDatalist.get(i).getRowguid()))
                            {
                                nowRank = i + 1;
                            }
                        }
                        for (int i = 0; i < beforeDatalist.size(); i++)
                        {
                            if (beforeData.getRowguid().equals(beforeDatalist.get(i).getRowguid()))
                            {
                                beforeRank = i + 1;
                            }
                        }

                        // Integer.parseInt throws on a non-integer range such as "2.5". No catch
                        // surrounds this second pass, so the exception leaves compute.
                        if (this.HXCompare(nowRank, beforeRank, computeHX, Integer.parseInt(rankRange)))
                        {
                            compute.put("normResult", nowData.getFieldCount());
                            compute.put("Reason", "【" + getDimnames(compute) + "】本次排名【" + nowRank + "】与上次排名【" + beforeRank
                                    + "】相比" + getComputeHXName(computeHX) + "超过" + rankRange + "名");
                            addCockpitWarningResult(nowDate, normguid, compute, userguid, warningresultlist);
                        }
                    }
                }

            }
        }

        // An empty string means the run completed, whether or not any warnings were added.
        return "";
    }

    /**
     * 是否符合条件
     * 
     * @param normdataValue
     * @param computeType
     * @param computeValue:指标类规则中的值
     * @return
     */
    public boolean DBCompare(double normdataValue, String computeType, double computeValue)
    {
        // Equality compares BigDecimals built from Double.toString, so 100 and 100.0 both become
        // 100.0 and compare equal. The ordering operators compare the raw doubles. An operator
        // outside the six listed leaves the result false.
        boolean result = false;
        BigDecimal a = BigDecimal.valueOf(normdataValue);
        BigDecimal b = BigDecimal.valueOf(computeValue);
        if ("=".equals(computeType))
        {
            result = a.equals(b);
        }
        else if ("!=".equals(computeType))
        {
            result = !a.equals(b);
        }
        else if (">".equals(computeType))
        {
            result = normdataValue > computeValue;
        }
        else if ("<".equals(computeType))
        {
            result = normdataValue < computeValue;
        }
        else if (">=".equals(computeType))
        {
            result = normdataValue >= computeValue;
        }
        else if ("<=".equals(computeType))
        {
            result = normdataValue <= computeValue;
        }

        return result;
    }

    /**
     * 纵向比较（同比，环比）
     * 
     * @param normdataValueNow
     *            当前值
     * @param normdataValueBefore
     *            比较期的值
     * @param computeType
     *            计算类型（上升、下降）
     * @param computeValue
     *            阈值（百分比）
     * @return
     */
    public boolean ZXCompare(double normdataValueNow, double normdataValueBefore, String computeType,
            double computeValue)
    {
        // Any type other than the value 下降 is treated as a rise, so a misspelled fall silently
        // becomes a rise check.
        computeType = "下降".equals(computeType) ? "<" : ">";

        BigDecimal a = BigDecimal.valueOf(normdataValueBefore);
        BigDecimal b = BigDecimal.valueOf(0);
        // A zero base returns true before the division, so any change measured from zero counts as
        // exceeding the threshold.
        if (a.compareTo(b) == 0)
        {
            return true;
        }
        // The rate is the percentage change. For example, now 120 and before 100 give 20; with a
        // rise threshold of 10, compareDouble(20, 10) is 1 and DBCompare(1, ">", 0) is true.
        double rate = (normdataValueNow - normdataValueBefore) * 100 / normdataValueBefore;
        double yuzhi = computeValue * 1.0d;
        if ("<".equals(computeType))
        {
            // A fall threshold is negated. For example, now 80 and before 100 give -20; with a
            // threshold of 10, compareDouble(-20, -10) is -1 and DBCompare(-1, "<", 0) is true.
            // Both checks are strict, so a rate exactly at the threshold does not fire.
            yuzhi = -1 * yuzhi;
        }
        int compareValue = compareDouble(rate, yuzhi);
        // The -1, 0 or 1 from compareDouble is widened to a double and compared against 0 with the
        // chosen operator.
        return this.DBCompare(compareValue, computeType, 0);
    }

    /**
     * 数字比较, -1 less than, 0 equal, 1 greater than
     * 
     * @param d1
     * @param d2
     * @return
     */
    public int compareDouble(double d1, double d2)
    {
        // BigDecimal.compareTo ignores scale, so equal values with different decimal lengths
        // return 0.
        return BigDecimal.valueOf(d1).compareTo(BigDecimal.valueOf(d2));
    }

    /**
     * 验证纵向计算类型（当前仅支持同比、环比）
     * 
     * @param computeZX
     * @return
     */
    public boolean validateComputeZX(String computeZX)
    {
        return ("tb".equals(computeZX) || "hb".equals(computeZX));
    }

    /**
     * 获取纵向计算类型名称（同比、环比）
     * 
     * @param computeZX
     * @return
     */
    public String getComputeZXName(String computeZX)
    {
        if ("tb".equals(computeZX))
        {
            return "同比";
        }
        else if ("hb".equals(computeZX))
        {
            return "环比";
        }
        return "";
    }

    /**
     * 纵向比较获取比较的数据
     * 
     * @param computeZX（同比、环比）
     * @param timewindow
     * @param dimResultlist
     *            （按时间降序排序,第一条必须为最新时间）
     * @return
     */
    public CockpitNormResult getZXCompareList(String computeZX, String timewindow,
            List<CockpitNormResult> dimResultlist)
    {
        // Index 0 must be the current row. The hb case also reads index 1, so callers check that
        // the list holds at least two rows before calling.
        CockpitNormResult nowData = dimResultlist.get(0);
        if ("tb".equals(computeZX))
        {
            String fieldTimeWindow = nowData.getFieldTimewindow();
            // The first four characters of the time window are read as a year and decremented by
            // one, then the rest of the window is appended unchanged. Only a row whose window
            // differs just in that year matches. A window shorter than four characters, or one not
            // starting with digits, throws.
            int beforeYear = Integer.parseInt(fieldTimeWindow.substring(0, 4)) - 1;
            String beforeYearStr = String.valueOf(beforeYear) + fieldTimeWindow.substring(4);
            for (int i = 1; i < dimResultlist.size(); i++)
            {
                if (beforeYearStr.equals(dimResultlist.get(i).getFieldTimewindow()))
                {
                    return dimResultlist.get(i);
                }
            }
        }
        else if ("hb".equals(computeZX))
        {
            // Month-on-month simply takes the next row, without checking its time window.
            return dimResultlist.get(1);
        }
        // This fallback is used when no year-ago row exists or computeZX is unrecognised; callers
        // test it with isEmpty().
        return new CockpitNormResult();
    }

    /**
     * A smaller rank number means a higher position. "up" fires when the rank improved by at least
     * rankRange places, and "down" fires when it dropped by at least that many. For example, with
     * before 5 and range 2, up fires for now <= 3 and down fires for now >= 7; any other direction
     * returns false.
     */
    public boolean HXCompare(int normdataValueNow, int normdataValueBefore, String computeHX, int rankRange)
    {

        if ("up".equals(computeHX))
        {
            return (normdataValueNow <= (normdataValueBefore - rankRange));
        }
        else if ("down".equals(computeHX))
        {
            return (normdataValueNow >= (normdataValueBefore + rankRange));
        }
        return false;
    }

    /**
     * 横向比较 上升、下降
     * 
     * @param computeZX
     * @return
     */
    public String getComputeHXName(String computeZX)
    {
        // Gives the word used in the type 3 reason text. Unknown directions yield an empty string.
        if ("up".equals(computeZX))
        {
            return "上升";
        }
        else if ("down".equals(computeZX))
        {
            return "下降";
        }
        return "";
    }

    /**
     * 验证比较类型（=、!=、>、<、>=、<=）
     * 
     * @param computeType
     * @return
     */
    public boolean validateCompareType(String computeType)
    {
        // These six operators are exactly the ones DBCompare handles, so any type 1 row that
        // passes here gets a real comparison.
        return ("=".equals(computeType) || "!=".equals(computeType) || ">".equals(computeType)
                || "<".equals(computeType) || ">=".equals(computeType) || "<=".equals(computeType));
    }

    public void addCockpitWarningResult(Date nowDate, String normguid, CockpitWarningruleCompute compute,
            String userguid, List<CockpitWarningResult> warningresultlist)
    {
        CockpitWarningResult warningResult = new CockpitWarningResult();
        // Each warning gets a new random rowguid and is marked non-history with "0". Reason and
        // normResult are copied from the scratch fields that compute set on the row just before
        // this call.
        warningResult.setRowguid(UUID.randomUUID().toString());
        warningResult.setNormGuid(normguid);
        warningResult.setWarningruleGuid(compute.getWarningruleguid());
        warningResult.setComputeGuid(compute.getRowguid());
        warningResult.setUserGuid(userguid);
        warningResult.setWarningTime(nowDate);
        warningResult.setReason(compute.getStr("Reason"));
        warningResult.setIsHistory("0");
        warningResult.setNormResult(compute.getStr("normResult"));
        warningresultlist.add(warningResult);
    }

    public Set<String> getUserguidsSet(CockpitWarningruleCompute compute,
            FrameUserRoleRelationService9 roleRelationService, FrameUserService9 frameUserService9)
    {
        // Both lists are semicolon-separated, and blank segments such as one left by a trailing
        // ";" are skipped. Direct user guids are kept only if the user exists. Role guids are
        // expanded without that check, so compute re-checks each user.
        Set<String> userguidSet = new HashSet<String>();
        String userguids = compute.getUserguids();
        String roleguids = compute.getRoleguids();
        if (StringUtil.isNotBlank(userguids))
        {
            String[] guidsArr = userguids.split(";");
            // 获取有效用户list
            for (String guid : guidsArr)
            {
                if (StringUtil.isNotBlank(guid)
                        && frameUserService9.getUserByUserField("userguid", guid) != null)
                {
                    userguidSet.add(guid);
                }
            }
        }
        if (StringUtil.isNotBlank(roleguids))
        {
            String[] guidsArr = roleguids.split(";");
            for (String guid : guidsArr)
            {
                if (StringUtil.isNotBlank(guid))
                {
                    userguidSet.addAll(roleRelationService.getUserGuidSetByRoleGuid(guid));
                }
            }
        }
        return userguidSet;
    }

    public void close()
    {
        if (dao != null)
        {
            // The null check lets close() run without error on an instance built with a null DAO.
            dao.close();
        }
    }

    /**
     * 插入一条数据
     */
    public void insert(CockpitWarningruleCompute item)
    {
        dao.insert(item);
    }

    public void updateRoleguidAndUserguidByRuleGuid(String roles, String userGuids, String guid)
    {
        // Despite the method name, guid is matched against rowguid, so this updates a single
        // compute row.
        String sql = "update cockpit_warningrule_compute set RoleGuids=? ,UserGuids= ? where rowguid= ?";
        dao.execute(sql, roles, userGuids, guid);

    }

    public void updateComputeContentByRowguid(String computeContent, String rowguid)
    {
        // Replaces the JSON that compute parses into ComputeType, ComputeValue, ComputeZX or
        // ComputeHX.
        String sql = "update cockpit_warningrule_compute set ComputeContent=?  where rowguid= ?";
        dao.execute(sql, computeContent, rowguid);
    }

    public void deleteByRuleRowguid(String ruleRowguid)
    {
        // Removes every compute row belonging to one rule.
        String sql = "delete from cockpit_warningrule_compute  where WarningruleGuid=? ";
        dao.execute(sql, ruleRowguid);

    }

    public void deleteCockpitWarningruleCompute(String rowGuid)
    {
        // Removes one compute row by its own rowguid.
        String sql = "delete from cockpit_warningrule_compute  where rowGuid=? ";
        dao.execute(sql, rowGuid);

    }

    public List<CockpitWarningruleCompute> getComputeList(String cardGuid, String userGuid)
    {
        // The query walks from the card to its norms, then to their rules, then to those rules'
        // compute rows. The user is matched as a substring of the semicolon-separated userGuids
        // column.
        String sql = "select * from  cockpit_warningrule_compute" + " where warningruleguid in "
                + "(select rowguid from cockpit_warningrule where normguid in "
                + "(select normguid from cockpit_card_norm where cardguid=? )) and userGuids like ?";
        return dao.findList(sql, CockpitWarningruleCompute.class, cardGuid, "%" + userGuid + "%");
    }

    public void deleteComputeByUserGuidAndCardGuid(String cardGuid, String userGuid)
    {
        String sql = "delete from  cockpit_warningrule_compute" + " where warningruleguid in "
                + "(select rowguid from cockpit_warningrule where normguid in "
                + "(select normguid from cockpit_card_norm where cardguid=? )) and userGuids like ?";
        // Uses the same card and user filter as getComputeList, but deletes the matching rows.
        dao.execute(sql, cardGuid, "%" + userGuid + "%");
    }

    public void deleteComputeByNormGuidAndUserGuid(String normGuid, String userGuid)
    {
        String sql = "delete from  cockpit_warningrule_compute" + " where warningruleguid in "
                + "(select rowguid from cockpit_warningrule where normguid =? ) and userGuids like ?";
        // Uses the same substring user match, narrowed to the rules of a single norm.
        dao.execute(sql, normGuid, "%" + userGuid + "%");
    }

    public CockpitWarningruleCompute findCockpitWarningruleCompute(String rowGuid)
    {
        String sql = "select * from cockpit_warningrule_compute where rowguid = ?";
        // Looks up one compute row by its own rowguid.
        return dao.find(sql, CockpitWarningruleCompute.class, rowGuid);
    }

    public int getRuleCountByCardGuid(String cardGuid, String userGuid,
            List<FrameUserRoleRelation> userRoleGuidList)
    {
        // Counts the card's compute rows linked to the user through the relation table, either by
        // userguid or by one of the user's roles. It excludes any row that has a relation record
        // whose deleteuserguid is non-null and differs from this user.
        String sql = "select count(*) from cockpit_warningrule_compute where  ";
        sql += " warningruleguid in (select rowguid from cockpit_warningrule where normguid in (select normguid from cockpit_card_norm "
                + " where cardguid =?))";
        sql += " and rowguid in (select computeguid from cockpit_warningrule_compute_relation where userguid =?"
                + getRoleConditionSql(userRoleGuidList) + " )";
        sql += " and rowguid not in (select computeguid  from cockpit_warningrule_compute_relation "
                + "where deleteuserguid <>?)";
        return dao.queryInt(sql, cardGuid, userGuid, userGuid);
    }

    public List<CockpitWarningruleCompute> getRuleListByCardGuid(int pageIndex, int pageSize, String cardGuid,
            String userGuid, List<FrameUserRoleRelation> userRoleGuidList)
    {
        String sql = "select * from cockpit_warningrule_compute where  ";
        sql += " warningruleguid in (select rowguid from cockpit_warningrule where normguid in (select normguid from cockpit_card_norm "
                + " where cardguid =?))";
        sql += " and rowguid in (select computeguid from cockpit_warningrule_compute_relation where userguid =?"
                + getRoleConditionSql(userRoleGuidList) + " )";
        sql += " and rowguid not in (select computeguid  from cockpit_warningrule_compute_relation "
                + "where deleteuserguid <>?)";
        // A pageSize of 0 returns every matching row. Otherwise pageIndex * pageSize is passed
        // ahead of pageSize, so pageIndex 2 with pageSize 10 passes 20.
        if (pageSize == 0)
        {
            return dao.findList(sql, CockpitWarningruleCompute.class, cardGuid, userGuid, userGuid);
        }
        else
        {
            return dao.findList(sql, pageIndex * pageSize, pageSize, CockpitWarningruleCompute.class, cardGuid,
                    userGuid, userGuid);
        }
    }

    public int getRuleCountByUserGuid(String userGuid, List<FrameUserRoleRelation> userRoleGuidList)
    {
        // Uses the same relation and deletion filters as getRuleCountByCardGuid, without
        // restricting to one card.
        String sql = "select count(*) from cockpit_warningrule_compute where  ";
        sql += " rowguid in (select computeguid from cockpit_warningrule_compute_relation where userguid =?"
                + getRoleConditionSql(userRoleGuidList) + " )";
        sql += " and rowguid not in (select computeguid  from cockpit_warningrule_compute_relation "
                + "where deleteuserguid <>?)";
        return dao.queryInt(sql, userGuid, userGuid);
    }

    /**
     * 拼接角色条件（or roleguid in (...)），无角色时返回空串
     */
    private String getRoleConditionSql(List<FrameUserRoleRelation> userRoleGuidList)
    {
        // For roles r1 and r2 this returns " or roleguid in ('r1','r2')". Guids are written in as
        // quoted literals with single quotes doubled rather than as bound parameters, and a null
        // role guid becomes the text null via String.valueOf. A null or empty list returns an
        // empty string, so the condition falls back to the userguid match alone.
        if (userRoleGuidList != null && !userRoleGuidList.isEmpty())
        {
            StringBuilder roleConditionSql = new StringBuilder();
            roleConditionSql.append(" or roleguid in (");
            for (int i = 0; i < userRoleGuidList.size(); i++)
            {
                roleConditionSql.append(
                        "'" + String.valueOf(userRoleGuidList.get(i).getRoleGuid()).replace("'", "''") + "'");
                // Adds a comma between entries but not after the last one.
                if (i != (userRoleGuidList.size()) - 1)
                {
                    roleConditionSql.append(",");
                }
            }
            roleConditionSql.append(")");
            return roleConditionSql.toString();
        }
        else
        {
            return "";
        }

    }

    public int getComputeCount(String warningruleguid)
    {
        String sql = "select count(*) from cockpit_warningrule_compute where warningruleguid = ?";
        // Counts all compute rows of one rule, whatever their user or role settings.
        return dao.queryInt(sql, warningruleguid);
    }

    private String getDimnames(CockpitWarningruleCompute compute)
    {
        StringBuilder dimname = new StringBuilder();
        for (int i = 0; i < 5; i++)
        {
            // Reads the keys fieldnameen, fieldnameen2 and so on up to fieldnameen5, since the
            // first key has no suffix.
            String fieldname = "fieldnameen" + (i == 0 ? "" : Integer.toString(i + 1));
            if (StringUtil.isNotBlank(compute.getStr(fieldname)))
            {
                dimname.append("," + compute.getStr(fieldname));
            }
        }
        // Each non-blank name is prefixed with a comma and the leading comma is then dropped, so
        // fieldnameen "A" and fieldnameen3 "C" give "A,C".
        return dimname.length() > 0 ? dimname.substring(1) : "";
    }

    public List<CockpitWarningruleCompute> getCockpitWarningruleComputeByNormguid(String normguid)
    {
        // Returns the compute rows of every rule set on the given norm.
        String sql = "select * from cockpit_warningrule_compute where WarningruleGuid in (select rowguid from cockpit_warningrule where normguid = ? )";
        return dao.findList(sql, CockpitWarningruleCompute.class, normguid);
    }
    
}
