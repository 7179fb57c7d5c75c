/*
 * Loads operation types from every ServiceLoader-registered provider and runs one, either from
 * code through run or from the command line through main. run takes a fresh builder and parses and
 * sets each raw input through the field of the same name. It then builds the config, executes a
 * fresh handler with the context, and reads every declared output off the result in declaration
 * order. types rescans the providers on each call, so find and the usage listing each scan again.
 */
package ch.so.agi.gretl.runtime;

import ch.so.agi.gretl.runtime.api.CancellationToken;
import ch.so.agi.gretl.runtime.api.ConfigBuilder;
import ch.so.agi.gretl.runtime.api.Diagnostic;
import ch.so.agi.gretl.runtime.api.DiagnosticCarrier;
import ch.so.agi.gretl.runtime.api.InputField;
import ch.so.agi.gretl.runtime.api.OperationContext;
import ch.so.agi.gretl.runtime.api.OperationLogger;
import ch.so.agi.gretl.runtime.api.OperationProvider;
import ch.so.agi.gretl.runtime.api.OperationType;
import ch.so.agi.gretl.runtime.api.OutputField;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Consumer;

/**
 * Starts one registered operation: TaskRunner Symbol name=value... Exits 0 with its outputs, 1 when
 * it fails with a diagnostic, 2 on an unknown type or a wrong input.
 */
public final class TaskRunner {
 /**
  * The context handed to a handler; workPath resolves names in workDir.
  */
 public record Context(Locale locale, Path workDir, CancellationToken cancellation, OperationLogger log, Consumer<Diagnostic> diagnostics) implements OperationContext { public Path workPath(String name){return workDir.resolve(name);} public void report(Diagnostic diagnostic){diagnostics.accept(diagnostic);} }
 private TaskRunner() {}
 /**
  * Applies each input through the field of that name, builds, runs and returns the outputs by name.
  */
 public static <C, R> Map<String, Object> run(OperationType<C, R> type, Map<String, ?> inputs, OperationContext context) throws Exception { ConfigBuilder<C> builder=type.builderFactory().get(); for(Map.Entry<String, ?> e:inputs.entrySet()){InputField<C, ?> field=type.inputs().stream().filter(f->f.name().equals(e.getKey())).findFirst().orElseThrow(()->new IllegalArgumentException("Unknown input "+e.getKey()+" for "+type.symbol())); field.apply(builder,e.getValue());} R result=type.handlerFactory().get().execute(builder.build(),context); Map<String, Object> outputs=new LinkedHashMap<>(); for(OutputField<R, ?> o:type.outputs())outputs.put(o.name(),o.getter().apply(result)); return outputs; }
 /**
  * Every operation type that the registered providers offer.
  */
 public static List<OperationType<?, ?>> types(){List<OperationType<?, ?>> types=new ArrayList<>(); ServiceLoader.load(OperationProvider.class).forEach(p->types.addAll(p.operations())); return types;}
 /**
  * The type whose symbol or id is name, or null.
  */
 public static OperationType<?, ?> find(String name){return types().stream().filter(t->t.symbol().equals(name)||t.id().equals(name)).findFirst().orElse(null);}
 // Prints through the streams as they are at start, so output the task takes over still shows.
 public static void main(String[] args) throws Exception { PrintStream out=System.out, err=System.err; OperationType<?, ?> type=args.length==0?null:find(args[0]);
  // An absent or unknown type prints each registered type's symbol, description and example, then
  // exits with 2.
  if(type==null){out.println("Usage: TaskRunner <type> name=value...");for(OperationType<?, ?> t:types())out.println(t.symbol()+": "+t.description()+"\n"+t.example());System.exit(2);}
  // Arguments split at the first = only, so a=b=c sets a to b=c; an argument without = gives an
  // empty value, and a repeated name keeps its last value.
  Map<String, String> inputs=new LinkedHashMap<>(); for(int i=1;i<args.length;i++){String[] pair=args[i].split("=",2);inputs.put(pair[0],pair.length>1?pair[1]:"");}
  // Work files go under build/<id> below the current folder; the token never cancels, log entries
  // go to stderr, and diagnostics go to stdout listing only their artifacts' paths.
  Context context=new Context(Locale.getDefault(),Path.of("build",type.id()),()->{},(level,event,message,fields,error)->err.println(level+" "+event+" "+message+" "+fields),d->out.println(d.severity()+" "+d.code()+" "+d.message()+" "+d.attributes()+" "+d.artifacts().stream().map(a->a.path()).toList()));
  // A failure that carries a diagnostic exits 1 even if it is also an IllegalArgumentException,
  // since that check comes first; any other exception propagates out of main.
  try{run(type,inputs,context).forEach((name,value)->out.println(name+"="+value));System.exit(0);}
  catch(Exception e){if(e instanceof DiagnosticCarrier carrier){err.println(carrier.diagnostic().code()+": "+e.getMessage());System.exit(1);} if(e instanceof IllegalArgumentException){err.println(e.getMessage());System.exit(2);} throw e;}}
}
