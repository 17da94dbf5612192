/*
 * Declares the operations callers use to manage Kafka topic records, the topic groups that hold
 * them and the rights granted on topics: insert, update, delete, lookup by guid or name, existence
 * checks, and paged or filtered lists. DxpKafkaTopicApiImpl implements it in the same package
 * tree, and each of its methods passes the call to a newly created DxpKafkaTopicService and
 * returns that result unchanged.
 */
package com.quaralia.dxp.action.kafka.api;

import com.quaralia.database.peisistence.crud.impl.model.PageData;
import com.quaralia.dxp.doman.DxpKafkaTopic;
import com.quaralia.dxp.doman.DxpKafkaTopicGroup;
import com.quaralia.dxp.doman.DxpKafkaTopicRight;

import java.util.List;

public interface DxpKafkaTopicApi
{

    void insertTopic(DxpKafkaTopic dxpKafkaTopic);

    void deleteTopic(String rowguid);

    void updateTopic(DxpKafkaTopic dxpKafkaTopic);

    DxpKafkaTopic getTopicByGuid(String rowguid);

    boolean checkTopicIsExist(String topicName, String rowguid);

    List<DxpKafkaTopic> listAllTopic();

    /**
     * The four text filters, the paging window (first, pageSize) and the sort field and order all
     * reach the service unchanged in the shown implementation.
     */
    PageData<DxpKafkaTopic> getTopicPageData(String topicName, String groupGuid, String nodeGuid, String topicStatus, int first, int pageSize, String sortField, String sortOrder);

    void insertTopicGroup(DxpKafkaTopicGroup dxpKafkaTopicGroup);

    DxpKafkaTopicGroup getTopicGroupByGuid(String rowguid);

    String deleteTopicGroup(String rowguid);

    boolean checkTopicGroupIsExist(String groupName, String rowguid);

    List<DxpKafkaTopicGroup> getTopicGroupByParentGuid(String pGroupId, String groupName);

    /**
     * In the shown implementation dsid must parse as a long, so a non-numeric value fails before
     * any lookup.
     */
    List<DxpKafkaTopic> getTopicListByKafka(String dsid);
    
    Boolean isHaveTopicListByDsId(String dsid);
    
    /**
     * This overload goes to the service's read-topic query, not to the one-argument topic list.
     */
    List<DxpKafkaTopic> getTopicListByKafka(String dsid, String nodeGuid, String authorization);
    
    List<String> getUserListByKafka(String topicguid, String authorization);

    List<String> getReadGroupIdListByKafka(String topicguid, String user);

    PageData<DxpKafkaTopicRight> getRightListByTopic(String topicguid, String principal, int first, int pageSize);

    void insertTopicRight(DxpKafkaTopicRight topicRight);
    
    void updateTopicRight(DxpKafkaTopicRight topicRight);
    
    void deleteTopicRight(String rowguid);
    
    void deleteTopicRightByTopic(String topicguid);

    DxpKafkaTopicRight getTopicRightByGuid(String rowguid);

    List<DxpKafkaTopicRight> getTopicRightByPrincipal(String topicguid, String principal);
    
    DxpKafkaTopicRight getTopicRight(String userguid, String container, String authorization);
    
    List<DxpKafkaTopicRight> getTopicRightByTopicguid(String topicguid);
    
    DxpKafkaTopic getTopicByName(String topicName);
}
