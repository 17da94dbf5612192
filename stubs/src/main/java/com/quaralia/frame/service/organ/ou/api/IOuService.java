package com.quaralia.frame.service.organ.ou.api;

import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.List;

/**
 * Stand-in for the framework's OU API (a Spring bean); see FrameOuService9 for the levels.
 */
public interface IOuService
{
    FrameOu getOuByOuGuid(String ouGuid);

    FrameOu getOuByUserGuid(String userGuid);

    List<FrameOu> listOUByGuid(String ouGuid, int level);
}
