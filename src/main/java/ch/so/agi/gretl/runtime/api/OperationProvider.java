package ch.so.agi.gretl.runtime.api;

import java.util.Collection;

/**
 * A plug-in, found by ServiceLoader, that offers operation types to the runtime.
 */
public interface OperationProvider { Collection<OperationType<?, ?>> operations(); }
