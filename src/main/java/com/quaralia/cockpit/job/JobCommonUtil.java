package com.quaralia.cockpit.job;

import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 定时任务常用方法
 */
public class JobCommonUtil {

    /**
     * 获取定时任务开始时间
     * @param clas 定时任务所在类
     * @return 开始时间（毫秒）
     */
    public static long getJobStartTime(Class<?> clas) {
        Logger log = Logger.getLogger(clas);
        // Returned so the caller can pass it to jobSuccessExecuted or jobFailExecuted, which log
        // the elapsed milliseconds.
        long startTimeMs = System.currentTimeMillis();
        log.info("任务[" + clas.getName() + "] 开始执行!起始时间->" + EpointDateUtil.convertLongToDate(startTimeMs));
        return startTimeMs;
    }
    
    /**
     * 定时任务成功执行完毕
     * @param clas 定时任务Class
     * @param startTimeMs 定时任务开始时间
     */
    public static void jobSuccessExecuted(Class<?> clas,long startTimeMs) {
        Logger log = Logger.getLogger(clas);
        long endTimeMs = System.currentTimeMillis();
        log.info("任务[" + clas.getName() + "] 执行成功!结束时间->" + EpointDateUtil.convertLongToDate(endTimeMs) + " 耗时->"
                + (endTimeMs - startTimeMs) + "ms");
    }

    /**
     * 定时任务执行失败
     * @param clas 定时任务Class
     * @param startTimeMs 定时任务开始时间
     */
    public static void jobFailExecuted(Class<?> clas,long startTimeMs) {
        Logger log = Logger.getLogger(clas);
        long endTimeMs = System.currentTimeMillis();
        // Failure is logged at info level too, in the same format as success.
        log.info("任务[" + clas.getName() + "] 执行失败!结束时间->" + EpointDateUtil.convertLongToDate(endTimeMs) + " 耗时->"
                + (endTimeMs - startTimeMs) + "ms");
    }

    /**
     * 根据上次的历史guid获取批次guid
     * @param historyBatchGuid 上次的历史guid
     * @return
     */
    public static String getBatchGuid(String historyBatchGuid) {
        String batchGuid = "";
        // The guid is this 14-digit timestamp plus a 4-digit counter. The counter restarts at 0001
        // unless historyBatchGuid starts with today's yyyyMMdd, in which case it adds one to the
        // number parsed from index 14 on.
        String currentDate = EpointDateUtil.convertDate2String(new Date(), "yyyyMMddHHmmss");
        String numStr = "0001";
        if (StringUtil.isNotBlank(historyBatchGuid)) {
            // A non-blank history shorter than 8 characters throws StringIndexOutOfBoundsException
            // here.
            if (currentDate.substring(0, 8).equals(historyBatchGuid.substring(0, 8))) {
                Integer num = Integer.parseInt(historyBatchGuid.substring(14));
                num += 1;
                // %04d pads to four digits, e.g. 7 becomes 0007; above 9999 it widens to five.
                numStr = String.format("%04d", num);
            }
        }
        batchGuid = currentDate + numStr;
        return batchGuid;
    }
}
