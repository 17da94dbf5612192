package com.quaralia.basic.bizlogic.sysconf.code.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.frame.service.metadata.code.entity.CodeMain;

/**
 * Stand-in for the framework's code list service over code_main.
 */
public class CodeMainService9
{
    protected ICommonDao dao;

    public CodeMainService9() {
        dao = CommonDao.getInstance();
    }

    public CodeMain getCodeMainByName(String codeName) {
        return dao.find("select * from code_main where codename = ? order by codeid", CodeMain.class, codeName);
    }
}
