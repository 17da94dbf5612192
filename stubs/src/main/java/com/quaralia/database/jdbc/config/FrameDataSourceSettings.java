package com.quaralia.database.jdbc.config;

import com.quaralia.database.jdbc.connection.DataSourceConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import javax.annotation.PostConstruct;

/**
 * Stand-in part of the framework's data source registry: points the frame data source at the
 * database named by the program's settings (spring.datasource.*).
 */
@Component
public class FrameDataSourceSettings
{
    @Value("${spring.datasource.url}")
    private String url;

    @Value("${spring.datasource.username}")
    private String username;

    @Value("${spring.datasource.password:}")
    private String password;

    @PostConstruct
    public void init() {
        DataSourceConfig config = new DataSourceConfig(url, username, password);
        config.setDsName("frame");
        DataSourceFactory.setFrameDs(config);
    }
}
