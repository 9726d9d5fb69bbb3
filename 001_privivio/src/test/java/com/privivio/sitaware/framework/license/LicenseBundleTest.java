/*
 * Starts a real Felix framework per test and drives the licence bundle's Activator, a feature
 * activator and MultiServiceListener by registering services on its context. Felix calls service
 * listeners synchronously, so each assertion right after a registerService sees its effects.
 * ApplicationFrameworkService is a lambda that records stops, and licences come from LicenseTest's
 * helper, so a feature can be granted without a signed file.
 */
package com.privivio.sitaware.framework.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.privivio.commons.license.License;
import com.privivio.commons.license.LicenseTest;
import com.privivio.sitaware.framework.application.ApplicationFrameworkService;
import com.privivio.sitaware.framework.configuration.ConfigurationService;
import com.privivio.sitaware.framework.license.internal.Activator;
import com.privivio.sitaware.framework.utility.MultiServiceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The license bundle and feature bundles, started on a real Apache Felix framework.
 */
public class LicenseBundleTest {

    /**
     * A fresh temporary folder holds each test's framework storage, so no bundle cache carries
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder ();

    private Felix framework;

    private BundleContext context;

    private final List<String> stops = new ArrayList<> ();

    /**
     * Records each stop as "exitCode reason" instead of ending the process, so a test can assert
     * on it.
     */
    private final ApplicationFrameworkService application = (exitCode, reason) -> stops.add (exitCode + " " + reason);

    @Before
    public void startFramework () throws Exception {
        Map<String, String> config = new HashMap<> ();
        config.put (Constants.FRAMEWORK_STORAGE, folder.getRoot ().getPath ());
        framework = new Felix (config);
        framework.start ();
        context = framework.getBundleContext ();
    }

    @After
    public void stopFramework () throws Exception {
        framework.stop ();
        // Waits at most ten seconds for the framework to finish stopping.
        framework.waitForStop (10000);
    }

    /**
     * A feature bundle for mainwindow_plugin that counts how often its feature is started and
     * stopped.
     */
    private static class FeatureActivator extends AssertFeatureBundleActivator {

        int started;

        int stopped;

        FeatureActivator () {
            super ("mainwindow_plugin");
        }

        @Override
        protected void startFeature (BundleContext bundleContext) {
            started++;
        }

        @Override
        protected void stopFeature (BundleContext bundleContext) {
            stopped++;
        }
    }

    @Test
    public void activatorReadsTheLicenseOnceConfigurationIsRegistered () throws Exception {
        // asked[0] counts directory requests to the first configuration service, and asked[1]
        // counts them for the one registered after stop.
        int[] asked = {0, 0};
        Activator activator = new Activator ();
        activator.start (context);
        // Starting the activator alone asks for nothing, because no configuration service exists
        // yet.
        assertEquals (0, asked[0]);

        context.registerService (ConfigurationService.class.getName (), (ConfigurationService) () -> {
            asked[0]++;
            return new File ("sample");
        }, null);
        // Registering the configuration makes the activator read the licence at once, within
        // registerService.
        assertEquals (1, asked[0]);
        // the sample licence is refused by the check
        assertNull (context.getServiceReference (License.class.getName ()));

        // Once stopped, the activator no longer listens, so the second configuration is never
        // asked.
        activator.stop (context);
        context.registerService (ConfigurationService.class.getName (), (ConfigurationService) () -> {
            asked[1]++;
            return new File ("sample");
        }, null);
        assertEquals (0, asked[1]);
    }

    @Test
    public void licenseFactoryCarriesTheReadersMessage () {
        // The sample licence fails the check, and the reader's message is carried into the
        // IllegalStateException.
        IllegalStateException refused = assertThrows (IllegalStateException.class, () -> LicenseFactory.create (() -> new File ("sample")));
        assertTrue (refused.getMessage (), refused.getMessage ().contains ("License authenticity and integrity check failed"));

        // The empty temporary folder has no license.xml, and the message names the file it tried.
        IllegalStateException missing = assertThrows (IllegalStateException.class, () -> LicenseFactory.create (() -> folder.getRoot ()));
        assertTrue (missing.getMessage (), missing.getMessage ().contains (LicenseFactory.LICENSE_FILE));
    }

    @Test
    public void featureStartsOnceTheLicenseHasIt () throws Exception {
        FeatureActivator activator = new FeatureActivator ();
        activator.start (context);
        assertEquals (0, activator.started);

        context.registerService (License.class.getName (), LicenseTest.license (null, "mainwindow_plugin"), null);
        assertEquals (1, activator.started);
        // the listener is gone once the feature has started
        context.registerService (License.class.getName (), LicenseTest.license (null, "mainwindow_plugin"), null);
        assertEquals (1, activator.started);

        // Stopping a started feature calls stopFeature once and never stops the application.
        activator.stop (context);
        assertEquals (1, activator.stopped);
        assertEquals (0, stops.size ());
    }

    @Test
    public void missingFeatureStopsTheApplication () throws Exception {
        // The application service is registered first, so it is there when a licence lacking the
        // feature arrives.
        context.registerService (ApplicationFrameworkService.class.getName (), application, null);
        FeatureActivator activator = new FeatureActivator ();
        activator.start (context);

        context.registerService (License.class.getName (), LicenseTest.license (null, "other_plugin"), null);
        // A licence without mainwindow_plugin stops the application with exit code -1 and never
        // starts the feature.
        assertEquals (List.of ("-1 missing feature in license"), stops);
        assertEquals (0, activator.started);
    }

    @Test
    public void multiServiceListenerWaitsForAllServices () {
        int[] calls = {0};
        MultiServiceListener listener = new MultiServiceListener () {

            @Override
            protected void register (BundleContext bundleContext) {
                calls[0]++;
            }
        };
        // Only the configuration service is registered before listening starts, so register waits
        // for the second one.
        Class[] serviceClasses = {ConfigurationService.class, ApplicationFrameworkService.class};
        context.registerService (ConfigurationService.class.getName (), (ConfigurationService) () -> folder.getRoot (), null);
        listener.register (context, serviceClasses);
        assertEquals (0, calls[0]);

        context.registerService (ApplicationFrameworkService.class.getName (), application, null);
        // The second service's registration completes the set, and register runs once at that
        // moment.
        assertEquals (1, calls[0]);

        // both are there: at once
        listener.unregister ();
        // unregister only removes the listener and the services stay, so registering again calls
        // register immediately.
        listener.register (context, serviceClasses);
        assertEquals (2, calls[0]);
    }
}
