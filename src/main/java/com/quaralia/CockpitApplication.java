package com.quaralia;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The start of the cockpit back-end: serves the page actions and REST services, runs the schema
 * scripts and the scheduled jobs.
 */
@SpringBootApplication(scanBasePackages = "com.quaralia")
public class CockpitApplication
{
    public static void main(String[] args) {
        SpringApplication.run(CockpitApplication.class, args);
    }
}
