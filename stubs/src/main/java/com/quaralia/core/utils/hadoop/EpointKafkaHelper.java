package com.quaralia.core.utils.hadoop;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the framework's Kafka helper: the client settings of a Kerberos (SASL/GSSAPI)
 * login with a principal and its keytab. The keytab is written to a temporary file that the
 * settings name.
 */
public class EpointKafkaHelper
{
    public static Properties createUserSasl(String principal, byte[] keytab) {
        try {
            File file = File.createTempFile("kafka", ".keytab");
            file.deleteOnExit();
            Files.write(file.toPath(), keytab);
            Properties p = new Properties();
            p.setProperty("security.protocol", "SASL_PLAINTEXT");
            p.setProperty("sasl.mechanism", "GSSAPI");
            p.setProperty("sasl.kerberos.service.name", "kafka");
            p.setProperty("sasl.jaas.config", "com.sun.security.auth.module.Krb5LoginModule required useKeyTab=true keyTab=\""
                    + file.getAbsolutePath().replace("\\", "/") + "\" principal=\"" + principal + "\";");
            return p;
        }
        catch (IOException e) {
            throw new IllegalStateException("cannot write the keytab: " + e.getMessage(), e);
        }
    }
}
