package ch.so.agi.gretl.runtime.api;

import java.nio.file.Path;

/**
 * A file attached to a diagnostic; sensitive files are not to be published.
 */
public record DiagnosticArtifact(String name, Path path, String mediaType, boolean sensitive) {}
