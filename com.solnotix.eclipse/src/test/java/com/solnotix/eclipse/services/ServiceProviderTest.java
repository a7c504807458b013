/*
 * Checks the lookup rules of the ServiceProvider registered with the workbench: a single-factory
 * service is handed out as one shared instance, an interface with no factory gives null and an
 * empty list, and an interface with two factories fails on single lookup but lists both through
 * getProviders. It also checks that the provider itself is one instance and that both plug-in
 * bundles are active. setUp fetches the provider before each test and fails at once if the
 * workbench has none.
 */
package com.solnotix.eclipse.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.ThreadingService;
import com.solnotix.core.services.providers.BuildToolProvider;
import com.solnotix.eclipse.buildtool.GradleBuildToolProvider;
import com.solnotix.eclipse.buildtool.MavenBuildToolProvider;
import com.google.common.collect.ImmutableList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The workbench's service provider and its lookup rules.
 */
class ServiceProviderTest {
    /** An interface no factory serves. */
    private interface UnregisteredService {
    }

    private ServiceProvider serviceProvider;

    @BeforeEach
    void setUp() {
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        assertNotNull(serviceProvider);
    }

    @Test
    void workbenchServiceProviderHandsOutOneSharedService() {
        ThreadingService threadingService = serviceProvider.getService(ThreadingService.class);

        assertNotNull(threadingService);
        // JUnit runs these tests on the UI thread, so the threading service must see it as the
        // main thread.
        assertTrue(threadingService.isMainThread());
        // A second lookup returns the very same object, not a new service.
        assertSame(threadingService, serviceProvider.getService(ThreadingService.class));
        assertSame(serviceProvider, PlatformUI.getWorkbench().getService(ServiceProvider.class));
        for (String bundle : new String[] {"com.solnotix.core", "com.solnotix.eclipse"}) {
            // Each bundle must be ACTIVE; the bundle name is the failure message so a failure
            // names the inactive one.
            assertEquals(Bundle.ACTIVE, Platform.getBundle(bundle).getState(), bundle);
        }
    }

    @Test
    void serviceWithoutFactoryIsNull() {
        // UnregisteredService is private to this test, so nothing can have registered a factory
        // for it.
        assertNull(serviceProvider.getService(UnregisteredService.class));
        assertTrue(serviceProvider.getProviders(UnregisteredService.class).isEmpty());
    }

    @Test
    void serviceWithTwoFactoriesIsAnError() {
        // BuildToolProvider has two factories (Maven and Gradle), so a single lookup is ambiguous
        // and must throw.
        assertThrows(IllegalArgumentException.class, () -> serviceProvider.getService(BuildToolProvider.class));
    }

    @Test
    void listLookupReturnsBothBuildToolProvidersOnce() {
        ImmutableList<BuildToolProvider> providers = serviceProvider.getProviders(BuildToolProvider.class);

        assertEquals(2, providers.size());
        assertTrue(providers.stream().anyMatch(MavenBuildToolProvider.class::isInstance));
        assertTrue(providers.stream().anyMatch(GradleBuildToolProvider.class::isInstance));
        assertEquals(providers, serviceProvider.getProviders(BuildToolProvider.class));
        // The same first element on a new call shows the list order is stable and the providers
        // are not rebuilt on each lookup.
        assertSame(providers.get(0), serviceProvider.getProviders(BuildToolProvider.class).get(0));
    }
}
