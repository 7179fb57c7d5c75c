// Stand-in for the ehibasics library (stubs/): written for this project from its callers, not the library.
package ch.ehi.basics.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Named text values and named objects that are not meant to be stored.
 */
public class Settings { private final Map<String, String> values=new HashMap<>(); private final Map<String, Object> objects=new HashMap<>(); public void setValue(String name, String value){values.put(name, value);} public String getValue(String name){return values.get(name);} public void setTransientObject(String name, Object value){objects.put(name, value);} public Object getTransientObject(String name){return objects.get(name);} }
