package ch.so.agi.gretl.runtime.api;

/**
 * Severity of a diagnostic.
 */
public enum DiagnosticSeverity { INFO, ERROR }
