package ch.so.agi.gretl.runtime.api;

/**
 * Level of a log entry.
 */
public enum LogLevel { INFO, WARN }
