// Stand-in for the iox-ili library (stubs/): written for this project from its callers, not the library.
package ch.interlis.iox_j.logging;

import ch.ehi.basics.logging.LogEvent;

/**
 * A validation event, with the TID of the object it is about or null.
 */
public class LogEventImpl implements LogEvent { private final int kind; private final String message; private final Object origin; private final Throwable exception; private final String tid; public LogEventImpl(int kind, String message, Object origin, Throwable exception, String tid){this.kind=kind;this.message=message;this.origin=origin;this.exception=exception;this.tid=tid;} public String getEventMsg(){return message;} public int getEventKind(){return kind;} public Object getOrigin(){return origin;} public Throwable getException(){return exception;} public String getSourceObjectXtfId(){return tid;} }
