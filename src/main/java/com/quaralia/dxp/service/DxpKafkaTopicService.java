/*
 * Manages three tables through one ICommonDao: Kafka topics, topic groups that form a tree through
 * parentguid, and per-principal topic rights. Most queries start from a fixed SQL fragment, then
 * append an " and …" clause plus a bind parameter for each non-blank filter. getGroupChildList
 * expands a group into all its descendants. Both the topic page filter and the cascading group
 * delete use that expansion. Paged methods first run a count over the same fragment and
 * parameters, then fetch one window of rows into a PageData.
 */
package com.quaralia.dxp.service;

import com.quaralia.basic.bizlogic.mis.CommonService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.peisistence.crud.impl.model.PageData;
import com.quaralia.dxp.doman.DxpKafkaTopic;
import com.quaralia.dxp.doman.DxpKafkaTopicGroup;
import com.quaralia.dxp.doman.DxpKafkaTopicRight;

import java.util.ArrayList;
import java.util.List;

public class DxpKafkaTopicService
{
    /**
     * Set once by whichever constructor is used; every method except getGroupChildList sends its
     * SQL through this dao.
     */
    private ICommonDao dao;

    public DxpKafkaTopicService() {
        dao = CommonDao.getInstance();
    }

    public DxpKafkaTopicService(String dataSourceName) {
        dao = CommonDao.getInstance(dataSourceName);
    }

    public DxpKafkaTopicService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public DxpKafkaTopicService(ICommonDao dao) {
        this.dao = dao;
    }

    public ICommonDao getDao() {
        return dao;
    }

    /**
     * Closes the underlying dao, so any later call on this service goes to a closed dao.
     */
    public void close() {
        dao.close();
    }

    // 插入一条topic的信息
    public void insertTopic(DxpKafkaTopic topic) {
        dao.insert(topic);
    }

    /**
     * Removes only the topic row; its rights stay until deleteTopicRightByTopic is called for the
     * same guid.
     */
    public void deleteTopic(String rowguid) {
        dao.execute("delete from dxp_kafka_topic where rowguid = ?", rowguid);
    }

    public void updateTopic(DxpKafkaTopic topic) {
        dao.update(topic);
    }

    public DxpKafkaTopic getTopicByGuid(String rowguid) {
        return dao.find("select * from dxp_kafka_topic where rowguid = ?", DxpKafkaTopic.class, rowguid);
    }

    /**
     * A non-blank rowguid excludes that record from the count, so saving an edited topic under its
     * own name is not reported as a duplicate. A null count is treated as not existing, and any
     * count of 1 or more as existing.
     */
    public boolean checkTopicIsExist(String topicName, String rowguid) {
        List<Object> params = new ArrayList<>();
        String sql = "select count(1) from dxp_kafka_topic where topicname = ?";
        params.add(topicName);
        if (StringUtil.isNotBlank(rowguid)) {
            sql += " and rowguid <> ?";
            params.add(rowguid);
        }
        Integer count = dao.queryInt(sql, params.toArray());

        boolean isExist = true;
        if (count == null) {
            isExist = false;
        }
        else if (count >= 1) {
            isExist = true;
        }
        else {
            isExist = false;
        }
        return isExist;
    }

