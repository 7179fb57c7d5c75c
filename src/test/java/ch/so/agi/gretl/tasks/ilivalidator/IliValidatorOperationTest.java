/*
 * Runs the registered IliValidator type end to end: each test writes a Demo model and an XTF
 * transfer into a JUnit temp folder, finds the type through TaskRunner.find and runs it through
 * TaskRunner.run with a context that collects reported diagnostics in a list. The plug-in system
 * property is process-wide, so setUp saves it and restore puts it back after each test.
 */
package ch.so.agi.gretl.tasks.ilivalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.interlis.iox_j.validator.InterlisFunction;
import ch.so.agi.gretl.runtime.TaskRunner;
import ch.so.agi.gretl.runtime.api.CancellationToken;
import ch.so.agi.gretl.runtime.api.Diagnostic;
import ch.so.agi.gretl.runtime.api.DiagnosticSeverity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the registered IliValidator type through TaskRunner.run on data written to a temporary folder.
 */
class IliValidatorOperationTest {
 static final String PLUGINS="ch.ehi.iox-ili.pluginClasses";
 /** Implements Demo.Check for models that declare it. */
 static final class Check implements InterlisFunction { public String getQualifiedIliName(){return "Demo.Check";} }
 /** A function plug-in without a qualified name. */
 static final class Blank implements InterlisFunction { public String getQualifiedIliName(){return " ";} }
 /**
  * diagnostics holds the current test's reports in order, so index 0 is the first one; plugins is
  * the property value from before the test.
  */
 @TempDir Path dir; Path data, models; final List<Diagnostic> diagnostics=new ArrayList<>(); String plugins;
 /**
  * Each test starts from a Demo model without functions and a valid transfer with TIDs 1 and 2.
  */
 @BeforeEach void setUp() throws Exception { plugins=System.getProperty(PLUGINS); models=Files.createDirectories(dir.resolve("models")); model(""); data=xtf("1","2"); }
 @AfterEach void restore(){ if(plugins==null)System.clearProperty(PLUGINS); else System.setProperty(PLUGINS,plugins); }
 /**
  * extra goes before the topic so a test can declare a FUNCTION; each call overwrites Demo.ili.
  */
 void model(String extra) throws Exception { Files.writeString(models.resolve("Demo.ili"),"INTERLIS 2.3;\nMODEL Demo (en) AT \"http://example.org\" VERSION \"1\" =\n"+extra+"TOPIC T =\nCLASS Building =\nEND Building;\nEND T;\nEND Demo.\n"); }
 /**
  * Writes one empty Building per TID in a single basket, so xtf("1","1") gives a duplicate TID;
  * data.xtf is overwritten each time.
  */
 Path xtf(String... tids) throws Exception { StringBuilder objects=new StringBuilder(); for(String tid:tids)objects.append("<Demo.T.Building TID=\"").append(tid).append("\"/>"); return Files.writeString(dir.resolve("data.xtf"),"<TRANSFER xmlns=\"http://www.interlis.ch/INTERLIS2.3\"><HEADERSECTION SENDER=\"t\" VERSION=\"2.3\"><MODELS><MODEL NAME=\"Demo\"/></MODELS></HEADERSECTION><DATASECTION><Demo.T BID=\"b\">"+objects+"</Demo.T></DATASECTION></TRANSFER>"); }
 /**
  * Uses locale ROOT and a logger that drops entries; only diagnostics are kept.
  */
 Map<String, Object> run(Map<String, ?> inputs, Path work, CancellationToken cancellation) throws Exception { return TaskRunner.run(TaskRunner.find("IliValidator"),inputs,new TaskRunner.Context(Locale.ROOT,work,cancellation,(level,event,message,fields,error)->{},diagnostics::add)); }
 Map<String, Object> run(Map<String, ?> inputs) throws Exception { return run(inputs,dir.resolve("work"),()->{}); }
 Map<String, Object> inputs(){ return Map.of("dataFile",data,"modelDirectory",models); }
 IliValidatorTaskException fails(String code, Executable call){ IliValidatorTaskException e=assertThrows(IliValidatorTaskException.class,call); assertEquals(code,e.diagnostic().code()); return e; }
 String refused(Map<String, ?> inputs){ return assertThrows(IllegalArgumentException.class,()->run(inputs)).getMessage(); }

