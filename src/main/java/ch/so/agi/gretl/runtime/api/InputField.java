package ch.so.agi.gretl.runtime.api;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * One named input; apply parses a raw value and sets it on the builder.
 */
public record InputField<C, V>(String name, String type, String description, boolean required, Optional<V> defaultValue, List<String> aliases, String example, Function<Object, V> parser, BiConsumer<ConfigBuilder<C>, V> setter) { public void apply(ConfigBuilder<C> builder, Object raw){setter.accept(builder, parser.apply(raw));} }
