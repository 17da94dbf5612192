package com.quaralia.basic.bizlogic.mis;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;

import java.util.List;

/**
 * Stand-in for the framework's general entity service: reads and writes over the frame data
 * source (the thread's transaction if one is open).
 */
public class CommonService
{
    public <T> T find(Class<T> clazz, Object key) {
        return CommonDao.getInstance().find(clazz, key);
    }

    public <T> List<T> findList(String sql, Class<T> clazz, Object... args) {
        return CommonDao.getInstance().findList(sql, clazz, args);
    }

    public void insert(Record record) {
        CommonDao.getInstance().insert(record);
    }

    public void update(Record record) {
        CommonDao.getInstance().update(record);
    }
}
