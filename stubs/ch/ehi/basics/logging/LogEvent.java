// Stand-in for the ehibasics library (stubs/): written for this project from its callers, not the library.
package ch.ehi.basics.logging;

/**
 * A logged event; its kind is ERROR for an error, ADAPTION for a warning.
 */
public interface LogEvent { int ERROR=1, ADAPTION=2; String getEventMsg(); int getEventKind(); Object getOrigin(); Throwable getException(); }
