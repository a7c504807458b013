/*
 * Stand-in for org.eclipse.lsp4e (not served by Maven Central): the part of lsp4e's own work that
 * the plug-in's language-server contribution needs. When a file opens in an editor and its content
 * type is of a kind a contentTypeMapping names, and the mapping's enabledWhen expression holds for
 * the file, the mapped server's class is created and started; servers are singletons, so one
 * instance serves every file while its process runs (a server whose process did not start or has
 * ended is created anew at the next file). Every server is stopped when the workbench closes. No
 * language-server protocol is spoken.
 */
package org.eclipse.lsp4e.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.expressions.AndExpression;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the language servers of the files opened in editors, and stops them with the workbench.
 */
public class LanguageServers implements IStartup {
    private static final String EXTENSION_POINT = "org.eclipse.lsp4e.languageServer";
    private static final ILog log = Platform.getLog(LanguageServers.class);

    /** The running (or last created) instance of each server, by server id. */
    private final Map<String, ProcessStreamConnectionProvider> servers = new HashMap<>();

    private final IPartListener2 editorListener = new IPartListener2() {
        @Override
        public void partOpened(IWorkbenchPartReference partRef) {
            if (partRef.getPart(false) instanceof IEditorPart editor) {
                IFile file = editor.getEditorInput().getAdapter(IFile.class);
                if (file != null) {
                    Job.create("Starting language servers", monitor -> {
                        connect(file);
                    }).schedule();
                }
            }
        }
    };

    @Override
    public void earlyStartup() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().asyncExec(() -> {
            for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
                window.getPartService().addPartListener(editorListener);
            }
            workbench.addWindowListener(new IWindowListener() {
                @Override
                public void windowOpened(IWorkbenchWindow window) {
                    window.getPartService().addPartListener(editorListener);
                }

                @Override
                public void windowActivated(IWorkbenchWindow window) {
                }

                @Override
                public void windowDeactivated(IWorkbenchWindow window) {
                }

                @Override
                public void windowClosed(IWorkbenchWindow window) {
                }
            });
            workbench.addWorkbenchListener(new IWorkbenchListener() {
                @Override
                public boolean preShutdown(IWorkbench closing, boolean forced) {
                    stopAll();
                    return true;
                }

                @Override
                public void postShutdown(IWorkbench closing) {
                }
            });
        });
    }

    /** Starts each server a mapping of the file's content types enables for it. */
    private synchronized void connect(IFile file) {
        List<IConfigurationElement> serverElements = new ArrayList<>();
        List<IConfigurationElement> mappings = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            ("server".equals(element.getName()) ? serverElements : mappings).add(element);
        }
        IContentType[] fileTypes = Platform.getContentTypeManager().findContentTypesFor(file.getName());
        for (IConfigurationElement mapping : mappings) {
            IContentType mapped = Platform.getContentTypeManager().getContentType(mapping.getAttribute("contentType"));
            if (mapped == null || !isKindOf(fileTypes, mapped) || !isEnabled(mapping, file)) {
                continue;
            }
            String id = mapping.getAttribute("id");
            // Each server id keeps one instance for the whole workbench, whatever its singleton
            // attribute says; in lsp4e only a server marked singleton is shared this way, and any
            // other gets one instance per project.
            ProcessStreamConnectionProvider running = servers.get(id);
            if (running != null && running.isRunning()) {
                continue;
            }
            for (IConfigurationElement server : serverElements) {
                if (id.equals(server.getAttribute("id"))) {
                    start(id, server, running);
                }
            }
        }
    }

    private void start(String id, IConfigurationElement server, ProcessStreamConnectionProvider previous) {
        if (previous != null) {
            previous.stop();
        }
        try {
            ProcessStreamConnectionProvider provider = (ProcessStreamConnectionProvider) server.createExecutableExtension("class");
            servers.put(id, provider);
            provider.start();
        } catch (CoreException | IOException | RuntimeException e) {
            log.error("Cannot start the language server " + id, e);
        }
    }

    private static boolean isKindOf(IContentType[] fileTypes, IContentType mapped) {
        for (IContentType type : fileTypes) {
            if (type.isKindOf(mapped)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the mapping's enabledWhen expression (all its children) holds for the file; true without one. */
    private static boolean isEnabled(IConfigurationElement mapping, IFile file) {
        IConfigurationElement[] enabledWhen = mapping.getChildren("enabledWhen");
        if (enabledWhen.length == 0) {
            return true;
        }
        try {
            AndExpression expression = new AndExpression();
            for (IConfigurationElement child : enabledWhen[0].getChildren()) {
                expression.add(ExpressionConverter.getDefault().perform(child));
            }
            EvaluationContext context = new EvaluationContext(null, file);
            context.setAllowPluginActivation(true);
            return expression.evaluate(context) == EvaluationResult.TRUE;
        } catch (CoreException e) {
            log.error("Cannot evaluate the enablement of " + mapping.getAttribute("id"), e);
            return false;
        }
    }

    private synchronized void stopAll() {
        servers.values().forEach(ProcessStreamConnectionProvider::stop);
        servers.clear();
    }
}
