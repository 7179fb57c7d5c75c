/*
 * Validates an INTERLIS transfer file against a local model directory and exposes that as a GRETL
 * operation type. Input fields parse raw values into normalized paths and fill a builder, whose
 * request goes to the handler. The handler checks the inputs and runs the validator while
 * capturing logger events and console output. It then writes a text report into the work area and
 * either returns the file, report and warning count or throws a task exception with error and
 * warning counts. Plugin functions are collected per run from a system property or the service
 * loader.
 */
package ch.so.agi.gretl.tasks.ilivalidator;

import ch.ehi.basics.logging.EhiLogger;
import ch.ehi.basics.logging.LogEvent;
import ch.ehi.basics.logging.LogListener;
import ch.ehi.basics.settings.Settings;
import ch.interlis.iox_j.logging.LogEventImpl;
import ch.interlis.iox_j.plugins.IoxPlugin;
import ch.interlis.iox_j.validator.InterlisFunction;
import ch.so.agi.gretl.i18n.Messages;
import ch.so.agi.gretl.runtime.api.ConfigBuilder;
import ch.so.agi.gretl.runtime.api.Diagnostic;
import ch.so.agi.gretl.runtime.api.DiagnosticArtifact;
import ch.so.agi.gretl.runtime.api.DiagnosticSeverity;
import ch.so.agi.gretl.runtime.api.Fields;
import ch.so.agi.gretl.runtime.api.InputField;
import ch.so.agi.gretl.runtime.api.LogLevel;
import ch.so.agi.gretl.runtime.api.OperationContext;
import ch.so.agi.gretl.runtime.api.OperationHandler;
import ch.so.agi.gretl.runtime.api.OperationType;
import ch.so.agi.gretl.runtime.api.OutputField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.interlis2.validator.Validator;

/**
 * Holds only static members; ID and SYMBOL identify the operation, and the private constructor
 * blocks instantiation.
 */
