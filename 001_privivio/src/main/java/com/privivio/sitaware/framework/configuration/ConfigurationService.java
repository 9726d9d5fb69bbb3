package com.privivio.sitaware.framework.configuration;

import java.io.File;

/**
 * The application's configuration, handed in as an OSGi service by the application framework.
 */
public interface ConfigurationService {

    /**
     * @return the directory that holds the application's configuration files, the license among them.
     */
    File getConfigurationDirectory ();
}