    public PageData<DxpKafkaTopic> getTopicPageData(String topicName, String groupGuid, String nodeGuid,
            String topicStatus, int first, int pageSize, String sortField, String sortOrder) {
        PageData<DxpKafkaTopic> pageData = new PageData<DxpKafkaTopic>();
        // "1=1" lets every optional filter below be appended uniformly with " and".
        String sql = " from dxp_kafka_topic where 1=1";
        List<Object> params = new ArrayList<>();

        // A blank or "all" group applies no group filter. Otherwise the group and all its
        // descendants match. Example: group G has child A, and A has child B. The list is [A, B],
        // the clause becomes "in (?,?,?)", and the params are A, B, G.
        if (StringUtil.isNotBlank(groupGuid) && !"all".equals(groupGuid)) {
            List<String> list = getGroupChildList(groupGuid);
            StringBuilder groupStr = new StringBuilder();
            for (String rowguid : list) {
                groupStr.append("?,");
                params.add(rowguid);
            }
            // The group's own guid gets the final placeholder without a comma, so the in-list is
            // valid even when the group has no children.
            groupStr.append("?");
            params.add(groupGuid);
            sql += " and groupguid in (" + groupStr.toString() + ")";
        }
        if (StringUtil.isNotBlank(topicName)) {
            sql += " and topicname like ?";
            params.add("%" + topicName + "%");
        }
        if (StringUtil.isNotBlank(nodeGuid)) {
            sql += " and nodeguid = ?";
            params.add(nodeGuid);
        }
        if (StringUtil.isNotBlank(topicStatus)) {
            sql += " and status = ?";
            params.add(topicStatus);
        }
        // The count runs before the order by is appended and reuses the same params, so it covers
        // the same rows as the page query.
        Integer count = dao.queryInt("select count(1) " + sql, params.toArray());
        pageData.setRowCount(count == null ? 0 : count);

        // 排序字段只允许字母、数字和下划线，排序方向只允许asc/desc
        if (StringUtil.isNotBlank(sortField) && sortField.matches("\\w+")) {
            sql += " order by " + sortField;
        }
        else {
            sql += " order by ordernum";
        }
        // Any sortOrder other than "asc" in any letter case, including null, sorts descending.
        if ("asc".equalsIgnoreCase(sortOrder)) {
            sql += " asc";
        }
        else {
            sql += " desc";
        }

        // The paging window is handed to the dao as first and pageSize; the order by built above
        // is part of the SQL it receives.
        List<DxpKafkaTopic> list = dao.findList("select * " + sql, first, pageSize, DxpKafkaTopic.class,
                params.toArray());
        pageData.setList(list);
        return pageData;
    }

    // 直接插入一条topic分组的信息
    public void insertTopicGroup(DxpKafkaTopicGroup topicgroup) {
        dao.insert(topicgroup);
    }

    // 删除分组时，启用的级联删除
    public String deleteTopicGroup(String rowguid) {
        // Uses the same placeholder expansion as getTopicPageData, so the check covers topics in
        // the group and in every descendant group.
        List<String> list = getGroupChildList(rowguid);
        List<Object> params = new ArrayList<>();
        StringBuilder groupStr = new StringBuilder();
        for (String guid : list) {
            groupStr.append("?,");
            params.add(guid);
        }
        groupStr.append("?");
        params.add(rowguid);
        String sql = "select count(*) from dxp_kafka_topic where groupguid in (" + groupStr.toString() + ")";
        // A failed check is reported through the returned message rather than an exception, and
        // nothing is deleted.
        if (dao.queryBoolean(sql, params.toArray())) {
            return "分组下还存在topic，无法直接删除";
        }
        else {
            // Deletes the group and every descendant in one statement, reusing the exact
            // placeholders and params of the count query.
            dao.execute("delete from dxp_kafka_topic_group where rowguid in (" + groupStr.toString() + ")",
                    params.toArray());
            return "删除成功！";
        }
    }

    // 跟据topic分组的rowguid获取topic分组实体类
    public DxpKafkaTopicGroup getTopicGroupByGuid(String rowguid) {
        return dao.find("select * from dxp_kafka_topic_group where rowguid = ?", DxpKafkaTopicGroup.class, rowguid);
    }

    // 检验topic分组是否已经存在
    public boolean checkTopicGroupIsExist(String groupname, String rowguid) {
        List<Object> params = new ArrayList<>();
        String sql = "select count(1) from dxp_kafka_topic_group where groupname = ?";
        params.add(groupname);
        if (StringUtil.isNotBlank(rowguid)) {
            sql += " and rowguid <> ?";
            params.add(rowguid);
        }
        Integer count = dao.queryInt(sql, params.toArray());

        boolean isExist = true;
        if (count == null) {
            isExist = false;
        }
        else if (count >= 1) {
            isExist = true;
        }
        else {
            isExist = false;
        }
        return isExist;
    }

