package com.privivio.sitaware.framework.application;

/**
 * The application framework, handed in as an OSGi service.
 */
public interface ApplicationFrameworkService {

    /**
     * Stops the application.
     *
     * @param exitCode the exit code of the application.
     * @param reason why the application is stopped.
     */
    void stopApplication (int exitCode, String reason);
}
