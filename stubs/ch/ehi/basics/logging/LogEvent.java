// Stand-in for the ehibasics library (stubs/): written for this project from its callers, not the library.
package ch.ehi.basics.logging;

/**
 * A logged event; kind 7 is an error, 6 a warning.
 */
public interface LogEvent { String getEventMsg(); int getEventKind(); Object getOrigin(); Throwable getException(); }
