// Stand-in for the iox-ili library (stubs/): written for this project from its callers, not the library.
package ch.interlis.iox_j.plugins;

/**
 * Marks a class that the validator may load as a plug-in.
 */
public interface IoxPlugin {}
