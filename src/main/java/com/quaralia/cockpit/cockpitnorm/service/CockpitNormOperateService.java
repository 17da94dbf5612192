/*
 * Keeps per-user state for norms and cards in cockpit_norm_operate, one row per user and norm or
 * card. Each row holds flag columns such as IsSubscribe, IsCollect, IsLike and isTop. The paired
 * set and cancel methods only update existing rows, so a row must first be written with insert or
 * addPatch before a flag can change. The generic operate, updatePatch and listUser methods take a
 * column name from the caller and pass it through DbKit.checkOrderField with the entity class
 * before placing it in the SQL, while values always go as ? parameters.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormOperate;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitNormOperateService {
    protected ICommonDao dao;

    public CockpitNormOperateService() {
        this.dao = CommonDao.getInstance();
    }

    public CockpitNormOperateService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormOperateService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormOperateService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitNormOperate item) {
        this.dao.insert(item);
    }

    public void update(CockpitNormOperate item) {
        this.dao.update(item);
    }

    /**
     * Finds the row for one user and norm; the two values are bound in the order UserGuid, then
     * NormGuid, matching the placeholders.
     */
    public CockpitNormOperate getCockpitNormOperateByNormguid(String userguid, String normguid) {
        String sql = "select * from cockpit_norm_operate where UserGuid=? and NormGuid=?";
        List<Object> params = new ArrayList<Object>();
        params.add(userguid);
        params.add(normguid);
        return dao.find(sql, CockpitNormOperate.class, params.toArray());
    }

    /**
     * 订阅
     * 
     * @param normguid
     */
    public void updateIsSubscribe(String userguid, String normguid) {
        // Sets the flag only on an existing row; if the user has no row for this norm, nothing
        // changes.
        String sql = "update cockpit_norm_operate set IsSubscribe='1'  where UserGuid=? and NormGuid=? ";
        List<Object> params = new ArrayList<Object>();
        params.add(userguid);
        params.add(normguid);
        dao.execute(sql, params.toArray());
    }

    /**
     * 取消订阅
     * 
     * @param normguid
     */
    public void cancelIsSubscribe(String userguid, String normguid) {
        String sql = "update cockpit_norm_operate set IsSubscribe='0'  where UserGuid=? and NormGuid=? ";
        List<Object> params = new ArrayList<Object>();
        params.add(userguid);
        params.add(normguid);
        dao.execute(sql, params.toArray());
    }

    /**
     * 收藏
     * 
     * @param normguid
     */
    public void updateIsCollect(String userguid, String normguid) {
        String sql = "update cockpit_norm_operate set IsCollect='1'  where UserGuid=? and NormGuid=? ";
        // Values are passed directly as varargs here, which binds them the same way as the list
        // form used by the subscribe methods.
        dao.execute(sql, userguid, normguid);
    }

    /**
     * 取消收藏
     * 
     * @param normguid
     */
    public void cancelIsCollect(String userguid, String normguid) {
        String sql = "update cockpit_norm_operate set IsCollect='0'  where UserGuid=? and NormGuid=? ";
        dao.execute(sql, userguid, normguid);
    }

    /**
     * 点赞
     * 
     * @param normguid
     */
    public void updateIsLike(String userguid, String normguid) {
        String sql = "update cockpit_norm_operate set IsLike='1'  where UserGuid=? and NormGuid=? ";
        dao.execute(sql, userguid, normguid);
    }

    /**
     * 取消点赞
     * 
     * @param normguid
     */
    public void cancelIsLike(String userguid, String normguid) {
        String sql = "update cockpit_norm_operate set IsLike='0'  where UserGuid=? and NormGuid=? ";
        dao.execute(sql, userguid, normguid);
    }

    /**
     * Lists users whose column named by fieldName equals '1' for the norm; for example, fieldName
     * "IsLike" gives the users who liked it. Only userguid and username are read from the table.
     */
    public List<CockpitNormOperate> listUser(String fieldName, String normguid) {
        String sql = "select userguid,username from cockpit_norm_operate where normguid = ? and ";
        sql += DbKit.checkOrderField(sql, fieldName, CockpitNormOperate.class) + " = '1'";
        return dao.findList(sql, CockpitNormOperate.class, normguid);
    }

    public List<String> listUserGuid(String normguid) {
        String sql = "select userguid from cockpit_norm_operate where normguid = ?";
        return dao.findList(sql, String.class, normguid);
    }

    /**
     * Sets the named column to status on every user's row of the norm, not just one user's.
     */
    public void operate(String fieldName, String status, String normguid) {
        String sql = "update cockpit_norm_operate set ";
        sql += DbKit.checkOrderField(sql, fieldName, CockpitNormOperate.class) + " = ? where normguid = ?";
        dao.execute(sql, status, normguid);
    }

    /**
     * Adds the rows through dao.addBatch, passing true only with the last item; for three items
     * the flags are false, false, true. An empty list makes no call.
     */
    public void addPatch(List<CockpitNormOperate> addList) {
        for (int i = 0; i < addList.size(); i++) {
            dao.addBatch(addList.get(i), i == addList.size() - 1);
        }
    }

    /**
     * Updates the named column for the given users of one norm in a single statement. Parameters
     * are status and normguid first, then one per user, matching the order of the ? marks in the
     * SQL.
     */
    public void updatePatch(List<String> userguidList, String fieldName, String status, String normguid) {
        StringBuilder userguids = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        params.add(status);
        params.add(normguid);
        // 每个userguid对应一个占位符
        for (String userguid : userguidList) {
            // Each user adds ",?", and substring(1) later drops the leading comma; for example,
            // two users give "?,?".
            userguids.append(",?");
            params.add(userguid);
        }
        // An empty userguidList leaves the builder empty, so no statement runs instead of one with
        // an in() holding no values.
        if (StringUtil.isNotBlank(userguids.toString())) {
            String sql = "update cockpit_norm_operate set ";
            sql += DbKit.checkOrderField(sql, fieldName, CockpitNormOperate.class)
                    + " = ? where normguid = ? and userguid in(" + userguids.substring(1) + ")";
            dao.execute(sql, params.toArray());
        }
    }

    /**
     * 根据登录人，获取登录人订阅的规范列表
     * 
     * @param userguid
     * @return
     */
    public List<String> getOperateNormguidsByUserguid(String userguid) {
        String sql = "select NormGuid from cockpit_norm_operate  where userguid=? and IsSubscribe='1' ";
        return dao.findList(sql, String.class, userguid);
    }

    /**
     * 根据登录人，规范ID，判断规范是否订阅
     * 
     * @param userGuid
     *            用户ID
     * @param normGuid
     *            规范ID
     * @return true：订阅 false: 未订阅
     */
    public boolean isSubscribeNorm(String userGuid, String normGuid) {
        // A count above zero means subscribed, so duplicate rows still give true.
        String sql = "select count(*) from cockpit_norm_operate  where userguid=? and normGuid = ? and IsSubscribe='1' ";
        return dao.queryInt(sql, userGuid, normGuid) > 0;
    }

    /**
     * 根据登录人，图表ID，判断图表是否订阅
     * 
     * @param userGuid
     *            用户ID
     * @param cardGuid
     *            图表ID
     * @return true：订阅 false: 未订阅
     */
    public boolean isSubscribeCard(String userGuid, String cardGuid) {
        String sql = "select count(*) from cockpit_norm_operate  where userguid=? and cardGuid = ? and IsSubscribe='1' ";
        return dao.queryInt(sql, userGuid, cardGuid) > 0;
    }

    /**
     * A blank user or card guid returns without touching the table. Unsubscribing a card deletes
     * the row outright, whereas cancelIsSubscribe only sets IsSubscribe to '0' for norms.
     */
    public void cancelSubscribeCard(String userGuid, String cardGuid) {
        if (StringUtil.isBlank(userGuid) || StringUtil.isBlank(cardGuid)) {
            return;
        }
        String sql = "delete from cockpit_norm_operate where userguid=? and cardguid=?";
        dao.execute(sql, userGuid, cardGuid);
    }

    public CockpitNormOperate getSubscribeCard(String userGuid, String cardGuid) {
        if (StringUtil.isBlank(userGuid) || StringUtil.isBlank(cardGuid)) {
            return null;
        }
        String sql = "select * from cockpit_norm_operate where userguid=? and cardguid=?";
        return dao.find(sql, CockpitNormOperate.class, userGuid, cardGuid);
    }

    public CockpitNormOperate getTopSubscribeCard(String userguid) {
        // Finds the user's subscribed row marked isTop = 1 through dao.find, which returns a
        // single record.
        String sql = "select * from cockpit_norm_operate where userguid=? and IsSubscribe='1' and isTop = 1";
        return dao.find(sql, CockpitNormOperate.class, userguid);
    }
}
