// Stand-in for the ilivalidator library (stubs/): written for this project from its callers, not the library.
package org.interlis2.validator;

import ch.ehi.basics.logging.EhiLogger;
import ch.ehi.basics.logging.LogEvent;
import ch.ehi.basics.settings.Settings;
import ch.interlis.iox_j.logging.LogEventImpl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A small INTERLIS 2 transfer check: header models against the model folders, each object's TID and
 * class, the functions that models declare, and per-class types from a TOML configuration. Events
 * go to EhiLogger and, unless disabled, to System.err; errors are ERROR, warnings ADAPTION.
 */
public final class Validator {
 private static final Pattern DECLARATION=Pattern.compile("\\b(CLASS|FUNCTION)\\s+(\\w+)"), TYPE=Pattern.compile("type\\s*=\\s*\"(\\w+)\"");
 private final Settings settings; private final Map<String, Set<String>> models=new HashMap<>(); private final Set<String> tids=new HashSet<>(); private int errors;
 private Validator(Settings settings){this.settings=settings;}
 /**
  * Returns true when no error was logged.
  */
 public static boolean runValidation(String dataFile, Settings settings){Validator v=new Validator(settings); v.validate(Path.of(dataFile)); return v.errors==0;}
 /**
  * This stub reads the transfer with StAX and checks only header models, object classes, TIDs and
  * declared functions; the ilivalidator library compiles the models with the INTERLIS compiler and
  * checks every object against them.
  */
 private void validate(Path data){ Map<String, String> config=config(); Object functions=settings.getTransientObject("ch.interlis.iox_j.validator.customFunctions");
  try(InputStream in=Files.newInputStream(data)){XMLStreamReader r=XMLInputFactory.newFactory().createXMLStreamReader(in); int depth=0; String section=null;
   while(r.hasNext()){int event=r.next(); if(event==XMLStreamConstants.END_ELEMENT)depth--; if(event!=XMLStreamConstants.START_ELEMENT)continue; depth++; String name=r.getLocalName();
    if(depth==2)section=name; else if("HEADERSECTION".equals(section)&&"MODEL".equals(name))model(r.getAttributeValue(null,"NAME"),functions instanceof Map<?, ?> m?m:Map.of()); else if("DATASECTION".equals(section)&&depth==4)object(name,r.getAttributeValue(null,"TID"),config);}}
  catch(IOException|XMLStreamException e){log(LogEvent.ERROR,"cannot read "+data.getFileName()+": "+e.getMessage(),e,null);}}
 // A model is NAME.ili in the first folder of ilidirs that holds it; its CLASS and FUNCTION names are read from the text.
 private void model(String name, Map<?, ?> functions){ for(String dir:String.valueOf(settings.getValue("org.interlis2.validator.ilidirs")).split(";")){Path file=Path.of(dir,name+".ili"); if(!Files.isRegularFile(file))continue; Set<String> classes=new HashSet<>(); models.put(name,classes);
   try{Matcher m=DECLARATION.matcher(Files.readString(file)); while(m.find())if(m.group(1).equals("CLASS"))classes.add(m.group(2)); else if(!functions.containsKey(name+"."+m.group(2)))log(LogEvent.ERROR,"Function "+name+"."+m.group(2)+" is not yet implemented",null,null);}
   catch(IOException e){log(LogEvent.ERROR,"cannot read model "+name+": "+e.getMessage(),e,null);} return;}
  // The stub looks only in local folders for a file named after the model; the library also
  // searches model repositories and finds a model by the name declared inside any .ili file.
  log(LogEvent.ERROR,"model "+name+" not found",null,null);}
 private void object(String cls, String tid, Map<String, String> config){ boolean duplicate=tid==null||!tids.add(tid); String type=config.getOrDefault(cls,""); if(type.equals("off"))return; int kind=type.equals("warning")?LogEvent.ADAPTION:LogEvent.ERROR; String[] part=cls.split("\\.");
  if(part.length!=3||!models.getOrDefault(part[0],Set.of()).contains(part[2]))log(kind,"unknown class "+cls,null,tid); if(duplicate)log(kind,tid==null?"missing TID":"duplicate TID "+tid,null,tid);}
 // Reads the sections ["Model.Topic.Class"] of the TOML file and their type="...".
 private Map<String, String> config(){ Map<String, String> types=new HashMap<>(); String file=settings.getValue("org.interlis2.validator.configfile"); if(file==null)return types;
  try{String section=null; for(String line:Files.readAllLines(Path.of(file))){line=line.strip(); Matcher m=TYPE.matcher(line); if(line.startsWith("["))section=line.replaceAll("[\\[\\]\"]","").strip(); else if(section!=null&&m.matches())types.put(section,m.group(1));}}
  catch(IOException e){log(LogEvent.ERROR,"cannot read configuration "+file+": "+e.getMessage(),e,null);} return types;}
 private void log(int kind, String message, Throwable exception, String tid){ if(kind==LogEvent.ERROR)errors++; EhiLogger.getInstance().logEvent(new LogEventImpl(kind,message,Validator.class.getName(),exception,tid));
  if(!"true".equals(settings.getValue("org.interlis2.validator.disablestdlogger")))System.err.println((kind==LogEvent.ERROR?"Error: ":"Warning: ")+(tid==null?"":"tid "+tid+": ")+message);}
}