    // 根据分组的父节点查询下面的分组信息
    public List<DxpKafkaTopicGroup> getTopicGroupByParentGuid(String parentguid, String groupname) {
        String sql = "select * from dxp_kafka_topic_group where 1=1";
        List<Object> params = new ArrayList<>();
        // A blank parentguid drops the parent filter, so every group is returned, not only
        // top-level ones.
        if (!StringUtil.isBlank(parentguid)) {
            sql += " and parentguid = ?";
            params.add(parentguid);
        }
        if (!StringUtil.isBlank(groupname)) {
            sql += " and groupname like ?";
            params.add("%" + groupname + "%");
        }
        sql += " order by ordernum desc";
        return dao.findList(sql, DxpKafkaTopicGroup.class, params.toArray());
    }

    /**
     * Recursive depth-first walk in which each child is followed immediately by its own
     * descendants. The starting guid itself is never included, and a leaf returns an empty list.
     * It queries through a new CommonService on every level instead of this instance's dao.
     */
    public List<String> getGroupChildList(String guid) {
        List<String> guids = new ArrayList<>();
        String sql = "select rowguid from dxp_kafka_topic_group where parentguid=? ";

        List<String> childguids = new CommonService().findList(sql, String.class, guid);
        for (String rowguid : childguids) {
            guids.add(rowguid);
            guids.addAll(getGroupChildList(rowguid));
        }
        return guids;
    }

    public List<DxpKafkaTopic> listAllTopic() {
        return dao.findList("select * from dxp_kafka_topic order by ordernum desc", DxpKafkaTopic.class);
    }

    public List<DxpKafkaTopic> getTopicListByKafka(Long dsid) {
        return dao.findList("select * from dxp_kafka_topic where datasourceid=? order by ordernum desc",
                DxpKafkaTopic.class, dsid);
    }

    /**
     * Returns names only, with the same datasource filter and ordering as getTopicListByKafka.
     */
    public List<String> getTopicNameListByKafka(Long dsid) {
        return dao.findList("select topicname from dxp_kafka_topic where datasourceid=? order by ordernum desc",
                String.class, dsid);
    }

    /**
     * Returns one row per distinct principal, authorization, subscribedate and topicguid, with
     * that combination's group names joined into groupname.
     */
    public PageData<DxpKafkaTopicRight> getRightListByTopic(String topicguid, String principal, int first,
            int pageSize) {
        PageData<DxpKafkaTopicRight> pageData = new PageData<DxpKafkaTopicRight>();
        List<Object> params = new ArrayList<>();
        params.add(topicguid);
        String sql = " from dxp_kafka_topic_right where topicguid=?  ";
        if (StringUtil.isNotBlank(principal)) {
            sql += " and principal like ?";
            params.add("%" + principal + "%");
        }
        sql += " group by principal,authorization,subscribedate,"
                + "topicguid ";
        // Wrapping the grouped query in a subquery makes the row count equal the number of groups,
        // not the number of raw right rows.
        Integer count = dao.queryInt("select count(1) from (select principal " + sql + ") t", params.toArray());
        pageData.setRowCount(count == null ? 0 : count);
        String selectSql = "";
        // DM databases use wm_concat, others GROUP_CONCAT. Example: principal u has two R rights
        // with the same date on groups g1 and g2. Both collapse into one row whose groupname joins
        // g1 and g2.
        if (dao.isDM()) {
            selectSql = "select principal,authorization,wm_concat(groupname) as groupname,subscribedate,"
                    + "topicguid ";
        }
        else {
            selectSql = "select principal,authorization,GROUP_CONCAT(groupname) as groupname,subscribedate,"
                    + "topicguid ";
        }
        List<DxpKafkaTopicRight> list = dao.findList(selectSql + sql, first, pageSize, DxpKafkaTopicRight.class,
                params.toArray());
        pageData.setList(list);
        return pageData;
    }

    public void insertTopicRight(DxpKafkaTopicRight topic) {
        dao.insert(topic);
    }

    public void updateTopicRight(DxpKafkaTopicRight topic) {
        dao.update(topic);
    }

    public void deleteTopicRight(String rowguid) {
        dao.execute("delete from dxp_kafka_topic_right where rowguid = ?", rowguid);
    }

