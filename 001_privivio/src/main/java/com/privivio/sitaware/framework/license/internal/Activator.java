/*
 * Waits for the configuration service through a multi-service listener, then builds a license from
 * that configuration and publishes it as a service. Stop withdraws the published license and
 * detaches the listener; the registration field links the two.
 */
package com.privivio.sitaware.framework.license.internal;

import com.privivio.sitaware.framework.configuration.ConfigurationService;
import com.privivio.commons.license.License;
import com.privivio.sitaware.framework.license.LicenseFactory;
import com.privivio.sitaware.framework.utility.BMServiceUtil;
import com.privivio.sitaware.framework.utility.MultiServiceListener;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the {@link License} service once the {@link ConfigurationService} is available.
 */
public class Activator implements BundleActivator {

    private ServiceRegistration registration;

    private MultiServiceListener listener;

    private License license;

    @Override
    public void start (BundleContext bundleContext) throws Exception {
        listener = new MultiServiceListener () {

            @Override
            protected void register (BundleContext bundleContext) {
                ConfigurationService configurationService = (ConfigurationService) getService (ConfigurationService.class);

                // The null check on registration keeps a later callback from building and
                // registering a second license, since the field is never reset.
                if ((configurationService != null) && (registration == null)) {
                    license = LicenseFactory.create (configurationService);
                    registration = BMServiceUtil.registerService (bundleContext, License.class, license);
                }
            }
        };
        listener.register (bundleContext, new Class[]{ConfigurationService.class});

    }

    @Override
    public void stop (BundleContext bundleContext) throws Exception {
        // Registration stays null when the configuration service never appeared, so there is
        // nothing to withdraw.
        if (registration != null) {
            registration.unregister ();
        }

        // The listener is null only if start never ran.
        if (listener != null) {
            listener.unregister (bundleContext);
        }
    }
}
