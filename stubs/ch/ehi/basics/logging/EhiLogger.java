// Stand-in for the ehibasics library (stubs/): written for this project from its callers, not the library.
package ch.ehi.basics.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide logger; logEvent hands an event to every listener.
 */
public final class EhiLogger { private static final EhiLogger INSTANCE=new EhiLogger(); private final List<LogListener> listeners=new CopyOnWriteArrayList<>(); private EhiLogger() {} public static EhiLogger getInstance(){return INSTANCE;} public void addListener(LogListener listener){listeners.add(listener);} public void removeListener(LogListener listener){listeners.remove(listener);} public void logEvent(LogEvent event){for(LogListener l:listeners)l.logEvent(event);} }
