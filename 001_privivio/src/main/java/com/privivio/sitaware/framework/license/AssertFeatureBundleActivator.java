package com.privivio.sitaware.framework.license;

import com.privivio.commons.license.License;
import com.privivio.sitaware.framework.application.ApplicationFrameworkService;
import com.privivio.sitaware.framework.utility.BMServiceUtil;
import com.privivio.sitaware.framework.utility.MultiServiceListener;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract implementation of the {@link BundleActivator} interface that lets its derivates have
 * their start method invoked only, if the license contains required feature. If an application's
 * {@link License} does not contain required feature, shuts itself down.
 *
 * @deprecated consider using the {@code Activator} pattern
 */
@Deprecated
public abstract class AssertFeatureBundleActivator implements BundleActivator {

    private static final Logger logger = LoggerFactory.getLogger (AssertFeatureBundleActivator.class);

    /**
     * Bundle's feature name, e.g. mainwindow_plugin.
     */
    private String featureName;

    /**
     * Creates a new {@code AssertFeatureBundleActivator} object.
     *
     * @param featureName bundle's required feature name.
     */
    protected AssertFeatureBundleActivator (String featureName) {
        this.featureName = featureName;
    }

    /**
     * Method is final so the wrapper can not be overridden.
     */
    @Override
    public final void start (BundleContext bundleContext) {

        MultiServiceListener serviceListener = new MultiServiceListener () {

            @Override
            protected void register (BundleContext bundleContext) {

                License license = (License) getService (License.class);

                // A null license is handled like a license that lacks the feature: both lead to an
                // application shutdown, not to a retry.
                if (license != null && license.hasFeature (featureName)) {
                    // startFeature is only reached from this callback and never directly from
                    // start, so start can return before the feature is running.
                    startFeature (bundleContext);
                    // we no longer need the listener
                    unregister ();
                } else {
                    // bundle is required to operate properly and we are out of licenses
                    shutdownApplication (bundleContext);
                }
            }
        };

        // Only the License service is listened for; the callback above decides between starting
        // the feature and shutting down.
        serviceListener.register (bundleContext, new Class[]{License.class});

        logger.debug ("Started " + getClass ());
    }

    private void shutdownApplication (BundleContext bundleContext) {

        logger.error ("Required feature \"" + featureName + "\" is missing in license, shutting down.");

        ApplicationFrameworkService applicationFrameworkService =
                (ApplicationFrameworkService) BMServiceUtil.getService (bundleContext, ApplicationFrameworkService.class);

        if (applicationFrameworkService != null) {
            // hard shutdown request
            applicationFrameworkService.stopApplication (-1, "missing feature in license");
        } else {
            // Fallback when no ApplicationFrameworkService is found: this ends the whole JVM, not
            // just this bundle.
            System.exit (-1);
        }
    }

    /**
     * Method is final so the wrapper can not be overridden.
     */
    @Override
    public final void stop (BundleContext bundleContext) {
        // stopFeature runs even when startFeature never did, for example when the feature was
        // missing, so implementations must cope with a never-started state.
        stopFeature (bundleContext);
    }

    /**
     * Method invoked only if the bundle has required feature.
     *
     * @param bundleContext the {@link BundleContext} object
     */
    protected abstract void startFeature (BundleContext bundleContext);

    /**
     * Bundle stop method.
     *
     * @param bundleContext the {@link BundleContext} object
     */
    protected abstract void stopFeature (BundleContext bundleContext);
}
