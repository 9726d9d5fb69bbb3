package com.privivio.sitaware.framework.utility;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

/**
 * Listens for the services of several classes and calls {@link #register(BundleContext)} whenever all of them are
 * registered: at once if they already are, and again on each later registration of one of them.
 */
public abstract class MultiServiceListener implements ServiceListener {

    private BundleContext bundleContext;

    private Class[] serviceClasses;

    /**
     * Starts listening for the services of {@code serviceClasses}.
     */
    public void register (BundleContext bundleContext, Class[] serviceClasses) {
        // Both fields are set before the listener is added, because events may reach
        // serviceChanged at once.
        this.bundleContext = bundleContext;
        this.serviceClasses = serviceClasses;

        // The filter matches any of the classes, e.g. for two:
        // (|(objectClass=a.B)(objectClass=c.D)).
        StringBuilder filter = new StringBuilder ("(|");
        for (Class serviceClass : serviceClasses) {
            filter.append ("(objectClass=").append (serviceClass.getName ()).append (")");
        }
        try {
            // The listener is added before the first check, so a service registered between the
            // two still fires an event.
            bundleContext.addServiceListener (this, filter.append (")").toString ());
        } catch (InvalidSyntaxException e) {
            // Syntax errors come only from a class name that breaks the filter.
            throw new IllegalArgumentException (e);
        }
        registerIfAvailable ();
    }

    /**
     * Called whenever all the services are registered.
     *
     * @param bundleContext the {@link BundleContext} object
     */
    protected abstract void register (BundleContext bundleContext);

    /**
     * @return the current service of {@code serviceClass}, or {@code null} if there is none.
     */
    public Object getService (Class serviceClass) {
        return BMServiceUtil.getService (bundleContext, serviceClass);
    }

    @Override
    public void serviceChanged (ServiceEvent event) {
        // Only registrations count, so register is never undone here when a service goes away.
        if (event.getType () == ServiceEvent.REGISTERED) {
            registerIfAvailable ();
        }
    }

    private void registerIfAvailable () {
        for (Class serviceClass : serviceClasses) {
            // If any service is still missing, the next registration checks again.
            if (getService (serviceClass) == null) {
                return;
            }
        }
        // Every later registration of one of the classes, while all are present, calls register
        // again.
        register (bundleContext);
    }

    /**
     * Stops listening.
     */
    public void unregister () {
        // Uses the context from register(BundleContext, Class[]), so that call must come first.
        unregister (bundleContext);
    }

    /**
     * Stops listening.
     */
    public void unregister (BundleContext bundleContext) {
        bundleContext.removeServiceListener (this);
    }
}
