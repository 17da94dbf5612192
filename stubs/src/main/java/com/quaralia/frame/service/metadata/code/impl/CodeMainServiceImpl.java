package com.quaralia.frame.service.metadata.code.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.frame.service.metadata.code.api.ICodeMainServiceInternal;
import com.quaralia.frame.service.metadata.code.entity.CodeMain;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Stand-in for the framework's internal code list API bean, over code_main.
 */
@Service
public class CodeMainServiceImpl implements ICodeMainServiceInternal
{
    @Override
    public List<CodeMain> listCodeMain() {
        return CommonDao.getInstance().findList("select * from code_main order by codeid", CodeMain.class);
    }
}
