/*
 * Looks up code items for the cockpit module in two ways: by code name through CodeItemsService9,
 * and by direct SQL on code_items and code_main through its own dao.
 */
package com.quaralia.cockpit.util;

import com.quaralia.basic.bizlogic.sysconf.code.service.CodeItemsService9;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;

import java.util.List;

public class CockpitCodeItemsService {

    /**
     * Handles the name-based lists; the SQL methods below use dao instead.
     */
    private CodeItemsService9 codeItemsService9 = new CodeItemsService9();

    protected ICommonDao dao;

    public CockpitCodeItemsService() {
        dao = CommonDao.getInstance();
    }

    public List<CodeItems> listCodeItemsByCodeName(String codename) {
        return codeItemsService9.listCodeItemsByCodeName(codename);
    }

    public Record getCodeitemsMap(String codename) {
        Record record = new Record();
        List<CodeItems> list = codeItemsService9.listCodeItemsByCodeName(codename);
        for (CodeItems codeItems : list) {
            // Keys are item values and values are item texts, so a stored code value can be turned
            // into its display text.
            record.put(codeItems.getItemValue(), codeItems.getItemText());
        }
        return record;
    }

    /**
     * 根据代码名称和代码项文本获取代码值
     *
     * @param codeName
     * @param itemText
     * @return
     */
    public String getItemValueByCodeNameAndItemText(String codeName, String itemText) {
        // Joins items to their code by codeid, then filters on the code name and the exact item
        // text, which gives the value for a text.
        String sql = "select itemvalue from code_items i left join code_main m on i.codeid = m.codeid where m.codeName = ? and i.itemtext = ?";
        return dao.queryString(sql, codeName, itemText);
    }

    /**
     * 根据codename获取codeid
     *
     * @param codeName
     * @return
     */
    public String getCodeIdByCodeName(String codeName) {
        String sql = "select codeid from code_main where codename=?";
        return dao.queryString(sql, codeName);
    }

}