 @Test void runnerFindsTheRegisteredType(){ assertEquals(IliValidatorOperation.ID,TaskRunner.find("IliValidator").id()); }
 /**
  * The data path is passed as text, relative to the current folder and with an x/.. detour, yet
  * the expected file output is the absolute data path, so the operation must resolve and normalize
  * it.
  */
 @Test void validDataGivesOutputsAndReport() throws Exception { Path relative=Path.of("").toAbsolutePath().relativize(dir.resolve("x/../data.xtf")); Map<String, Object> out=run(Map.of("dataFile",relative.toString(),"modelDirectory",models));
  // Even a passing run reports one INFO diagnostic, VALIDATION_REPORT, pointing at the report in
  // the work folder.
  Path report=dir.resolve("work/validation-report.txt"); assertEquals(Map.of("file",data,"reportFile",report,"warnings",0L),out); Diagnostic d=diagnostics.get(0); assertEquals(DiagnosticSeverity.INFO,d.severity()); assertEquals("VALIDATION_REPORT",d.code()); assertEquals(report,d.artifacts().get(0).path()); }
 @Test void duplicateTidFailsValidation() throws Exception { xtf("1","1"); IliValidatorTaskException e=fails("VALIDATION_FAILED",()->run(inputs()));
  assertEquals("validation",e.phase()); assertEquals(1,e.errors()); assertEquals(DiagnosticSeverity.ERROR,diagnostics.get(0).severity()); assertTrue(Files.readString(e.reportFile().orElseThrow()).contains("tid 1: duplicate TID 1")); }
 /**
  * The TOML section names the class and sets type to warning, so the duplicate TID is only a
  * warning and the run succeeds with warnings 1.
  */
 @Test void configTurnsErrorsIntoWarnings() throws Exception { xtf("1","1"); Path config=Files.writeString(dir.resolve("validation.toml"),"[\"Demo.T.Building\"]\ntype=\"warning\"\n"); assertEquals(1L,run(Map.of("dataFile",data,"modelDirectory",models,"validationConfig",config)).get("warnings")); }
 /**
  * Without a selected plug-in, the declared function fails the engine with two errors; selecting
  * Check lets the same model pass.
  */
 @Test void modelFunctionNeedsSelectedPlugin() throws Exception { model("FUNCTION Check (v: TEXT): BOOLEAN;\n"); assertEquals(2,fails("VALIDATION_ENGINE_FAILED",()->run(inputs())).errors());
  System.setProperty(PLUGINS,Check.class.getName()); assertEquals(0L,run(inputs()).get("warnings")); }

 @Test void inputsAreParsedAndChecked(){ assertEquals(Path.of("a/c.xtf"),TaskRunner.find("IliValidator").inputs().get(0).parser().apply("a/./b/../c.xtf"));
  assertEquals("Path must not be blank",refused(Map.of("dataFile"," ","modelDirectory",models))); assertEquals("Path must be a Path or text",refused(Map.of("dataFile",42,"modelDirectory",models)));
  assertEquals("dataFile is missing",refused(Map.of("modelDirectory",models))); assertEquals("modelDirectory is missing",refused(Map.of("dataFile",data))); assertTrue(refused(Map.of("dataFile",data,"other",data)).contains("other")); }
 @Test void missingFilesFailBeforeValidation(){ Path none=dir.resolve("none"); Map<String, Map<String, Path>> cases=Map.of("DATA_FILE_NOT_FOUND",Map.of("dataFile",none,"modelDirectory",models),"MODEL_DIRECTORY_NOT_FOUND",Map.of("dataFile",data,"modelDirectory",none),"CONFIG_NOT_FOUND",Map.of("dataFile",data,"modelDirectory",models,"validationConfig",none));
  // Missing files fail in phase prepare with no counts and no report, and the work folder is never
  // created.
  cases.forEach((code,inputs)->{IliValidatorTaskException e=fails(code,()->run(inputs)); assertEquals("prepare",e.phase()); assertEquals(0,e.errors()+e.warnings()); assertTrue(e.reportFile().isEmpty());}); assertFalse(Files.exists(dir.resolve("work"))); }
 @Test void pluginSelectionSkipsBlanksAndRefusesBadFunctions() throws Exception { String check=Check.class.getName();
  // Each selection (an unknown class, a plug-in with a blank name, the same class twice) must fail
  // in the engine yet leave a report; deleting the report first shows that this run wrote it.
  for(String selected:List.of("no.such.Function",Blank.class.getName(),check+","+check)){System.setProperty(PLUGINS,selected); Files.deleteIfExists(dir.resolve("work/validation-report.txt")); assertTrue(Files.exists(fails("VALIDATION_ENGINE_FAILED",()->run(inputs())).reportFile().orElseThrow()));}
  // Blank entries and the trailing comma are skipped, so Check alone is selected.
  model("FUNCTION Check (v: TEXT): BOOLEAN;\n"); System.setProperty(PLUGINS,", ,"+check+","); assertEquals(0L,run(inputs()).get("warnings")); }
 /**
  * A token that always throws stops the run with its CancellationException before the work folder
  * exists.
  */
 @Test void cancelledRunWritesNoReport(){ assertThrows(CancellationException.class,()->run(inputs(),dir.resolve("work"),()->{throw new CancellationException();})); assertFalse(Files.exists(dir.resolve("work"))); }
 /**
  * A regular file in place of the work folder makes writing the report fail.
  */
 @Test void blockedWorkFolderFailsToWriteReport() throws Exception { Path work=Files.writeString(dir.resolve("work"),""); assertEquals("report",fails("REPORT_WRITE_FAILED",()->run(inputs(),work,()->{})).phase()); }
}
