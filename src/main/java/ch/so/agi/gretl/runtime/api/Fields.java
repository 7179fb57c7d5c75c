package ch.so.agi.gretl.runtime.api;

import java.util.function.Function;

/**
 * Factory methods for field descriptions.
 */
public final class Fields { private Fields() {} public static <R, V> OutputField<R, V> output(String name, String type, String description, boolean optional, Function<R, V> getter){return new OutputField<>(name, type, description, optional, getter);} }
