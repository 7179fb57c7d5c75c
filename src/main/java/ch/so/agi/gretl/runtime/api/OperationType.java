package ch.so.agi.gretl.runtime.api;

import java.util.List;
import java.util.function.Supplier;

/**
 * Describes an operation: its names, inputs, outputs and the factories for builder and handler.
 */
public record OperationType<C, R>(String id, String symbol, String description, Class<C> configType, Class<R> resultType, Supplier<ConfigBuilder<C>> builderFactory, Supplier<OperationHandler<C, R>> handlerFactory, List<InputField<C, ?>> inputs, List<OutputField<R, ?>> outputs, String example) {}
