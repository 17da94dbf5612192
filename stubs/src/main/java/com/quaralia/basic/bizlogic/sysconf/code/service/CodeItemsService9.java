package com.quaralia.basic.bizlogic.sysconf.code.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;

import java.util.List;

/**
 * Stand-in for the framework's code item service over code_items and code_main; items come in
 * their order number.
 */
public class CodeItemsService9
{
    private static final String BY_NAME = "select i.* from code_items i join code_main m on m.codeid = i.codeid"
            + " where m.codename = ? order by i.orderno, i.itemvalue";

    protected ICommonDao dao;

    public CodeItemsService9() {
        dao = CommonDao.getInstance();
    }

    public List<CodeItems> listCodeItemsByCodeName(String codeName) {
        return dao.findList(BY_NAME, CodeItems.class, codeName);
    }

    public List<CodeItems> getCodeItemsListByName(String codeName) {
        return listCodeItemsByCodeName(codeName);
    }

    /** Items of the list with that code id, only those with the item text when one is given. */
    public List<CodeItems> getCodeItemsListByItemText(String codeId, String itemText) {
        if (StringUtil.isBlank(itemText)) {
            return dao.findList("select * from code_items where codeid = ? order by orderno, itemvalue",
                    CodeItems.class, codeId);
        }
        return dao.findList("select * from code_items where codeid = ? and itemtext = ? order by orderno, itemvalue",
                CodeItems.class, codeId, itemText);
    }

    /** The text of the item with that value in the named list. */
    public String getItemTextByCodeName(String codeName, String itemValue) {
        return dao.queryString("select i.itemtext from code_items i join code_main m on m.codeid = i.codeid"
                + " where m.codename = ? and i.itemvalue = ?", codeName, itemValue);
    }
}