    public void deleteTopicRightByTopic(String topicguid) {
        dao.execute("delete from dxp_kafka_topic_right where topicguid = ?", topicguid);
    }

    public DxpKafkaTopicRight getTopicRightByGuid(String rowguid) {
        return dao.find("select * from dxp_kafka_topic_right where rowguid=?", DxpKafkaTopicRight.class, rowguid);
    }

    /**
     * Blank arguments drop their filter, so passing both blank returns every right.
     */
    public List<DxpKafkaTopicRight> getTopicRightByPrincipal(String topicguid, String principal) {
        String sql = "select * from dxp_kafka_topic_right where 1=1";
        List<Object> params = new ArrayList<>();
        if (StringUtil.isNotBlank(topicguid)) {
            sql += " and topicguid=? ";
            params.add(topicguid);
        }
        if (StringUtil.isNotBlank(principal)) {
            sql += " and principal=? ";
            params.add(principal);
        }
        return dao.findList(sql, DxpKafkaTopicRight.class, params.toArray());
    }

    /**
     * Matches topics that have at least one right with the given authorization for any principal,
     * not for a particular one.
     */
    public List<DxpKafkaTopic> getReadTopicListByKafka(String dsid, String nodeGuid, String authorization) {
        StringBuilder sql = new StringBuilder(
                "select * from dxp_kafka_topic where datasourceid=? and nodeGuid=? and rowguid in (select topicguid from dxp_kafka_topic_right where authorization=?)");
        return dao.findList(sql.toString(), DxpKafkaTopic.class, dsid, nodeGuid, authorization);
    }

    /**
     * Grouping by principal makes each user appear once, however many group rights they hold on
     * the topic.
     */
    public List<String> getReadUserListByKafka(String topicguid, String authorization) {
        StringBuilder sql = new StringBuilder(
                "select principal from dxp_kafka_topic_right where topicguid=? and authorization=? group by principal");
        return dao.findList(sql.toString(), String.class, topicguid, authorization);
    }

    /**
     * Only rights with authorization 'R' are considered; each matching row adds its groupname, one
     * per consumer group.
     */
    public List<String> getReadGroupIdListByKafka(String topicguid, String user) {
        StringBuilder sql = new StringBuilder(
                "select groupname from dxp_kafka_topic_right where authorization='R' and topicguid=? and principal=?");
        return dao.findList(sql.toString(), String.class, topicguid, user);
    }

    public DxpKafkaTopicRight getTopicRight(String topicguid, String user, String authorization) {
        StringBuilder sql = new StringBuilder(
                "select * from dxp_kafka_topic_right where authorization=? and topicguid=? and principal=?");
        return dao.find(sql.toString(), DxpKafkaTopicRight.class, authorization, topicguid, user);
    }

    /**
     * Looks up the single right of one principal for one consumer group on a topic; the first
     * parameter is the topic guid.
     */
    public DxpKafkaTopicRight getTopicRightByGroup(String rowguid, String principal, String groupname) {
        return dao.find(
                "select * from dxp_kafka_topic_right where topicguid=? and principal=? and groupname=?",
                DxpKafkaTopicRight.class, rowguid, principal, groupname);
    }

    public List<DxpKafkaTopicRight> getTopicRightByTopicguid(String topicguid) {
        StringBuilder sql = new StringBuilder("select * from dxp_kafka_topic_right where topicguid = ?");
        return dao.findList(sql.toString(), DxpKafkaTopicRight.class, topicguid);
    }

    /**
     * Relies on the dao's boolean reading of the count to report whether any topic uses the data
     * source.
     */
    public Boolean isHaveTopicListByDsId(String dsid) {
        StringBuilder sql = new StringBuilder("select count(*) from dxp_kafka_topic where datasourceid=? ");
        return dao.queryBoolean(sql.toString(), dsid);
    }

    /**
     * Looks up by exact topic name, unlike the like match in getTopicPageData.
     */
    public DxpKafkaTopic getTopicByName(String topicName) {
        StringBuilder sql = new StringBuilder("select * from dxp_kafka_topic where topicname=? ");
        return dao.find(sql.toString(), DxpKafkaTopic.class, topicName);
    }

}
