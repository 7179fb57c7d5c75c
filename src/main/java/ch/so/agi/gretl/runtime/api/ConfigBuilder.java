package ch.so.agi.gretl.runtime.api;

/**
 * Collects an operation's inputs and builds its configuration.
 */
public interface ConfigBuilder<C> { C build(); }
