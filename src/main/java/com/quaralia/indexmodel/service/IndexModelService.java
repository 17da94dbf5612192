/*
 * Inserts, deletes, loads and searches index_model_attach records through an ICommonDao held in a
 * protected field. The list and count methods apply the same optional filters on name and a
 * publishtime range, so the count matches the list it pages.
 */
package com.quaralia.indexmodel.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;

import java.util.Date;
import java.util.List;

public class IndexModelService {

    protected ICommonDao dao = CommonDao.getInstance();

    public int insert(Record record) {
        return dao.insert(record);
    }

    public void deleteByGuid(String guid) {
        String sql = "delete from index_model_attach where rowguid=?";
        dao.execute(sql, guid);
    }

    public Record find(String rowGuid) {
        String sql = "select * from index_model_attach where rowguid=?";
        return dao.find(sql, Record.class, rowGuid);
    }

    // ?1、?2、?3 按序号绑定参数，未拼入条件的参数不会被使用
    public List<Record> getConditionList(int first, int pageSize, String name, Date start, Date end) {
        String sql = "select * from index_model_attach where 1=1 ";
        if (StringUtil.isNotBlank(name)) {
            sql += " and name like ?1 ";
        }
        if (start != null) {
            sql += " and publishtime>= ?2 ";
        }
        if (end != null) {
            sql += " and publishtime<=  ?3 ";
        }
        // Oldest publishtime first; the count query needs no ordering.
        sql += " order by publishtime asc";
        // All three values are passed on every call. A blank name still becomes "%null%" or "%%"
        // but stays unbound. Dates are sent as yyyy-MM-dd strings, or null when absent.
        return dao.findList(sql, first, pageSize, Record.class, "%" + name + "%",
                EpointDateUtil.convertDate2String(start, "yyyy-MM-dd"),
                EpointDateUtil.convertDate2String(end, "yyyy-MM-dd"));
    }

    public int getConditionCount(String name, Date start, Date end) {
        String sql = "select count(*) from index_model_attach where 1=1 ";
        if (StringUtil.isNotBlank(name)) {
            sql += " and name like ?1 ";
        }
        if (start != null) {
            sql += " and publishtime>= ?2 ";
        }
        if (end != null) {
            sql += " and publishtime<=  ?3 ";
        }
        // Uses the same clauses and values as getConditionList, so it counts exactly the rows that
        // method pages through.
        return dao.queryInt(sql,"%" + name + "%",
                EpointDateUtil.convertDate2String(start, "yyyy-MM-dd"),
                EpointDateUtil.convertDate2String(end, "yyyy-MM-dd"));
    }

}
