/*
 * Implements DxpKafkaTopicApi by forwarding each method to DxpKafkaTopicService with the same
 * arguments and returning its result unchanged. Every method builds a new service object for its
 * single call, so the class keeps no fields and no state between calls. The only changes made on
 * the way are one numeric conversion and the mapping of some API names to differently named
 * service methods. Exceptions thrown by the service are not caught here, so they reach the caller.
 */
package com.quaralia.dxp.action.kafka.api.impl;

import com.quaralia.database.peisistence.crud.impl.model.PageData;
import com.quaralia.dxp.action.kafka.api.DxpKafkaTopicApi;
import com.quaralia.dxp.doman.DxpKafkaTopic;
import com.quaralia.dxp.doman.DxpKafkaTopicGroup;
import com.quaralia.dxp.doman.DxpKafkaTopicRight;
import com.quaralia.dxp.service.DxpKafkaTopicService;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/**
 * Both stereotype annotations make Spring register this class as a bean during component scanning;
 * since it has no fields, a directly constructed instance behaves the same.
 */
@Component
@Service
public class DxpKafkaTopicApiImpl implements DxpKafkaTopicApi
{

    @Override
    public void insertTopic(DxpKafkaTopic dxpKafkaTopic)
    {
        // A fresh service is created on every call and dropped afterwards, so nothing from one
        // call's service object is visible to the next.
        new DxpKafkaTopicService().insertTopic(dxpKafkaTopic);
    }

    @Override
    public void deleteTopic(String rowguid)
    {
        new DxpKafkaTopicService().deleteTopic(rowguid);
    }

    @Override
    public void updateTopic(DxpKafkaTopic dxpKafkaTopic)
    {
        new DxpKafkaTopicService().updateTopic(dxpKafkaTopic);
    }

    @Override
    public DxpKafkaTopic getTopicByGuid(String rowguid)
    {
        return new DxpKafkaTopicService().getTopicByGuid(rowguid);
    }

    @Override
    public PageData<DxpKafkaTopic> getTopicPageData(String topicName, String groupGuid, String nodeGuid, String topicStatus, int first, int pageSize, String sortField, String sortOrder)
    {
        return new DxpKafkaTopicService().getTopicPageData(topicName, groupGuid, nodeGuid, topicStatus, first, pageSize, sortField, sortOrder);
    }

    @Override
    public void insertTopicGroup(DxpKafkaTopicGroup dxpKafkaTopicGroup)
    {
        new DxpKafkaTopicService().insertTopicGroup(dxpKafkaTopicGroup);
    }

    @Override
    public List<DxpKafkaTopicGroup> getTopicGroupByParentGuid(String pGroupId, String groupName)
    {
        return new DxpKafkaTopicService().getTopicGroupByParentGuid(pGroupId, groupName);
    }

    @Override
    public boolean checkTopicIsExist(String topicName, String rowguid)
    {
        return new DxpKafkaTopicService().checkTopicIsExist(topicName, rowguid);
    }

    @Override
    public String deleteTopicGroup(String rowguid)
    {
        // The String result of the group delete comes straight from the service; this layer does
        // not read or change it.
        return new DxpKafkaTopicService().deleteTopicGroup(rowguid);
    }

    @Override
    public boolean checkTopicGroupIsExist(String groupName, String rowguid)
    {
        return new DxpKafkaTopicService().checkTopicGroupIsExist(groupName, rowguid);
    }

    @Override
    public DxpKafkaTopicGroup getTopicGroupByGuid(String rowguid)
    {
        return new DxpKafkaTopicService().getTopicGroupByGuid(rowguid);
    }

    @Override
    public List<DxpKafkaTopic> listAllTopic()
    {
        return new DxpKafkaTopicService().listAllTopic();
    }

	@Override
	public List<DxpKafkaTopic> getTopicListByKafka(String dsid) {
		// Converts dsid with Long.parseLong before delegating, so "42" reaches the service as 42L,
		// while a null, empty, non-numeric or out-of-range value throws NumberFormatException here
		// and the service is never called.
		return new DxpKafkaTopicService().getTopicListByKafka(Long.parseLong(dsid));
	}
	
	@Override
	public PageData<DxpKafkaTopicRight> getRightListByTopic(String topicguid, String principal, int first, int pageSize)
	{
		return new DxpKafkaTopicService().getRightListByTopic(topicguid, principal, first, pageSize);
	}

	@Override
	public void insertTopicRight(DxpKafkaTopicRight topicRight) 
	{
		new DxpKafkaTopicService().insertTopicRight(topicRight);
	}

	@Override
	public void updateTopicRight(DxpKafkaTopicRight topicRight) 
	{
		new DxpKafkaTopicService().updateTopicRight(topicRight);
	}

	@Override
	public void deleteTopicRight(String rowguid) 
	{
		new DxpKafkaTopicService().deleteTopicRight(rowguid);
	}
	
	@Override
    public void deleteTopicRightByTopic(String topicguid) 
    {
        // Removes rights by their topic guid, as opposed to deleteTopicRight, which takes the guid
        // of a single right.
        new DxpKafkaTopicService().deleteTopicRightByTopic(topicguid);
    }

	@Override
	public DxpKafkaTopicRight getTopicRightByGuid(String rowguid) 
	{
		return new DxpKafkaTopicService().getTopicRightByGuid(rowguid);
	}

	@Override
	public List<DxpKafkaTopicRight> getTopicRightByPrincipal(String topicguid, String principal) 
	{
		return new DxpKafkaTopicService().getTopicRightByPrincipal(topicguid, principal);
	}

	@Override
	public List<DxpKafkaTopic> getTopicListByKafka(String dsid, String nodeGuid, String authorization) 
	{
		// The three-argument form calls the service's getReadTopicListByKafka and passes dsid as a
		// String with no parsing, unlike the one-argument form above.
		return new DxpKafkaTopicService().getReadTopicListByKafka(dsid,nodeGuid,authorization);
	}

	@Override
	public List<String> getUserListByKafka(String topicguid, String authorization)
	{
		// The API name getUserListByKafka maps to the service's getReadUserListByKafka, so
		// searches by the API name will not find the service method.
		return new DxpKafkaTopicService().getReadUserListByKafka(topicguid,authorization);
	}

    @Override
    public List<String> getReadGroupIdListByKafka(String topicguid, String user)
    {
        // Takes a topic guid and a user and returns the service's list of group ids unchanged.
        return new DxpKafkaTopicService().getReadGroupIdListByKafka(topicguid,user);
    }

	@Override
	public List<DxpKafkaTopicRight> getTopicRightByTopicguid(String topicguid) 
	{
		return new DxpKafkaTopicService().getTopicRightByTopicguid(topicguid);
	}
	@Override
    public Boolean isHaveTopicListByDsId(String dsid) 
    {
        // dsid is passed on as text here, so any parsing or format check for this existence test
        // happens in the service.
        return new DxpKafkaTopicService().isHaveTopicListByDsId(dsid);
    }
	
	@Override
	public DxpKafkaTopicRight getTopicRight(String userguid, String container, String authorization)
	{
		return new DxpKafkaTopicService().getTopicRight(userguid, container, authorization);
	}
	
	@Override
	public DxpKafkaTopic getTopicByName(String topicName) 
	{
		return new DxpKafkaTopicService().getTopicByName(topicName);
	}
}
