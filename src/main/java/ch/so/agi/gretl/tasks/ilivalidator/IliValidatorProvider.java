/*
 * Offers the INTERLIS validator as the single operation of this provider.
 */
package ch.so.agi.gretl.tasks.ilivalidator;

import ch.so.agi.gretl.runtime.api.OperationProvider;
import ch.so.agi.gretl.runtime.api.OperationType;

import java.util.Collection;
import java.util.List;

public final class IliValidatorProvider implements OperationProvider { public Collection<OperationType<?, ?>> operations(){return List.of(IliValidatorOperation.type());}}
