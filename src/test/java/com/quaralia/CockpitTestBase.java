package com.quaralia;

import org.springframework.boot.test.context.SpringBootTest;

/**
 * Base of the tests: the whole program, started on a free port against the test database
 * cockpit_test (made afresh by .ci/run), with its schema and seed rows.
 */
@SpringBootTest(classes = CockpitApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/${TEST_DB_NAME:cockpit_test}?createDatabaseIfNotExist=true")
public abstract class CockpitTestBase
{
}