public final class IliValidatorOperation { public static final String ID = "gretl.ilivalidator"; public static final String SYMBOL = "IliValidator";
 /**
  * dataFile and modelDirectory are required and validationConfig is optional. Each parses through
  * path and casts the builder to IliValidatorBuilder, so the type only works with the builder
  * IliValidatorBuilder::new supplies. The outputs read directly from ValidationResult.
  */
 private IliValidatorOperation() {} public static OperationType<IliValidatorRequest, ValidationResult> type() { InputField<IliValidatorRequest, Path> dataFile = new InputField<>( "dataFile", "path", "Existing INTERLIS XTF transfer file", true, Optional.empty(), List.of(), "dataFile = file('data.xtf')", IliValidatorOperation::path, (b, v) -> ((IliValidatorBuilder) b).setDataFile(v)); InputField<IliValidatorRequest, Path> models = new InputField<>( "modelDirectory", "path", "Complete local model directory", true, Optional.empty(), List.of(), "modelDirectory = file('models')", IliValidatorOperation::path, (b, v) -> ((IliValidatorBuilder) b).setModelDirectory(v)); InputField<IliValidatorRequest, Path> config = new InputField<>( "validationConfig", "path", "Optional local validation configuration", false, Optional.empty(), List.of(), "validationConfig = file('validation.toml')", IliValidatorOperation::path, (b, v) -> ((IliValidatorBuilder) b).setValidationConfig(v)); OutputField<ValidationResult, Path> file = Fields.output("file", "path", "Validated input file", false, ValidationResult::file); OutputField<ValidationResult, Path> reportFile = Fields.output("reportFile", "path", "Protected validation report", false, ValidationResult::reportFile); OutputField<ValidationResult, Long> warnings = Fields.output("warnings", "integer", "Number of distinctly recorded warnings", false, ValidationResult::warnings); return new OperationType<>(ID, SYMBOL, "Validate INTERLIS XTF with local models", IliValidatorRequest.class, ValidationResult.class, IliValidatorBuilder::new, IliValidatorHandler::new, List.of(dataFile, models, config), List.of(file, reportFile, warnings), "task('validate', IliValidator) {\n    dataFile = file('data.xtf')\n    modelDirectory = file('models')\n}\n");}
 /**
  * Accepts a Path or any text and returns it normalized, so "models/../data.xtf" becomes
  * "data.xtf"; other types and blank text such as "  " throw IllegalArgumentException. Existence
  * is checked later by the handler.
  */
 private static Path path(Object raw) {Path path; if(raw instanceof Path direct)path=direct; else if(raw instanceof CharSequence text)path=Path.of(text.toString()); else throw new IllegalArgumentException("Path must be a Path or text"); if(path.toString().isBlank())throw new IllegalArgumentException("Path must not be blank"); return path.normalize();}
 /**
  * A null validationConfig means no configuration file is passed to the validator.
  */
 public record IliValidatorRequest(Path dataFile,Path modelDirectory,Path validationConfig){public IliValidatorRequest{Objects.requireNonNull(dataFile,"dataFile");Objects.requireNonNull(modelDirectory,"modelDirectory");}}
 /**
  * build rejects a missing path with an IllegalArgumentException naming the field, before the
  * record's own null checks are reached.
  */
 public static final class IliValidatorBuilder implements ConfigBuilder<IliValidatorRequest>{private Path dataFile;private Path modelDirectory;private Path validationConfig;public void setDataFile(Path value){dataFile=value;}public void setModelDirectory(Path value){modelDirectory=value;}public void setValidationConfig(Path value){validationConfig=value;}@Override public IliValidatorRequest build(){if(dataFile==null)throw new IllegalArgumentException("dataFile is missing");if(modelDirectory==null)throw new IllegalArgumentException("modelDirectory is missing");return new IliValidatorRequest(dataFile,modelDirectory,validationConfig);}}
 private static String msg(OperationContext context,String key,Object...args){return Messages.format(context.locale(),key,args);}
 /**
  * The order of steps below matters because the global output streams and the shared logger are
  * swapped for the duration of a run.
  */
 static final class IliValidatorHandler implements OperationHandler<IliValidatorRequest,ValidationResult>{
  /**
   * Cancellation is checked only here, before any work. Paths resolve against the working
   * directory, and prepare failures carry zero counts and no report because nothing has run yet.
   */
  @Override public ValidationResult execute(IliValidatorRequest request, OperationContext context) throws Exception { context.cancellation().throwIfCancellationRequested(); Path data=request.dataFile().toAbsolutePath().normalize(), models=request.modelDirectory().toAbsolutePath().normalize(); if(!Files.isRegularFile(data)) throw new IliValidatorTaskException("DATA_FILE_NOT_FOUND",msg(context,"task.ili.dataNotFound"),"prepare",0,0,Optional.empty(),null); if(!Files.isDirectory(models)) throw new IliValidatorTaskException("MODEL_DIRECTORY_NOT_FOUND",msg(context,"task.ili.modelsNotFound"),"prepare",0,0,Optional.empty(),null); if(request.validationConfig()!=null && !Files.isRegularFile(request.validationConfig().toAbsolutePath().normalize())) throw new IliValidatorTaskException("CONFIG_NOT_FOUND",msg(context,"task.ili.configNotFound"),"prepare",0,0,Optional.empty(),null);
   // Only the given model directory is set as the model search path, and the configuration file is
   // added only when one was given.
   Path report=context.workPath("validation-report.txt"); Settings settings=new Settings(); settings.setValue("org.interlis2.validator.ilidirs",models.toString()); settings.setValue("org.interlis2.validator.disablestdlogger","true"); if(request.validationConfig()!=null) settings.setValue("org.interlis2.validator.configfile",request.validationConfig().toAbsolutePath().normalize().toString());
   // Registers the capturing listener and redirects System.out and System.err into one buffer, so
   // any text printed during the run ends up in the report; the finally block below undoes both.
   ValidationListener listener=new ValidationListener(); EhiLogger logger=EhiLogger.getInstance(); logger.addListener(listener); ByteArrayOutputStream console=new ByteArrayOutputStream(); PrintStream originalOut=System.out, originalErr=System.err; System.setOut(new PrintStream(console,true,StandardCharsets.UTF_8)); System.setErr(new PrintStream(console,true,StandardCharsets.UTF_8));
   // Plugin loading runs inside the try, so a bad plugin list is reported like an engine failure.
   // The not-implemented check throws an IllegalArgumentException that this catch also handles.
   // The catch adds a synthetic ERROR event, so errors is at least 1. It then writes the report
   // and attaches it to an ERROR diagnostic before rethrowing.
   boolean valid; try { settings.setTransientObject("ch.interlis.iox_j.validator.customFunctions",selectedFunctions()); valid=Validator.runValidation(data.toString(),settings); if(listener.events().stream().anyMatch(e->e.message().contains("Function") && e.message().contains("is not yet implemented"))) throw new IllegalArgumentException("Required INTERLIS function has no implementation; see validation report");} catch(RuntimeException e){listener.addSynthetic(e); writeReport(report,listener,data,models,console.toString(StandardCharsets.UTF_8)); DiagnosticArtifact artifact=artifact(report); context.report(new Diagnostic(DiagnosticSeverity.ERROR,"VALIDATION_ENGINE_FAILED",msg(context,"task.ili.engineFailed"),Map.of("errors",Integer.toString(listener.errors()),"warnings",Long.toString(listener.warnings())),List.of(artifact))); throw new IliValidatorTaskException("VALIDATION_ENGINE_FAILED",msg(context,"task.ili.engineFailed"),"validation",listener.errors(),listener.warnings(),Optional.of(report),e);} finally { System.setOut(originalOut); System.setErr(originalErr); logger.removeListener(listener);}
   // On the normal path the report is written once, after the streams are restored, creating or
   // truncating the file. Each event becomes one tab-separated line with newlines flattened,
   // followed by the console lines. Only the file names of data and models are recorded. An I/O
   // failure becomes REPORT_WRITE_FAILED with the counts so far.
   try { writeReport(report,listener,data,models,console.toString(StandardCharsets.UTF_8)); } catch(IOException e) { throw new IliValidatorTaskException("REPORT_WRITE_FAILED",msg(context,"task.ili.reportWriteFailed"),"report",listener.errors(),listener.warnings(),Optional.of(report),e); }
   // A false result logs a warning, reports an ERROR diagnostic with the report and throws
   // VALIDATION_FAILED without a cause; 3 ERROR events and 1 ADAPTION event give errors=3,
   // warnings=1.
   DiagnosticArtifact artifact=artifact(report); if(!valid){context.log().log(LogLevel.WARN,"gretl.ilivalidator.failed",msg(context,"task.ili.failed"),Map.of("ilivalidator.errors",Integer.toString(listener.errors()),"ilivalidator.warnings",Long.toString(listener.warnings())),null); context.report(new Diagnostic(DiagnosticSeverity.ERROR,"VALIDATION_FAILED",msg(context,"task.ili.invalid"),Map.of("errors",Integer.toString(listener.errors()),"warnings",Long.toString(listener.warnings())),List.of(artifact))); throw new IliValidatorTaskException("VALIDATION_FAILED",msg(context,"task.ili.invalid"),"validation",listener.errors(),listener.warnings(),Optional.of(report),null);}
   // Only a valid run reaches here; the result holds the absolute, normalized data path rather
   // than the raw request value.
   context.report(new Diagnostic(DiagnosticSeverity.INFO,"VALIDATION_REPORT",msg(context,"task.ili.report"),Map.of("warnings",Long.toString(listener.warnings())),List.of(artifact))); context.log().log(LogLevel.INFO,"gretl.ilivalidator.finished",msg(context,"task.ili.finished"),Map.of("ilivalidator.warnings",Long.toString(listener.warnings())),null); return new ValidationResult(data,report,listener.warnings()); }
  /**
   * Plugins come from the comma-separated system property when it is set, otherwise from the
   * service loader. Blank entries are skipped, so "a.B,,c.D" loads two classes, each needing an
   * accessible no-argument constructor. Only InterlisFunction plugins are kept, keyed by qualified
   * name in load order. A missing name, or the same name from two classes, throws.
   */
  private static Map<String,Class<?>> selectedFunctions(){ ArrayList<IoxPlugin> plugins=new ArrayList<>(); String selected=System.getProperty("ch.ehi.iox-ili.pluginClasses"); if(selected!=null){for(String name:selected.split(",",-1)) if(!name.isBlank()) try{plugins.add(Class.forName(name.strip(),true,IliValidatorOperation.class.getClassLoader()).asSubclass(IoxPlugin.class).getDeclaredConstructor().newInstance());}catch(ReflectiveOperationException|LinkageError e){throw new IllegalArgumentException("Cannot load selected IOX plugin "+name,e);}} else {try{ServiceLoader.load(IoxPlugin.class,IliValidatorOperation.class.getClassLoader()).forEach(plugins::add);}catch(ServiceConfigurationError|LinkageError e){throw new IllegalArgumentException("Cannot load selected IOX service: "+e.getMessage(),e);}} Map<String,Class<?>> functions=new LinkedHashMap<>(); for(IoxPlugin plugin:plugins)if(plugin instanceof InterlisFunction function){String name=function.getQualifiedIliName(); if(name==null||name.isBlank())throw new IllegalArgumentException("Selected IOX function has no qualified name: "+plugin.getClass().getName()); Class<?> previous=functions.putIfAbsent(name,plugin.getClass()); if(previous!=null)throw new IllegalArgumentException("Duplicate qualified INTERLIS function "+name+": "+previous.getName()+" and "+plugin.getClass().getName());} return Collections.unmodifiableMap(functions);}
  private static DiagnosticArtifact artifact(Path report){return new DiagnosticArtifact("validation-report",report,"text/plain",true);}
  // Owner-only permissions are best effort; file systems without POSIX support are skipped.
  private static void writeReport(Path report,ValidationListener listener,Path data,Path models,String consoleOutput)throws IOException{Files.createDirectories(report.getParent()); try(PrintWriter writer=new PrintWriter(Files.newBufferedWriter(report,StandardCharsets.UTF_8,StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING))){writer.println("GRETL INTERLIS validation report");writer.println("data="+data.getFileName());writer.println("models="+models.getFileName());writer.println("events="+listener.events().size());for(CapturedEvent e:listener.events())writer.println(e.kind()+"\t"+e.message().replace('\n',' ')+"\torigin="+e.origin()+(e.exception()==null?"":"\texception="+e.exception()));for(String line:consoleOutput.lines().toList())writer.println("console\t"+line.replace('\n',' '));} try{Files.setPosixFilePermissions(report,EnumSet.of(PosixFilePermission.OWNER_READ,PosixFilePermission.OWNER_WRITE));}catch(UnsupportedOperationException|IOException ignored){}}
 }
 /**
  * kind is the logger's event kind, message gets a "tid <id>: " prefix when the event names a
  * transfer object, and exception is null when absent. The listener's methods are synchronized and
  * events returns a copy for the report and counts.
  */
 record CapturedEvent(int kind,String message,String origin,String exception){}
 // The logger's ERROR events count as errors, its ADAPTION events as warnings.
 static final class ValidationListener implements LogListener{private final List<CapturedEvent> events=new ArrayList<>(); @Override public synchronized void logEvent(LogEvent event){if(event==null)return; String message=event.getEventMsg()==null?"":event.getEventMsg(); if(event instanceof LogEventImpl iox && iox.getSourceObjectXtfId()!=null)message="tid "+iox.getSourceObjectXtfId()+": "+message; events.add(new CapturedEvent(event.getEventKind(),message,event.getOrigin()==null?"":event.getOrigin().toString(),event.getException()==null?null:event.getException().getClass().getName()+": "+event.getException().getMessage()));} synchronized void addSynthetic(Throwable e){events.add(new CapturedEvent(LogEvent.ERROR,"validator engine threw "+e.getClass().getName(),"",e.getClass().getName()+": "+e.getMessage()));} synchronized List<CapturedEvent> events(){return List.copyOf(events);} synchronized int errors(){return (int)events.stream().filter(e->e.kind()==LogEvent.ERROR).count();} synchronized long warnings(){return events.stream().filter(e->e.kind()==LogEvent.ADAPTION).count();}}
}
