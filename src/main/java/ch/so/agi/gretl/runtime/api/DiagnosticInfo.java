package ch.so.agi.gretl.runtime.api;

import java.util.List;
import java.util.Optional;

/**
 * The diagnostic of a failure: its code and, where known, input, phase, artifacts and a hint.
 */
public record DiagnosticInfo(String code, Optional<String> input, Optional<String> phase, List<DiagnosticArtifact> artifacts, Optional<String> hint) {}
