package ch.so.agi.gretl.runtime.api;

import java.nio.file.Path;
import java.util.Locale;

/**
 * What the runtime gives a running operation: cancellation, locale, work files, diagnostics and log.
 */
public interface OperationContext { CancellationToken cancellation(); Locale locale(); Path workPath(String name); void report(Diagnostic diagnostic); OperationLogger log(); }
