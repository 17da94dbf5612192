package com.quaralia.core;

import com.quaralia.core.dao.CommonDao;

import java.util.HashMap;

/**
 * Stand-in for the framework's per-thread frame data source manager: begin() binds a
 * transactional dao to the thread, which CommonDao.getInstance() then hands out until close().
 */
public class EpointFrameDsManager
{
    private static final ThreadLocal<CommonDao> BOUND = new ThreadLocal<>();

    private static final HashMap<String, CommonDao> FRAME_DS = new HashMap<>();

    public static CommonDao current() {
        return BOUND.get();
    }

    public static void begin(Object unused) {
        if (BOUND.get() == null) {
            CommonDao dao = new CommonDao();
            dao.beginTransaction();
            BOUND.set(dao);
        }
    }

    public static void commit() {
        CommonDao dao = BOUND.get();
        if (dao != null) {
            dao.commitTransaction();
        }
    }

    public static void rollback() {
        CommonDao dao = BOUND.get();
        if (dao != null) {
            dao.rollBackTransaction();
        }
    }

    public static void close() {
        CommonDao dao = BOUND.get();
        if (dao != null) {
            BOUND.remove();
            dao.release();
        }
    }

    /** Daos kept by data source guid. */
    public static HashMap<String, CommonDao> getFrameDs() {
        return FRAME_DS;
    }
}
