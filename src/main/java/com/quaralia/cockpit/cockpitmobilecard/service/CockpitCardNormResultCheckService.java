/*
 * Keeps the check (apply) records of card norm results in cockpit_card_norm_result_check and
 * answers lookup, paging and delete-permission questions about them. The list and count queries
 * both left-join cockpit_mobile_card to filter by the card's organisation and name. Both build
 * their WHERE clause through getConditionSql, so a page and its total always use the same filters.
 * Single-record lookups go by card GUID, rowguid or pviGuid. canDelete reports whether a card
 * still has checks in status 1 or 3.
 */
package com.quaralia.cockpit.cockpitmobilecard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitCardNormResultCheckService
{
    protected ICommonDao dao;

    public CockpitCardNormResultCheckService()
    {
        dao = CommonDao.getInstance();
    }

    public CockpitCardNormResultCheckService(String dataSourceName)
    {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitCardNormResultCheckService(DataSourceConfig dataSource)
    {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitCardNormResultCheckService(ICommonDao dao)
    {
        this.dao = dao;
    }

    public void insert(CockpitCardNormResultCheck item)
    {
        dao.insert(item);
    }

    public void update(CockpitCardNormResultCheck item)
    {
        dao.update(item);
    }

    public CockpitCardNormResultCheck getCockpitCardNormResultCheckByCardguid(String cardguid)
    {
        // Only checks with applystatus 2 are considered; sorting by createdate descending puts the
        // newest such check first.
        String sql = "select * from cockpit_card_norm_result_check where applystatus=2 and cardguid = ? ORDER BY createdate desc";
        return dao.find(sql, CockpitCardNormResultCheck.class, cardguid);
    }

    public void deleteCockpitCardNormResultCheckByRowguid(String rowguid)
    {
        String sql = "delete from cockpit_card_norm_result_check where rowguid = ?";
        dao.execute(sql, rowguid);
    }
    
    public CockpitCardNormResultCheck getCockpitCardNormResultCheckByRowGuid(String rowguid)
    {
        // Uses the DAO's lookup by entity class and key value instead of hand-written SQL.
        return dao.find(CockpitCardNormResultCheck.class, rowguid);
    }
    
    public CockpitCardNormResultCheck getCockpitCardNormResultCheckByPviGuid(String pviGuid) {
        String sql = "select * from cockpit_card_norm_result_check where pviGuid = ?";
        return dao.find(sql, CockpitCardNormResultCheck.class, pviGuid);
    }
    
    public List<CockpitCardNormResultCheck> getCockpitCardNormResultCheckListByCondition(boolean isAdmin,CockpitCardNormResultCheck check,int first,int pageSize,String sortField,String sortOrder){
        List<Object> paramsList = new ArrayList<Object>();
        // The "where 1=1" lets getConditionSql append each filter with a leading "and". createDate
        // descending stays the primary order in every case.
        String sql = "select c.*,n.cardname from cockpit_card_norm_result_check c left join cockpit_mobile_card n on c.cardguid = n.rowguid where 1=1 "+getConditionSql(isAdmin,check,paramsList)+" order by createDate desc";
		// A caller's sort is added only when both field and direction are non-blank. DbKit checks
		// the field against the entity class and also checks the direction. The result becomes a
		// secondary key after createDate.
		if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
			sql = sql + " ," + DbKit.checkOrderField(sql, sortField, CockpitCardNormResultCheck.class) + " "
					+ DbKit.checkOrderDirect(sql, sortOrder);
		}
        // first is the offset and pageSize the row count of the page. Parameters are bound in the
        // order getConditionSql added them.
        return dao.findList(sql, first, pageSize, CockpitCardNormResultCheck.class,paramsList.toArray());
    }
    
    public int getCockpitCardNormResultCheckCountByCondition(boolean isAdmin,CockpitCardNormResultCheck check) {
        List<Object> paramsList = new ArrayList<Object>();
        // Uses the same join and conditions as the list query, so the count matches the rows that
        // can be paged.
        String sql = "select count(*) from cockpit_card_norm_result_check c left join cockpit_mobile_card n on c.cardguid = n.rowguid where 1=1 "+getConditionSql(isAdmin,check,paramsList);
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * Appends each filter clause and adds its value to paramsList in the same order, so the
     * placeholders and values stay aligned. Example: an admin with ouGuid "X" and cardName "abc"
     * gets " and n.belongouguid = ? and n.cardName like ?" with params ["X", "%abc%"].
     */
    private String getConditionSql(boolean isAdmin, CockpitCardNormResultCheck check, List<Object> paramsList) {
		String sql = "";
		// Non-admins are filtered by the belongouguid key and admins by the ouGuid key; both
		// compare against the card's n.belongouguid. A blank or absent key leaves that filter out.
		if (!isAdmin) {
			if (check.containsKey("belongouguid") && StringUtil.isNotBlank(check.get("belongouguid"))) {
				sql += " and n.belongouguid = ? ";
				paramsList.add(check.get("belongouguid"));
			}
		} else {
			if (check.containsKey("ouGuid") && StringUtil.isNotBlank(check.get("ouGuid"))) {
				sql += " and n.belongouguid = ? ";
				paramsList.add(check.get("ouGuid"));
			}
		}

		if (check.containsKey("cardName") && StringUtil.isNotBlank(check.get("cardName"))) {
			sql += " and n.cardName like ? ";
			// The name is wrapped in % on both sides, so any card name containing the text
			// matches.
			paramsList.add("%" + check.get("cardName") + "%");
		}

		// applyStatus is read through its getter, not the key map, and filters on the check row c
		// rather than the card.
		if(StringUtil.isNotBlank(check.getApplyStatus())){
			sql += " and c.applyStatus = ? ";
			paramsList.add(check.getApplyStatus());
		}
		
		return sql;
	}
    
    public boolean canDelete(String cardguid) {
		// Returns true only when the card has no checks in status '1' or '3'. A card with no
		// checks at all can therefore be deleted.
		String sql = "select count(1) from cockpit_card_norm_result_check where cardguid = ?  and (applystatus = '1' or applystatus = '3')";
		return dao.queryInt(sql, cardguid) == 0;
	}
    
}
