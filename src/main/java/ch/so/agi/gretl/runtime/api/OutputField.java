package ch.so.agi.gretl.runtime.api;

import java.util.function.Function;

/**
 * One named output, read from the result by its getter.
 */
public record OutputField<R, V>(String name, String type, String description, boolean optional, Function<R, V> getter) {}
