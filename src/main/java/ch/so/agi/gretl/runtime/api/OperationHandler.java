package ch.so.agi.gretl.runtime.api;

/**
 * Runs an operation once for a built configuration.
 */
public interface OperationHandler<C, R> { R execute(C config, OperationContext context) throws Exception; }
