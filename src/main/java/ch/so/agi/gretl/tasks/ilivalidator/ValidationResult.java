/*
 * Successful validation output: validated file, report path and a non-negative warning count.
 */
package ch.so.agi.gretl.tasks.ilivalidator;

import java.nio.file.Path;
import java.util.Objects;

public record ValidationResult(Path file,Path reportFile,long warnings){public ValidationResult{Objects.requireNonNull(file,"file");Objects.requireNonNull(reportFile,"reportFile");if(warnings<0)throw new IllegalArgumentException("warnings must not be negative");}}
