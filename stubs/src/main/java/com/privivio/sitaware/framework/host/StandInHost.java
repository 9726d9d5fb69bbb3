/*
 * STAND-IN: the application framework that loads the licence bundle is not to be had here. This plain host does its
 * part and no more: it starts a real Apache Felix framework, hands in a ConfigurationService and an
 * ApplicationFrameworkService as OSGi services, starts the licence bundle's Activator on the framework's context, prints
 * what came of it and stops the framework.
 */
package com.privivio.sitaware.framework.host;

import com.privivio.commons.license.License;
import com.privivio.commons.license.LicenseExample;
import com.privivio.sitaware.framework.application.ApplicationFrameworkService;
import com.privivio.sitaware.framework.configuration.ConfigurationService;
import com.privivio.sitaware.framework.license.internal.Activator;
import com.privivio.sitaware.framework.utility.BMServiceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Usage: {@code StandInHost <configuration directory>}; the directory holds license.xml.
 */
public final class StandInHost {

    private StandInHost () {
    }

    public static void main (String[] args) throws Exception {
        File configurationDirectory = new File (args[0]);
        // the framework's cache sits in the build output, beside the classes
        File buildDirectory = new File (StandInHost.class.getProtectionDomain ().getCodeSource ().getLocation ().toURI ()).getParentFile ();

        Map<String, String> config = new HashMap<> ();
        config.put (Constants.FRAMEWORK_STORAGE, new File (buildDirectory, "felix-cache").getPath ());
        config.put (Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Felix framework = new Felix (config);
        framework.start ();

        BundleContext context = framework.getBundleContext ();
        context.registerService (ConfigurationService.class.getName (), (ConfigurationService) () -> configurationDirectory, null);
        context.registerService (ApplicationFrameworkService.class.getName (), (ApplicationFrameworkService) (exitCode, reason) -> {
            System.out.println ("Application stopped: " + reason);
            try {
                framework.stop ();
            } catch (Exception e) {
                e.printStackTrace ();
            }
            System.exit (exitCode);
        }, null);

        Activator activator = new Activator ();
        try {
            activator.start (context);
            System.out.println ("License service registered:");
            LicenseExample.print ((License) BMServiceUtil.getService (context, License.class));
            activator.stop (context);
        } catch (RuntimeException e) {
            System.out.println ("No License service: " + e.getMessage ());
        }

        framework.stop ();
        framework.waitForStop (10000);
    }
}
