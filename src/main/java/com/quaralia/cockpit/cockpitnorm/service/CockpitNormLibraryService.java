/*
 * Serves a library view where an organisation browses open norms and norm sets and gathers them in
 * a subscription basket. The four condition methods each build one SELECT per requested status,
 * join them with UNION, and tag each branch with an applystatus number. Each branch is filtered
 * against cockpit_norm_apply rows whose applyouguid is the current UserSession organisation. The
 * list and count variants each build a parameter list in the same order as their placeholders. The
 * basket methods write, delete and count cockpit_norm_apply rows with status 3, and the
 * unsubscribed filters still list items that only have such a row.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.authentication.UserSession;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CockpitNormLibraryService {
	/**
	 * 通用DAO
	 */
	protected ICommonDao dao;

	/**
	 * The default constructor binds the shared CommonDao instance; the other one lets callers
	 * supply their own DAO.
	 */
	public CockpitNormLibraryService() {
		dao = CommonDao.getInstance();
	}

	public CockpitNormLibraryService(ICommonDao dao) {
		this.dao = dao;
	}

	/**
	 * 根据搜索关键字获取指标列表
	 * 
	 * @param search_key
	 *            搜索关键字
	 * @return List<Record> 列表信息
	 */
	public List<Record> getCockpitNormListBySearchKey(String search_key) {
		// Columns are aliased to id and value so each Record carries a guid and name pair. The key
		// is wrapped in % on both sides, so a null key becomes the literal pattern %null%.
		String sql = "SELECT rowguid as id,normname as value FROM cockpit_norm WHERE normname LIKE ?";
		return dao.findList(sql, Record.class, "%" + search_key + "%");
	}

	/**
	 * 根据条件搜索指标列表
	 * 
	 * @param map
	 *            搜索条件
	 * @param ouGuid
	 *            组织guid
	 * @return List<CockpitNorm> 列表信息
	 */
	public List<CockpitNorm> getCockpitNormListByCondition(Map<String, Object> map, String ouGuid) {
		// 组织节点
		String ouguid = map.get("nav_id") == null ? null : (String) map.get("nav_id");
		// 状态
		String status = map.get("status") == null ? null : (String) map.get("status");
		// 搜索名称
		String searchName = map.get("searchName") == null ? null : (String) map.get("searchName");

		// A status of 4, or a blank status, widens to the three states 0, 1 and 2, so the UNION
		// below gets one branch for each.
		if ("4".equals(status) || StringUtil.isBlank(status)) {
			// 返回所有的（包含未订阅和已订阅的）
			status = "0,1,2";
		}
		// split drops trailing empty strings, so "," yields a zero-length array and ",1" yields a
		// blank first element; both cases return an empty list without running any SQL.
		String[] statuss = status.split(",");
		if (statuss.length > 0 && !"".equals(statuss[0])) {
			// For status "2", searchName "tax" and no nav_id, the query becomes select t.* from (
			// select *,2 as applystatus from cockpit_norm where ... and normname like ? and
			// rowguid in (...) ) t order by t.createtime desc, with params ["%tax%", session
			// organisation].
			StringBuilder sql = new StringBuilder("select t.* from ( ");
			List<Object> params = new ArrayList<Object>();

			// 遍历所选状态
			for (int i = 0; i < statuss.length; i++) {
				if (i > 0) {
					sql.append(" UNION ");
				}
				// parseInt on the trimmed element puts only a number into the SQL text and throws
				// NumberFormatException on anything else. Because rows from different branches
				// differ in applystatus, UNION keeps a norm once for each status it matches.
				sql.append("select *," + Integer.parseInt(statuss[i].trim()) + " as applystatus from cockpit_norm where status = '1' and isopen = 'true'");
				// Within each branch, params are added in placeholder order: name pattern, then
				// nav organisation, then session organisation values. The array passed to findList
				// must line up with the ? marks.
				if (StringUtil.isNotBlank(searchName)) {
					sql.append(" and normname like ? ");
					params.add("%" + searchName + "%");
				}
				if (StringUtil.isNotBlank(ouguid)) {
					sql.append(" and liableou = ? and normsource = '自建'");
					params.add(ouguid);
				}
				// The branch tests use the untrimmed element, so " 2" is tagged 2 but matches none
				// of the apply filters below.
				if ("2".equals(statuss[i])) {
					// 已订阅
					if (ouguid != null && ouguid.equals(UserSession.getInstance().getOuGuid())) {
						// When the nav node is the session's own organisation, the norms it is
						// liable for count as subscribed too, alongside its status 1 single-norm
						// apply rows (setguid null).
						sql.append(" and (rowguid in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null and status = '1' and normguid is not null) or liableou = ?)");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());
					}
					else {
						sql.append(" and rowguid in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null and status = '1' and normguid is not null)");
						params.add(UserSession.getInstance().getOuGuid());
					}
				}
				else if ("0".equals(statuss[i])) {
					// 未订阅
					if (ouguid != null && ouguid.equals(UserSession.getInstance().getOuGuid())) {
						// normguid is not null keeps NULLs out of the NOT IN subquery, where a
						// single NULL would make the test unknown for every norm. For its own
						// organisation, a norm counts as unsubscribed only if it has no
						// single-norm apply row and that organisation is not liable for it.
						sql.append(" and rowguid not in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null and normguid is not null) and liableou != ?");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());
					}
					else {
						// For any other nav node, a norm is unsubscribed if it has no single-norm
						// apply row or if it has a status 3 basket row.
						sql.append(" and (rowguid not in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null and normguid is not null)"
								+ "or rowguid in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null and status = '3' and normguid is not null))");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());

					}
				}
				else if ("1".equals(statuss[i])) {
					// Status 1 keeps norms that have a single-norm apply row of this organisation
					// in status 0 or 9.
					sql.append(" and rowguid in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null "
							+ "and status in( '0','9') and normguid is not null)");
					params.add(UserSession.getInstance().getOuGuid());
				}
			}
			// The outer wrapper lets the createtime ordering apply across all UNION branches
			// together.
			sql.append(") t order by t.createtime desc");
			return dao.findList(sql.toString(), CockpitNorm.class, params.toArray());
		}
		else {
			return new ArrayList<CockpitNorm>();
		}
	}

	/**
	 * 根据条件搜索指标集列表
	 * 
	 * @param map
	 *            搜索条件
	 * @param ouGuid
	 *            组织guid
	 * @return List<CockpitNormSet> 列表信息
	 */
	public List<CockpitNormSet> getCockpitNormSetListByCondition(Map<String, Object> map, String ouGuid) {
		// 组织节点
		String ouguid = map.get("nav_id") == null ? null : (String) map.get("nav_id");
		// 状态
		String status = map.get("status") == null ? null : (String) map.get("status");
		// 搜索名称
		String searchName = map.get("searchName") == null ? null : (String) map.get("searchName");

		// Status 4 or blank widens to 0,1,2 here too, one UNION branch per state.
		if ("4".equals(status) || StringUtil.isBlank(status)) {
			// 返回所有的（包含未订阅和已订阅的）
			status = "0,1,2";
		}
		String[] statuss = status.split(",");
		if (statuss.length > 0 && !"".equals(statuss[0])) {
			StringBuilder sql = new StringBuilder("select t.* from ( ");
			List<Object> params = new ArrayList<Object>();

			// 遍历所选状态
			for (int i = 0; i < statuss.length; i++) {
				if (i > 0) {
					sql.append(" UNION ");
				}
				// Sets are filtered only on isopen = '1', with no status column test. They belong
				// to an organisation through belongouguid and setsource rather than liableou and
				// normsource.
				sql.append("select *," + Integer.parseInt(statuss[i].trim()) + " as applystatus from cockpit_norm_set where isopen = '1'");
				if (StringUtil.isNotBlank(searchName)) {
					sql.append(" and normsetname like ? ");
					params.add("%" + searchName + "%");
				}
				if (StringUtil.isNotBlank(ouguid)) {
					sql.append(" and belongouguid = ? and setsource = '自建'");
					params.add(ouguid);
				}
				// Set-level apply rows are the ones with normguid null, and setguid takes the
				// place of normguid in every subquery of this method.
				if ("2".equals(statuss[i])) {
					// 已订阅
					if (ouguid != null && ouguid.equals(UserSession.getInstance().getOuGuid())) {
						// 该指标来源为所属组织
						sql.append(" and (rowguid in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null and status = '1') or belongouguid = ?)");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());
					}
					else {
						sql.append(" and rowguid in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null and status = '1')");
						params.add(UserSession.getInstance().getOuGuid());
					}
				}
				else if ("0".equals(statuss[i])) {
					// 未订阅
					if (ouguid != null && ouguid.equals(UserSession.getInstance().getOuGuid())) {
						// For its own organisation, a set counts as unsubscribed only if it has no
						// set-level apply row and a different belongouguid.
						sql.append(" and rowguid not in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null) and belongouguid != ?");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());
					}
					else {
						// For any other nav node, a set is unsubscribed if it has no set-level
						// apply row or if it has a status 3 basket row.
						sql.append(" and (rowguid not in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null)"
								+ " or rowguid in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null and status = '3'))");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());

					}
				}
				else if ("1".equals(statuss[i])) {
					// 审核中
					sql.append(" and rowguid in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null "
							+ "and status in( '0','9'))");
					params.add(UserSession.getInstance().getOuGuid());
				}
			}
			sql.append(") t order by t.createtime desc");
			return dao.findList(sql.toString(), CockpitNormSet.class, params.toArray());
		}
		else {
			return new ArrayList<CockpitNormSet>();
		}
	}

	/**
	 * Counts norms by wrapping a UNION of per-status branches in count(1). Because each branch
	 * carries its own applystatus tag, a norm matching two statuses is counted twice, once per
	 * UNION row. A non-numeric status element throws from parseInt, as in the list query.
	 */
	public int countCockpitNormByCondition(Map<String, Object> map, String ouGuid) {
		// 组织节点
		String ouguid = map.get("nav_id") == null ? null : (String) map.get("nav_id");
		// 状态
		String status = map.get("status") == null ? null : (String) map.get("status");
		// 搜索名称
		String searchName = map.get("searchName") == null ? null : (String) map.get("searchName");

		if ("4".equals(status) || StringUtil.isBlank(status)) {
			// 返回所有的（包含未订阅和已订阅的）
			status = "0,1,2";
		}
		String[] statuss = status.split(",");
		if (statuss.length > 0 && !"".equals(statuss[0])) {
			StringBuilder sql = new StringBuilder("select count(1) from ( ");
			List<Object> params = new ArrayList<Object>();

			// 遍历所选状态
			for (int i = 0; i < statuss.length; i++) {
				if (i > 0) {
					sql.append(" UNION ");
				}
				sql.append("select *," + Integer.parseInt(statuss[i].trim()) + " as applystatus from cockpit_norm where status = '1' and isopen = 'true'");
				if (StringUtil.isNotBlank(searchName)) {
					sql.append(" and normname like ? ");
					params.add("%" + searchName + "%");
				}
				if (StringUtil.isNotBlank(ouguid)) {
					sql.append(" and liableou = ? and normsource = '自建'");
					params.add(ouguid);
				}
				if ("2".equals(statuss[i])) {
					// 已订阅
					if (ouguid != null && ouguid.equals(UserSession.getInstance().getOuGuid())) {
						// These IN subqueries have no normguid is not null test. With IN a NULL
						// entry never matches, so the result does not change.
						sql.append(" and (rowguid in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null and status = '1') or liableou = ?)");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());
					}
					else {
						sql.append(" and rowguid in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null and status = '1')");
						params.add(UserSession.getInstance().getOuGuid());
					}
				}
				else if ("0".equals(statuss[i])) {
					// 未订阅
					if (ouguid != null && ouguid.equals(UserSession.getInstance().getOuGuid())) {
						sql.append(" and rowguid not in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null and normguid is not null) and liableou != ?");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());
					}
					else {
						sql.append(" and (rowguid not in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null and normguid is not null)"
								+ " or rowguid in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null and status = '3'))");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());

					}
				}
				else if ("1".equals(statuss[i])) {
					sql.append(" and rowguid in (select normguid from cockpit_norm_apply where applyouguid =? and setguid is null "
							+ "and status in( '0','9'))");
					params.add(UserSession.getInstance().getOuGuid());
				}
			}
			sql.append(") t order by t.createtime desc");
			return dao.queryInt(sql.toString(), params.toArray());
		}
		else {
			// When no usable status element is left, the count is zero and no query runs.
			return 0;
		}
	}

	/**
	 * 根据条件统计指标集数量
	 * 
	 * @param map
	 *            搜索条件
	 * @param ouGuid
	 *            组织guid
	 * @return 指标集数量
	 */
	public int countCockpitNormSetByCondition(Map<String, Object> map, String ouGuid) {
		// 组织节点
		String ouguid = map.get("nav_id") == null ? null : (String) map.get("nav_id");
		// 状态
		String status = map.get("status") == null ? null : (String) map.get("status");
		// 搜索名称
		String searchName = map.get("searchName") == null ? null : (String) map.get("searchName");

		if ("4".equals(status) || StringUtil.isBlank(status)) {
			// 返回所有的（包含未订阅和已订阅的）
			status = "0,1,2";
		}
		String[] statuss = status.split(",");
		if (statuss.length > 0 && !"".equals(statuss[0])) {
			// count(t.rowguid) counts UNION rows with a non-null rowguid, one per set and status
			// tag.
			StringBuilder sql = new StringBuilder("select count(t.rowguid) from ( ");
			List<Object> params = new ArrayList<Object>();

			// 遍历所选状态
			for (int i = 0; i < statuss.length; i++) {
				if (i > 0) {
					sql.append(" UNION ");
				}
				sql.append("select *," + Integer.parseInt(statuss[i].trim()) + " as applystatus from cockpit_norm_set where isopen = '1'");
				if (StringUtil.isNotBlank(searchName)) {
					sql.append(" and normsetname like ? ");
					params.add("%" + searchName + "%");
				}
				if (StringUtil.isNotBlank(ouguid)) {
					sql.append(" and belongouguid = ? and setsource = '自建'");
					params.add(ouguid);
				}
				if ("2".equals(statuss[i])) {
					// 已订阅
					if (ouguid != null && ouguid.equals(UserSession.getInstance().getOuGuid())) {
						sql.append(" and (rowguid in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null and status = '1') or belongouguid = ?)");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());
					}
					else {
						sql.append(" and rowguid in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null and status = '1')");
						params.add(UserSession.getInstance().getOuGuid());
					}
				}
				else if ("0".equals(statuss[i])) {
					// 未订阅
					if (ouguid != null && ouguid.equals(UserSession.getInstance().getOuGuid())) {
						sql.append(" and rowguid not in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null) and belongouguid != ?");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());
					}
					else {
						sql.append(" and (rowguid not in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null)"
								+ " or rowguid in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null and status = '3'))");
						params.add(UserSession.getInstance().getOuGuid());
						params.add(UserSession.getInstance().getOuGuid());

					}
				}
				else if ("1".equals(statuss[i])) {
					sql.append(" and rowguid in (select setguid from cockpit_norm_apply where applyouguid =? and normguid is null "
							+ "and status in( '0','9'))");
					params.add(UserSession.getInstance().getOuGuid());
				}
			}
			sql.append(") t order by t.createtime desc");
			return dao.queryInt(sql.toString(), params.toArray());
		}
		else {
			return 0;
		}
	}

	/**
	 * 放入订阅篮
	 * @param label_id
	 * @param userSession
	 */
	public void insertBasket(String label_id,UserSession userSession,String type) {
		// Builds an untyped Record bound to cockpit_norm_apply with rowguid as its key, so
		// dao.insert can write it without a domain class.
		Record record = new Record();
		record.setSql_TableName("cockpit_norm_apply");
		record.setPrimaryKeys("rowguid");
		// A fresh UUID on each call means adding the same item twice stores two basket rows;
		// deleteBasket later removes both.
		record.set("rowguid", UUID.randomUUID().toString());
		String toouguid =  "";
		// Type 1 means a single norm: normguid is set and toouguid comes from the norm's liable
		// organisation. Any other type stores setguid and leaves toouguid empty.
		if("1".equals(type)) {
			record.set("normguid", label_id);
			CockpitNorm norm = new CockpitNormService().getNormByGuid(label_id);
			// If the norm cannot be found, toouguid stays the empty string.
			if (norm != null) {
				toouguid = norm.getLiableou();
			}
		}
		else {
			record.set("setguid", label_id);
		}
		record.set("operatedate", new Date());
		record.set("applyuserguid", userSession.getUserGuid());
		record.set("applyusername", userSession.getDisplayName());
		record.set("applyouguid", userSession.getOuGuid());
		// Status 3 marks a basket entry. deleteBasket, getBasket and getBasketNormguids all filter
		// on this status, and the unsubscribed filters above still list such items.
		record.set("status", 3);
		record.set("toouguid", toouguid);
		dao.insert(record);
	}

	/**
	 * 删除订阅篮
	 * @param label_id
	 * @param userSession
	 */
	public void deleteBasket(String label_id,UserSession userSession,String type) {
		// Removes every basket row of the session organisation for this item, whichever user added
		// it; rows in other statuses are left alone.
		String sql = "delete from cockpit_norm_apply where applyouguid = ? and status = 3";
		if ("1".equals(type)) {
			sql += " and normguid = ?";
		}
		else {
			sql += " and setguid = ?";
		}
		// The organisation comes first and label_id second, matching the order of the two
		// placeholders.
		dao.execute(sql,userSession.getOuGuid(),label_id);
	}

	public Integer getBasket(UserSession userSession) {
		// Counts norm and set entries together, for all users of the organisation.
		String sql = "select count(rowguid) from cockpit_norm_apply where applyouguid = ? and status = 3";
		return dao.queryInt(sql, userSession.getOuGuid());
	}
	
	/**
	 * 获取该组织订阅篮下的normguid
	 * @param userSession
	 * @return
	 */
	public List<String> getBasketNormguids(UserSession userSession) {
		//通过订阅篮中的指标集获取指标rowguid
		String sql = "select normguid from cockpit_norm_set_relate where setguid in( "
				+ "select setguid from cockpit_norm_apply where applyouguid = ? and status = 3)";
		// Only set entries are expanded. Single-norm basket rows have a null setguid and never
		// match the IN. A norm in several basketed sets comes back once per relate row.
		return dao.findList(sql, String.class, userSession.getOuGuid());
	}

}
