/*
 * Stores the norm result rows of a card in cockpit_card_norm_result. Each row is tied to a check
 * record by checkguid and to a card norm by cardNormGuid. Three batch methods turn source data
 * into new rows: computed norm results, check-relation rows or plain JSON strings. Each row gets a
 * random rowguid and a sortnum equal to its list position, and goes to dao.addBatch. The other
 * methods delete rows, page through them and count them by norm GUID. getData reads a single
 * fieldcount from the newest approved check of a card, narrowed by whichever dimension values are
 * given.
 */
package com.quaralia.cockpit.cockpitmobilecard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheckRelation;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CockpitCardNormResultService
{
    protected ICommonDao dao;

    public CockpitCardNormResultService()
    {
        dao = CommonDao.getInstance();
    }

    public CockpitCardNormResultService(String dataSourceName)
    {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitCardNormResultService(DataSourceConfig dataSource)
    {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitCardNormResultService(ICommonDao dao)
    {
        this.dao = dao;
    }

    public void insert(CockpitCardNormResult item)
    {
        dao.insert(item);
    }

    public void update(CockpitCardNormResult item)
    {
        dao.update(item);
    }

    /**
     * Deletes a single result row by its rowguid.
     */
    public void deleteByGuid(String rowguid)
    {
        String sql = "delete from cockpit_card_norm_result where rowguid=?";
        dao.execute(sql, rowguid);
    }

    public List<CockpitCardNormResult> getCockpitCardNormResultListByCardNormGuid(String cardNormGuid, String checkguid)
    {
        // Returns the results of one card norm within one check.
        String sql = "select * from cockpit_card_norm_result where cardNormGuid = ? and checkguid = ?";
        return dao.findList(sql, CockpitCardNormResult.class, cardNormGuid, checkguid);
    }

    public void deleteCockpitCardNormResultByCheckGuid(String checkguid)
    {
        // Removes all results of a check at once, for example before they are written again for
        // that check.
        String sql = "delete from cockpit_card_norm_result where checkguid=?";
        dao.execute(sql, checkguid);
    }

    public List<String> getCockpitCardNormResultByCheckGuid(String checkGuid)
    {
        // Grouping by normguid returns each norm GUID of the check once, as plain strings.
        String sql = "select normguid from cockpit_card_norm_result where checkGuid = ? group by normguid";
        return dao.findList(sql, String.class, checkGuid);
    }

    public List<CockpitCardNormResult> getCockpitCardNormResultListByNormGuid(int first, int pageSize, String normGuid,
            String checkguid)
    {
        String sql = "select * from cockpit_card_norm_result where normGuid = ? and checkguid = ?";
        // Paged counterpart of the count query below; both take the same normGuid and checkguid
        // filter.
        return dao.findList(sql, first, pageSize, CockpitCardNormResult.class, normGuid, checkguid);
    }

    public int getCockpitCardNormResultCountyNormGuid(String normGuid, String checkguid)
    {
        String sql = "select count(*) from cockpit_card_norm_result where normGuid = ? and checkguid = ?";
        // Total for the paged list above, with the same two filters.
        return dao.queryInt(sql, normGuid, checkguid);
    }

    /**
     * Copies each source result into a new card-norm result and fills in the check, norm, type and
     * card-norm keys that the caller passes. The second addBatch argument is true only for the
     * last item. Example: 3 results give sortnum 0, 1, 2 with flags false, false, true. An empty
     * list makes no DAO call.
     */
    public void addBatchCockpitCardNormResultList(List<CockpitNormResult> resultlist, String checkGuid, String normGuid,
            String normType, String cardNormGuid)
    {
        for (int i = 0; i < resultlist.size(); i++) {
            CockpitNormResult result = resultlist.get(i);
            CockpitCardNormResult cardNormResult = new CockpitCardNormResult();
            cardNormResult.setRowguid(UUID.randomUUID().toString());
            cardNormResult.setCardNormGuid(cardNormGuid);
            cardNormResult.setCheckGuid(checkGuid);
            cardNormResult.setNormGuid(normGuid);
            cardNormResult.setNormtype(normType);
            cardNormResult.setSortnum(i);
            cardNormResult.setResultjson(result.getResultjson());
            cardNormResult.setFieldCount(result.getFieldCount());
            cardNormResult.setFieldDim(result.getFieldDim());
            cardNormResult.setFieldDim2(result.getFieldDim2());
            cardNormResult.setFieldDim3(result.getFieldDim3());
            cardNormResult.setFieldDim4(result.getFieldDim4());
            cardNormResult.setFieldDim5(result.getFieldDim5());
            cardNormResult.setFieldTimewindow(result.getFieldTimewindow());
            cardNormResult.setOuGuid(result.getOuGuid());
            dao.addBatch(cardNormResult, i == resultlist.size() - 1);
        }
    }

    /**
     * Same mapping and batching as the method above, but the count, dimension, time-window and OU
     * fields come from check-relation rows.
     */
    public void addBatchCockpitCardNormResultListByRelation(List<CockpitNormResultCheckRelation> resultlist,
            String checkGuid, String normGuid, String normType, String cardNormGuid)
    {
        for (int i = 0; i < resultlist.size(); i++) {
            CockpitNormResultCheckRelation result = resultlist.get(i);
            CockpitCardNormResult cardNormResult = new CockpitCardNormResult();
            cardNormResult.setRowguid(UUID.randomUUID().toString());
            cardNormResult.setCardNormGuid(cardNormGuid);
            cardNormResult.setCheckGuid(checkGuid);
            cardNormResult.setNormGuid(normGuid);
            cardNormResult.setNormtype(normType);
            cardNormResult.setSortnum(i);
            cardNormResult.setResultjson(result.getResultjson());
            cardNormResult.setFieldCount(result.getFieldCount());
            cardNormResult.setFieldDim(result.getFieldDim());
            cardNormResult.setFieldDim2(result.getFieldDim2());
            cardNormResult.setFieldDim3(result.getFieldDim3());
            cardNormResult.setFieldDim4(result.getFieldDim4());
            cardNormResult.setFieldDim5(result.getFieldDim5());
            cardNormResult.setFieldTimewindow(result.getFieldTimewindow());
            cardNormResult.setOuGuid(result.getOuGuid());
            dao.addBatch(cardNormResult, i == resultlist.size() - 1);
        }
    }

    /**
     * Only resultjson is taken from the input; fieldcount, the dimensions, the time window and
     * ouGuid stay unset. sortnum follows the list index, and the last item passes true to
     * addBatch.
     */
    public void addBatchCockpitCardListNormResultList(List<String> jsonlist, String checkGuid, String normGuid,
            String normType, String cardNormGuid)
    {
        for (int i = 0; i < jsonlist.size(); i++) {
            CockpitCardNormResult cardNormResult = new CockpitCardNormResult();
            cardNormResult.setRowguid(UUID.randomUUID().toString());
            cardNormResult.setCardNormGuid(cardNormGuid);
            cardNormResult.setCheckGuid(checkGuid);
            cardNormResult.setNormGuid(normGuid);
            cardNormResult.setNormtype(normType);
            cardNormResult.setSortnum(i);
            cardNormResult.setResultjson(jsonlist.get(i));
            dao.addBatch(cardNormResult, i == jsonlist.size() - 1);
        }
    }

    /**
     * 单个卡片的指标结果查询
     */
    public String getData(String normguid, String cardguid, String fielddim, String fielddim2, String fielddim3,
            String fielddim4, String fielddim5, String fieldTimewindow)
    {
        // The first subquery picks the rowguid of the card's newest check with applystatus 2,
        // using LIMIT 1. The second resolves the card-norm row from normguid and cardguid.
        // cardguid is therefore bound twice, around normguid.
        List<Object> paramList = new ArrayList<Object>();
        String sql = "select fieldcount from cockpit_card_norm_result where checkguid = (select rowguid from cockpit_card_norm_result_check where applystatus=2 and cardguid = ? ORDER BY createdate desc LIMIT 1) and cardnormguid = (select rowguid from cockpit_card_norm where normguid = ? and cardguid = ?)";

        paramList.add(cardguid);
        paramList.add(normguid);
        paramList.add(cardguid);
        // Each non-blank dimension adds one equality and its value, in the same order as the SQL.
        // Example: giving only fielddim "A" and fieldTimewindow "T" binds cardguid, normguid,
        // cardguid, "A", "T". A blank dimension is not filtered at all.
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
        // fieldcount is read back as a String.
        return dao.find(sql, String.class, paramList.toArray());
    }
}
