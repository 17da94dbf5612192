package com.quaralia.frame.service.organ.ou.impl;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.frame.service.organ.ou.api.IOuService;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Stand-in for the framework's OU API bean: FrameOuService9 on the current frame dao.
 */
@Service
public class OuServiceImpl implements IOuService
{
    @Override
    public FrameOu getOuByOuGuid(String ouGuid) {
        return new FrameOuService9().getOuByOuGuid(ouGuid);
    }

    @Override
    public FrameOu getOuByUserGuid(String userGuid) {
        return new FrameOuService9().getOuByUserGuid(userGuid);
    }

    @Override
    public List<FrameOu> listOUByGuid(String ouGuid, int level) {
        return new FrameOuService9().listOUByGuid(ouGuid, level);
    }
}
