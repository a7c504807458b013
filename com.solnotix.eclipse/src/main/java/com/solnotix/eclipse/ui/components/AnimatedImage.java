package com.solnotix.eclipse.ui.components;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.util.ControlUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Bundle;

/**
 * Displays an animated GIF for the passed in file path.
 *
 */
public class AnimatedImage extends Canvas {

    /**
     * Shared by every instance; used both on the UI thread and inside the animation callback.
     */
    private static final CSLogger logger = Logger.getLogger(AnimatedImage.class.getName());
    private final ImageLoader loader;
    /**
     * Written only inside the UI-thread callback, but read from test accessors on other threads,
     * so it is kept atomic.
     */
    private final AtomicInteger frameNumber;

    private final int scaledWidth;
    private final int scaledHeight;

    private final Canvas thisCanvas = this;

    /**
     * Draws into the first-frame image that the paint listener shows; it stays null if loading
     * failed, and the dispose listener is then never registered.
     */
    private GC gc;
    private final ScheduledExecutorService executorService;
    private ScheduledFuture<?> animationTask = null;
    /**
     * Runs on the executor thread and does no drawing itself; all SWT work is handed to the
     * display thread through asyncExec.
     */
    private Runnable animationRunnable = new Runnable() {
        public void run() {
            final boolean isInterrupted = Thread.currentThread().isInterrupted();
            if (isInterrupted) {
                return;
            }
            // Calls queued by asyncExec may run after the widget is disposed, so the callback
            // checks disposal before it touches the GC or the loader.
            getDisplay().asyncExec(() -> {
                // This isDisposed check prevents the NPE thrown when the widget has already
                // been disposed.
                if (thisCanvas.isDisposed()) {
                    stop();
                    return;
                }

                // Kept outside the try so the finally block can free each frame image right after
                // it is drawn into the GC, whether or not drawing succeeded.
                Image frameImage = null;
                try {
                    // Increase the frame number until the last frame; then loop back from frame 0.
                    frameNumber.set(frameNumber.get() == loader.data.length - 1 ? 0 : frameNumber.get() + 1);

                    // Extract and scale data
                    final ImageData nextFrameData = loader.data[frameNumber.get()].scaledTo(scaledWidth,
                            scaledHeight);

                    // Create an image for the current frame
                    nextFrameData.disposalMethod = SWT.DM_FILL_NONE;
                    // The frame is drawn into the backing image instead of onto the canvas, so
                    // each new frame overwrites the one before it.
                    frameImage = new Image(getDisplay(), nextFrameData);

                    // Draw the frame image
                    gc.drawImage(frameImage, nextFrameData.x, nextFrameData.y);
                    // Triggers the paint listener, which copies the updated backing image onto the
                    // canvas.
                    thisCanvas.redraw();
                } catch (Exception e) {
                    // Any failure ends the animation through stop(); the message only differs by
                    // whether disposal is the likely cause.
                    if (thisCanvas.isDisposed()) {
                        logger.warn("Exception thrown while attempting to draw frame " + frameNumber.get()
                                + ". The Canvas was likely disposed during execution of this thread.", e); // $NON-NLS-1$
                    } else {
                        logger.warn(
                                "Exception thrown while attempting to draw frame " + frameNumber.get(), e); // $NON-NLS-1$
                    }
                    stop();
                } finally {
                    if (frameImage != null) {
                        frameImage.dispose();
                    }
                }
            });
        }
    };

