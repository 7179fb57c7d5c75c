package ch.so.agi.gretl.runtime.api;

/**
 * Throws once the runtime has asked the operation to stop.
 */
public interface CancellationToken { void throwIfCancellationRequested(); }
