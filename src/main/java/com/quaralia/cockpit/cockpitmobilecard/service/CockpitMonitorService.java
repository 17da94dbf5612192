/*
 * Reports on visits stored in cockpit_monitor through an ICommonDao set once by the constructor.
 * Visit counts are grouped per project, either over a chosen time window or only for projects that
 * have a norm set. User lookups return distinct visitor GUIDs. Norm lookups follow recently
 * visited projects through plates, cards and card-norm links to norm GUIDs, or select norms by
 * liable organization, and one method reads a single score row for a user and norm.
 */
package com.quaralia.cockpit.cockpitmobilecard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMonitor;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormScore;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

public class CockpitMonitorService
{
    /**
     * Shared by all methods and set once in the constructor.
     */
    protected ICommonDao dao;

    /**
     * 无参构造方法
     */
    public CockpitMonitorService() {
        this.dao = CommonDao.getInstance();
    }

    /**
     * 有参构造方法
     */
    public CockpitMonitorService(String dataSourceName) {
        this.dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * 有参构造方法
     */
    public CockpitMonitorService(DataSourceConfig dataSource) {
        this.dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 有参构造方法
     */
    public CockpitMonitorService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitMonitor item) {
        dao.insert(item);
    }

    public void update(CockpitMonitor item) {
        dao.update(item);
    }

    /**
     * 根据类型获取项目访问次数
     * 
     * @param type
     *            统计类型 today week month
     * @return
     */
    public List<Record> getProjectPageViewList(String type) {
        // count(cm.rowguid) skips nulls from the left join, so a project with no visits shows 0.
        // The time filter below is part of the join condition, so those projects stay in the result.
        String sql = "select count(cm.rowguid) viewcount,cp.projectname from cockpit_project cp left join cockpit_monitor cm on cm.projectguid =cp.rowguid ";
        // Any type other than today, week or month adds no time condition, so every visit is
        // counted. 'today' compares formatted date strings.
        if ("today".equals(type)) {
            sql += " and ((cm.createtime is not null and date_format(cm.createtime,'%Y-%m-%d') = date_format(now(),'%Y-%m-%d')) or cm.createtime is null) ";
        }
        else if ("week".equals(type)) {
            // Keeps visits dated on or after CURDATE() minus 7 days: on day 10, visits from day 3
            // onward count.
            sql += " and ((cm.createtime is not null and DATE_SUB(CURDATE(), INTERVAL 7 DAY) <= date(cm.createtime))or cm.createtime is null) ";
        }
        else if ("month".equals(type)) {
            // Same as week, but with a 30-day window.
            sql += " and ((cm.createtime is not null and DATE_SUB(CURDATE(), INTERVAL 30 DAY) <= date(cm.createtime))or cm.createtime is null) ";
        }
        // Grouping by project row gives each enabled project one count next to its name.
        sql += " where cp.status =1 group by cp.rowguid";
        return dao.findList(sql, Record.class);
    }

    /**
     * 获取设置了指标集的每个项目被访问的次数
     * 
     * @return
     */
    public List<Record> getProjectCountHasNormSet() {
        // Covers only projects whose normsetguid is neither NULL nor empty; projects with no
        // visits are left out rather than shown as 0.
        String sql = "select projectguid,count(1) count from cockpit_monitor where projectguid in (select rowguid from cockpit_project where normsetguid is not null and normsetguid <> '') GROUP BY projectguid";
        return dao.findList(sql, Record.class);
    }

    /**
     * 获取访问过的用户id
     * 
     * @return
     */
    public List<String> getUserGuids() {
        // DISTINCT lists each visitor once, across all visit times.
        String sql = "select DISTINCT userguid from cockpit_monitor";
        return dao.findList(sql, String.class);
    }

    /**
     * 获取近一天访问过的用户id
     * 
     * @return
     */
    public List<String> getUser() {
        // A TO_DAYS difference of at most 1 keeps visits from today and the previous calendar day,
        // whatever the time of day; GROUP BY lists each user once.
        String sql = "select userguid from cockpit_monitor where TO_DAYS(NOW( ) ) - TO_DAYS( createtime) <= 1 GROUP BY userguid";
        return dao.findList(sql, String.class);
    }

    /**
     * 根据用户找到访问项目的指标
     * 
     * @return
     */
    public List<String> getNormByUserGuid(String userGuid) {
        // Follows this user's visits from the last day to projects, then plates, cards and
        // card-norm links, ending at norm GUIDs; distinct removes a norm linked through several
        // cards.
        String sql = "select distinct rowguid from cockpit_norm cn where rowguid in(select NormGuid from cockpit_card_norm ccn where CardGuid in(select rowguid from cockpit_mobile_card cmc where plateGuid in(select rowguid from cockpit_mobile_plate cmp where projectGuid in (select rowguid from cockpit_project cp where rowguid in (select projectguid from cockpit_monitor where TO_DAYS(NOW( ) ) - TO_DAYS( createtime) <= 1 and userguid = ?)))))";
        return dao.findList(sql, String.class, userGuid);
    }

    /**
     * 根据组织找到的指标
     * 
     * @return
     */
    public List<String> getNormByOuGuid(String ouGuid) {
        // Selects norms by their liableou column alone.
        String sql = "select distinct rowguid from cockpit_norm cn where liableou = ?";
        return dao.findList(sql, String.class, ouGuid);
    }

    /**
     * 根据userGuid和指标id获取指标评分
     * 
     * @return
     */
    public CockpitNormScore getNormByuserGuidAndNormGUid(String userGuid, String normGUid) {
        String sql = "select * from cockpit_norm_score cns where normGuid = ? and userGuid = ?";
        // Arguments are passed normGUid first, then userGuid, to match the order of the
        // placeholders.
        return dao.find(sql, CockpitNormScore.class, normGUid, userGuid);
    }

    /**
     * 根据userGuid找到访问过的项目分类的指标
     * 
     * @return
     */
    public List<String> getNormByProjectCateGuid(String userGuid) {
        // Broadens getNormByUserGuid: it takes the categories of the projects the user visited in
        // the last day, then every project in those categories, before following plates, cards and
        // links to norms.
        String sql = "select distinct rowguid from cockpit_norm cn where rowguid in(select NormGuid from cockpit_card_norm ccn where CardGuid in(select rowguid from cockpit_mobile_card cmc where plateGuid in(select rowguid from cockpit_mobile_plate cmp where projectGuid in (select rowguid from cockpit_project where projectcateguid in(select projectcateguid from cockpit_project cp where rowguid in(select projectguid from cockpit_monitor where TO_DAYS(NOW( ) ) - TO_DAYS( createtime) <= 1 and userguid = ?))))))";
        return dao.findList(sql, String.class, userGuid);
    }

}