    /**
     * Create a animated image from the passed in file path.
     *
     * The getFilePath Supplier type is used instead of a String type
     * so that the file path can be looked up again on theme changes.
     */
    public AnimatedImage(final Composite parent, final int style, final int width,
                         final int height, final Supplier<String> getFilePath) {
        // DOUBLE_BUFFERED is always added to the caller's style, so each redraw shows the whole
        // frame instead of a partly painted one.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        scaledWidth = width;
        scaledHeight = height;
        frameNumber = new AtomicInteger(0);
        // A single thread keeps frame ticks in order; it is shut down in the dispose listener.
        executorService = Executors.newSingleThreadScheduledExecutor();

        // Create the image loader regardless
        loader = new ImageLoader();

        // The supplier is read here and again on each theme change, so a new path can be picked up
        // later.
        final String filepath = getFilePath.get();
        try {
            final Bundle bundle = Platform.getBundle("com.solnotix.core");
            // Throws NullPointerException instead of IOException when the bundle or the entry is
            // missing, so the catch below does not handle that case.
            final InputStream stream = bundle.getEntry(filepath).openStream();
            loader.load(stream);
            // Only frame 0 becomes a persistent image; later frames are drawn into it through gc.
            final Image image = new Image(this.getDisplay(), loader.data[0].scaledTo(width, height));
            this.gc = new GC(image);
            this.addPaintListener(e -> e.gc.drawImage(image, 0, 0));

            // Started before the theme listener is added; the first tick runs straight away, with
            // no initial delay.
            start();
            final ThemeUtils.IThemeChangeListener themeChangeListener = new ThemeUtils.IThemeChangeListener() {
                @Override
                public void onThemeChange() {
                    final String newFilepath = getFilePath.get();
                    try {
                        final InputStream stream = bundle.getEntry(newFilepath).openStream();
                        // Replaces loader.data in place; the next tick reads the new frames at
                        // their scaled size, but the period stays at the old delayTime.
                        loader.load(stream);
                    } catch (final IOException e) {
                        logger.error(
                                "IOException while attempting to update AnimatedImage on theme change. "
                                        + "The most likly reason is that the file could not be found. "
                                        + "gifFilePath: " + newFilepath, // $NON-NLS-1$
                                e);
                    }
                }
            };
            ThemeUtils.addListener(themeChangeListener);
            // Teardown order: cancel the task, stop the thread, then free the image and GC that
            // any queued callback would draw into.
            this.addDisposeListener(e -> {
                stop();
                executorService.shutdownNow();
                image.dispose();
                // Ensure the GC instance is disposed no matter what animation
                // frame we're on.
                gc.dispose();
                ThemeUtils.removeListener(themeChangeListener);
            });
        } catch (final IOException e) {
            // Catch logged as error and not exception instead with the likely context
            // issue of filepath not found in the system. If there are other reason for
            // this exception to be thrown, we should updated this catch block to verify
            // and log that specific exception.
            logger.error(
                    "IOException while attempting to create AnimatedImage. "
                            + "The most likely reason is that the file could not be found. "
                            + "gifFilePath: " + filepath, // $NON-NLS-1$
                    e);
        }
    }

    /**
     * Start the animated image.
     */
    public void start() {
        // Animate the image only if it's not currently on animation.
        if (animationTask == null) {
            // GIF delayTime is in hundredths of a second, so 10 becomes 100 ms. A delay of 0 gives
            // a period of 0, which scheduleAtFixedRate rejects.
            animationTask = executorService.scheduleAtFixedRate(animationRunnable, 0,
                    loader.data[0].delayTime * 10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stop the animated image.
     */
    public void stop() {
        if (animationTask != null) {
            // cancel(false) lets a tick that is already running finish; that tick only queues work
            // for the UI thread.
            animationTask.cancel(false);
            animationTask = null;
        }
    }

    /**
     * Show the animated image.
     */
    public void show() {
        // Hiding also stops the timer, so a collapsed control uses no executor time.
        ControlUtils.setControlCollapsed(this, false);
        start();
    }

    /**
     * Hide the animated image.
     */
    public void hide() {
        ControlUtils.setControlCollapsed(this, true);
        stop();
    }

    /**
     * Returns a test accessor instance for this AnimatedImage instance.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    // visible for testing
    public class TestAccessor {
        public boolean isAnimating() {
            return animationTask != null;
        }

        public ScheduledFuture<?> getAnimationTask() {
            return animationTask;
        }

        public ScheduledExecutorService getExecutorService() {
            return executorService;
        }

        public int getFrameNumber() {
            return frameNumber.get();
        }

        public int getFrameCount() {
            return loader.data.length;
        }

        /**
         * Stops the periodic task and then runs exactly one tick; the returned Future completes
         * once the UI work has been queued, not once it has run.
         */
        public Future<?> animateSingleFrame() {
            stop();
            return executorService.submit(animationRunnable);
        }
    }
}
