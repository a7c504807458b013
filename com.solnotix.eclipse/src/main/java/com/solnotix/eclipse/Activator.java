/*
 * Runs the plug-in's life cycle and keeps the instance the platform constructs as a static
 * singleton. On start it points the threading helper at the workbench ServiceProvider and
 * registers a workbench listener. On a restart, that listener stops analysis observation and then
 * disconnects the controller before letting shutdown continue. Start also sets three desktop
 * system properties to "false" and keeps the bundle context. It then calls super.start and finally
 * runs a test hook if one is found by reflection.
 */
package com.solnotix.eclipse;

import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.controller.ControllerClientServiceImpl;
import com.solnotix.core.services.AnalysisContextObservationService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.ThreadingService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.EnvironmentUtils;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
   /**
    * Also used as the bundle symbolic name in EclipseIDE and as the name of the preference node in
    * EclipsePreferences.
    */
   public static final String ID = "com.solnotix.eclipse";
   private static final CSLogger logger = Logger.getLogger(Activator.class.getName());
   /**
    * Assigned in the constructor, so getDefault returns null until the platform has constructed
    * the activator.
    */
   private static Activator plugin;

   /**
    * Stays null until start runs; it is assigned before super.start.
    */
   private BundleContext bundleContext;


   /**
    * The constructor
    */
   public Activator() {
      plugin = this;
   }

   /**
    * Returns the shared instance
    *
    * @return the shared instance
    */
   public static Activator getDefault() {
      return plugin;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void start(BundleContext context) throws Exception {
      //manually set the threading supplier from the workbench service provider
      ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
      // The lambda captures serviceProvider once but calls getService each time the supplier is
      // asked, so the ThreadingService is resolved lazily rather than at start.
      Threading.setThreadingServiceSupplier(() -> serviceProvider.getService(ThreadingService.class));

      //register shutdown listener to properly handle restarts
      PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
         // Every path in preShutdown returns true, so this listener never vetoes shutdown; it only
         // adds cleanup.
         @Override
         public boolean preShutdown(IWorkbench workbench, boolean forced) {
            try {
               // Check eclipse.exitcode to determine if this is a restart or final shutdown
               String exitCode = System.getProperty("eclipse.exitcode");
               // A null eclipse.exitcode is treated as a final shutdown, and no cleanup runs; only
               // a set value, such as one present on restart, leads to the steps below.
               if (exitCode == null) {
                  logger.info("Complete shutdown detected (exit code is null)");
                  return true; // Allow complete shutdown
               }

               logger.info("Restart detected via eclipse.exitcode = " + exitCode);

               // The provider is fetched again here at shutdown instead of reusing the one
               // captured in start.
               ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
               if (serviceProvider == null) {
                  logger.warn("ServiceProvider is null during Eclipse shutdown, cannot disconnect controller");
                  return true;
               }

               // Stop observation streams first if service is available
               try {
                  // Observation runs in its own try, so a failure here is logged and the
                  // controller disconnect below still happens.
                  AnalysisContextObservationService observationService = serviceProvider.getService(AnalysisContextObservationService.class);
                  if (observationService != null) {
                     logger.info("Stopping analysis context observation streams");
                     observationService.stopObserving("Eclipse Restart");
                  }
               } catch (Exception e) {
                  logger.warn("Failed to stop observation service during shutdown", e);
               }

               // Get controller client service via service provider
               ControllerClientService controllerService = serviceProvider.getService(ControllerClientService.class);
               // The pattern match fails for null or for any other implementation, so only
               // ControllerClientServiceImpl gets the isRunning check and disconnect.
               if (controllerService instanceof ControllerClientServiceImpl controllerImpl) {
                  logger.info("Disconnecting controller...");
                  if (controllerImpl.isRunning()) {
                     controllerImpl.disconnect();
                     logger.info("Controller shutdown completed successfully");
                  } else {
                     logger.info("Controller is not running, no need to disconnect");
                  }
               }
            } catch (Exception e) {
               // Any exception from the steps above is logged and control falls through to return
               // true, so cleanup errors never block shutdown.
               logger.warn("Failed to detect shutdown type or perform cleanup", e);
            }
            return true; // Allow shutdown to proceed
         }

         @Override
         public void postShutdown(IWorkbench workbench) {
            // No action needed after shutdown
         }
      });
      // These three flags are set before super.start and before the test hook runs.
      System.setProperty(EnvironmentUtils.SOLNOTIX_DESKTOP_COVERITY_TEAM_VIEW.getId(), "false");
      System.setProperty(EnvironmentUtils.SOLNOTIX_DESKTOP_ENABLE_COVERITY_FILTER.getId(), "false");
      System.setProperty(EnvironmentUtils.SOLNOTIX_ENABLE_DIRECT_GUIDANCE.getId(), "false");
      bundleContext = context;
      super.start(context);

      // Invoke test activator if present on classpath
      invokeTestActivator();
   }
   /**
    * Loads the helper class by name and runs it synchronously on the thread running start. When
    * the class is absent, the exception is swallowed and start completes normally. Exceptions
    * thrown by run itself are not caught and leave start.
    */
   private void invokeTestActivator() {
      try {
         Class<? extends Runnable> testActivatorClass = (Class<? extends Runnable>) Class.forName("com.solnotix.eclipse.test.helper.test.TestActivator");
         Runnable testActivator = testActivatorClass.newInstance();
         testActivator.run();
      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
         // Test classes not available on classpath
      }
   }

   /**
    * Returns null if start has not yet run.
    */
   public BundleContext getBundleContext(){
      return bundleContext;
   }
}
