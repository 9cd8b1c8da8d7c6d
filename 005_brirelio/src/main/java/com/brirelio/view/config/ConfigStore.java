package com.brirelio.view.config;

import java.io.File;

/**
 * The settings file, named by the {@code sepa.config.file} system property that
 * {@code ProConfigBootstrap} sets at start (default {@code ~/.sepa-generator-pro-config.json}).
 */
public class ConfigStore {

    public static final String CONFIG_FILE_PROPERTY = "sepa.config.file";

    public File file() {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        return path != null && !path.isEmpty() ? new File(path)
                : new File(System.getProperty("user.home"), ".sepa-generator-pro-config.json");
    }
}
