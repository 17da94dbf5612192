/*
 * Builds Kafka Kerberos client settings from the DataSourceExtendInfo table and from the keytab
 * files in the deployed war's kafka directory. Each method opens a CommonDao and closes it in a
 * finally block. When the caller passes no principal, each falls back to a stored one.
 * getKafkaJass renders JAAS text, getKafkaKerberos returns the principal and keytab file name as a
 * map, and getDxpKafkaTopicUtil builds an EpointKafkaTopicUtil that carries SASL credentials only
 * when a principal is found.
 */
package com.quaralia.dxp.util;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.hadoop.EpointKafkaHelper;
import com.quaralia.core.utils.hadoop.EpointKafkaTopicUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.dxp.doman.DataSourceExtendInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * kafka工具类
 * 
 * 
 */
public class DxpKafkaUtil {

    /**
     * 根据kerberos的principal生成jass配置内容
     *
     * @param principal
     * @return
     */
    public static InputStream getKafkaJass(String principal) {
        ICommonDao dao = CommonDao.getInstance();

        try {
            // 未传入kafka对应的principal，从DataSourceExtendInfo中取一个
            if (StringUtil.isBlank(principal)) {
                String sql = "select * from DataSourceExtendInfo where principal is not null and keytabattachguid is not null";
                // The query has no order by, so when several rows match, which one supplies the
                // principal is not fixed here.
                DataSourceExtendInfo extend = dao.find(sql, DataSourceExtendInfo.class);
                if (extend == null) {
                    // Returns an empty stream rather than null. The catch block does the same, so
                    // callers always get a readable stream.
                    return new ByteArrayInputStream("".getBytes());
                }
                principal = extend.getPrincipal();
            }

            String keytab = "";
            File kafkaFile = FileManagerUtil.createFile(ClassPathUtil.getDeployWarPath() + "kafka");
            String[] arr = kafkaFile.list();
            // When several names end in .keytab, the last one listed wins. When none do, keytab
            // stays "" and renders as "./". A null from list() throws here and falls into the
            // catch.
            for (String name : arr) {
                if (name.endsWith(".keytab")) {
                    keytab = name;
                }
            }
            // Both sections share the same principal. They use a keytab path relative to the
            // current directory, "./" plus the file name.
            String content = "KafkaClient {\r\n" + "  com.sun.security.auth.module.Krb5LoginModule required\r\n"
                    + "  useKeyTab=true\r\n" + "  keyTab=\"./" + keytab + "\"\r\n" + "  principal=\"" + principal + "\"\r\n"
                    + "  debug=true;\r\n" + "};\r\n"
                    + "Client {\r\n  com.sun.security.auth.module.Krb5LoginModule required\r\n  useKeyTab=true\r\n  keyTab=\"./" + keytab + "\"\r\n"
                    + "  principal=\"" + principal + "\"\r\n" + "  debug=true;\r\n" + "};";

            return new ByteArrayInputStream(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return new ByteArrayInputStream("".getBytes());
        } finally {
            // Runs on every path, including the early empty return, so the dao is always closed.
            dao.close();
        }

    }

    /**
     * 获取kafka基础组件kerberos认证对应的principal和keytab
     *
     * @return
     */
    public static Map<String, Object> getKafkaKerberos() {
        Map<String, Object> map = new HashMap<>();
        ICommonDao dao = CommonDao.getInstance();
        // Unlike getKafkaJass, this selects by contype = 4 instead of requiring a non-null
        // principal and keytab guid.
        String sql = "select * from DataSourceExtendInfo where contype = 4";
        DataSourceExtendInfo extend;
        try {
            extend = dao.find(sql, DataSourceExtendInfo.class);
        } finally {
            // There is no catch, so a failing find propagates to the caller after the dao is
            // closed.
            dao.close();
        }

        String principal = extend != null ? extend.getPrincipal() : "";
        String keytab = "";
        // The directory is scanned only when a principal was found. Otherwise keytab stays "", and
        // the map still gets both keys.
        if (StringUtil.isNotBlank(principal)) {
            File kafkaFile = FileManagerUtil.createFile(ClassPathUtil.getDeployWarPath() + "kafka");
            String[] arr = kafkaFile.list();
            for (String name : arr) {
                if (name.endsWith(".keytab")) {
                    keytab = name;
                }
            }
        }

        map.put("principal", principal);
        map.put("keytab", keytab);

        return map;
    }

    /**
     * 获取kafka topic工具类
     *
     * @param brokerServers
     * @param principal
     * @return
     */
    public static EpointKafkaTopicUtil getDxpKafkaTopicUtil(String brokerServers, String principal) {
        ICommonDao dao = CommonDao.getInstance();
        EpointKafkaTopicUtil util = null;

        try {
            // 没传kafka地址默认使用数据源管理中的kafka地址
            if (StringUtil.isBlank(brokerServers)) {
                String sql = "select servername from datasource where dstype = 'kafka'";
                // Used as the broker list exactly as stored in servername.
                brokerServers = dao.queryString(sql);
            }

            // 没传kerberos认证的principal，从DataSourceExtendInfo中取一个
            if (StringUtil.isBlank(principal)) {
                String sql = "select principal from DataSourceExtendInfo where contype = 4";
                principal = dao.queryString(sql);
            }
        } finally {
            dao.close();
        }

        // Decides between an authenticated client and a plain one. A principal passed by the
        // caller takes priority over the stored one.
        if (StringUtil.isNotBlank(principal)) {
            String path = "";
            File kafkaFile = FileManagerUtil.createFile(ClassPathUtil.getDeployWarPath() + "kafka");
            String[] arr = kafkaFile.list();
            for (String name : arr) {
                if (name.endsWith(".keytab")) {
                    // Builds the full path this time, not just the name. If no .keytab file
                    // exists, path stays "".
                    path = ClassPathUtil.getDeployWarPath() + "kafka" + File.separator + name;
                }
            }
            File keytabFile = FileManagerUtil.createFile(path);
            byte[] keyByte = DxpCommonUtil.File2byte(keytabFile);
            // The whole keytab file is read into memory and passed with the principal to
            // createUserSasl.
            util = new EpointKafkaTopicUtil(brokerServers, EpointKafkaHelper.createUserSasl(principal, keyByte));
        } else {
            // With no principal anywhere, the client connects with only the broker list.
            util = new EpointKafkaTopicUtil(brokerServers);
        }

        return util;
    }

}
