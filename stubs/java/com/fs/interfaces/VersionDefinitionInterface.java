package com.fs.interfaces;

/**
 * Stand-in for the framework's VersionDefinitionInterface: a module that tells its change log
 * beside its revision.
 */
public interface VersionDefinitionInterface extends VersionInterface {

	public String fetchDefinition();

}
