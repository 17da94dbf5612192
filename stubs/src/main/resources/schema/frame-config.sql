-- Table of the framework's config stand-in: one value per config name.

CREATE TABLE IF NOT EXISTS frame_config (
    configguid varchar(50) NOT NULL,
    configname varchar(100),
    configvalue text,
    description varchar(500),
    PRIMARY KEY (configguid),
    UNIQUE KEY uk_frame_config_name (configname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
