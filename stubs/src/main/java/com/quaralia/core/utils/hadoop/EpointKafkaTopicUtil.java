package com.quaralia.core.utils.hadoop;

import java.util.Properties;

/**
 * Stand-in for the framework's Kafka topic tool: the client settings of a Kafka cluster (its
 * brokers, and the SASL settings of EpointKafkaHelper.createUserSasl if it needs a login). No
 * Kafka cluster is reachable here, and nothing asks this tool for more.
 */
public class EpointKafkaTopicUtil
{
    private final Properties config = new Properties();

    public EpointKafkaTopicUtil(String brokerServers) {
        this(brokerServers, null);
    }

    public EpointKafkaTopicUtil(String brokerServers, Object sasl) {
        config.setProperty("bootstrap.servers", brokerServers == null ? "" : brokerServers);
        if (sasl instanceof Properties) {
            config.putAll((Properties) sasl);
        }
    }
}
