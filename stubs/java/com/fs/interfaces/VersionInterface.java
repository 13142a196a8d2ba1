package com.fs.interfaces;

/**
 * Stand-in for the framework's VersionInterface: a class that tells its own revision.
 */
public interface VersionInterface {

	public String fetchVersion();

}
