// Stand-in for the iox-ili library (stubs/): written for this project from its callers, not the library.
package ch.interlis.iox_j.validator;

import ch.interlis.iox_j.plugins.IoxPlugin;

/**
 * A plug-in that implements the INTERLIS function Model.Name.
 */
public interface InterlisFunction extends IoxPlugin { String getQualifiedIliName(); }
