package com.privivio.sitaware.framework.utility;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Looks up and registers OSGi services by their class.
 */
public final class BMServiceUtil {

    private BMServiceUtil () {
    }

    /**
     * @return the service registered under the name of {@code serviceClass}, or {@code null} if there is none.
     */
    public static Object getService (BundleContext bundleContext, Class serviceClass) {
        // Lookup is by class name; with several registrations, OSGi returns the one with the
        // highest ranking, then the lowest service id.
        ServiceReference reference = bundleContext.getServiceReference (serviceClass.getName ());
        return reference != null ? bundleContext.getService (reference) : null;
    }

    /**
     * Registers {@code service} under the name of {@code serviceClass}.
     */
    public static ServiceRegistration registerService (BundleContext bundleContext, Class serviceClass, Object service) {
        // Registered without properties, under the class name only.
        return bundleContext.registerService (serviceClass.getName (), service, null);
    }
}
