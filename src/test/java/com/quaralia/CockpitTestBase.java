package com.quaralia;

import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * Base of the tests: the whole program, started on a free port against the test database
 * cockpit_test (made afresh by .ci/run), with its schema and seed rows.
 */
@SpringBootTest(classes = CockpitApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/${TEST_DB_NAME:cockpit_test}?createDatabaseIfNotExist=true")
public abstract class CockpitTestBase
{
    @LocalServerPort
    private int serverPort;

    /** The seeded outside-server addresses name port 8080: point them at this test's program. */
    @BeforeEach
    void pointOutsideServersAtThisProgram() {
        CommonDao.getInstance().execute("update frame_config set configvalue = replace(configvalue, "
                + "'127.0.0.1:8080/', ?) where configvalue like '%127.0.0.1:8080/%'", "127.0.0.1:" + serverPort + "/");
    }
}
