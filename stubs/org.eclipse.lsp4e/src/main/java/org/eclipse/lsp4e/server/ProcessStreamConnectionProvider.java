package org.eclipse.lsp4e.server;

public abstract class ProcessStreamConnectionProvider {
}
