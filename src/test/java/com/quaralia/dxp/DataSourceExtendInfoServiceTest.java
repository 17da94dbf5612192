/*
 * Exercises the data source service layer directly, without pages. A Pentaho DatabaseMeta is
 * turned into a stored source, found by type and node, and opened through DbKit.testConnection.
 * Name uniqueness is enforced on insert, but a source's own name is accepted on update. SM2
 * passwords are decrypted when a source becomes a DataSourceConfig, and the ODPS url helper is
 * checked to parse its own output.
 */
package com.quaralia.dxp;

import com.quaralia.CockpitTestBase;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.security.crypto.sm.sm2.SM2ClientUtil;
import com.quaralia.core.utils.security.crypto.sm.sm2.SM2Util;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.dxp.datasource.OdpsImpl;
import com.quaralia.dxp.doman.ViewDataSource;
import com.quaralia.dxp.service.DataSourceExtendInfoService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import org.junit.jupiter.api.Test;
import org.pentaho.di.core.database.DatabaseMeta;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Data sources of the datasource table: registered by the data-exchange service, opened with
 * their JDBC driver, their names kept unique and their passwords kept under SM2.
 */
class DataSourceExtendInfoServiceTest extends CockpitTestBase
{
    @Autowired
    private IDataSourceServiceInternal dataSourceService;

    @Test
    void registersAKettleConnectionAndOpensIt() {
        String db = DataSourceFactory.getFrameDs().getDbName();
        String name = "kettle-" + UUID.randomUUID();
        // The connection type MYSQL becomes dsType mysql, and host and port become serverName
        // host:port. node-1 is the node that the lookup below filters on.
        DataSource ds = new DataSourceExtendInfoService()
                .addDataSource(new DatabaseMeta(name, "MYSQL", "127.0.0.1", db, "3306", "root", ""), "node-1", "");

        assertEquals("mysql", ds.getDsType());
        assertEquals("127.0.0.1:3306", ds.getServerName());
        List<ViewDataSource> found = new DataSourceExtendInfoService().getDataSourceByDsType("node-1", new String[] {"mysql", "oracle"});
        assertTrue(found.stream().anyMatch(v -> name.equals(v.getDsName())));
        DataSource stored = dataSourceService.getDataSourceByName(name);
        // testConnection answers an empty string when the connection opens and a message
        // otherwise.
        assertEquals("", DbKit.testConnection(IDataSourceService.changeDsToDatasourceConfig(stored), stored.getDsType()));

        // Port 1 on the local host makes the connection fail; connectionString is cleared along
        // with it.
        stored.setServerName("127.0.0.1:1");
        stored.setConnectionString("");
        assertNotEquals("", DbKit.testConnection(IDataSourceService.changeDsToDatasourceConfig(stored), "mysql"));
    }

    @Test
    void refusesATakenNameButKeepsItsOwn() {
        String name = "ds-" + UUID.randomUUID();
        DataSource first = new DataSource();
        first.setDsName(name);
        first.setDsType("postgresql");
        // Only the name and type are set, and the insert still succeeds.
        assertEquals("", dataSourceService.insertDataSource(first));
        DataSource second = new DataSource();
        second.setDsName(name);
        assertEquals("数据源名称已存在", dataSourceService.insertDataSource(second));
        first.setDsDesc("changed");
        // The update keeps the source's own name without tripping the uniqueness check.
        assertEquals("", dataSourceService.updateDataSource(first));
        dataSourceService.deleteDataSource(String.valueOf(first.getDsID()));
        assertNull(dataSourceService.getDataSourceByID(String.valueOf(first.getDsID())));
        // A non-numeric id answers null rather than an error.
        assertNull(dataSourceService.getDataSourceByID("3f2a-not-a-number"));
    }

    @Test
    void storedAndTransportPasswordsAreSm2() {
        DataSource ds = new DataSource();
        ds.setDsType("postgresql");
        ds.setServerName("127.0.0.1:5432");
        ds.setDbname("postgres");
        ds.setLoginPwd(new SM2Util().encrypt("s3cret"));
        DataSourceConfig config = IDataSourceService.changeDsToDatasourceConfig(ds);
        assertEquals("s3cret", config.getPassword());
        assertEquals("jdbc:postgresql://127.0.0.1:5432/postgres", config.getUrl());

        // the page's library leaves out the leading 04 of the ciphertext
        String fromPage = new SM2Util().encrypt("scott").substring(2);
        // The client-side decryptor accepts the shortened form.
        assertEquals("scott", SM2ClientUtil.getInstance().decrypt(fromPage));
        ds.setLoginPwd("plain-old");
        // A plain password set on the entity is returned unchanged.
        assertEquals("plain-old", ds.getLoginPwd());
    }

    @Test
    void anOdpsUrlIsReadBackAsItsServerAndProject() {
        OdpsImpl odps = new OdpsImpl();
        // getUrl and analysisURL round-trip: the url built from a server and a project parses back
        // to the same pair, and this also holds for a bare host name.
        assertArrayEquals(new String[] {"service.odps.example.com", "proj"},
                odps.analysisURL(odps.getUrl("service.odps.example.com", "proj"), new DataSourceConfig()));
        assertArrayEquals(new String[] {"odps", "p"}, odps.analysisURL(odps.getUrl("odps", "p"), new DataSourceConfig()));
    }
}
