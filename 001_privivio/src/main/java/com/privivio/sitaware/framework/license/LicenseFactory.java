package com.privivio.sitaware.framework.license;

import com.privivio.commons.license.License;
import com.privivio.commons.license.LicenseException;
import com.privivio.commons.license.LicenseReader;
import com.privivio.sitaware.framework.configuration.ConfigurationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the application's {@link License} from its configuration directory.
 */
public final class LicenseFactory {

    /**
     * Package-private so tests can check that error messages name the file.
     */
    static final String LICENSE_FILE = "license.xml";

    private LicenseFactory () {
    }

    /**
     * @return the license in the configuration directory, checked by {@link LicenseReader}.
     * @throws IllegalStateException if the license is missing, unreadable or refused by the check.
     */
    public static License create (ConfigurationService configurationService) {
        // The file name is fixed; only the directory comes from the configuration.
        File file = new File (configurationService.getConfigurationDirectory (), LICENSE_FILE);
        try (InputStream in = new FileInputStream (file)) {
            return LicenseReader.read (in);
        } catch (IOException | LicenseException e) {
            // A missing file and a refused licence both end up here, and the reader's message is
            // appended, e.g. "Failed to read license sample/license.xml: License authenticity and
            // integrity check failed...".
            throw new IllegalStateException ("Failed to read license " + file + ": " + e.getMessage (), e);
        }
    }
}
