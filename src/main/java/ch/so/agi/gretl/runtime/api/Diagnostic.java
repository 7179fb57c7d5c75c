package ch.so.agi.gretl.runtime.api;

import java.util.List;
import java.util.Map;

/**
 * A finding an operation reports to the runtime, with the files that explain it.
 */
public record Diagnostic(DiagnosticSeverity severity, String code, String message, Map<String, String> attributes, List<DiagnosticArtifact> artifacts) {}
