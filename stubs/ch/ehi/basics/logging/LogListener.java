// Stand-in for the ehibasics library (stubs/): written for this project from its callers, not the library.
package ch.ehi.basics.logging;

/**
 * Receives the events of EhiLogger.
 */
public interface LogListener { void logEvent(LogEvent event); }
