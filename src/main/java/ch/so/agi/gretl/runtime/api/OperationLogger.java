package ch.so.agi.gretl.runtime.api;

import java.util.Map;

/**
 * Structured log of an operation; error may be null.
 */
public interface OperationLogger { void log(LogLevel level, String event, String message, Map<String, String> fields, Throwable error); }
